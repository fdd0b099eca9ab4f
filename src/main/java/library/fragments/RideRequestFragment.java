package library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.br.viabee.R;

import library.BaseActivity;

/**
 * The ride request screen of MainDrawerActivity (tag fragmentMap). Its arguments say which request
 * it continues ("continueRequestId") and whether it was opened from the request options
 * ("isFromRequestOptions"); without arguments it is a new request.
 */
public class RideRequestFragment extends android.support.v4.app.j {

    // Cleared by the activity on back and when another screen opens.
    public static boolean scheduleMode = false;
    // Status of the current request, as the trip screen reads it.
    public static int requestStatus = 0;

    public static RideRequestFragment newInstance() {
        return new RideRequestFragment();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ride_request, container, false);
        TextView infoText = (TextView) view.findViewById(R.id.tvRequestInfo);
        Bundle args = j();
        int requestId = args != null ? args.getInt("continueRequestId", 0) : 0;
        if (requestId > 0)
            infoText.setText(a(R.string.screen_request_continue) + " " + requestId);
        else if (args != null && args.getBoolean("isFromRequestOptions", false))
            infoText.setText(a(R.string.screen_request_from_options));
        else
            infoText.setText(a(R.string.screen_request_new));

        // Back on the home screen: its title, and the menu button opening the drawer again
        // (another screen may have taken its clicks).
        BaseActivity activity = (BaseActivity) n();
        activity.setActionBarTitle(a(R.string.screen_request_title));
        activity.menuButton.setOnClickListener(activity);
        return view;
    }

    /**
     * Returns true when this screen consumed the back press; it has nothing to close.
     */
    public boolean handleBackPress() {
        return false;
    }
}
