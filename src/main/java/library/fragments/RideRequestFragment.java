/*
 * Builds the request screen's header text from its arguments and tracks the device location while
 * its view exists. onCreateView picks one of three messages, resets the host's title and menu
 * button, and starts a LocationTracker with this fragment as listener; onDestroyView stops it.
 * Only onLastLocation acts, saving the fix to SessionPrefs; the other callbacks are empty. The two
 * static fields are shared with other screens and outlive any one instance.
 */
package library.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.br.viabee.R;
import com.google.android.gms.maps.model.LatLng;

import library.BaseActivity;
import library.utils.LocationTracker;
import library.utils.SessionPrefs;

/**
 * The ride request screen of MainDrawerActivity (tag fragmentMap). Its arguments say which request
 * it continues ("continueRequestId") and whether it was opened from the request options
 * ("isFromRequestOptions"); without arguments it is a new request.
 */
public class RideRequestFragment extends android.support.v4.app.Fragment implements LocationTracker.LocationCallback {

    // Cleared by the activity on back and when another screen opens.
    public static boolean scheduleMode = false;
    // Status of the current request, as the trip screen reads it.
    public static int requestStatus = 0;

    private SessionPrefs session;
    private LocationTracker locationTracker;

    public static RideRequestFragment newInstance() {
        return new RideRequestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ride_request, container, false);
        TextView infoText = (TextView) view.findViewById(R.id.tvRequestInfo);
        Bundle args = getArguments();
        // A missing bundle and a missing key both give 0, and a request id wins over the options
        // flag. For example, id 12 shows the continue text followed by " 12".
        int requestId = args != null ? args.getInt("continueRequestId", 0) : 0;
        if (requestId > 0)
            infoText.setText(getString(R.string.screen_request_continue) + " " + requestId);
        else if (args != null && args.getBoolean("isFromRequestOptions", false))
            infoText.setText(getString(R.string.screen_request_from_options));
        else
            infoText.setText(getString(R.string.screen_request_new));

        // Back on the home screen: its title, and the menu button opening the drawer again
        // (another screen may have taken its clicks).
        BaseActivity activity = (BaseActivity) getActivity();
        // The cast requires the host activity to extend BaseActivity.
        activity.setActionBarTitle(getString(R.string.screen_request_title));
        activity.menuButton.setOnClickListener(activity);

        // The rider is picked up here: the first fix is the pickup point the trip screen reads.
        session = new SessionPrefs(activity);
        locationTracker = new LocationTracker(activity, activity);
        locationTracker.setListener(this);
        return view;
    }

    /** The tracker made with the view stops with it. */
    @Override
    public void onDestroyView() {
        // Updates keep coming while the screen is paused and stop only when its view is torn down,
        // for example when another fragment replaces it.
        locationTracker.stopLocationUpdates();
        super.onDestroyView();
    }

    @Override
    public void onLastLocation(Location location) {
        // Each last-known fix overwrites the stored location; live fixes in onLocation are
        // ignored.
        session.setCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onLocation(Location location) {
    }

    @Override
    public void onLatLngChanged(LatLng latLng) {
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    /**
     * Returns true when this screen consumed the back press; it has nothing to close.
     */
    public boolean handleBackPress() {
        // Always false, so the host's own back handling runs.
        return false;
    }
}
