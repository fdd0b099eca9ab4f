package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.br.viabee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import library.network.ApiClient;
import library.utils.SessionPrefs;
import standin.AppServer;

/** J7 and J8: the SMS code of a stored user whose phone is not verified yet, then the referral code. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCheckTest extends StandInTest {

    /** A new account whose phone is not verified, signed in at the server and stored as the app's sign-in stores it. */
    static AppServer.Account storeUnverifiedUser(String email) throws Exception {
        AppServer.Account account = server.app.addUser(email, "secret2", "Caio", "Reis");
        // The flag is cleared before the sign-in, so the session saved below starts with an
        // unverified phone.
        account.phoneVerified = false;
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8089/user/login").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("login_by=manual&device_type=android&email=" + email + "&password=secret2").getBytes(StandardCharsets.UTF_8));
        }
        // The raw reply body is passed to saveUser, so SessionPrefs holds the user before any
        // activity is built.
        new ApiClient(RuntimeEnvironment.getApplication())
                .saveUser(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return account;
    }

    /** The registration screen as the app opens it for that user: the SMS code, sent again on opening. */
    static Activity openSmsCheck(AppServer.Account account) {
        // Counting the requests first lets the wait below skip resend requests left over from
        // earlier steps.
        int sent = server.received().size();
        Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The wait matches a resend only when its id parameter is this account's id.
        idleUntil(() -> server.received().stream().skip(sent)
                .anyMatch(r -> r.path.equals("/user/resend_code") && r.params.get("id").equals(String.valueOf(account.id))));
        return activity;
    }

    /** The right SMS code, then the referral screen. */
    static void confirmPhone(Activity activity, AppServer.Account account) {
        ((EditText) activity.findViewById(R.id.etRefCode)).setText(account.smsCode);
        // The submit button sends whatever is typed in etRefCode, which here holds the SMS code.
        activity.findViewById(R.id.btnSubmitCode).performClick();
        // The referral submit button only exists once the code is accepted, so its presence marks
        // the change of step.
        idleUntil(() -> activity.findViewById(R.id.btnRefSubmit) != null);
    }

    @Test
    public void confirmsPhoneBySmsCode() throws Exception {
        AppServer.Account account = storeUnverifiedUser("caio@example.com");
        Activity activity = openSmsCheck(account);
        // The code is read after the screen's own resend, so it is the one the server currently
        // holds.
        String first = account.smsCode;
        EditText code = activity.findViewById(R.id.etRefCode);
        // Picks a code that cannot match the real one: "111111" when the real code is "000000",
        // otherwise "000000".
        code.setText(first.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btnSubmitCode).performClick();
        // A wrong code shows the error panel, and the account stays unverified.
        idleUntil(() -> activity.findViewById(R.id.llErrorMsg).isShown());
        assertFalse(account.phoneVerified);

        // The count lets the wait after the button press ignore the resend made when the screen
        // opened.
        int sent = server.received().size();
        activity.findViewById(R.id.btnResendCode).performClick();
        idleUntil(() -> server.received().stream().skip(sent).anyMatch(r -> r.path.equals("/user/resend_code")));
        // confirmPhone reads account.smsCode only now, after the second resend, so it types the
        // newest code.
        confirmPhone(activity, account);
        assertTrue(account.phoneVerified);
        // Verification must be saved locally as well as on the server.
        assertTrue(new SessionPrefs(activity).isPhoneVerified());
    }

    @Test
    public void referralCodeIsAppliedOrRefused() throws Exception {
        // The second account's referral code is the one applied, and its earning shows the credit.
        AppServer.Account friend = server.app.addUser("dani@example.com", "secret3", "Dani", "Melo");
        Activity activity = openSmsCheck(storeUnverifiedUser("edu@example.com"));
        // The account is looked up again by email, and it is the same one storeUnverifiedUser
        // created.
        confirmPhone(activity, server.app.account("edu@example.com"));
        EditText code = activity.findViewById(R.id.etRefCode);
        // An unknown code shows the error panel and leaves the screen on the referral step.
        code.setText("NOPE1");
        activity.findViewById(R.id.btnRefSubmit).performClick();
        idleUntil(() -> activity.findViewById(R.id.llErrorMsg).isShown());

        code.setText(friend.referralCode);
        activity.findViewById(R.id.btnRefSubmit).performClick();
        idleUntil(() -> activity.findViewById(R.id.radioGroup) != null);
        // "0" for is_skip marks a code that was really submitted rather than skipped.
        assertEquals("0", server.lastReceived("/user/apply_referral").params.get("is_skip"));
        assertEquals(5.0, friend.referralEarning, 0);
        assertEquals(activity.getString(R.string.text_referral_valid), ShadowToast.getTextOfLatestToast());
        // The cards screen fills its radio group later, so the test waits for children before
        // checking the title.
        idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.radioGroup)).getChildCount() > 0);
        assertEquals(activity.getString(R.string.text_cards), ((android.widget.TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }
}
