/*
 * Checks the bill and rating screen reached after a trip ends. The first test drives a seeded ride
 * through statuses 5 and 6, with the driver moved to the destination, and opens it from bookings
 * row 0. It compares the bill text with the figures the server stored, then submits a rating and
 * returns to the request map. The second test hands provider JSON straight to showProviderFragment
 * to check how each bill figure, and a "null" figure, is formatted.
 */
package library;

import static library.TripTest.bill;
import static library.TripTest.shown;
import static library.TripTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import com.br.viabee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import library.fragments.FeedbackFragment;
import library.fragments.RideRequestFragment;
import library.utils.AppConstants;
import library.utils.SessionPrefs;
import standin.AppServer;

/** The bill and the rating of the driver (J15). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends StandInTest {

    static String latestMessage() {
        // Reads the message of whichever alert was shown last, so callers check it right after the
        // action that should raise it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsTheBillAndRatesTheDriver() {
        AppServer.Account user = server.app.addUser("rate@example.com", "secret1", "Ana", "Souza");
        int ride = server.app.putDriverOnTrip(user, TripTest.CARLOS, -23.5440, -46.6339);
        server.app.setStatus(ride, 5);
        server.app.moveDriver(ride, TripTest.DESTINATION.latitude, TripTest.DESTINATION.longitude);
        server.app.setStatus(ride, 6);
        MainDrawerActivity main = TripTest.signIn(user).get();
        TripTest.openFromBookings(main, 0);
        // Opening the ride from bookings is asynchronous, so the test waits for the feedback
        // fragment before reading its views.
        idleUntil(() -> shown(main, AppConstants.fragmentFeedback) instanceof FeedbackFragment);

        // Distance, time and their costs are read back from the server's bill rather than written
        // out. The base price, zero bonuses and surge 1.00 are fixed for this ride.
        assertEquals("Base price: R$ 5.00\nDistance: " + bill(ride, "distance") + " km, R$ " + bill(ride, "distance_cost")
                + "\nTime: " + bill(ride, "time") + " min, R$ " + bill(ride, "time_cost")
                + "\nPromo bonus: R$ 0.00\nReferral bonus: R$ 0.00\nSurge: 1.00\nTotal: R$ " + bill(ride, "total")
                + "\nPayment: Card", text(main, R.id.tvMainBillInfo));
        assertEquals("Carlos Souza", text(main, R.id.tvClientName));
        assertEquals("0 min", text(main, R.id.tvTime));

        // The rating bar starts empty, so the first submit is refused with an alert.
        main.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please give a rating.", latestMessage());
        ((RatingBar) main.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) main.findViewById(R.id.etComment)).setText("Smooth ride");
        main.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> shown(main, AppConstants.fragmentMap) instanceof RideRequestFragment);
        // Map equality means the rating request carries exactly these five params and no others,
        // with the rating as the integer string "4".
        assertEquals(Map.of("rating", "4", "request_id", "" + ride, "comment", "Smooth ride", "id", "" + user.id, "token", user.token),
                server.lastReceived("/user/rating").params);
        assertEquals("Thank you for your rating.", latestMessage());
        // Once the rating is sent, the session holds no current request (-1).
        assertEquals(-1, new SessionPrefs(main).getRequestId());
    }

    /**
     * The rating card shows the bill's distance and the time rounded to minutes; a
     * figure the server sends as "null" counts as 0, on the card and in the bill panel.
     */
    @Test
    public void billFiguresAndNullFigures() {
        MainDrawerActivity main = TripTest.signIn(server.app.addUser("bill@example.com", "secret1", "Ana", "Souza")).get();
        // Each row gives distance, total, surge and time, in that order, as the server would send
        // them.
        String[][] bills = {{"12", "4.00", "1.25", "12.5"}, {"null", "8.00", "null", "2"}, {"3", "null", "1.00", "0.4"}};
        // Expected results per row: card distance, card time, then three bill lines. For example,
        // time "12.5" shows "13 min" and time "0.4" shows "0 min". Distance "12" shows "12.00 km"
        // on the card but "12 km" in the bill. A "null" surge shows "Surge: 0" and a "null" total
        // shows "Total: R$ 0".
        String[][] shows = {{"12.00 km", "13 min", "Distance: 12 km", "Surge: 1.25", "Total: R$ 4.00"},
                {"0.00 km", "2 min", "Distance: 0 km", "Surge: 0", "Total: R$ 8.00"},
                {"3.00 km", "0 min", "Distance: 3 km", "Surge: 1.00", "Total: R$ 0"}};
        for (int i = 0; i < bills.length; i++) {
            String[] b = bills[i];
            // Each call replaces the shown fragment, so every iteration reads a freshly built
            // card.
            main.showProviderFragment(main.requestStore.parseProvider("{\"provider\":{\"first_name\":\"Carlos\",\"last_name\":\"Souza\"},"
                    + "\"bill\":{\"base_price\":\"5.00\",\"distance\":\"" + b[0] + "\",\"total\":\"" + b[1] + "\",\"surge\":\"" + b[2]
                    + "\",\"time\":\"" + b[3] + "\",\"unit\":\"1\",\"payment_mode\":\"1\"}}"));
            // Runs the main looper so the fragment transaction commits before its views are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shows[i][0], text(main, R.id.tvDistance));
            assertEquals(shows[i][1], text(main, R.id.tvTime));
            for (int k = 2; k < 5; k++) {
                // The whole bill text is passed as the failure message, so a mismatch shows what
                // was rendered.
                assertTrue(text(main, R.id.tvMainBillInfo), text(main, R.id.tvMainBillInfo).contains(shows[i][k]));
            }
        }
    }
}
