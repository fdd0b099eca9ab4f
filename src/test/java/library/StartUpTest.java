/*
 * Tests the splash screen's start-up. launch() resolves the launcher activity, asserts that it is
 * SplashActivity and only creates it. Each test therefore starts, resumes and shows the splash
 * itself, after attaching whatever it needs. The tests follow the progress steps and the replies
 * kept in MainActivity's static fields and in SessionPrefs. They also cover the retry dialogs when
 * offline or when the server is down, and where a stored session sends the user at the next
 * launch. signIn() makes that session through the real sign-in screen.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.br.viabee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import library.fragments.LoginFragment;
import library.fragments.SmsValidationFragment;
import library.model.MenuDescription;
import library.utils.AppConstants;
import library.utils.SessionPrefs;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends StandInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The splash screen as the launcher starts it, created but not yet shown. */
    private ActivityController<?> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // The test fails at once if the manifest's launcher activity is not SplashActivity.
        assertEquals(SplashActivity.class.getName(), name);
        // Only create() runs here, so tests can hook views before the splash starts its work.
        return Robolectric.buildActivity(SplashActivity.class, launcher.setClassName(app, name)).create();
    }

    @Test
    public void startUpStoresTheRepliesAndOpensSignIn() {
        ActivityController<?> splash = launch();
        // The listener is attached before start(), so no progress step is missed.
        List<String> progress = new ArrayList<>();
        ((TextView) splash.get().findViewById(R.id.tvtext)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                progress.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        splash.start().postCreate(null).resume().visible();

        RegisterActivity signIn = (RegisterActivity) followStartedActivity();
        // Exactly three steps in this order; a repeated or skipped step changes the list.
        assertEquals(List.of("33%", "67%", "100%"), progress);
        assertTrue(splash.get().isFinishing());
        List<String> menu = new ArrayList<>();
        // menuItems and nearbyProviders are static fields of MainActivity, checked here against
        // the server's seeded data.
        for (MenuDescription item : MainActivity.menuItems) {
            menu.add(item.getTitle());
        }
        assertEquals(List.of("Profile", "My bookings", "Payments", "History", "Referral", "Terms of use", "Help"), menu);
        assertEquals(2, MainActivity.nearbyProviders.size());
        // The fee is stored as the string "5.00".
        assertEquals("5.00", new SessionPrefs(app).getCancellationFee());
        // The sign-in fragment is attached after the activity exists, so the test waits for its
        // tag before checking the button.
        idleUntil(() -> signIn.getSupportFragmentManager().findFragmentByTag(AppConstants.fragmentSignin) instanceof LoginFragment);
        assertTrue(signIn.findViewById(R.id.btnSignIn).isShown());
    }

    @Test
    public void offlineOrServerErrorShowsRetryAndRetryRunsTheChainAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline part.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StandInServer.Received lastConfig = server.lastReceived("/application/config");
        launch().start().postCreate(null).resume().visible();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.internet_conn_error), shadowOf(dialog).getMessage().toString());
        // While offline, the app must send no config request: the last one received is still the
        // same object.
        assertSame(lastConfig, server.lastReceived("/application/config"));

        // Back online, but the server does not answer.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the server stopped, requests cannot connect, and the retry must show the
        // server-connection message.
        server.stop();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry click must replace the dialog; the dialogs are compared by identity.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_volley_server_connection), shadowOf(error).getMessage().toString());

        // The new server goes into the static field, so stopServer stops this instance after the
        // class.
        server = StandInServer.start();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(followStartedActivity() instanceof RegisterActivity);
        // The second retry runs the chain through to /application/metadata and opens the sign-in
        // screen.
        assertNotNull(server.lastReceived("/application/metadata"));
    }

    @Test
    public void aStoredUserStartsPastSignIn() {
        // Signed in and verified: the main screen.
        server.app.addUser("ana@example.com", "secret1", "Ana", "Souza");
        // signIn leaves the session in the app's shared preferences, where the next launch finds
        // it.
        signIn("ana@example.com", "secret1");
        launch().start().postCreate(null).resume().visible();
        // The splash's started activity is built first, and the next activity started after it
        // must be MainDrawerActivity.
        followStartedActivity();
        assertTrue(followStartedActivity() instanceof MainDrawerActivity);

        // Signed in with the phone not yet verified: the SMS check instead of the sign-in screen.
        app.getSharedPreferences(AppConstants.prefName, Context.MODE_PRIVATE).edit().clear().commit();
        // Only the server-side account is marked as not phone-verified; the sign-in itself still
        // leads to MainDrawerActivity.
        server.app.addUser("bia@example.com", "secret2", "Bia", "Lima").phoneVerified = false;
        signIn("bia@example.com", "secret2");
        launch().start().postCreate(null).resume().visible();
        RegisterActivity register = (RegisterActivity) followStartedActivity();
        // The wait is for any fragment in content_frame, after which it must be the SMS check and
        // not the sign-in.
        idleUntil(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        assertTrue(register.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SmsValidationFragment);
    }

    private void signIn(String email, String password) {
        // Like SignInTest.open, this waits for the sign-in button before typing, because it may
        // not exist right after setup.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idleUntil(() -> register.findViewById(R.id.btnSignIn) != null);
        ((EditText) register.findViewById(R.id.etEmail)).setText(email);
        ((EditText) register.findViewById(R.id.etPassword)).setText(password);
        register.findViewById(R.id.btnSignIn).performClick();
        assertTrue(followStartedActivity() instanceof MainDrawerActivity);
    }
}
