package library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.br.viabee.R;
import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import library.gcm.RegistrationService;
import library.utils.SessionPrefs;
import standin.AppServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends StandInTest {

    @Test
    public void theTokenIsStoredSentAndSubscribed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionPrefs session = new SessionPrefs(app);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The token arrives asynchronously, so the wait needs both the token and a ready sign-in
        // button.
        idleUntil(() -> !session.getDeviceToken().isEmpty() && register.findViewById(R.id.btnSignIn) != null);
        String token = session.getDeviceToken();

        // The registration the screen starts sends the token to the server and subscribes the topic;
        // its result says whether the server got the token.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationService.class.getName(), started.getComponent().getClassName());
        List<Integer> results = new ArrayList<>();
        // The receiver is registered before either run; a result broadcast before registration
        // would be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("result", 0));
            }
        }, new IntentFilter("app.urbanmobility.user.REGISTER_GCM"));
        // With the server stopped, the first run cannot deliver the token. The finally block
        // starts a new server even if the wait fails, and stores it in the shared field the later
        // steps use.
        server.stop();
        try {
            Robolectric.buildService(RegistrationService.class, started).create().startCommand(0, 1);
            idleUntil(() -> results.size() == 1);
        } finally {
            server = StandInServer.start();
        }
        // The account is added on the restarted server, where the sign-in below looks for it.
        AppServer.Account ana = server.app.addUser("ana@example.com", "secret1", "Ana", "Souza");
        Robolectric.buildService(RegistrationService.class, started).create().startCommand(0, 1);
        idleUntil(() -> results.size() == 2);
        // RESULT_CANCELED comes from the run without a server and RESULT_OK from the run with one,
        // in that order.
        assertEquals(List.of(Activity.RESULT_CANCELED, Activity.RESULT_OK), results);
        assertEquals(token, GcmPubSub.getSubscriptions().get("/topics/global"));
        assertEquals(token, server.lastReceived("/user/register").params.get("device_token"));

        // The sign-in carries the stored token as device_token.
        ((EditText) register.findViewById(R.id.etEmail)).setText("ana@example.com");
        ((EditText) register.findViewById(R.id.etPassword)).setText("secret1");
        register.findViewById(R.id.btnSignIn).performClick();
        followStartedActivity();
        // The token must be both sent in the login request and recorded on the server's account.
        assertEquals(token, server.lastReceived("/user/login").params.get("device_token"));
        assertEquals(token, ana.deviceToken);
    }
}
