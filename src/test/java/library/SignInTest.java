/*
 * Drives RegisterActivity's sign-in screen against the server that StandInTest starts for the
 * class. It checks both what the app sends there and what the user sees. Each test seeds accounts
 * in server.app, opens the screen with open() and fills fields with type(). It then runs the main
 * looper through idleUntil until a toast, dialog, fragment or started activity appears. Results
 * are read from the request parameters the server last received and from the values the app stored
 * in SessionPrefs. The social tests give the Facebook and Google classes a signed-in identity,
 * which the @After method clears again.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.br.viabee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import library.fragments.RegisterFragment;
import library.utils.AppConstants;
import library.utils.SessionPrefs;
import standin.AppServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends StandInTest {

    /**
     * The application context is used to resolve the expected strings and to read SessionPrefs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The sign-in screen as the start-up opens it. */
    private RegisterActivity open() {
        // setup() runs the activity up to resumed and visible, but the sign-in button may not be
        // in the view tree yet. open() therefore idles the looper until findViewById finds it,
        // failing after 10 s as idleUntil does.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idleUntil(() -> register.findViewById(R.id.btnSignIn) != null);
        return register;
    }

    /**
     * The id must belong to an EditText in the screen's tree; otherwise the cast or the setText
     * call throws.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Only the latest toast's text is compared. If that toast already carries the expected text,
     * the wait ends at once. For this reason, each click in these tests expects a different text
     * from the click before it.
     */
    private static void click(View button, String toast) {
        button.performClick();
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Both identities are reset, so the next test starts with nobody signed in to Facebook or
     * Google.
     */
    @After
    public void signOutOfSocialAccounts() {
        com.facebook.login.LoginManager.setIdentity(null, null, null, null);
        com.google.android.gms.plus.Plus.setIdentity(null, null);
    }

    @Test
    public void signInWithEmailAndPassword() {
        // The account exists only on the server. Signing in must post login_by "manual" and store
        // the returned id and token, together with the typed password, in SessionPrefs.
        server.app.addUser("ana@example.com", "secret1", "Ana", "Souza");
        RegisterActivity register = open();
        type(register, R.id.etEmail, "ana@example.com");
        type(register, R.id.etPassword, "secret1");
        register.findViewById(R.id.btnSignIn).performClick();

        // followStartedActivity takes the next started intent and builds its activity; the sign-in
        // screen must also finish itself.
        assertTrue(followStartedActivity() instanceof MainDrawerActivity);
        assertTrue(register.isFinishing());
        Map<String, String> sent = server.lastReceived("/user/login").params;
        assertEquals("manual", sent.get("login_by"));
        assertEquals("secret1", sent.get("password"));
        SessionPrefs session = new SessionPrefs(app);
        // SessionPrefs holds the id as a string, so the account's id is compared through
        // String.valueOf.
        assertEquals(String.valueOf(server.app.account("ana@example.com").id), session.getUserId());
        assertEquals(server.app.account("ana@example.com").token, session.getSessionToken());
        assertEquals("secret1", session.getPassword());
    }

    @Test
    public void validateInputReportsTheLastFailingCheck() {
        // Taken before any click, so the final assertSame shows that none of the failed checks
        // sent a login request.
        StandInServer.Received lastLogin = server.lastReceived("/user/login");
        RegisterActivity register = open();
        View signIn = register.findViewById(R.id.btnSignIn);
        // With both fields empty, only the password message is expected.
        click(signIn, app.getString(R.string.text_enter_password));
        type(register, R.id.etPassword, "secret1");
        // Once a password is typed, the empty e-mail becomes the failing check that is reported.
        click(signIn, app.getString(R.string.text_enter_email));
        type(register, R.id.etEmail, "ana@example");
        // "ana@example" is refused with the valid-e-mail message rather than the empty-e-mail one.
        click(signIn, app.getString(R.string.text_enter_valid_email));
        // The password check runs last: its message wins over the e-mail's.
        type(register, R.id.etPassword, "");
        click(signIn, app.getString(R.string.text_enter_password));
        // assertSame compares the Received object itself, so any new login request fails the test,
        // even one with identical parameters.
        assertSame(lastLogin, server.lastReceived("/user/login"));
    }

    @Test
    public void refusedAccountsShowTheirDialogs() {
        // Two accounts with states 450 and 453. Each sign-in must show a dialog with its own title
        // and message, and neither may sign in.
        AppServer.Account inactive = server.app.addUser("ina@example.com", "secret1", "Ina", "Reis");
        inactive.state = 450;
        AppServer.Account reviewed = server.app.addUser("rui@example.com", "secret1", "Rui", "Reis");
        reviewed.state = 453;
        RegisterActivity register = open();
        assertDialog(register, "ina@example.com", R.string.inactive_account, R.string.error_450);
        assertDialog(register, "rui@example.com", R.string.analysis_account, R.string.error_453);
        assertFalse(new SessionPrefs(app).isLoggedIn());
        // A refused sign-in keeps the user on this screen.
        assertFalse(register.isFinishing());
    }

    /**
     * Signs in as email, then waits for a dialog that differs from the one shown before and that
     * is visible with more than one text. Waiting for more than one text means the check runs only
     * after both title and message are laid out. The dialog is dismissed at the end, so the next
     * call's "before" is this dialog.
     */
    private void assertDialog(RegisterActivity register, String email, int title, int message) {
        Dialog before = ShadowDialog.getLatestDialog();
        type(register, R.id.etEmail, email);
        type(register, R.id.etPassword, "secret1");
        register.findViewById(R.id.btnSignIn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).size() > 1);
        List<String> texts = visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The collected texts form the failure message, so a mismatch shows what the dialog held.
        assertTrue(texts.toString(), texts.containsAll(List.of(app.getString(title), app.getString(message))));
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void forgotPassword() {
        server.app.addUser("lia@example.com", "secret1", "Lia", "Dias");
        RegisterActivity register = open();
        // The forgot-password dialog must already be the latest dialog right after the click, with
        // no looper idling in between.
        register.findViewById(R.id.btnForgetPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.etForgetEmail);
        View ok = dialog.findViewById(R.id.okbtn);
        // The order is empty, malformed, unknown and then registered e-mail. Each click must raise
        // its own toast, and only the last one closes the dialog.
        click(ok, app.getString(R.string.text_enter_email));
        email.setText("lia@");
        click(ok, app.getString(R.string.text_enter_valid_email));
        email.setText("nobody@example.com");
        click(ok, app.getString(R.string.text_enter_registered_email));
        // After an unknown address the dialog stays open for another try.
        assertTrue(dialog.isShowing());
        email.setText("lia@example.com");
        click(ok, app.getString(R.string.toast_forget_password_success));
        assertFalse(dialog.isShowing());
        // Only the parameters of the last request, sent by the successful attempt, are read here.
        assertEquals("2", server.lastReceived("/application/forgot_password").params.get("type"));
    }

    @Test
    public void facebookSignInOfAnUnknownAccountOpensRegistrationPrefilled() {
        // At this point no Facebook identity is set.
        RegisterActivity register = open();
        // Nobody signed in to Facebook: the sign-in reports that it failed.
        click(register.findViewById(R.id.btnLoginFb), app.getString(R.string.toast_facebook_login_failed));

        // The server does not know this identity. The login request must carry the Facebook id and
        // e-mail, and the app must then show error_social_login and open RegisterFragment with the
        // names and e-mail filled in.
        com.facebook.login.LoginManager.setIdentity("fb-100", "caio@example.com", "Caio", "Reis");
        register.findViewById(R.id.btnLoginFb).performClick();
        // The wait needs both the fragment under its tag and its first-name field, because the
        // fragment can be attached before its views exist.
        idleUntil(() -> register.getSupportFragmentManager().findFragmentByTag(AppConstants.fragmentRegister) instanceof RegisterFragment
                && register.findViewById(R.id.etFName) != null);

        Map<String, String> sent = server.lastReceived("/user/login").params;
        assertEquals("fb-100", sent.get("social_unique_id"));
        assertEquals("facebook", sent.get("login_by"));
        assertEquals("caio@example.com", sent.get("email"));
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.error_social_login)));
        assertEquals("Caio", ((TextView) register.findViewById(R.id.etFName)).getText().toString());
        assertEquals("Reis", ((TextView) register.findViewById(R.id.etLName)).getText().toString());
        assertEquals("caio@example.com", ((TextView) register.findViewById(R.id.etEmail)).getText().toString());
    }

    @Test
    public void googleSignIn() {
        // The account has an empty password, login_by "google" and social id "g-200". The identity
        // set further down must carry the same id and e-mail for the server to sign it in.
        AppServer.Account duda = server.app.addUser("duda@example.com", "", "Duda", "Melo");
        duda.loginBy = "google";
        duda.socialId = "g-200";
        RegisterActivity register = open();
        View google = register.findViewById(R.id.btnGplus);

        // Nobody signed in: the sign-in to resolve is started, and leaving it closes the progress.
        google.performClick();
        // With no Google identity set, the click starts an intent-sender request, which is read
        // from the activity's shadow.
        idleUntil(() -> shadowOf(register).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest resolution = shadowOf(register).getLastIntentSenderRequest();
        assertEquals(0, resolution.requestCode);
        // Cancelling that request with its own request code must dismiss the progress dialog that
        // the click opened.
        register.onActivityResult(resolution.requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The Person takes an id, first name, last name and picture URL, followed by the account's
        // e-mail.
        com.google.android.gms.plus.Plus.setIdentity(new com.google.android.gms.plus.model.people.Person("g-200", "Duda", "Melo",
                "http://127.0.0.1:8089/pictures/0"), "duda@example.com");
        google.performClick();
        assertTrue(followStartedActivity() instanceof MainDrawerActivity);
        Map<String, String> sent = server.lastReceived("/user/login").params;
        assertEquals("g-200", sent.get("social_unique_id"));
        assertEquals("google", sent.get("login_by"));
        // The stored user id must be the id of the seeded Google account.
        assertEquals(String.valueOf(duda.id), new SessionPrefs(app).getUserId());
    }
}
