/*
 * Delivers push messages to ChoferGcmListenerService as if they had arrived, and checks what the
 * app does with them. The app posts a notification, sends a display broadcast, and relays the
 * status through a local "provider_status" broadcast, which the receiver set up before each test
 * collects in relayed. The trip test taps the notification by handing its saved intent to the
 * running MainDrawerActivity through its controller, then follows the screens that the status
 * opens. The second test shows that the status is relayed without a session or message, while the
 * notification needs both.
 */
package library;

import static library.TripTest.shown;
import static library.TripTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.br.viabee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import library.fragments.RideRequestFragment;
import library.fragments.TripFragment;
import library.gcm.ChoferGcmListenerService;
import library.utils.AppConstants;
import library.utils.SessionPrefs;
import standin.AppServer;

/** Push messages (J19): the notification, the broadcasts, and the screens that follow them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends StandInTest {

    /** The status pushes the listener service relayed in the app. */
    private final List<String> relayed = new ArrayList<>();

    /**
     * Registered fresh for each test, so relayed holds only that test's statuses, in arrival
     * order.
     */
    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records only the status extra; other extras in the broadcast are ignored.
                relayed.add(intent.getStringExtra("provider_status_extra"));
            }
        }, new IntentFilter("provider_status"));
    }

    static void push(Bundle message) {
        // A new service handles each message; its extras become the push payload.
        Robolectric.buildService(ChoferGcmListenerService.class, new Intent().putExtras(message)).create().startCommand(0, 1);
        // Idling the main looper runs the work the service posted, so callers can assert right
        // after push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the posted notification: its intent reaches the running main screen. */
    static void tapNotification(ActivityController<MainDrawerActivity> controller) {
        // Pausing, delivering the new intent and resuming is how a running activity receives a
        // tap. getSavedIntent unwraps the intent held inside the notification's PendingIntent.
        // Only the first posted notification is ever tapped.
        controller.pause().newIntent(shadowOf(notifications().get(0).contentIntent).getSavedIntent()).resume();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void aPushNotifiesAndItsTapOpensTheTrip() {
        AppServer.Account user = server.app.addUser("push@example.com", "secret1", "Ana", "Souza");
        ActivityController<MainDrawerActivity> controller = TripTest.signIn(user);
        MainDrawerActivity main = controller.get();
        // The ride id returned here keys both the push bundle and the status JSON below.
        int ride = server.app.putDriverOnTrip(user, TripTest.CARLOS, -23.5440, -46.6339);

        push(server.pushBundle(ride, "Carlos accepted your trip"));
        Notification notification = notifications().get(0);
        // Title and text are joined so that one assertion covers both.
        assertEquals("Rider | Carlos accepted your trip", shadowOf(notification).getContentTitle() + " | " + shadowOf(notification).getContentText());
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // The first broadcast sent is the display message, carrying the push text in its "message"
        // extra.
        assertEquals("app.urbanmobility.user.DISPLAY_MESSAGE Carlos accepted your trip", shown.getAction() + " " + shown.getStringExtra("message"));
        // Exactly one status was relayed, equal to the server's JSON for this ride.
        assertEquals(List.of(server.app.statusJson(ride)), relayed);

        // the tap brings the running main screen forward with the status: the trip opens
        assertTrue("the targeted SDK requires a mutability flag", shadowOf(notification.contentIntent).isImmutable());
        tapNotification(controller);
        idleUntil(() -> shown(main, AppConstants.fragmentTrip) instanceof TripFragment);
        assertEquals("Carlos Souza", text(main, R.id.tvProviderName));
        idleUntil(() -> text(main, R.id.tvStatus).equals("Your driver accepted the trip"));
        TripTest.quiet();

        // the open trip screen takes the next pushed status at once
        server.app.setStatus(ride, 4);
        push(server.pushBundle(ride, "Carlos has arrived"));
        // No wait is needed here, because push already idled the main looper.
        assertEquals("Your driver has arrived", text(main, R.id.tvStatus));

        // once that notification is tapped too, a polled end without a trip (7) goes back to the request screen
        tapNotification(controller);
        server.app.setStatus(ride, 7);
        idleUntil(() -> shown(main, AppConstants.fragmentMap) instanceof RideRequestFragment);
        // The final pause leaves the main screen stopped once the test ends.
        controller.pause();
    }

    /** Without a signed-in user, or without a message, nothing is posted; the status is still relayed. */
    @Test
    public void noNotificationWithoutSessionOrMessage() {
        // The first push comes before any user id or session token is stored.
        Bundle message = new Bundle();
        message.putString("message", "Carlos accepted your trip");
        message.putString("team", "{\"status\":2}");
        push(message);
        // The second push has a stored session but no "message" extra, so each condition is tested
        // on its own.
        new SessionPrefs(RuntimeEnvironment.getApplication()).putUserId("7");
        new SessionPrefs(RuntimeEnvironment.getApplication()).putSessionToken("abc");
        message.remove("message");
        push(message);
        assertEquals(0, notifications().size());
        // Both pushes relayed the same team status, so relaying depends on neither the session nor
        // the message.
        assertEquals(List.of("{\"status\":2}", "{\"status\":2}"), relayed);
    }
}
