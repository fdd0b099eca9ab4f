/*
 * Displays one booking passed in by the caller. It reads the booking once in onCreate and fills
 * five text views through formatted string resources.
 */
package library;

import android.os.Bundle;
import android.widget.TextView;

import com.br.viabee.R;

import library.model.Trip;

/**
 * Shows the booking handed in the "bookingObj" extra: its request, date, addresses and total.
 * The menu button carries the back icon.
 */
public class BookingDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);
        setActionBarTitle(getString(R.string.screen_booking_title));
        setActionMenuIcon(R.drawable.back);
        // A missing extra gives null, and the views then keep their layout text.
        Trip trip = getIntent().getParcelableExtra("bookingObj");
        // Each value goes into a format resource, so the labels and their wording come from
        // strings, not code.
        if (trip != null) {
            ((TextView) findViewById(R.id.tvBookingRequest)).setText(
                    getString(R.string.screen_booking_request, trip.getRequestId()));
            ((TextView) findViewById(R.id.tvBookingDate)).setText(
                    getString(R.string.screen_booking_date, trip.getDate()));
            ((TextView) findViewById(R.id.tvBookingSource)).setText(
                    getString(R.string.screen_booking_source, trip.getSourceAddress()));
            ((TextView) findViewById(R.id.tvBookingDestination)).setText(
                    getString(R.string.screen_booking_destination, trip.getDestinationAddress()));
            ((TextView) findViewById(R.id.tvBookingTotal)).setText(
                    getString(R.string.screen_booking_total, trip.getTotal()));
        }
    }
}
