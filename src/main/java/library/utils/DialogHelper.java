/*
 * Static helpers the screens share to show dialogs and toasts and to check input. Two static
 * fields each remember the last progress dialog and the last notice dialog, and every show first
 * closes the one before, so at most one of each is open. Every show returns without doing anything
 * for a null context or a finishing activity. The checks for email, CPF, blank text and prefixes,
 * and the amount rewriting, are pure functions with no shared state.
 */
package library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.br.viabee.R;

/**
 * Dialogs, toasts and the small input checks the screens share. One progress dialog and one
 * notice dialog are open at a time.
 */
public final class DialogHelper {

    /**
     * Holds the open progress dialog so any screen can close it with hideProgressDialog; it is
     * null when none is open.
     */
    private static ProgressDialog progressDialog;
    /**
     * Holds the notice opened by showCustomDialog; plain message dialogs are not kept here.
     */
    private static AlertDialog customDialog;

    private static boolean canShow(Context context) {
        // A context that is not an activity (an application, say) always passes; an activity
        // passes only while it is not finishing.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable,
                                          DialogInterface.OnCancelListener cancelListener) {
        // Closed first even when the new dialog is then not shown, so a null context still clears
        // the previous one.
        hideProgressDialog();
        if (context == null || !canShow(context)) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            // Dismissing after the activity's window has gone throws IllegalArgumentException,
            // which is caught so that hiding never crashes.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window it belonged to is gone already
            }
            // Cleared whether or not dismissal worked, so the next show starts fresh.
            progressDialog = null;
        }
    }

    /** Shows a notice, such as a trip status, until removeCustomDialog or OK closes it. */
    public static void showCustomDialog(String message, Context context) {
        removeCustomDialog();
        if (context == null || !canShow(context)) {
            return;
        }
        customDialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
        customDialog.show();
    }

    public static void removeCustomDialog() {
        if (customDialog != null) {
            try {
                if (customDialog.isShowing()) {
                    customDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window it belonged to is gone already
            }
            customDialog = null;
        }
    }

    public static void showMessageDialog(String message, Context context) {
        if (context == null || !canShow(context)) {
            return;
        }
        // Not stored in any field, so removeCustomDialog does not close it and several can be open
        // at once.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showToast(String message, Context context) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A request that got no answer (no connection, timeout) or the server's HTTP status. */
    public static void showVolleyError(VolleyError error, Context context) {
        if (context == null) {
            return;
        }
        // There is no network response when no HTTP reply arrived at all, e.g. a timeout or no
        // connection; otherwise its status code, such as 500, is put into the message.
        if (error.networkResponse == null) {
            showToast(context.getString(R.string.volley_error_connection), context);
        } else {
            showToast(context.getString(R.string.volley_error_server, error.networkResponse.statusCode), context);
        }
    }

    public static void showErrorCode(int errorCode, Context context) {
        if (context != null) {
            showToast(context.getString(R.string.error_code_message, errorCode), context);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return context != null && NetworkUtils.isConnected(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        // Unlike the other helpers, context must not be null here.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A Brazilian CPF: 11 digits, not all the same, whose last two digits are the check digits
     * of the first nine and ten (weights 10..2 and 11..2, remainder of 10*sum by 11, 10 read as 0).
     */
    public static boolean isValidDocument(String cpf) {
        // "11111111111" matches the second pattern and is rejected before the check digits are
        // computed.
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        for (int length = 9; length <= 10; length++) {
            int sum = 0;
            for (int i = 0; i < length; i++) {
                // With length 9 the weights run 10 down to 2; with length 10 they run 11 down to
                // 2.
                sum += (cpf.charAt(i) - '0') * (length + 1 - i);
            }
            // For "52998224725": first sum 295, 2950 % 11 = 2, which matches digit 2; second sum
            // 347, 3470 % 11 = 5, which matches digit 5. The final % 10 turns a remainder of 10
            // into 0.
            int check = sum * 10 % 11 % 10;
            if (check != cpf.charAt(length) - '0') {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * text must not be null; an empty prefixes array gives false.
     */
    public static boolean startsWithAny(String text, String[] prefixes) {
        for (String prefix : prefixes) {
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites an amount such as "R$ 1.234,56" into "1234.56": only digits, sign and separators
     * are kept, and a comma is the decimal separator when there is one.
     */
    public static String normalizeDecimal(String amount) {
        // "R$ 1.234,56" becomes "1.234,56" here and then "1234.56"; "12.50", having no comma, is
        // kept as "12.50".
        String kept = amount.replaceAll("[^0-9,.-]", "");
        if (kept.contains(",")) {
            kept = kept.replace(".", "").replace(',', '.');
        }
        return kept;
    }
}
