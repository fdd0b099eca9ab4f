/*
 * Lists the rider's trips, and when a trip is tapped it either opens the booking details or loads
 * the trip's live status to pick the next screen. onCreate sets the title and back icon, creates
 * the session, parser and trip list, and starts the trips request with code 43. onCreateView binds
 * the list and the empty-state views that this reply fills. Tapping a trip that is not "future"
 * stores its request id in the session and sends a status request with code 9; the provider status
 * in the reply decides between the provider details, the provider screen and the request screen.
 * The back key and the action-menu button both leave this screen.
 */
package library.fragments;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.br.viabee.R;

import java.util.ArrayList;
import java.util.HashMap;

import library.adapters.TripsAdapter;
import library.callbacks.FragmentCallback;
import library.component.MyFontTextView;
import library.model.Provider;
import library.model.Trip;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.ApiUrls;
import library.utils.AppConstants;
import library.utils.DialogHelper;
import library.utils.SessionPrefs;

/**
 * <h1>MyBookingsFragment</h1>
 * <p>
 *     This {@link BaseLoginFragment} subclass is responsible for displaying
 *     the user's trips on this application.
 *
 * </p>
 */
public class MyBookingsFragment extends BaseLoginFragment implements
        ComponentCallbacks2, AdapterView.OnItemClickListener, FragmentCallback {
    /* API parameters */
    private HashMap<String ,String> requestParams;
    /* Parses the api responses */
    private ApiClient tripsRepository;
    /* UI elements */
    private ListView tripsList;
    private ImageView noBookingsIcon;
    private MyFontTextView noTripsText;
    /* Local memory for trips */
    private ArrayList<Trip> trips;
    /* Session data of the current user */
    public SessionPrefs session;

    @Override
    protected boolean validateInput() {
        // Always returns false, because this screen has no form to check.
        return false;
    }

    /**
     * <p>
     *     An asynchronous call to retrieve the trips of the current
     *     user.
     * </p>
     */
    private void fetchTrips() {
        // Without a network, only a message is shown. No progress dialog is opened and no request
        // is sent.
        if (!DialogHelper.isNetworkAvailable(mainActivity)) {
            DialogHelper.showMessageDialog(getResources().getString(R.string.dialog_no_inter_message), mainActivity);
            return;
        }
        DialogHelper.showProgressDialog(mainActivity, getResources().getString(R.string.progress_getting_trips), false, null);
        requestParams = new HashMap<>();
        requestParams.put("url", new ApiUrls(mainActivity).tripsUrl);
        requestParams.put("token", session.getSessionToken());
        requestParams.put("id", session.getUserId());
        // Code 43 selects the trip-list branch of onApiResponse.
        requestQueue.add(new ApiRequest(Request.Method.POST, requestParams,
                43, this, this));
    }
    /**
     * <h2>fetchTripDetails</h2>
     * <p>
     *     A method to fetch the details of a rider's trip.
     *     and proceeds to show the appropriate view
     *     (either the active trip or the bill screen).
     * </p>
     */
    private void fetchTripDetails(String trip) {
        requestParams =  new HashMap<>();
        // This call uses GET and sends id, token and request_id in the query string, while the
        // trips call sends its values as POST parameters. For request 57 the URL ends with
        // "&request_id=57".
        String url = new ApiUrls(mainActivity).requestStatusUrl +
                "id=" + new SessionPrefs(mainActivity).getUserId()
                + "&token=" + new SessionPrefs(mainActivity).getSessionToken()
                + "&request_id=" + trip;
        requestParams.put("url", url);
        // Code 9 selects the status branch of onApiResponse.
        requestQueue.add(new ApiRequest(Request.Method.GET, requestParams,
                9, this, this));
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, final ViewGroup _container, Bundle _savedInstanceState) {
        mainActivity.rightActionView.setVisibility(View.INVISIBLE);
        View _view = _inflater.inflate(R.layout.fragment_my_bookings, _container, false);
        noBookingsIcon = (ImageView) _view.findViewById(R.id.ivNoBookings);
        noTripsText = (MyFontTextView) _view.findViewById(R.id.tvNoTrips);
        tripsList = (ListView) _view.findViewById(R.id.my_trips);
        tripsList.setOnItemClickListener(this);
        mainActivity.menuButton.setOnClickListener(this);
        return _view;
    }

    @Override
    public void onRetry() {

    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DialogHelper.showVolleyError(volleyError, getActivity());
        DialogHelper.hideProgressDialog();
    }

    @Override
    public void onApiResponse(String _response, int reqCode) {
        // The progress dialog is removed for every reply code before any branch runs. Errors go
        // through a(u) instead.
        DialogHelper.hideProgressDialog();
        switch (reqCode) {
            case 43:
                try {
                    // The list is cleared before parsing, so a repeated fetch replaces the old
                    // trips instead of adding to them. If parsing or a view update throws, the
                    // trace is printed and the visibility and adapter steps that follow are
                    // skipped.
                    trips.clear();
                    tripsRepository.parseTrips(_response, trips);
                    // The list and the empty-state icon and text are shown in turn, never
                    // together. The empty state also gets 14 pixels of top padding.
                    if (trips.size() > 0) {
                        tripsList.setVisibility(View.VISIBLE);
                        noBookingsIcon.setVisibility(View.GONE);
                        noTripsText.setVisibility(View.GONE);
                    } else {
                        noBookingsIcon.setVisibility(View.VISIBLE);
                        noTripsText.setVisibility(View.VISIBLE);
                        tripsList.setVisibility(View.GONE);
                        noTripsText.setPadding(0, 14, 0, 0);
                    }
                    // A new adapter is set on each reply, built over the shared trips list.
                    TripsAdapter xx = new TripsAdapter(mainActivity, trips);
                    tripsList.setAdapter(xx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                // A reply that is not a success does nothing apart from closing the dialog above.
                if (mainActivity.requestStore.isSuccess(_response)) {
                    int value = mainActivity.requestStore.getProviderStatus(_response);
                    // Statuses 2 to 6 open the provider details, and 7 opens the provider screen,
                    // both with the parsed provider. Any other value, such as 0 or 8, opens the
                    // request screen with the request id stored in the session.
                    switch (value) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            Provider provider = mainActivity.requestStore.parseProvider(_response);
                            mainActivity.setActionMenuIcon(R.drawable.menu);
                            mainActivity.showProviderDetails(provider);
                            break;
                        case 7:
                            mainActivity.setActionMenuIcon(R.drawable.menu);
                            mainActivity.showProviderFragment(
                                    mainActivity.requestStore.parseProvider(_response));
                            break;
                        default:
                            int requestId = mainActivity.session.getRequestId();
                            mainActivity.showRequestFragment(requestId);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        // These screen settings and the trips request run in onCreate, before onCreateView has
        // bound any views.
        mainActivity.setActionBarTitle( getResources().getString(R.string.text_my_bookings));
        mainActivity.setActionMenuIcon(R.drawable.back);
        trips = new ArrayList<>();
        session = new SessionPrefs(mainActivity);
        tripsRepository = new ApiClient(mainActivity);
        // Setting this flag lets the action-menu button act as back, as handled in onClick.
        mainActivity.isBackEnabled = true;
        fetchTrips();
    }

    @Override
    public void onClick(View _v) {
        switch (_v.getId()) {
            case R.id.btnActionMenu:
                // The flag makes the button work once: it is cleared, the menu icon is restored,
                // the drawer is closed and the request screen opens with 0.
                if (mainActivity.isBackEnabled) {
                    mainActivity.isBackEnabled = false;
                    mainActivity.setActionMenuIcon(R.drawable.menu);
                    mainActivity.drawerLayout.closeDrawer(mainActivity.drawerList);
                    mainActivity.showRequestFragment(0);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
        Trip trip = trips.get(_position);
        // The type is compared without regard to case. Only "future" trips open the booking
        // details without a network call.
        if (trip.getType().equalsIgnoreCase("future")) {
            mainActivity.showBookingDetails(trip);
        } else {
            // The request id is stored before the status fetch, so the default branch for code 9
            // reads this trip's id.
            mainActivity.session.setRequestId(trip.getRequestId());
            fetchTripDetails(String.valueOf(trip.getRequestId()));
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Only TRIM_MEMORY_UI_HIDDEN clears and drops the request parameters. Every other level
        // asks the runtime to collect garbage.
        if (level != TRIM_MEMORY_RUNNING_MODERATE && level != TRIM_MEMORY_RUNNING_LOW
                && level != TRIM_MEMORY_RUNNING_CRITICAL && level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (requestParams != null) {
                requestParams.clear();
                requestParams = null;
            }
        } else {
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus to receive key events. When
        // the back key is released, a new ride request fragment is added, the menu icon is
        // restored, and the event is consumed; all other keys are passed on.
        if(getView()!= null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        RideRequestFragment rideRequestFragment = RideRequestFragment.newInstance();
                        mainActivity.setActionMenuIcon(R.drawable.menu);
                        mainActivity.addFragment(rideRequestFragment, false, AppConstants.fragmentMap);
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
