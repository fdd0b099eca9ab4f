/*
 * Fetches the rider's trips once per onCreate and lists the ones that are not future bookings. The
 * request is a POST built from the session token and user id, with this activity as both listener
 * and error listener. The reply comes back in onApiResponse, which parses it, filters it and binds
 * the list.
 */
package library;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.br.viabee.R;

import java.util.ArrayList;
import java.util.HashMap;

import library.adapters.TripsAdapter;
import library.model.Trip;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.ApiUrls;
import library.utils.SessionPrefs;

/**
 * The history entry of the drawer: the rider's past trips from the trips request (43) that my
 * bookings also sends; trips booked for later ("future") are left to my bookings. The menu
 * button carries the back icon.
 */
public class HistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setActionBarTitle(getString(R.string.screen_history_title));
        setActionMenuIcon(R.drawable.back);

        SessionPrefs session = new SessionPrefs(this);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("url", new ApiUrls(this).tripsUrl);
        requestParams.put("token", session.getSessionToken());
        requestParams.put("id", session.getUserId());
        // An error goes to BaseActivity.onErrorResponse, which only hides the progress dialog. The
        // list then stays empty and tvNoTrips keeps its layout visibility.
        com.android.volley.toolbox.Volley.newRequestQueue(this).add(new ApiRequest(Request.Method.POST, requestParams, 43, this, this));
    }

    @Override
    public void onApiResponse(String response, int requestCode) {
        // super hides the progress dialog first, whatever the reply holds.
        super.onApiResponse(response, requestCode);
        ArrayList<Trip> trips = new ArrayList<>();
        new ApiClient(this).parseTrips(response, trips);
        ArrayList<Trip> pastTrips = new ArrayList<>();
        for (Trip trip : trips) {
            // Putting the constant first also keeps trips whose type is null, counting them as
            // past.
            if (!"future".equals(trip.getType()))
                pastTrips.add(trip);
        }
        ((ListView) findViewById(R.id.lvHistory)).setAdapter(new TripsAdapter(this, pastTrips));
        // When every trip is filtered out, the empty message shows instead of a blank list.
        findViewById(R.id.tvNoTrips).setVisibility(pastTrips.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
