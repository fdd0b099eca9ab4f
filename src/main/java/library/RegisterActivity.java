/*
 * Decides the first screen after launch and hosts the sign-in flow. onCreate starts GCM token
 * registration in the background and then routes on the stored session. A user with a verified
 * phone goes to MainDrawerActivity and this activity finishes. A stored but unverified user gets
 * the SMS validation fragment with the user id and session token, and no stored user gets the
 * login fragment. Activity results are passed on to the Facebook CallbackManager, and back presses
 * pop the register fragment when it is visible or otherwise ask whether to exit.
 */
package library;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.br.viabee.R;
import com.facebook.CallbackManager;

import java.io.IOException;

import library.fragments.LoginFragment;
import library.fragments.SmsValidationFragment;
import library.gcm.GcmConfig;
import library.utils.AppConstants;
import library.utils.DialogHelper;
import library.utils.SessionPrefs;

public class RegisterActivity extends BaseActivity implements ComponentCallbacks2 {

    // Facebook callback
    public CallbackManager callbackManager;

    //UI variables
    private Button leftButton, rightButton;
    /**
     * Set to true by the background task once a token is obtained, and reset to false in
     * onDestroy.
     */
    private boolean gcmRegistered = false;
    public SessionPrefs sessionManager;

    private void showVerificationFragment(String id, String str) {
        // mobile number still needs to be verified
        SmsValidationFragment smsFragment = new SmsValidationFragment();
        // The fragment receives the user id under "id" and the session token under "token".
        Bundle data = new Bundle();
        data.putString("token", str);
        data.putString("id", id);
        smsFragment.setArguments(data);
        addFragment(smsFragment, true, false, AppConstants.fragmentSmsValidation);
    }

    //function will show the sign-in fragment
    private void showSignupFragment() {
        LoginFragment sFragment = new LoginFragment();
        addFragment(sFragment, true, false, AppConstants.fragmentSignin);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DialogHelper.showVolleyError(volleyError, this);
        DialogHelper.hideProgressDialog();
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }


    //show exit confirmation dialog
    @Override
    public void showExitDialog() {
        // Both branches build the same yes/no dialog; API 21 and later use the Material light
        // alert theme, older versions the default theme.
        if (Build.VERSION.SDK_INT >= 21) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setTitle(getString(R.string.dialog_exit_caps));
            builder.setMessage(getString(R.string.dialog_exit_text));

            builder.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // close activity
                            finish();
                            // Called right after finish so the closing activity slides out to the
                            // right instead of using the default transition.
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    });
            builder.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // close dialog
                            dialog.cancel();
                        }

                    });
            // The dialog is not shown once the activity is finishing, because it would need a
            // window that is closing.
            if (!isFinishing()) {
                builder.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_exit_caps));
            builder.setMessage(getString(R.string.dialog_exit_text));
            builder.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // close activity
                            finish();
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    });
            builder.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // close dialog
                            dialog.cancel();
                        }

                    });

            if (!isFinishing()) {
                builder.show();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager is created at the end of onCreate only when onCreate did not return
        // early for a verified user; forwarding here lets a Facebook login started from this
        // activity receive its result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // Only the fragment tagged as the register fragment is popped; from the sign-in or SMS
        // validation fragment, back opens the exit dialog.
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(AppConstants.fragmentRegister);
        if (fragment != null && fragment.isVisible()) {
            getSupportFragmentManager().popBackStack();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // This button carries the back icon set in onCreate, and clicking it behaves like the back
        // key.
        if (id == R.id.btnActionNotification) {
            onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        sessionManager = new SessionPrefs(this);
        // registerGcm, called next, runs before the session checks, so registration also starts
        // when the activity finishes straight away for a verified user.
        setActionNotificationIcon(R.drawable.back);

        //initialize gcm
        registerGcm();

        //check if mobile number already verified or not

        if (!TextUtils.isEmpty(sessionManager.getUserId())) {
            // A stored user id with a verified phone skips this screen, and the return stops the
            // rest of onCreate.
            if (sessionManager.isPhoneVerified()) {
                startActivity(new Intent(this, MainDrawerActivity.class));
                finish();
                return;
            } else {
                // There is no return here, so callbackManager is still created below; the login
                // fragment is added only when no user is stored.
                showVerificationFragment(sessionManager.getUserId(), sessionManager.getSessionToken());
            }
        }

        //open sign-in fragment
        if (TextUtils.isEmpty(sessionManager.getUserId()))
            showSignupFragment();

        //facebook callback initialization
        callbackManager = CallbackManager.Factory.create();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gcmRegistered)
            gcmRegistered = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button takes the same path as the back key, and the item is still
        // passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:

                if (leftButton != null)
                    leftButton = null;
                if (rightButton != null)
                    rightButton = null;
                break;
            default:
                break;
        }
    }

    //This function register GCM
    @SuppressLint("StaticFieldLeak")
    void registerGcm() {
        // The token is fetched in the background. On IOException null is returned, and
        // onPostExecute keeps the token stored before.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String msg = null;
                try {
                    // getToken blocks on the network, which is why it runs in doInBackground; it
                    // requests a token for the configured sender id with the scope "GCM".
                    String token = com.google.android.gms.iid.InstanceID.getInstance(getApplicationContext())
                            .getToken(GcmConfig.senderId, "GCM");
                    gcmRegistered = true;
                    return token;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String token) {
                SessionPrefs sessionManager = new SessionPrefs(getApplicationContext());
                if (token != null)
                    sessionManager.setGcmToken(token);
                // The registration service is started whether or not a new token was saved.
                getApplicationContext().startService(new Intent(getApplicationContext(), library.gcm.RegistrationService.class));
            }
        }.execute();
    }

    //This function shows Keyboard
    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

}
