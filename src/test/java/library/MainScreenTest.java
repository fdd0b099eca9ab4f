/*
 * Tests the signed-in main screen and provides the helpers other tests import: signIn, user,
 * tapDrawer, started, shown, alertShowing and click. signIn runs the start screen and the sign-in
 * form and waits for the main screen's first two server calls. Tests then tap drawer rows by
 * position, with 0 the user header and 1 to 8 the menu entries down to logout, and read what the
 * app started or showed. Network, GPS and server state are changed through shadows and the shared
 * static server, which is restored when a test stops it.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.br.viabee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import library.fragments.RideRequestFragment;
import library.utils.MenuDescLoader;
import library.utils.SessionPrefs;
import standin.AppServer;
import standin.StandInServer;

/** The main screen of a signed-in user: drawer, logout, session watch and the ride request screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StandInTest {

    /** A new user signed in through the start and the sign-in screen; the main screen that opens. */
    static MainDrawerActivity signIn(AppServer.Account user) {
        // setup runs the start screen through its lifecycle; it then starts the sign-in screen,
        // which followStartedActivity opens.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity signIn = followStartedActivity();
        ((EditText) signIn.findViewById(R.id.etEmail)).setText(user.email);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(user.password);
        signIn.findViewById(R.id.btnSignIn).performClick();
        MainDrawerActivity main = (MainDrawerActivity) followStartedActivity();
        // The main screen sends both requests when it opens. Waiting for both lets callers assert
        // on a settled screen rather than one still loading.
        idleUntil(() -> server.lastReceived("/user/details") != null && server.lastReceived("/user/check_request") != null);
        return main;
    }

    static AppServer.Account user(String email) {
        // Every test user gets the same password and name, so tests tell them apart only by email.
        return server.app.addUser(email, "secret1", "Ana", "Souza");
    }

    /** Taps a drawer entry and lets its delayed action run. */
    static void tapDrawer(MainDrawerActivity main, int position) {
        ListView list = main.drawerList;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Drawer actions run after a delay, so 400 ms of main-looper time are run. An action
        // delayed longer would still be pending when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The next activity the app starts (its intent, not run). */
    static Intent started() {
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so implicit intents with no
        // component are skipped and lost, and each call consumes one start.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    static Fragment shown(MainDrawerActivity main, String tag) {
        // Waits until a fragment with the tag exists, so a tag that is never added keeps waiting
        // until idleUntil gives up.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static AlertDialog alertShowing(String title) {
        // Matching the title keeps an older alert that is still the latest from being taken for
        // the expected one.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the looper after the click so work the button's handler posts is done before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerShowsTheUserAndTheServersMenu() {
        AppServer.Account user = user("drawer@example.com");
        user.phone = "+5511999990000";
        // The picture URL sits under the app's configured base URL, so the server the app talks to
        // is the one that answers for it.
        user.picture = RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "pictures/0";
        MainDrawerActivity main = signIn(user);

        main.menuButton.performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        idleUntil(() -> {
            // The decor view is drawn on each poll, into a 1x1 bitmap that is thrown away.
            main.getWindow().getDecorView().draw(canvas); // the drawer slides as it is drawn
            return main.drawerLayout.isDrawerOpen(main.drawerList);
        });
        ImageView picture = (ImageView) main.findViewById(R.id.ivMenuProfile);
        // The drawer first shows the default picture, then the fetched one replaces it.
        idleUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.default_user);
        assertEquals("Ana Souza", visibleTexts(main.drawerList).get(0));
        List<String> menu = new ArrayList<>();
        for (int i = 1; i < main.drawerList.getCount(); i++) {
            // Position 0 is the user header and not a menu entry, so the titles are read from 1.
            menu.add(((library.model.MenuDescription) main.drawerList.getItemAtPosition(i)).getTitle());
        }
        assertEquals(List.of("Profile", "My bookings", "Payments", "History", "Referral", "Terms of use", "Help", "Log out"), menu);

        tapDrawer(main, 1);
        Activity profile = followStartedActivity();
        assertEquals(user.token, server.lastReceived("/user/profile").params.get("token"));
        assertEquals(List.of("Ana Souza", "E-mail: drawer@example.com", "Phone: +5511999990000", "Profile"),
                visibleTexts(profile.getWindow().getDecorView()));
        // A wait dialog covers the profile fetch and must be closed once the reply arrives.
        assertFalse("the wait ends with the reply", ShadowDialog.getLatestDialog().isShowing());
    }

    /** Positions 1-5 open fixed screens, the other entries their page by the entry's id, logout is last. */
    @Test
    public void drawerPositionsMapToTheirScreens() throws Exception {
        MainDrawerActivity main = signIn(user("positions@example.com"));
        // Schedule mode is switched on first to show that opening bookings turns it off.
        RideRequestFragment.scheduleMode = true;
        tapDrawer(main, 2);
        assertTrue(shown(main, "FRAGMENT_MYBOOKINGS") instanceof library.fragments.MyBookingsFragment);
        assertFalse(RideRequestFragment.scheduleMode);
        tapDrawer(main, 3);
        Intent payments = started();
        assertEquals(ViewPaymentActivity.class.getName(), payments.getComponent().getClassName());
        // The payments screen is started for a result, and the request code must be 666.
        assertEquals(666, shadowOf(main).getNextStartedActivityForResult().requestCode);
        tapDrawer(main, 4);
        assertEquals(HistoryActivity.class.getName(), started().getComponent().getClassName());
        tapDrawer(main, 5);
        assertEquals(ReferralActivity.class.getName(), started().getComponent().getClassName());
        tapDrawer(main, 6);
        // This entry's page text comes from the server, fetched by the entry's id.
        Activity page = followStartedActivity();
        assertEquals(List.of("Terms of use: how the service works and what riders agree to.", "Terms of use"),
                visibleTexts(page.getWindow().getDecorView()));
        tapDrawer(main, 7);
        assertEquals("Help", started().getStringExtra("title"));
        tapDrawer(main, 8);
        assertEquals("Do you want to log out?", shadowOf(alertShowing("Log out")).getMessage().toString());
        // a description that cannot be fetched ends its wait and says why
        server.stop();
        try {
            new MenuDescLoader(main, 2).loadMenuDesc();
            Dialog wait = ShadowDialog.getLatestDialog();
            idleUntil(() -> !wait.isShowing());
            assertEquals(main.getString(R.string.volley_error_connection), ShadowToast.getTextOfLatestToast());
        } finally {
            server = StandInServer.start();
        }
    }

    /** A main screen opened before the start-up loaded the server's menu (a tapped push) still lists logout. */
    @Test
    public void drawerWithoutTheServersMenuStillListsLogout() {
        AppServer.Account user = user("nomenu@example.com");
        signIn(user);
        MainActivity.menuItems = null; // a new process: the start-up has not run
        // With no menu loaded, only the header and logout remain, 2 rows.
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        assertEquals(2, main.drawerList.getCount());
        assertEquals("Log out", ((library.model.MenuDescription) main.drawerList.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndOpensTheStart() {
        AppServer.Account user = user("logout@example.com");
        MainDrawerActivity main = signIn(user);
        String token = user.token;
        StandInServer.Received before = server.lastReceived("/user/logout"); // another test's
        tapDrawer(main, 8);
        click(alertShowing("Log out"), AlertDialog.BUTTON_NEGATIVE);
        // Reference equality proves that No sent no new logout request.
        assertSame(before, server.lastReceived("/user/logout"));
        // closed with back, logout is offered again
        tapDrawer(main, 8);
        // Cancelling acts as the back key on the dialog; tapping logout again must still open it.
        alertShowing("Log out").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        tapDrawer(main, 8);
        click(alertShowing("Log out"), AlertDialog.BUTTON_NEGATIVE);

        // offline, Yes sends nothing; back online, logout is offered again
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapDrawer(main, 8);
        click(alertShowing("Log out"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertSame(before, server.lastReceived("/user/logout"));
        // The saved network is put back so the logout that follows can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        tapDrawer(main, 8);
        click(alertShowing("Log out"), AlertDialog.BUTTON_POSITIVE);
        // After logout the app starts the start screen again and clears the session. The server
        // blanks the token, the stored user id becomes "" and the request id -1.
        Intent start = started();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(token, server.lastReceived("/user/logout").params.get("token"));
        assertEquals("", user.token);
        assertEquals("", new SessionPrefs(RuntimeEnvironment.getApplication()).getUserId());
        assertEquals(-1, new SessionPrefs(RuntimeEnvironment.getApplication()).getRequestId());
        assertTrue(main.isFinishing());
    }

    /** The sign-in reply's payment settings reach the session: a cash rider's mode, a card rider's default card. */
    @Test
    public void paymentsShowWhatTheRiderSignedInWith() {
        AppServer.Account cash = user("cash@example.com");
        // Payment mode 1 is the one shown as cash.
        cash.paymentMode = 1;
        MainDrawerActivity main = signIn(cash);
        tapDrawer(main, 3);
        assertEquals(List.of("Payment mode: Cash", "Payment"), visibleTexts(followStartedActivity().getWindow().getDecorView()));
        tapDrawer(main, 8);
        click(alertShowing("Log out"), AlertDialog.BUTTON_POSITIVE);
        // Consumes the start screen's intent left by this logout before the next sign-in begins.
        started();

        AppServer.Account card = user("card@example.com");
        server.app.putCard(card, "4242", "Visa");
        tapDrawer(signIn(card), 3);
        assertEquals(List.of("Payment mode: Card", "Default card: Visa **** 4242", "Payment"),
                visibleTexts(followStartedActivity().getWindow().getDecorView()));
    }

    /** History lists the rider's past trips, not the ones booked for later, or says there are none. */
    @Test
    public void historyListsThePastTrips() {
        AppServer.Account user = user("history@example.com");
        MainDrawerActivity main = signIn(user);
        tapDrawer(main, 4);
        Activity empty = followStartedActivity();
        idleUntil(() -> visibleTexts(empty.getWindow().getDecorView()).contains("You have no trips yet."));

        for (int ride : new int[]{server.app.putDriverOnTrip(user, TripTest.CARLOS, -23.57, -46.66),
                server.app.putDriverOnTrip(user, TripTest.BRUNA, -23.57, -46.66)}) {
            // Both rides are moved to 7; the scheduled trip added next must stay out of history,
            // so the list has 2 rows.
            server.app.setStatus(ride, 7);
        }
        server.app.scheduleTrip(user, "2030-01-10 08:00", "Rua Augusta 100", "Avenida Paulista 900");
        tapDrawer(main, 4);
        ListView trips = (ListView) followStartedActivity().findViewById(R.id.lvHistory);
        idleUntil(() -> trips.getAdapter() != null);
        assertEquals(2, trips.getCount());
        assertFalse(visibleTexts(trips).contains("Rua Augusta 100"));
    }

    @Test
    public void sessionTakenElsewhereShowsTheExpiredDialog() {
        AppServer.Account user = user("expired@example.com");
        signIn(user);
        // The server now expects a different token, so the token stored on sign-in fails the check
        // a new main screen makes.
        user.token = "signed-in-elsewhere";
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        AlertDialog expired = alertShowing("Error");
        assertEquals("Your account was signed in on another device.", shadowOf(expired).getMessage().toString());
        click(expired, AlertDialog.BUTTON_POSITIVE);
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The session is cleared after the dialog's button runs, so the test waits for the stored
        // user id to become empty.
        idleUntil(() -> new SessionPrefs(RuntimeEnvironment.getApplication()).getUserId().isEmpty());
    }

    @Test
    public void pendingDebtsShowTheirDialog() {
        AppServer.Account user = user("debts@example.com");
        // 12.5 is shown as "R$ 12.5", with no padding to two decimals.
        user.pendingDebt = 12.5;
        signIn(user);
        // Requiring the close button tells the debts dialog apart from any other dialog the main
        // screen shows.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogClose) != null);
        Dialog debts = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(debts.getWindow().getDecorView()).contains("R$ 12.5"));
        debts.findViewById(R.id.btnDialogClose).performClick();
        assertFalse(debts.isShowing());
    }

    @Test
    public void gpsAndNetworkLossShowTheirDialogs() {
        // The controller is kept so the screen's lifecycle can be paused and resumed below.
        ActivityController<MainDrawerActivity> controller = TripTest.signIn(user("watch@example.com"));
        MainDrawerActivity main = controller.get();
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AlertDialog gps = alertShowing("GPS is off");
        // the screen comes back (screen off and on): the same dialog, and the receivers once each
        controller.pause().resume();
        assertSame(gps, alertShowing("GPS is off"));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(LocationManager.PROVIDERS_CHANGED_ACTION)).count());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gps.isShowing());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The test sends the connectivity broadcast itself after each network change, so the
        // screen reacts to it.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AlertDialog offline = alertShowing("No internet");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offline.isShowing());
    }

    /** J21: the start opens a new request; back is offered to it, clears schedule mode, then asks to exit. */
    @Test
    public void requestScreenOpensFromTheStartAndBackAsksToExit() {
        MainDrawerActivity main = signIn(user("request@example.com"));
        Fragment request = shown(main, "FRAGMENT_MAP");
        assertNull(request.getArguments());
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("Choose where to be picked up."));

        RideRequestFragment.scheduleMode = true;
        // One back press clears schedule mode and raises the exit dialog, and No keeps the screen
        // open.
        main.onBackPressed();
        assertFalse(RideRequestFragment.scheduleMode);
        click(alertShowing("EXIT"), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        click(alertShowing("EXIT"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /** A status handed in (tapped notification): 1, 7, 8 continue the request, 2-6 show the trip. */
    @Test
    public void providerStatusRoutesToRequestOrTrip() {
        AppServer.Account user = user("status@example.com");
        signIn(user);
        // One new ride per status. Statuses 1, 7 and 8 reopen the request map with the ride's id,
        // while 2 and 4 open the trip screen and store the ride as the current request.
        for (int status : new int[]{1, 7, 8, 2, 4}) {
            int ride = server.app.putDriverOnTrip(user, TripTest.CARLOS, -23.57, -46.66);
            server.app.setStatus(ride, status);
            Intent tapped = new Intent(RuntimeEnvironment.getApplication(), MainDrawerActivity.class).putExtra("fromNotification", "notification")
                    .putExtra("provider_status_extra", server.app.statusJson(ride));
            ActivityController<MainDrawerActivity> screen = Robolectric.buildActivity(MainDrawerActivity.class, tapped).setup();
            if (status == 1 || status >= 7) {
                assertEquals(ride, shown(screen.get(), "FRAGMENT_MAP").getArguments().getInt("continueRequestId"));
            } else {
                assertNotEquals(null, shown(screen.get(), "FRAGMENT_TRIP").getArguments().getParcelable("provider"));
                assertEquals("the trip polls the ride it was opened for", ride, new SessionPrefs(screen.get()).getRequestId());
            }
            // Each screen is torn down before the next iteration builds another one for a new
            // ride.
            screen.pause().stop().destroy();
        }
    }
}
