/*
 * Exercises the bookings screen opened from the drawer. Each test signs in through
 * MainScreenTest.signIn and seeds trips with server.app. It then opens the list with openBookings,
 * taps a row with tap, and checks which fragment or activity appears and what the server last
 * received. Trips are seeded before the list is opened, because the list only shows what its trips
 * request returned when it opened.
 */
package library;

import static library.MainScreenTest.shown;
import static library.MainScreenTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.br.viabee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import library.fragments.FeedbackFragment;
import library.utils.SessionPrefs;
import standin.AppServer;

/** My bookings (J16): the trips list and where a tapped trip leads. */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest extends StandInTest {

    /** Opens my bookings from the drawer; the list once the trips reply is shown. */
    static ListView openBookings(MainDrawerActivity main) {
        // Position 0 of the drawer is the user header, so position 2 is the second menu entry, my
        // bookings.
        MainScreenTest.tapDrawer(main, 2);
        View view = shown(main, "FRAGMENT_MYBOOKINGS").getView();
        ListView list = (ListView) view.findViewById(R.id.my_trips);
        // Callers read getCount right after this returns, so returning before the adapter is
        // attached would count no rows.
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    static void tap(ListView list, int position) {
        // A fresh row view is built with no recycled view, and the position is passed as both
        // position and id, so code that routes by either sees the same index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void bookingsListTheTripsAndOpenTheTappedOne() {
        AppServer.Account user = MainScreenTest.user("bookings@example.com");
        MainDrawerActivity main = signIn(user);
        ListView list = openBookings(main);
        // With no trips, only the empty message and the screen title are visible.
        assertEquals(List.of("You have no trips yet.", "My bookings"), visibleTexts(main.getWindow().getDecorView()));
        assertEquals(user.token, server.lastReceived("/user/trips").params.get("token"));

        int ride = server.app.putDriverOnTrip(user, TripTest.CARLOS, -23.57, -46.66);
        server.app.scheduleTrip(user, "2030-01-10 08:00", "Rua Augusta 100", "Avenida Paulista 900");
        // The list is reopened so a new trips request picks up the two trips seeded above.
        list = openBookings(main);
        assertEquals(2, list.getCount());
        assertTrue(visibleTexts(list).containsAll(List.of("2030-01-10 08:00", "Rua Augusta 100", "Avenida Paulista 900")));
        // Row 0 is the ride with a driver. It opens the trip screen with a provider, asks for that
        // ride's status and stores its id as the session's current request.
        tap(list, 0);
        assertNotNull(shown(main, "FRAGMENT_TRIP").getArguments().getParcelable("provider"));
        assertEquals(String.valueOf(ride), server.lastReceived("/user/request_status").params.get("request_id"));
        assertEquals(ride, new SessionPrefs(main).getRequestId());
        openBookings(main); // back to the list: the trip screen stops polling
    }

    /** A billed trip (7) opens the bill, another status the request screen, a future trip its details. */
    @Test
    public void tappedTripRoutesByStatusAndType() {
        AppServer.Account user = MainScreenTest.user("routes@example.com");
        MainDrawerActivity main = signIn(user);
        // The first ride is stepped through 5, 6 and 7 in that order and ends billed. The second
        // ride ends at 9, and the scheduled trip has no driver.
        int billed = server.app.putDriverOnTrip(user, TripTest.CARLOS, -23.57, -46.66);
        for (int status : new int[]{5, 6, 7}) {
            server.app.setStatus(billed, status);
        }
        int cancelled = server.app.putDriverOnTrip(user, TripTest.CARLOS, -23.57, -46.66);
        server.app.setStatus(cancelled, 9);
        server.app.scheduleTrip(user, "2030-01-10 08:00", "Rua Augusta 100", "Avenida Paulista 900");

        // Rows follow the order the trips were seeded in: billed, cancelled, scheduled. Each tap
        // replaces the list, so it is reopened before the next tap.
        tap(openBookings(main), 0);
        assertTrue(shown(main, "FRAGMENT_FEEDBACK") instanceof FeedbackFragment);
        tap(openBookings(main), 1);
        // The cancelled ride is not billed, so it reopens the request map with its id to continue.
        assertEquals(cancelled, shown(main, "FRAGMENT_MAP").getArguments().getInt("continueRequestId"));
        tap(openBookings(main), 2);
        // A scheduled trip opens a separate activity rather than a fragment.
        Activity details = followStartedActivity();
        assertTrue(visibleTexts(details.getWindow().getDecorView()).toString().contains("Avenida Paulista 900"));
        // Opening the scheduled trip's details sends no status request, so the last one is still
        // the cancelled ride's.
        assertEquals(String.valueOf(cancelled), server.lastReceived("/user/request_status").params.get("request_id"));
    }

    /** Leaving my bookings by its back button or the back key opens a new ride request. */
    @Test
    public void backFromBookingsOpensANewRequest() {
        MainDrawerActivity main = signIn(MainScreenTest.user("back@example.com"));
        openBookings(main);
        // The screen's own back button leads to a request map with no arguments, meaning no
        // request to continue.
        main.menuButton.performClick();
        assertNull(shown(main, "FRAGMENT_MAP").getArguments());

        openBookings(main);
        // A full key press, down then up, is sent, as a device would send it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(shown(main, "FRAGMENT_MAP").getArguments());
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("Choose where to be picked up."));
    }
}
