/*
 * Drives the rider app under Robolectric against the in-process server. Each test creates an
 * account and rides on the server, signs in through the splash and sign-in screens, and reaches
 * the trip screen from a push or from my bookings. It then changes the ride's status or the
 * driver's position on the server and uses idleUntil to wait until the screen reflects it. Helpers
 * read back what the app sent (params, route, bill) from the server's request log, and what it
 * shows from views, the map and dialogs. signIn must run first, because it stores the PICKUP fix
 * that later location-based requests and camera checks rely on.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.br.viabee.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import library.fragments.FeedbackFragment;
import library.fragments.RideRequestFragment;
import library.fragments.TripFragment;
import library.utils.AppConstants;
import library.utils.SessionPrefs;
import standin.AppServer;

/** Following a trip (J13) and acting during it (J14) on the trip screen. */
@RunWith(RobolectricTestRunner.class)
public class TripTest extends StandInTest {

    /**
     * The rider's simulated GPS fix, which the request screen stores. Later checks expect it as
     * the route's end before the trip starts, in the check_promo coordinates and as the recentred
     * camera target.
     */
    static final LatLng PICKUP = new LatLng(-23.5503, -46.6339);
    /** Praça da Sé, the second nearby place the address screen offers. */
    static final LatLng DESTINATION = new LatLng(-23.5497, -46.6329);
    /**
     * The phone number and the rating are asserted as shown: the rating appears as "4.8", and
     * BRUNA's number is the one the call intent must dial.
     */
    static final AppServer.Driver CARLOS = new AppServer.Driver("Carlos", "Souza", "+5511987650000", "Fiat Argo", "ABC-1D23", 4.8);
    static final AppServer.Driver BRUNA = new AppServer.Driver("Bruna", "Lima", "+5511912340000", "Honda Fit", "XYZ-9K87", 4.6);

    /** Signs the user in through the start screens, the device standing at the pickup point that the request screen stores. */
    static ActivityController<MainDrawerActivity> signIn(AppServer.Account user) {
        Context app = RuntimeEnvironment.getApplication();
        // The fix is simulated before any screen starts, so the request screen's first fix,
        // awaited at the end, is this point.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(PICKUP.latitude);
        here.setLongitude(PICKUP.longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash's started activity is the sign-in screen whose fields are filled next.
        Activity signIn = followStartedActivity();
        ((EditText) signIn.findViewById(R.id.etEmail)).setText(user.email);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(user.password);
        signIn.findViewById(R.id.btnSignIn).performClick();
        // A one-slot array lets the lambda hand back the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] main = new Intent[1];
        idleUntil(() -> (main[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The main screen is built from the intent the sign-in screen started, so it receives that
        // intent's extras.
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class, main[0]).setup();
        // Returning only once SessionPrefs holds a location means every test starts with the
        // pickup stored.
        idleUntil(() -> new SessionPrefs(app).getCurrentLocation() != null); // the request screen's first fix
        return controller;
    }

    /** Sets the trip's destination through the address screen: its second nearby place. */
    static void pickDestination(MainDrawerActivity main) {
        main.findViewById(R.id.btInsertDestination).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The extra defaults to 0 when absent, so a missing type fails here as well as a wrong
        // one.
        assertEquals(1, pick.getIntExtra("type", 0));
        // The address screen is built by hand from the captured intent, since Robolectric records
        // the start but does not run it.
        Activity address = Robolectric.buildActivity(SetAddressActivity.class, pick).setup().get();
        ListView places = (ListView) address.findViewById(R.id.nearByListAddress);
        // Nearby places arrive asynchronously, and clicking before the adapter exists would have
        // nothing to click.
        idleUntil(() -> places.getAdapter() != null);
        // Position 1 is the second nearby place, which later asserts expect to be DESTINATION.
        places.performItemClick(null, 1, 1);
        // The address screen's result is fed back by hand, as the return from
        // startActivityForResult would deliver it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(address).getResultIntent());
    }

    /** Opens the trip at a position of my bookings (the drawer's second entry): its trip or bill screen. */
    static void openFromBookings(MainDrawerActivity main, int position) {
        main.drawerList.performItemClick(null, 2, 2);
        // Both the list and its adapter are awaited, since the bookings fill in after the list
        // view is shown.
        idleUntil(() -> main.findViewById(R.id.my_trips) != null && ((ListView) main.findViewById(R.id.my_trips)).getAdapter() != null);
        ((ListView) main.findViewById(R.id.my_trips)).performItemClick(null, position, position);
        // Either screen ends the wait: a finished ride opens on its bill (feedback) screen instead
        // of the trip screen.
        idleUntil(() -> shown(main, AppConstants.fragmentTrip) instanceof TripFragment || shown(main, AppConstants.fragmentFeedback) != null);
    }

    /** Lets the status answers on their way arrive; the next status poll is 3 s away. */
    static void quiet() {
        // Waits 300 ms of wall-clock time while the looper keeps idling, so the answers to
        // requests already sent are handled before the caller injects a status.
        long until = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > until);
    }

    static Fragment shown(MainDrawerActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Null both when no fragment has the tag and when it is added but hidden, so waits on it
        // succeed only once that screen is actually in view.
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static com.google.android.gms.maps.GoogleMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.maptrip)).getMap();
    }

    static com.google.android.gms.maps.model.Marker marker(Activity activity, String title) {
        // Returns the first marker whose title matches, or null. The tests look up the titles
        // "Driver", "You are here" and "Destination".
        for (com.google.android.gms.maps.model.Marker marker : map(activity).getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        // This is the latest dialog of any kind, cast to AlertDialog, so another dialog class
        // fails with ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void answer(AlertDialog dialog, String typed) {
        // A null typed value leaves the dialog's field untouched, for dialogs that only need
        // confirming.
        if (typed != null) {
            edit(dialog.getWindow().getDecorView()).setText(typed);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper lets the click's handler finish and open any follow-up dialog
        // before the caller calls dialog() again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    private static EditText edit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test sits in the loop condition, so the loop runs zero times for a leaf
        // view that is not an EditText.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A figure of the bill the server keeps for the ride. */
    static String bill(int ride, String name) {
        try {
            // A missing bill object or field throws JSONException, which is turned into a test
            // failure.
            return new org.json.JSONObject(server.app.statusJson(ride)).getJSONObject("bill").getString(name);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static Map<String, String> params(String path) {
        // An earlier request to the same path satisfies this wait at once, so callers rely on the
        // action under test being the last to hit that path.
        idleUntil(() -> server.lastReceived(path) != null);
        return server.lastReceived(path).params;
    }

    /** The last route asked of the directions service. */
    private static String route() {
        // For example, the driver at -23.5440 heading to PICKUP gives "-23.544,-46.6339 to
        // -23.5503,-46.6339", with the origin sent as -23.544.
        return params("/maps/api/directions/json").get("origin") + " to " + params("/maps/api/directions/json").get("destination");
    }

    /** A tapped push opens the trip, which follows the ride it names from the pickup the request screen stored. */
    @Test
    public void followsATripFromItsNotification() {
        AppServer.Account user = server.app.addUser("follow@example.com", "secret1", "Ana", "Souza");
        ActivityController<MainDrawerActivity> controller = signIn(user);
        MainDrawerActivity main = controller.get();
        // The driver starts due north of PICKUP on the same longitude, so the first route runs
        // straight down to the pickup.
        int ride = server.app.putDriverOnTrip(user, CARLOS, -23.5440, -46.6339);
        PushTest.push(server.pushBundle(ride, "Carlos accepted your trip"));
        PushTest.tapNotification(controller);

        idleUntil(() -> text(main, R.id.tvStatus).equals("Your driver accepted the trip"));
        // The status poll must name this ride, which only the push carried.
        idleUntil(() -> String.valueOf(ride).equals(params("/user/request_status").get("request_id")));
        assertTrue(visibleTexts(main.findViewById(R.id.content_frame))
                .containsAll(List.of("Carlos Souza", "Fiat Argo", "ABC-1D23", "4.8")));
        assertEquals("Card", text(main, R.id.paymentForm));
        assertTrue("the targeted SDK requires an export flag", shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()
                .stream().anyMatch(r -> r.intentFilter.hasAction("card_change_receiver") && r.flags == Context.RECEIVER_NOT_EXPORTED));
        idleUntil(() -> map(main).getPolylines().size() == 1);
        // Before the trip starts, the route runs from the driver to the rider's stored pickup.
        assertEquals("-23.544,-46.6339 to -23.5503,-46.6339", route());
        pickDestination(main);

        // Status 3 is the driver on the way, as the awaited text shows; the position change must
        // also reach the Driver marker.
        server.app.setStatus(ride, 3);
        server.app.moveDriver(ride, -23.5470, -46.6339);
        idleUntil(() -> text(main, R.id.tvStatus).equals("Your driver is on the way"));
        assertEquals("the notice of the new status", "Your driver is on the way",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        idleUntil(() -> marker(main, "Driver") != null && marker(main, "Driver").getPosition().latitude == -23.5470);
        // Status 3 ticks the on-the-way step black.
        assertEquals(main.getColor(R.color.black), ((TextView) main.findViewById(R.id.tvProviderStarted)).getCurrentTextColor());

        server.app.setStatus(ride, 5);
        idleUntil(() -> text(main, R.id.tvStatus).equals("Your trip has started"));
        assertTrue(marker(main, "You are here").isVisible());
        // Once the trip has started (status 5), the route's end switches from the pickup to the
        // destination picked earlier.
        idleUntil(() -> route().endsWith("to -23.5497,-46.6329"));
        idleUntil(() -> map(main).getPolylines().stream().anyMatch(line -> line.getPoints().contains(DESTINATION)));

        server.app.moveDriver(ride, DESTINATION.latitude, DESTINATION.longitude);
        server.app.setStatus(ride, 6);
        // Status 6 swaps the trip screen for the feedback screen, whose bill text ends with the
        // server's total and the card payment.
        idleUntil(() -> shown(main, AppConstants.fragmentFeedback) instanceof FeedbackFragment);
        assertTrue(text(main, R.id.tvMainBillInfo).endsWith("Total: R$ " + bill(ride, "total") + "\nPayment: Card"));
    }

    /** Each status a push brings ticks the steps up to its own and shows its text. */
    @Test
    public void statusesTickTheirSteps() {
        AppServer.Account user = server.app.addUser("steps@example.com", "secret1", "Ana", "Souza");
        // The ride exists before sign-in, so it is reached through bookings rather than a push.
        int ride = server.app.putDriverOnTrip(user, CARLOS, -23.5440, -46.6339);
        // Timer threads that already run are recorded, so the end check concerns only those
        // started during this test.
        Set<Thread> before = timers();
        ActivityController<MainDrawerActivity> controller = signIn(user);
        MainDrawerActivity main = controller.get();
        openFromBookings(main, 0);
        // There are five steps, but statuses run only from 2 to 5, so tvTripCompleted must stay
        // grey throughout.
        int[] steps = {R.id.tvJobAccepted, R.id.tvProviderStarted, R.id.tvProviderArrvied, R.id.tvTripStarted, R.id.tvTripCompleted};
        String[] texts = {"Your driver accepted the trip", "Your driver is on the way", "Your driver has arrived", "Your trip has started"};
        idleUntil(() -> text(main, R.id.tvStatus).equals("Your driver accepted the trip"));
        // Status s must show texts[s-2] and tick steps 0 to s-2 black, leaving the rest grey. For
        // example, status 4 ticks accepted, on the way and arrived, and greys started and
        // completed.
        for (int status = 2; status <= 5; status++) {
            // Pending poll answers land first, so they cannot arrive after the broadcast and
            // overwrite its status.
            quiet();
            server.app.setStatus(ride, status);
            // The status is sent straight in as the provider_status local broadcast, carrying the
            // server's status JSON, instead of waiting for a poll.
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("provider_status")
                    .putExtra("provider_status_extra", server.app.statusJson(ride)));
            // Idling the main looper delivers the broadcast, so the asserts can follow without a
            // wait.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(texts[status - 2], text(main, R.id.tvStatus));
            for (int step = 0; step < steps.length; step++) {
                assertEquals("status " + status + " step " + step, main.getColor(step <= status - 2 ? R.color.black : R.color.grey),
                        ((TextView) main.findViewById(steps[step])).getCurrentTextColor());
            }
        }
        controller.pause().stop().destroy(); // the trip screen stops polling, also for the next test class
        // and leaves no polling timer and no location updates behind
        idleUntil(() -> timers().stream().allMatch(before::contains));
        assertEquals(List.of(), shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners());
    }

    private static Set<Thread> timers() {
        // java.util.Timer threads are named "Timer-" plus a number by default, which is what this
        // filter counts.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    /** Without a location (no permission) the rider has no marker yet; a destination can still be added. */
    @Test
    public void destinationCanBeAddedBeforeTheRiderIsOnTheMap() {
        AppServer.Account user = server.app.addUser("nofix@example.com", "secret1", "Ana", "Souza");
        server.app.putDriverOnTrip(user, CARLOS, -23.5440, -46.6339);
        MainDrawerActivity main = signIn(user).get();
        // Denying only after sign-in keeps the stored pickup, while the trip screen opened next
        // cannot read a location of its own.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openFromBookings(main, 0);
        main.findViewById(R.id.btInsertDestination).performClick();
        // Only the start of the address screen is checked; the button must work without the
        // rider's marker.
        assertEquals(SetAddressActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The driver cancelling (9) and a request ending without a trip (7) lead back to the request screen. */
    @Test
    public void cancelledOrEndedTripsGoBackToTheRequestScreen() {
        AppServer.Account user = server.app.addUser("endings@example.com", "secret1", "Ana", "Souza");
        // Two rides for one user. The test relies on bookings listing the cancelled ride at
        // position 0 and the ended one at 1.
        int cancelled = server.app.putDriverOnTrip(user, CARLOS, -23.5440, -46.6339);
        int ended = server.app.putDriverOnTrip(user, CARLOS, -23.5440, -46.6339);
        MainDrawerActivity main = signIn(user).get();
        openFromBookings(main, 0);
        server.app.setStatus(cancelled, 9);
        idleUntil(() -> shown(main, AppConstants.fragmentMap) instanceof RideRequestFragment);
        // Only the driver's cancellation passes isFromRequestOptions; the ended request reopens
        // the request screen with no arguments at all.
        assertTrue(shown(main, AppConstants.fragmentMap).getArguments().getBoolean("isFromRequestOptions"));

        openFromBookings(main, 1);
        server.app.setStatus(ended, 7);
        idleUntil(() -> shown(main, AppConstants.fragmentMap) instanceof RideRequestFragment);
        assertEquals(null, shown(main, AppConstants.fragmentMap).getArguments());
    }

    /**
     * Runs the rider's actions on the trip screen in order: call, cash, promo code, destination,
     * recentre and cancel. Each is checked by the request it sends or the view it changes.
     */
    @Test
    public void actsDuringTheTrip() {
        AppServer.Account user = server.app.addUser("acts@example.com", "secret1", "Ana", "Souza");
        server.app.putDriverOnTrip(user, BRUNA, -23.5440, -46.6339);
        // The code is registered in upper case but typed in lower case below, and check_promo must
        // carry it exactly as typed.
        server.app.addPromoCode("WELCOME", 3.0);
        MainDrawerActivity main = signIn(user).get();
        openFromBookings(main, 0);
        idleUntil(() -> marker(main, "You are here") != null);
        assertTrue(visibleTexts(main.findViewById(R.id.content_frame)).containsAll(List.of("Bruna Lima", "Honda Fit", "XYZ-9K87")));

        // call the driver: no call before the permission (asked when the screen opened), then the call
        main.findViewById(R.id.btnCall).performClick();
        // Without the permission, the first tap only asks for CALL_PHONE and starts no call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        // Joining the action and the data lets one assert check both: a direct call to BRUNA's
        // number.
        assertEquals(Intent.ACTION_CALL + " tel:+5511912340000", call.getAction() + " " + call.getDataString());

        // pay in cash
        main.findViewById(R.id.layoutCash).performClick();
        // Choosing cash sends cash_or_card 1, and the tick then moves from card to cash.
        assertEquals("1", params("/user/payment_mode").get("cash_or_card"));
        idleUntil(() -> main.findViewById(R.id.imgSelectedCash).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.imgSelectedCard).getVisibility());

        // a promo code, checked where the rider is and then applied
        main.findViewById(R.id.CodePromotional).performClick();
        answer(dialog(), "welcome");
        // check_promo must carry exactly the stored pickup, the code as typed, and the session id
        // and token, with no other parameter.
        assertEquals(Map.of("latitude", "-23.5503", "longitude", "-46.6339", "promo_code", "welcome", "id", "" + user.id, "token", user.token),
                params("/user/check_promo"));
        assertEquals("welcome", params("/user/apply_promo").get("promo_code"));
        idleUntil(() -> text(main, R.id.CodePromotional).equals("Change promo code"));

        // a destination from the address screen's nearby places
        pickDestination(main);
        idleUntil(() -> "Destination updated.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> destination = params("/user/add_destination");
        // Exactly one add_destination request carries this user's token, so picking a destination
        // sends it only once.
        assertEquals(1, server.received().stream()
                .filter(request -> request.path.equals("/user/add_destination") && user.token.equals(request.params.get("token"))).count());
        assertEquals("Praça da Sé, 111 - Sé, São Paulo -23.5497,-46.6329",
                destination.get("dest_address") + " " + destination.get("dest_lat") + "," + destination.get("dest_long"));
        assertEquals(DESTINATION, marker(main, "Destination").getPosition());
        assertEquals("Change destination", text(main, R.id.btInsertDestination));

        // back to where I am
        map(main).moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(DESTINATION));
        main.findViewById(R.id.btnMyLocation).performClick();
        assertEquals(PICKUP, map(main).getCameraPosition().target);

        // cancel: the fee, then a reason, which must not be empty
        main.findViewById(R.id.btnCancelTrip).performClick();
        // The first dialog states the fee; its positive button opens the reason dialog.
        assertEquals(List.of("Cancel this trip?", "Cancelling now costs a fee of 5.00 (the base fare).", "No", "Yes"),
                visibleTexts(dialog().getWindow().getDecorView()));
        answer(dialog(), null);
        // An empty reason is refused with a toast, and no cancel request reaches the server; the
        // flow then has to start again from the button.
        answer(dialog(), "");
        assertEquals("Please give a reason.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.lastReceived("/user/cancel_request"));
        main.findViewById(R.id.btnCancelTrip).performClick();
        answer(dialog(), null);
        answer(dialog(), "Changed my plans");
        assertEquals("Changed my plans", params("/user/cancel_request").get("reason_cancellation"));
        // A request id of -1 in SessionPrefs shows that the ride was cleared after the cancel.
        idleUntil(() -> new SessionPrefs(main).getRequestId() == -1);
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
