/*
 * Runs the rider's screen for an active ride: a map with rider, driver, origin and destination
 * markers, the driver's details, a status checklist, and controls to cancel, set a destination,
 * change payment and apply a promo code. Two timers poll the backend. One asks for the driver's
 * location every 5000 ms (service code 10) and the other for the request status every 3000 ms
 * (code 9). Each is gated by a flag that its response handler sets back, and pushed status
 * broadcasts arrive through ProviderStatusReceiver. Backend and route calls go through
 * mRequestQueue with this fragment as listener, and onApiResponse dispatches on the service code.
 * It updates shared flags such as tripInProgress, providerEnRoute and arrivedFlag, which decide
 * which route is requested and how fitMapBounds frames the camera.
 */
package library.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.br.viabee.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import library.SetAddressActivity;
import library.MainActivity;
import library.MainDrawerActivity;
import library.a.AutocompleteAdapter;
import library.component.MyFontTextView;
import library.component.MyFontTextViewMedium;
import library.model.NearbyProvider;
import library.model.Provider;
import library.model.ProviderLocation;
import library.model.RouteResponse;
import library.model.RouteStep;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.ApiUrls;
import library.utils.AppConstants;
import library.utils.DialogHelper;
import library.utils.LocationTracker;
import library.utils.NumberFormatter;
import library.utils.SessionPrefs;

/**
 * Trip fragment that shows ride details and status.
 */
public class TripFragment extends BaseLoginFragment
        implements ComponentCallbacks2, LocationTracker.LocationCallback {

    // Key under which the request URL is passed.
    static final String REQ_URL = "url";

    /**
     * Each of these three flags, with jobAcceptedReceived, lets the status poll notify the rider
     * only once for its status. Status 7 in the code 9 handler resets all four.
     */
    private boolean providerStartedReceived;
    private boolean providerArrivedReceived;
    private boolean tripStartedReceived;
    // True when the next provider location poll may run.
    private boolean mPollNow;
    /**
     * Runs ProviderPollTask every 3000 ms. It is null whenever details polling is stopped, and
     * startProviderPolling cancels it before making a new one.
     */
    private Timer providerPollTimer;
    /**
     * Runs RequestPollTask every 5000 ms. It is null whenever location polling is stopped.
     */
    private Timer requestPollTimer;
    /**
     * Route drawn by the code 3 handler. The previous polyline is removed before a new one is
     * added, so only one exists at a time.
     */
    private com.google.android.gms.maps.model.Polyline routePolyline;
    private LatLng mLastLatLng;
    private Location mLastLocation;
    /**
     * Parameters of the latest request, with the URL under REQ_URL. Most request methods rebuild
     * it, and onTrimMemory drops it when the UI is hidden.
     */
    private HashMap<String, String> hashMap;
    /**
     * Elapsed trip time text built by the location handler. When status 6 arrives it is handed to
     * the provider fragment together with distanceText.
     */
    private String etaText;
    /**
     * Promo code reported by the status poll or accepted by the code 70 handler. showPromoDialog
     * pre-fills its input with it, and codes 39 and 7 set it back to null.
     */
    private String promo;
    private String distanceText;
    private ProviderStatusReceiver providerStatusReceiver;
    private PopupWindow popupStatus;
    private PopupWindow popupNotification;
    private MyFontTextView tvPopupMsg;
    private MyFontTextView tvJobAccepted;
    /**
     * Text sizes for the promo button, 15 and 10 from onCreate. rateTextSize is used once the
     * cancel button is hidden, and voucherTextFontSize while it stays visible.
     */
    float rateTextSize;
    float voucherTextFontSize;
    /**
     * Screen wake lock taken in onCreate and released in onDestroyView if it is still held.
     */
    protected PowerManager.WakeLock mWakeLock;
    private com.google.android.gms.maps.GoogleMap mMap;
    private com.google.android.gms.common.api.GoogleApiClient mGoogleApiClient;
    private com.google.android.gms.maps.model.PolylineOptions routeOptions;
    private RouteResponse routeResponse;
    private TextView tvProviderName;
    private TextView mStatus;
    private TextView mPayForm;
    private Provider providerInfo;
    private com.google.android.gms.maps.model.Marker currentMarker;
    private com.google.android.gms.maps.model.Marker driverMarker;
    private com.google.android.gms.maps.model.Marker originMarker;
    private com.google.android.gms.maps.model.Marker destinationMarker;
    private ImageView ivProviderPhoto;
    private LocationTracker mLocationTracker;
    // True when the next provider details poll may run.
    private boolean mIsFetchUnderway;
    private boolean jobAcceptedReceived;
    private MapView mapView;
    private Bundle mapViewState;
    private int lastStatusCode;
    private View mRoot;
    private Button mCancel;
    private Button mAddDestinationBtn;
    private Button promoCode;
    private AutoCompleteTextView mDestInputView;
    private AutocompleteAdapter adapter;
    /**
     * Route parsed from a Directions response (code 29) or from the code 3/28 tail. Its flattened
     * points go into alStepPoints2 and its line into stepRoutePolyline, which is removed before
     * each redraw.
     */
    private RouteResponse routeResponse2;
    private ArrayList<LatLng> alStepPoints2;
    private com.google.android.gms.maps.model.PolylineOptions stepRouteOptions;
    private com.google.android.gms.maps.model.Polyline stepRoutePolyline;
    private RelativeLayout popupView;
    private String promoText;
    /**
     * Photo URL now loaded into ivProviderPhoto. bindProvider reloads the image only when the
     * provider's URL differs from it, and it starts as an empty string in onCreate.
     */
    private String currentProviderImg;
    private RequestQueue mRequestQueue;
    private RelativeLayout notificationPanel;
    private ImageView notificationLine;
    /**
     * Price parsed from each location response while the driver's approach or the trip is tracked.
     */
    private double etaPrice;
    private MyFontTextView tvProviderStarted;
    private MyFontTextView tvProviderArrvied;
    private MyFontTextView tvTripStarted;
    private MyFontTextView tvTripCompleted;
    private ImageView imgTSJobAccepted;
    private ImageView imgTSProviderStarted;
    private ImageView imgTSProviderArrvied;
    private ImageView imgTSTripStarted;
    private ImageView imgTSTripCompleted;
    private ImageView imgCashSelected;
    private ImageView imgCardSelected;
    private ImageView imgVoucherSelected;
    private MyFontTextView tvTaxiModel;
    private MyFontTextView tvTaxiNo;
    private MyFontTextViewMedium mRate;
    private TextView mETA;
    private TextView tvCost;
    private FrameLayout layoutCash;
    private FrameLayout layoutCard;
    private TextView cashPayment;
    private TextView cardPayment;
    private TextView voucher;
    private SessionPrefs sessionPrefs;
    private BroadcastReceiver cardChangeReceiver;
    private String cancellationReason;
    /**
     * Trip path points. parseTripPath fills them in the code 22 handler, and drawRoutePolyline
     * draws them and then clears the list.
     */
    ArrayList<LatLng> routePoints;
    /**
     * Last status pushed through ProviderStatusReceiver. The code 37 handler asks for a new route
     * only when this is 5 or more.
     */
    private int lastStatus;
    // 0 while heading to the origin, 1 while heading to the destination.
    private int paymentMode;
    public ArrayList<NearbyProvider> nearbyProviders;
    Dialog cancelDialog;
    ImageView cardIcon;
    ImageButton btnMyLocation;
    private final int timerDelayMs;
    /**
     * Set by status 5 and cleared by statuses 4, 6 and 9. It picks between routing to the
     * destination or to the origin, and chooses which camera rule fitMapBounds applies.
     */
    private boolean tripInProgress;
    private boolean popUpShown;
    /**
     * True for statuses 3, 4 and 5 and false for 2, 6 and 9. With arrivedFlag it tells the
     * location handler which leg to track.
     */
    private boolean providerEnRoute;
    /**
     * Set by the poll's statuses 4 and 5. It is reset after 2 and 3 through the shared line at the
     * end of the status switch, and by 6 and 9.
     */
    private boolean arrivedFlag;
    int routeCount;
    /**
     * Successful location responses since the last route request. Reaching 12 requests a route and
     * resets it to 0. Setting it to 12 or 11 from elsewhere makes that request come sooner.
     */
    int pollCount;
    private int previousStatus;
    private final int pollPeriodMs;
    /**
     * Guards the trip path request (code 22) so that status 5 from either the poll or a push sends
     * it only once.
     */
    private boolean tripStartedSent;
    private boolean completedPayment;
    private boolean driverMoveReceived;
    /**
     * 5 by 2 grid of Boolean objects whose entries start as null. The status 3 notification reads
     * entry [1][0].
     */
    Boolean[][] stepFlags;
    private Boolean tripCompletedFlag;
    private boolean zoomLock;
    private boolean isFirstTime;
    private double lastLat;
    private double lastLng;
    ArrayList<com.google.android.gms.maps.model.Marker> markers;

    /**
     * Sets the starting state: no trip in progress, no arrival, no route requested yet and
     * previousStatus -1. The driver's last point starts at 0.0, 0.0.
     */
    public TripFragment() {
        timerDelayMs = 5000;
        tripInProgress = false;
        popUpShown = true;
        providerEnRoute = false;
        arrivedFlag = false;
        routeCount = 0;
        pollCount = 0;
        previousStatus = -1;
        pollPeriodMs = 5000;
        tripStartedSent = false;
        completedPayment = false;
        driverMoveReceived = false;
        stepFlags = new Boolean[5][2];
        tripCompletedFlag = false;
        zoomLock = false;
        isFirstTime = true;
        lastLat = 0.0;
        lastLng = 0.0;
        markers = new ArrayList<>();
    }

    /**
     * Draws the provider's marker at the given position and turns it towards its direction of movement.
     */
    private void updateDriverMarker(LatLng position, double bearing, double providerType) {
        // Nothing happens until the map is ready, the position is known and the fragment is
        // attached, since both getString and the map need them. The first call creates the marker
        // and later calls only move it.
        if (position != null && mMap != null && isAdded()) {
            if (driverMarker == null) {
                String pinIcon = "";
                com.google.android.gms.maps.model.BitmapDescriptor bitmapDescriptor;
                if (nearbyProviders != null) {
                    for (int i = 0; i < nearbyProviders.size(); i++) {
                        // When several nearby providers share the type, the last match decides the
                        // icon. Only the part after the last "/" of getIcon() is kept. Without a "/",
                        // lastIndexOf gives -1, so the whole string is kept.
                        if (nearbyProviders.get(i).getId() == providerType) {
                            try {
                                pinIcon = nearbyProviders.get(i).getIcon().substring(nearbyProviders.get(i).getIcon().lastIndexOf("/") + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // pinIcon names a file in the app's assets. When nearbyProviders is null,
                    // pinIcon stays empty, so the branch below uses pin_provider.
                    bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromAsset(pinIcon);
                } else {
                    bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.pin_driver);
                }
                com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
                options.position(position);
                options.title(getString(R.string.text_drive_location));
                // An empty pinIcon, from no matching type or a failed substring, means the default
                // pin_provider icon.
                if (!pinIcon.equals("")) {
                    // If adding the marker with the asset icon throws, it is added again with
                    // pin_provider, so a driver marker exists either way.
                    try {
                        options.icon(bitmapDescriptor);
                        driverMarker = mMap.addMarker(options);
                    } catch (Exception e) {
                        options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.pin_provider));
                        driverMarker = mMap.addMarker(options);
                        e.getStackTrace();
                    }
                } else {
                    options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.pin_provider));
                    driverMarker = mMap.addMarker(options);
                }
            } else {
                // Later reports move the existing marker, and fitMapBounds then decides whether
                // the camera must follow.
                driverMarker.setPosition(position);
                Location location = new Location("");
                location.setLatitude(position.latitude);
                location.setLongitude(position.longitude);
                location.setBearing((float) bearing);
                fitMapBounds();
            }
            Location previous = new Location("");
            Location current = new Location("");
            previous.setLatitude(lastLat);
            previous.setLongitude(lastLng);
            current.setLatitude(position.latitude);
            current.setLongitude(position.longitude);
            float bearingTo = previous.bearingTo(current);
            // The heading and the stored last position change only when lastLat/lastLng differ
            // from driverMarker.getPosition(). Repeated reports of the same point therefore leave the
            // rotation as it was. Both values start at 0.0, so the first bearing is measured from
            // that point.
            if (lastLat != driverMarker.getPosition().latitude || lastLng != driverMarker.getPosition().longitude) {
                // The rotation is the bearing in degrees from the stored last point to the new
                // one. Example: a move due east from the stored point gives about 90.
                driverMoveReceived = true;
                if (bearingTo != 360.0F || bearingTo != 0.0F) {
                    driverMarker.setRotation(bearingTo);
                    lastLat = position.latitude;
                    lastLng = position.longitude;
                }
            }
        }
    }

    private void moveCamera(LatLng position) {
        // Recentres at the current zoom. Only the my-location button calls this, with the last
        // known location, and it needs mMap to be set.
        com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLng(position);
        mMap.animateCamera(cameraUpdate);
    }

    private void cancelRequest(String reason) {
        // Offline, only a toast is shown and nothing is sent. The POST uses service code 13, whose
        // handler clears the stored request, stops both timers and opens MainDrawerActivity.
        if (!DialogHelper.isNetworkAvailable(mainActivity)) {
            DialogHelper.showToast(getResources().getString(R.string.no_internet), mainActivity);
            return;
        }

        DialogHelper.showProgressDialog(mainActivity, getString(R.string.text_canceling_request), true, null);

        hashMap = new HashMap<>();
        hashMap.put(REQ_URL, new ApiUrls(mainActivity).cancelRequestUrl);
        hashMap.put("id", String.valueOf(mainActivity.session.getUserId()));
        hashMap.put("token", String.valueOf(mainActivity.session.getSessionToken()));
        hashMap.put("request_id", String.valueOf(mainActivity.session.getRequestId()));
        // The reason may be empty when confirmCancelTrip cancels without asking. String.valueOf
        // keeps the text as given.
        hashMap.put("reason_cancellation", String.valueOf(reason));

        mRequestQueue.add(new ApiRequest(Request.Method.POST, hashMap, 13, this, this));
    }

    private void addDestination(LatLng latLng) {
        // The network check runs before the null check, so an offline call shows the toast even
        // when latLng is null. The code 37 handler confirms with a toast and may ask for a new
        // route.
        if (!DialogHelper.isNetworkAvailable(mainActivity)) {
            DialogHelper.showToast(getResources().getString(R.string.no_internet), mainActivity);
            return;
        }
        if (latLng == null) {
            return;
        }
        DialogHelper.showProgressDialog(mainActivity, getString(R.string.text_adding_dest), true, null);
        hashMap = new HashMap<>();
        hashMap.put(REQ_URL, new ApiUrls(mainActivity).addDestinationUrl);
        hashMap.put("id", String.valueOf(mainActivity.session.getUserId()));
        hashMap.put("token", String.valueOf(mainActivity.session.getSessionToken()));
        hashMap.put("request_id", String.valueOf(mainActivity.session.getRequestId()));
        hashMap.put("dest_lat", String.valueOf(latLng.latitude));
        hashMap.put("dest_long", String.valueOf(latLng.longitude));
        // The address text comes from the shared destination input, which onActivityResult fills
        // before it calls here.
        hashMap.put("dest_address", mDestInputView.getText().toString());

        mRequestQueue.add(new ApiRequest(Request.Method.POST, hashMap, 37, this, this));
    }

    private void changePaymentMode(int modePayment) {
        // modePayment uses the same values as sessionPrefs.getPaymentMode(): 0 is card, 1 is cash
        // and 2 is voucher, as onClick maps the three layouts. The code 30 handler stores the
        // returned session data and moves the check mark.
        if (!DialogHelper.isNetworkAvailable(mainActivity)) {
            DialogHelper.showToast(getResources().getString(R.string.no_internet), mainActivity);
            return;
        }

        DialogHelper.showProgressDialog(mainActivity, getString(R.string.text_changing_payment_mode), true, null);
        hashMap = new HashMap<>();
        hashMap.put(REQ_URL, new ApiUrls(mainActivity).paymentModeUrl);
        hashMap.put("id", String.valueOf(mainActivity.session.getUserId()));
        hashMap.put("token", String.valueOf(mainActivity.session.getSessionToken()));
        hashMap.put("request_id", String.valueOf(mainActivity.session.getRequestId()));
        hashMap.put("cash_or_card", String.valueOf(modePayment));

        mRequestQueue.add(new ApiRequest(Request.Method.POST, hashMap, 30, this, this));
    }

    private void updateOriginMarker(LatLng originLatLng) {
        // Creates the origin pin once and afterwards only moves it. Each call reframes through
        // fitMapBounds, which acts only once the markers it needs exist.
        if (originLatLng == null || mMap == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        if (originMarker == null) {
            com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
            options.position(originLatLng);
            options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.pin_client_org));
            options.title(getString(R.string.text_origin_pin_title));
            originMarker = mMap.addMarker(options);
        } else {
            originMarker.setPosition(originLatLng);
        }
        fitMapBounds();
    }

    /**
     * Same create-or-move pattern as the origin pin, but it does not reframe the camera. During
     * the trip, requestRoute calls fitMapBounds right after this.
     */
    private void updateDestinationMarker(LatLng destinationLatLng) {
        if (destinationLatLng == null || mMap == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }
        if (destinationMarker == null) {
            com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
            options.position(destinationLatLng);
            options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.pin_client_destination));
            options.title(getString(R.string.text_destination_pin_title));
            destinationMarker = mMap.addMarker(options);
        } else {
            destinationMarker.setPosition(destinationLatLng);
        }
    }

    private void bindProvider(Provider provider) {
        // A null provider leaves the views unchanged. The photo loads through AQuery with file and
        // memory caching and default_user as fallback, and only when its URL changes, so repeated
        // polls with the same provider do not reload it.
        if (provider != null) {
            // Load provider image
            if (!currentProviderImg.equalsIgnoreCase(provider.getImage())) {
                com.androidquery.callback.ImageOptions imageOptions = new com.androidquery.callback.ImageOptions();
                imageOptions.fileCache = true;
                imageOptions.memCache = true;
                imageOptions.fallback = R.drawable.default_user;
                currentProviderImg = provider.getImage();
                new com.androidquery.AQuery(mainActivity).id(ivProviderPhoto).progress(R.id.pBar).image(provider.getImage(), imageOptions);
            }

            // Load provider details
            String providerNameStr = provider.getFirstName() + " " + provider.getLastName();
            // Line breaks inside the joined name are removed and the ends trimmed. Example: "A\n"
            // + " " + "B" becomes "A B".
            tvProviderName.setText(providerNameStr.replaceAll("\n", "").replaceAll("\r", "").trim());
            tvTaxiModel.setText(provider.getCarModel());
            tvTaxiNo.setText(provider.getCarNumber());
            mRate.setText(NumberFormatter.formatOneDecimal((float) provider.getRating()));
        }
    }

    /**
     * The activity starts it and hands the result on to a(int, int, Intent) once, which checks the
     * result code and data but not 321.
     */
    private void openAddAddress() {
        // Persist the current location marker position, once it exists, before choosing the destination
        if (currentMarker != null)
            sessionPrefs.setCurrentLocation(currentMarker.getPosition());
        Intent mainIntent = new Intent(getContext(), SetAddressActivity.class);
        // Type 1 and request code 321 are passed as they stand. onActivityResult reads address,
        // place_id, latitude and longitude extras from an OK result.
        mainIntent.putExtra("type", 1);
        mainActivity.startActivityForResult(mainIntent, 321);
    }

    private void showCancelDialog() {
        // Asks for a free-text reason of at most 200 characters and cancels only when the reason
        // is non-empty. An empty reason shows a toast and sends nothing. From Lollipop on, the
        // Material light alert theme is used.
        android.app.AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new android.app.AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new android.app.AlertDialog.Builder(getContext());
        }

        builder.setTitle(getString(R.string.text_cancelation_title));
        builder.setMessage(getString(R.string.text_cancelation_title_hint));
        final EditText et = new EditText(getContext());
        et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        builder.setView(et);
        // Cleared so that a reason typed in an earlier dialog is not sent again.
        cancellationReason = "";

        // Set up the buttons
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancellationReason = et.getText().toString();
                if (cancellationReason.length() > 0) {
                    if (getActivity() != null) {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                    }
                    cancelRequest(cancellationReason != null ? String.valueOf(cancellationReason) : "");
                } else {
                    Toast.makeText(getActivity().getBaseContext(), R.string.text_cancelation_reason_missing, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (getActivity() != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                }
            }
        });
        // The keyboard is forced open right after showing so the reason can be typed at once. Both
        // buttons hide it again.
        builder.show();
        if (getActivity() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void applyPromoWithLocation() {
        // First step of applying a promo: validates promoText at the rider marker's position with
        // code 70. On success the code 70 handler calls applyPromoCode. currentMarker must already
        // exist, which happens once setupMapForLocation has run.
        if (!DialogHelper.isNetworkAvailable(mainActivity)) {
            DialogHelper.showToast(getResources().getString(R.string.no_internet), mainActivity);
            return;
        }

        DialogHelper.showProgressDialog(mainActivity, getString(R.string.text_apply_promo), true, null);
        hashMap = new HashMap<>();
        hashMap.put(REQ_URL, new ApiUrls(mainActivity).validatePromoUrl);
        hashMap.put("token", mainActivity.session.getSessionToken());
        hashMap.put("id", mainActivity.session.getUserId());
        hashMap.put("promo_code", promoText.trim());
        hashMap.put("latitude", String.valueOf(currentMarker.getPosition().latitude));
        hashMap.put("longitude", String.valueOf(currentMarker.getPosition().longitude));
        mRequestQueue.add(new ApiRequest(Request.Method.POST, hashMap, 70, this, this));
    }

    /**
     * Second step, code 39: sends the validated promoText for this user. Its handler stores the
     * code in the session and sets promo to null.
     */
    private void applyPromoCode() {
        if (!DialogHelper.isNetworkAvailable(mainActivity)) {
            DialogHelper.showToast(getResources().getString(R.string.no_internet), mainActivity);
            return;
        }

        DialogHelper.showProgressDialog(mainActivity, getString(R.string.text_apply_promo), true, null);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put(REQ_URL, new ApiUrls(mainActivity).applyPromoUrl);
        requestParams.put("token", mainActivity.session.getSessionToken());
        requestParams.put("id", mainActivity.session.getUserId());
        requestParams.put("promo_code", promoText.trim());
        mRequestQueue.add(new ApiRequest(Request.Method.POST, requestParams, 39, this, this));
    }

    // ===== Payment method UI helpers =====
    private void refreshPaymentMethod() {
        int payType = sessionPrefs.getPaymentMode(); // 0=card, 1=cash, 2=voucher
        if (payType == 0) {
            // Card payment
            if (sessionPrefs.getDefaultCardId() > 0) {
                // A brand not listed below keeps whatever card icon was set before. Diners Club
                // also strips non-digits from getDefaultCardNumber().
                String brand = sessionPrefs.getDefaultCardType();
                // The stored card number follows three masked groups. Example: "1234" is shown as
                // "**** **** **** 1234".
                mPayForm.setText("**** **** **** " + sessionPrefs.getDefaultCardNumber());
                // Map brand to icon when possible
                if (brand.equalsIgnoreCase("VISA")) {
                    cardIcon.setImageResource(R.drawable.ub__creditcard_visa);
                } else if (brand.equalsIgnoreCase("DISCOVER")) {
                    cardIcon.setImageResource(R.drawable.ub__creditcard_discover);
                } else if (brand.equalsIgnoreCase("MASTER CARD") || brand.equalsIgnoreCase("MASTERCARD")) {
                    cardIcon.setImageResource(R.drawable.ub__creditcard_mastercard);
                } else if (brand.equalsIgnoreCase("DINERS CLUB") || brand.equalsIgnoreCase("DINERSCLUB")) {
                    cardIcon.setImageResource(R.drawable.ub__creditcard_diners);
                    // Example: a stored "12-34" is shown as "**** **** **** 1234".
                    mPayForm.setText("**** **** **** " + sessionPrefs.getDefaultCardNumber().replaceAll("\\D+", ""));
                } else if (brand.equalsIgnoreCase("JCB")) {
                    cardIcon.setImageResource(R.drawable.ub__creditcard_jcb);
                } else if (brand.equalsIgnoreCase("AMERICAN EXPRESS") || brand.equalsIgnoreCase("AMERICANEXPRESS") || brand.equalsIgnoreCase("AMEX")) {
                    cardIcon.setImageResource(R.drawable.ub__creditcard_amex);
                    mPayForm.setText("**** **** **** " + sessionPrefs.getDefaultCardNumber());
                }
            } else {
                // When sessionPrefs.getDefaultCardId() is not positive, the generic card icon and text are shown.
                cardIcon.setImageResource(R.drawable.card);
                mPayForm.setText(getResources().getString(R.string.text_default_card));
            }
        } else if (payType == 2) {
            // Voucher
            cardIcon.setImageResource(R.drawable.card);
            mPayForm.setText(getResources().getString(R.string.text_voucher_payment_trip));
        } else {
            // Cash (1)
            cardIcon.setImageResource(R.drawable.cash);
            mPayForm.setText(getResources().getString(R.string.text_cash_payment_trip));
        }
    }

    private void vibrate() {
        Vibrator v = (Vibrator) mainActivity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        v.vibrate(500L);
    }

    private void initMap() {
        // Asks for the map only when none is held. mMap stays null until onMapReady runs, which is
        // why the drawing methods check it.
        if (mMap == null) {
            MapView tripMapView = (MapView) mRoot.findViewById(R.id.maptrip);
            tripMapView.getMapAsync(
                    new com.google.android.gms.maps.OnMapReadyCallback() {
                        @Override
                        public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                            mMap = googleMap;
                            mMap.getUiSettings().b(false);
                            mMap.getUiSettings().a(false);
                            mMap.getUiSettings().d(false);
                            mMap.getUiSettings().e(false);
                            mMap.setMyLocationEnabled(false);

                            // Returning true consumes the click, so the Maps default of centring
                            // the camera on the marker is skipped and only the info window opens.
                            mMap.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                                    marker.showInfoWindow();
                                    return true;
                                }
                            });
                        }
                    }
            );
        }
    }

    private void fitMapBounds() {
        // Any exception from the map is caught and printed, so a failed reframe leaves the camera
        // where it was. The first branch needs all four markers, and the second only the rider and
        // driver markers.
        try {
            if (currentMarker != null && driverMarker != null && destinationMarker != null && originMarker != null) {

                // The area now on screen, used to skip reframing when the markers that matter are
                // already visible at zoom 15 or more.
                LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // While tripInProgress is true the camera follows the driver. It stays put while
                // the camera's zoom is at least 15 and both the driver and destination markers are inside
                // the visible bounds.
                if (tripInProgress) {
                    if (!(mMap.getCameraPosition().zoom < 15.0F) && latLngBounds.contains(new LatLng(driverMarker.getPosition().latitude, driverMarker.getPosition().longitude)) && latLngBounds.contains(new LatLng(destinationMarker.getPosition().latitude, destinationMarker.getPosition().longitude))) {
                        return;
                    }
                    mMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(driverMarker.getPosition().latitude, driverMarker.getPosition().longitude), 15.0F));
                } else {
                    // While providerEnRoute is false, all four markers are framed with 30 px
                    // padding. This is skipped when they are already visible and the zoom is at
                    // least 15.
                    if (!providerEnRoute) {
                        if (!(mMap.getCameraPosition().zoom < 15.0F) && latLngBounds.contains(new LatLng(currentMarker.getPosition().latitude, currentMarker.getPosition().longitude)) && latLngBounds.contains(new LatLng(driverMarker.getPosition().latitude, driverMarker.getPosition().longitude)) && latLngBounds.contains(new LatLng(originMarker.getPosition().latitude, originMarker.getPosition().longitude)) && latLngBounds.contains(new LatLng(destinationMarker.getPosition().latitude, destinationMarker.getPosition().longitude))) {
                            return;
                        }
                        builder.include(new LatLng(currentMarker.getPosition().latitude, currentMarker.getPosition().longitude));
                        builder.include(new LatLng(originMarker.getPosition().latitude, originMarker.getPosition().longitude));
                        builder.include(new LatLng(destinationMarker.getPosition().latitude, destinationMarker.getPosition().longitude));
                        builder.include(new LatLng(driverMarker.getPosition().latitude, driverMarker.getPosition().longitude));

                        LatLngBounds bounds = builder.build();

                        mMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 30));
                        return;
                    }
                    // With the driver on the way to pickup, only the driver and origin must be
                    // visible. Otherwise the camera zooms to 15 on the driver.
                    if (!(mMap.getCameraPosition().zoom < 15.0F) && latLngBounds.contains(new LatLng(driverMarker.getPosition().latitude, driverMarker.getPosition().longitude)) && latLngBounds.contains(new LatLng(originMarker.getPosition().latitude, originMarker.getPosition().longitude))) {
                        return;
                    }
                    mMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(driverMarker.getPosition().latitude, driverMarker.getPosition().longitude), 15.0F));
                }
                return;
            }
            // With only the rider and driver markers, both are framed with 15 px padding. This
            // happens only the first time, because isFirstTime is set to false here and nowhere
            // back to true.
            if (currentMarker != null && driverMarker != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(currentMarker.getPosition().latitude, currentMarker.getPosition().longitude));
                builder.include(new LatLng(driverMarker.getPosition().latitude, driverMarker.getPosition().longitude));

                LatLngBounds bounds = builder.build();
                LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;

                if (mMap.getCameraPosition().zoom < 15.0F || !latLngBounds.contains(new LatLng(currentMarker.getPosition().latitude, currentMarker.getPosition().longitude)) || !latLngBounds.contains(new LatLng(driverMarker.getPosition().latitude, driverMarker.getPosition().longitude))) {
                    try {
                        // Only frame both markers the first time
                        if (isFirstTime) {
                            mMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 15));
                            isFirstTime = false;
                        }
                    } catch (Exception e) {
                        Log.e(AppConstants.tagName, e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestProviderLocation() {
        // GET with the user id, session token and request id appended to the URL as query
        // parameters, answered under code 10. RequestPollTask is its only caller, after it has
        // cleared mPollNow.
        hashMap = new HashMap<>();
        hashMap.put(REQ_URL, new ApiUrls(mainActivity).requestLocationUrl + "id="
                + new SessionPrefs(mainActivity).getUserId() + "&token="
                + new SessionPrefs(mainActivity).getSessionToken() + "&request_id="
                + new SessionPrefs(mainActivity).getRequestId());
        mRequestQueue.add(new ApiRequest(Request.Method.GET, hashMap, 10, this, this));
    }

    private void startRequestPolling() {
        // Arming mPollNow makes the first tick, at delay 0, send a request at once. After that a
        // tick comes every 5000 ms.
        mPollNow = true;
        // A timer from an earlier start (the view's creation, then its resume) is cancelled first.
        if (requestPollTimer != null)
            requestPollTimer.cancel();
        requestPollTimer = new Timer();
        requestPollTimer.scheduleAtFixedRate(new RequestPollTask(), 0L, 5000L);
    }

    private void stopRequestPolling() {
        // Setting pollCount to 11 means the first successful location after polling restarts
        // brings it to 12 and asks for a fresh route at once.
        mPollNow = false;
        if (requestPollTimer != null) {
            requestPollTimer.cancel();
            requestPollTimer = null;
        }
        pollCount = 11;
    }

    // Start continuous provider details polling
    private void startProviderPolling() {
        // Stopping first keeps at most one details timer running. Nothing is scheduled while
        // session.getRequestId() is -1.
        stopProviderPolling();
        if (mainActivity.session.getRequestId() != -1) {
            // Armed so that the tick at delay 0 sends a status request right away.
            mIsFetchUnderway = true;
            providerPollTimer = new Timer();
            providerPollTimer.scheduleAtFixedRate(new ProviderPollTask(), 0L, 3000L);
        }
    }

    private void stopProviderPolling() {
        // Clearing the flag before cancelling means a tick that still runs finds it false and
        // sends nothing.
        mIsFetchUnderway = false;
        if (providerPollTimer != null) {
            providerPollTimer.cancel();
            providerPollTimer = null;
        }
    }

    private void drawRoutePolyline() {
        // Draws the trip path that the code 22 handler parsed into routePoints, in
        // color_transparent and 15 px wide, then empties the list so the next path starts clean.
        // The added polyline is not stored.
        routeOptions = new com.google.android.gms.maps.model.PolylineOptions();
        routeOptions.addAll(routePoints);
        routeOptions.width(15.0F);
        routeOptions.geodesic(true);
        routeOptions.color(getResources().getColor(R.color.color_transparent));
        if (mMap != null && isAdded()) {
            mMap.addPolyline(routeOptions);
        }
        routePoints.clear();
    }

    private void registerCardReceiver() {
        // Registered in onResume and unregistered in onPause and onDestroy. RECEIVER_NOT_EXPORTED
        // keeps it from receiving broadcasts sent by other apps, and its onReceive does nothing.
        IntentFilter intentReceiver = new IntentFilter("card_change_receiver");
        cardChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        getActivity().registerReceiver(cardChangeReceiver, intentReceiver, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterCardReceiver() {
        if (cardChangeReceiver != null) {
            getActivity().unregisterReceiver(cardChangeReceiver);
            // Nulling after unregistering turns a second call, from onDestroy after onPause, into
            // a no-op rather than a second unregister.
            cardChangeReceiver = null;
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtmlText(String source) {
        // Uses FROM_HTML_MODE_LEGACY from Android N (API 24) on and the one-argument form before
        // it. The status texts are passed through here before being shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }

    /**
     * Configures map markers and routes once both rider and provider locations are known.
     */
    private void setupMapForLocation(LatLng riderLocation) {
        // Create markers
        updateMyLocationMarker(riderLocation);
        // The driver pin starts at providerInfo's stored position and bearing until the location
        // poll moves it.
        if (providerInfo != null) {
            LatLng providerLocation = new LatLng(providerInfo.getLatitude(), providerInfo.getLongitude());
            updateDriverMarker(providerLocation, providerInfo.getBearing(), providerInfo.getType());
        }

        // Update origin marker
        updateOriginMarker(sessionPrefs.getCurrentLocation());

        // Update destination marker
        if (sessionPrefs.getDestination() != null && sessionPrefs.getDestination().latitude != 0.0 && sessionPrefs.getDestination().longitude != 0.0) {
            // A destination with 0.0 in either coordinate counts as not set and gets no pin.
            updateDestinationMarker(sessionPrefs.getDestination());
        }

        // Draw route if markers are available
        try {
            com.google.android.gms.maps.model.Marker sourceMarker, targetMarker;

            // During the trip the route runs from origin to destination, and before it from driver
            // to origin. requestRoute answers through code 29.
            if (tripInProgress) {
                if (originMarker != null && destinationMarker != null) {
                    sourceMarker = originMarker;
                    targetMarker = destinationMarker;
                    requestRoute(sourceMarker.getPosition(), targetMarker.getPosition());
                }
            } else if (driverMarker != null && originMarker != null) {
                sourceMarker = driverMarker;
                targetMarker = originMarker;
                requestRoute(sourceMarker.getPosition(), targetMarker.getPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Re-frame the markers whenever the camera settles
        if (mMap != null) {
            mMap.setOnCameraIdleListener(new com.google.android.gms.maps.GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    fitMapBounds();
                }
            });
        }
    }

    private void updateMyLocationMarker(LatLng riderLocation) {
        // The rider marker is created hidden and the status 5 handler shows it. It still counts
        // for fitMapBounds while hidden, and each call reframes.
        if (riderLocation != null && mMap != null && isAdded()) {
            if (currentMarker == null) {
                com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
                options.position(riderLocation);
                options.visible(false);
                options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.pin_client_org));
                options.title(getString(R.string.text_my_location));
                currentMarker = mMap.addMarker(options);
            } else {
                currentMarker.setPosition(riderLocation);
            }
            fitMapBounds();
        }
    }

    private void notifyStatus(String notificationMsg) {
        // Vibrates only when both sessionPrefs.isAppLaunched() and sessionPrefs.isNotificationPending() are false. The message is
        // shown only when isVisible() is true.
        if (!sessionPrefs.isAppLaunched()) {
            if (!sessionPrefs.isNotificationPending()) {
                vibrate();
            }
        }
        // Besides the optional vibration and dialog, each notice refreshes the payment display and
        // switches the action bar icon to the arrived variant.
        refreshPaymentMethod();
        mainActivity.setActionNotificationIcon(R.drawable.notification_box_arrived);
        if (isVisible()) {
            DialogHelper.showCustomDialog(notificationMsg, mainActivity);
        }
    }

    // Ticks the status steps up to the given one (1..4).
    private void updateStatusIcons(int status) {
        // The ticks add up: status 3 ticks job accepted, provider started and provider arrived and
        // turns their labels black. Any value outside 1 to 4 leaves the checklist unchanged, and
        // the trip completed step is not set here.
        switch (status) {
            case 1:
                imgTSJobAccepted.setImageResource(R.drawable.checkbox);
                tvJobAccepted.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:
                imgTSJobAccepted.setImageResource(R.drawable.checkbox);
                tvJobAccepted.setTextColor(getResources().getColor(R.color.black));
                imgTSProviderStarted.setImageResource(R.drawable.checkbox);
                tvProviderStarted.setTextColor(getResources().getColor(R.color.black));
                break;
            case 3:
                imgTSJobAccepted.setImageResource(R.drawable.checkbox);
                tvJobAccepted.setTextColor(getResources().getColor(R.color.black));
                imgTSProviderStarted.setImageResource(R.drawable.checkbox);
                tvProviderStarted.setTextColor(getResources().getColor(R.color.black));
                imgTSProviderArrvied.setImageResource(R.drawable.checkbox);
                tvProviderArrvied.setTextColor(getResources().getColor(R.color.black));
                break;
            case 4:
                imgTSJobAccepted.setImageResource(R.drawable.checkbox);
                tvJobAccepted.setTextColor(getResources().getColor(R.color.black));
                imgTSProviderStarted.setImageResource(R.drawable.checkbox);
                tvProviderStarted.setTextColor(getResources().getColor(R.color.black));
                imgTSProviderArrvied.setImageResource(R.drawable.checkbox);
                tvProviderArrvied.setTextColor(getResources().getColor(R.color.black));
                imgTSTripStarted.setImageResource(R.drawable.checkbox);
                tvTripStarted.setTextColor(getResources().getColor(R.color.black));
                break;
            default:
                return;
        }
    }

    private void requestProviderInfo(String requestId) {
        // Status GET for the given request id, answered under code 9. ProviderPollTask calls it,
        // and onCreateView calls it once.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put(REQ_URL, new ApiUrls(mainActivity).requestStatusUrl + "id="
                + new SessionPrefs(mainActivity).getUserId() + "&token="
                + new SessionPrefs(mainActivity).getSessionToken() + "&request_id="
                + requestId);
        mRequestQueue.add(new ApiRequest(Request.Method.GET, requestParams, 9, this, this));
    }

    private void requestTripDetails(String requestId) {
        // Shows a progress dialog and fetches the trip path under code 22. The status handlers
        // reach this only once, guarded by tripStartedSent.
        DialogHelper.showProgressDialog(mainActivity, getString(R.string.progress_loading), false, null);
        hashMap = new HashMap<>();
        hashMap.put(REQ_URL, new ApiUrls(mainActivity).tripPathUrl + "id="
                + new SessionPrefs(mainActivity).getUserId() + "&token="
                + new SessionPrefs(mainActivity).getSessionToken() + "&request_id="
                + requestId);
        mRequestQueue.add(new ApiRequest(Request.Method.GET, hashMap, 22, this, this));
    }

    /**
     * Requests the route between source and destination.
     */
    private void requestRoute(LatLng source, LatLng destination) {

        // A destination latitude of exactly 0 is taken as unset, and no route is requested.
        if (source == null || destination == null || destination.latitude == 0) {
            return;
        }

        // During the trip the destination pin is placed or moved and the camera reframed before
        // the route is fetched.
        if (tripInProgress) {
            updateDestinationMarker(destination);
            fitMapBounds();
        }

        paymentMode = !tripInProgress ? 0 : 1;

        String dirUrl = "https://maps.googleapis.com/maps/api/directions/json?";
        String str_origin = "origin=" + source.latitude + "," + source.longitude;
        String str_destination = "destination=" + destination.latitude + "," + destination.longitude;
        String key = "key=" + mainActivity.getString(R.string.places_autocomplete_api_key);
        String locale = "sensor=false";
        // Directions API query: origin and destination as latitude,longitude pairs, the sensor
        // flag, and the key from the places_autocomplete_api_key string.
        String params = str_origin + "&" + str_destination + "&" + locale + "&" + key;

        String url = dirUrl + params;
        hashMap = new HashMap<>();
        hashMap.put(REQ_URL, url);
        // Answered under code 29, which redraws the route and updates the ETA text.
        mRequestQueue.add(new ApiRequest(Request.Method.GET, hashMap, 29, this, this));
    }

    @Override
    public void onPause() {
        stopRequestPolling();
        stopProviderPolling();
        unregisterCardReceiver();
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate and onActivityCreated set up: the status broadcast receiver, the
        // two popups, location updates and the Google API client.
        mapView.onDestroy();
        super.onDestroy();
        DialogHelper.removeCustomDialog();
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(providerStatusReceiver);
        if (popupStatus.isShowing()) {
            popupStatus.dismiss();
        }
        if (popupNotification.isShowing()) {
            popupNotification.dismiss();
        }
        unregisterCardReceiver();
        mLocationTracker.stopLocationUpdates();
        mGoogleApiClient.disconnect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.mainActivity.setActionBarTitle(getString(R.string.app_name));
        System.gc();
        this.mainActivity.headerView.setVisibility(View.GONE);
        mainActivity.destinationBar.setVisibility(View.VISIBLE);
        mainActivity.setActionNotificationIcon(R.drawable.notification_box);
        mRoot = inflater.inflate(R.layout.fragment_trip_new, container, false);
        try {
            com.google.android.gms.maps.MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
        }

        mRoot.findViewById(R.id.btnCall).setOnClickListener(this);
        btnMyLocation = (ImageButton) mRoot.findViewById(R.id.btnMyLocation);
        mDestInputView = mainActivity.destinationInput;

        sessionPrefs = new SessionPrefs(mainActivity);
        tvProviderName = (TextView) mRoot.findViewById(R.id.tvProviderName);
        tvTaxiModel = (MyFontTextView) mRoot.findViewById(R.id.tvTaxiModel);
        tvTaxiNo = (MyFontTextView) mRoot.findViewById(R.id.tvTaxiNo);
        mRate = (MyFontTextViewMedium) mRoot.findViewById(R.id.tvRateStar);
        layoutCash = (FrameLayout) mRoot.findViewById(R.id.layoutCash);
        layoutCard = (FrameLayout) mRoot.findViewById(R.id.layoutCard);
        cashPayment = (TextView) mRoot.findViewById(R.id.tvCash);
        cardPayment = (TextView) mRoot.findViewById(R.id.tvCardNo);
        voucher = (TextView) mRoot.findViewById(R.id.tvVoucher);
        imgCashSelected = (ImageView) mRoot.findViewById(R.id.imgSelectedCash);
        imgCardSelected = (ImageView) mRoot.findViewById(R.id.imgSelectedCard);
        imgVoucherSelected = (ImageView) mRoot.findViewById(R.id.imgSelectedVoucher);
        mCancel = (Button) mRoot.findViewById(R.id.btnCancelTrip);
        mAddDestinationBtn = (Button) mRoot.findViewById(R.id.btInsertDestination);
        promoCode = (Button) mRoot.findViewById(R.id.CodePromotional);
        cardIcon = (ImageView) mRoot.findViewById(R.id.imageCard);
        mCancel.setOnClickListener(this);
        mAddDestinationBtn.setOnClickListener(this);
        layoutCash.setOnClickListener(this);
        layoutCard.setOnClickListener(this);
        promoCode.setOnClickListener(this);

        mETA = (TextView) mRoot.findViewById(R.id.tvEstimatedTime);
        tvCost = (TextView) mRoot.findViewById(R.id.tvEstimatedPrice);
        tvCost.setVisibility(View.GONE);
        mPayForm = (TextView) mRoot.findViewById(R.id.paymentForm);
        ivProviderPhoto = (ImageView) mRoot.findViewById(R.id.ivProviderPhoto);
        mStatus = (TextView) mRoot.findViewById(R.id.tvStatus);

        mapView = (MapView) mRoot.findViewById(R.id.maptrip);
        // MapView needs its lifecycle calls forwarded. mapViewState is the Bundle saved in
        // onCreate.
        mapView.onCreate(mapViewState);

        initMap();

        // The cancel button is hidden when sessionPrefs.isCancelDisabled() is true or
        // RideRequestFragment.requestStatus is 6, 7 or 8. The promo button then uses rateTextSize
        // (15) instead of voucherTextFontSize (10).
        if (sessionPrefs.isCancelDisabled() ||
                (RideRequestFragment.requestStatus > 5 && RideRequestFragment.requestStatus < 9)) {
            mCancel.setVisibility(View.GONE);
            promoCode.setTextSize(rateTextSize);
        } else {
            promoCode.setTextSize(voucherTextFontSize);
        }

        // The add-destination button is hidden when the nearby provider whose type equals
        // providerInfo.getType() has getDestinationEnabled() equal to 0.
        if (nearbyProviders != null) {
            for (int i = 0; i < nearbyProviders.size(); i++) {
                if (nearbyProviders.get(i).getId() == providerInfo.getType()) {
                    if (nearbyProviders.get(i).getDestinationEnabled() == 0) {
                        mAddDestinationBtn.setVisibility(View.GONE);
                    }
                }
            }
        }

        if (destinationMarker != null) {
            mAddDestinationBtn.setText(getString(R.string.text_change_destine));
        } else {
            // The Handler is created on the main thread, so its delayed checks run there and may
            // change the button text.
            Handler handler = new Handler();
            try {
                // Keep checking until the destination marker exists
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (destinationMarker != null) {
                                mAddDestinationBtn.setText(getString(R.string.text_change_destine));
                            } else if (getView() != null) {
                                // The check reschedules itself every 1000 ms until
                                // destinationMarker exists or the view is gone.
                                handler.postDelayed(this, 1000L);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        notificationPanel = (RelativeLayout) mRoot.findViewById(R.id.rlPopupWindow);
        notificationLine = (ImageView) mRoot.findViewById(R.id.lvNotificationLine);

        // Both first requests go out at once, because both timers use a delay of 0.
        startRequestPolling();
        startProviderPolling();

        btnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLastLocation != null) {
                    LatLng currentLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    moveCamera(currentLatLng);
                }
            }
        });

        bindProvider(providerInfo);
        refreshPaymentMethod();
        // An immediate status request, on top of the one the details timer sends at its first
        // tick.
        requestProviderInfo(String.valueOf(mainActivity.session.getRequestId()));
        return mRoot;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles an OK result that carries place extras. An address longer than one character
        // fills the destination input, and a place_id longer than one character sets the
        // destination. Non-zero latitude and longitude are used directly; otherwise the place is
        // looked up through the Places API of mGoogleApiClient.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getStringExtra("address").length() > 1) {
                mDestInputView.setText(data.getStringExtra("address"));
            }
            String placeId = data.getStringExtra("place_id");
            if (placeId.length() > 1) {
                mAddDestinationBtn.setText(getString(R.string.text_change_destine));
                if ((data.getDoubleExtra("latitude", 0.0) != 0.0) & (data.getDoubleExtra("longitude", 0.0) != 0.0)) {
                    LatLng destination = new LatLng(data.getDoubleExtra("latitude", 0.0),
                            data.getDoubleExtra("longitude", 0.0));
                    // The destination is saved, drawn and sent in that order, so the code 37
                    // handler can route to it through sessionPrefs.getDestination().
                    sessionPrefs.putDestination(destination);
                    updateDestinationMarker(destination);
                    addDestination(destination);
                    return;
                }
                // Resolve the coordinates of the chosen place
                com.google.android.gms.location.places.Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId)
                        .setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.places.PlaceBuffer>() {
                            @Override
                            public void onResult(com.google.android.gms.location.places.PlaceBuffer places) {
                                // Only the first place of a successful lookup is used. places.release()
                                // runs whether or not the lookup succeeded.
                                if (places.getStatus().isSuccess()) {
                                    LatLng destination = places.get(0).getLatLng();
                                    sessionPrefs.putDestination(destination);
                                    updateDestinationMarker(destination);
                                    addDestination(destination);
                                }
                                places.release();
                            }
                        });
            }
        }
    }

    @Override
    public void onLocation(Location location) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Every failed request re-arms both timer flags, so polling goes on after a network error
        // whichever request failed.
        DialogHelper.hideProgressDialog();
        mPollNow = true;
        mIsFetchUnderway = true;
    }

    @Override
    public void onLatLngChanged(LatLng latLng) {
        // The rider is tracked only after the trip started and its details were requested. Before
        // that, the position from onConnected stays. Missing location permissions are requested
        // with code 79, and the call ends there.
        if (tripInProgress && tripStartedSent) {
            if (mLastLocation == null) {
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    android.support.v4.app.ActivityCompat.requestPermissions(mainActivity,
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            },
                            79);
                    return;
                }

                // Seeds mLastLocation once from the fused provider. Later fixes only overwrite its
                // coordinates.
                Location locationTemp = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (locationTemp != null) {
                    mLastLocation = locationTemp;
                }
            }

            if (latLng != null && mLastLocation != null) {
                mLastLocation.setLatitude(latLng.latitude);
                mLastLocation.setLongitude(latLng.longitude);
                updateMyLocationMarker(latLng);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onApiResponse(String response, int serviceCode) {
        // SessionPrefs is rebuilt on each response. Responses that arrive after the fragment is
        // detached are dropped, since getString and getResources need it attached.
        sessionPrefs = new SessionPrefs(mainActivity);
        if (!isAdded()) {
            return;
        }
        switch (serviceCode) {
            case 3:
                DialogHelper.hideProgressDialog();
                if (!TextUtils.isEmpty(response)) {
                    // Code 3 parses on a worker thread and draws on the UI thread through
                    // runOnUiThread, because map objects must be changed on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new ApiClient(mainActivity).parseRoute(response, routeResponse);
                            ArrayList<RouteStep> steps = routeResponse.getSteps();
                            routePoints = new ArrayList<>();
                            routeOptions = new com.google.android.gms.maps.model.PolylineOptions();
                            routeOptions.geodesic(true);

                            for (int i = 0; i < steps.size(); i++) {
                                List<LatLng> points = steps.get(i).getPoints();
                                routePoints.addAll(points);
                            }

                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (routePolyline != null) {
                                        routePolyline.remove();
                                    }
                                    routeOptions.addAll(routePoints);
                                    routeOptions.width(15.0F);
                                    routeOptions.geodesic(true);
                                    routeOptions.color(getResources().getColor(R.color.skyblue));
                                    routePolyline = mMap.addPolyline(routeOptions);

                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    builder.include(currentMarker.getPosition());
                                    builder.include(driverMarker.getPosition());
                                    LatLngBounds bounds = builder.build();
                                    // Frames the rider and driver markers with 50 px padding,
                                    // without animation.
                                    mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 50));
                                }
                            });
                        }
                    }).start();
                }
                break;

            case 13:
                // Clears the stored request and stops both timers, so no later poll uses the
                // cleared request id, then opens MainDrawerActivity.
                mainActivity.requestStore.isSuccess(response);
                mainActivity.session.clearRequestData();
                stopProviderPolling();
                stopRequestPolling();
                DialogHelper.hideProgressDialog();
                startActivity(new Intent(getActivity(), MainDrawerActivity.class));
                return;

            case 16:
                DialogHelper.hideProgressDialog();
                return;

            case 22:
                DialogHelper.hideProgressDialog();
                // parseTripPath is given routePoints, which drawRoutePolyline then draws and
                // empties.
                mainActivity.requestStore.parseTripPath(response, routePoints);
                drawRoutePolyline();
                return;

            case 37:
                DialogHelper.hideProgressDialog();
                Toast.makeText(getContext(), R.string.destino_atualizado, Toast.LENGTH_SHORT).show();

                // lastStatus is set only by ProviderStatusReceiver. The route is therefore asked
                // for again only after a pushed status of 5 or more: from the rider during the
                // trip, or from the driver to the origin before it.
                if (lastStatus >= 5 && mainActivity.requestStore.isSuccess(response)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (tripInProgress) {
                                    requestRoute(currentMarker.getPosition(), sessionPrefs.getDestination());
                                } else {
                                    requestRoute(driverMarker.getPosition(), originMarker.getPosition());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                return;

            case 39:
                DialogHelper.hideProgressDialog();
                if (mainActivity.requestStore.isSuccess(response)) {
                    mainActivity.session.putPromoCode(promoText.trim());
                    promo = null;
                }
                return;

            case 70:
                DialogHelper.hideProgressDialog();
                if (mainActivity.requestStore.isSuccess(response)) {
                    DialogHelper.showToast(getString(R.string.text_promo_code_valid), mainActivity);
                    mainActivity.session.putPromoCode(promoText.trim());
                    promoCode.setText(getString(R.string.text_change_promo_code));
                    promo = promoText.trim();
                    // Apply promo on the request
                    applyPromoCode();
                    return;
                }
                // On an invalid code, the backend's error message is shown, and promoText and the
                // button label are reset.
                DialogHelper.showToast(new ApiClient(getActivity()).getErrorMessage(response), getActivity());
                promoText = "";
                promoCode.setText(getString(R.string.text_insert_promo_code));
                return;

            case 9:
                if (mainActivity.requestStore.isSuccess(response)) {
                    // On every successful status response the provider is parsed and bound again,
                    // and the status value then picks the branch.
                    providerInfo = mainActivity.requestStore.parseProvider(response);
                    bindProvider(providerInfo);
                    promo = mainActivity.requestStore.getPromoCode(response);
                    switch (mainActivity.requestStore.getProviderStatus(response)) {
                        case 2:
                            try {
                                // jobAcceptedReceived limits the job-accepted notice to one until
                                // status 7 resets it.
                                if (sessionPrefs != null && !sessionPrefs.isNotificationPending() && !jobAcceptedReceived) {
                                    vibrate();
                                    notifyStatus(getString(R.string.text_job_accepted));
                                    jobAcceptedReceived = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mStatus.setText(fromHtmlText(getString(R.string.text_job_accepted)));
                            updateStatusIcons(1);
                            mIsFetchUnderway = true;
                            providerEnRoute = false;
                            break;
                        case 3:
                            try {
                                // && binds tighter than ||, so a null sessionPrefs alone is enough
                                // to notify. Otherwise the notice needs no pending notification,
                                // no earlier notice and stepFlags[1][0] not TRUE. A null entry
                                // counts as not TRUE.
                                if (sessionPrefs == null || !sessionPrefs.isNotificationPending() && !providerStartedReceived && !Boolean.TRUE.equals(stepFlags[1][0])) {
                                    vibrate();
                                    notifyStatus(getString(R.string.text_provider_started));
                                    providerStartedReceived = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mStatus.setText(fromHtmlText(getString(R.string.text_provider_started)));
                            updateStatusIcons(2);
                            mIsFetchUnderway = true;
                            providerEnRoute = true;
                            break;
                        case 4:
                            try {
                                if (sessionPrefs == null || !sessionPrefs.isNotificationPending() && !providerArrivedReceived) {
                                    vibrate();
                                    notifyStatus(getString(R.string.text_provider_arrvied));
                                    providerArrivedReceived = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mStatus.setText(fromHtmlText(getString(R.string.text_provider_arrvied)));
                            updateStatusIcons(3);
                            mIsFetchUnderway = true;
                            // Status 4 returns early, so arrivedFlag stays true instead of being
                            // reset below. Later location responses then request the
                            // driver-to-origin route every 12th time.
                            tripInProgress = false;
                            providerEnRoute = true;
                            arrivedFlag = true;
                            return;
                        case 5:
                            try {
                                if (sessionPrefs == null || !sessionPrefs.isNotificationPending() && !tripStartedReceived) {
                                    vibrate();
                                    // At 12, the next successful location response makes pollCount
                                    // 13, and the route is requested at once.
                                    pollCount = 12;
                                    notifyStatus(getString(R.string.text_trip_started));
                                    tripStartedReceived = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mStatus.setText(fromHtmlText(getString(R.string.text_trip_started)));
                            updateStatusIcons(4);
                            if (!tripStartedSent) {
                                tripStartedSent = true;
                                requestTripDetails(String.valueOf(mainActivity.session.getRequestId()));
                            }
                            mCancel.setVisibility(View.GONE);
                            promoCode.setTextSize(rateTextSize);
                            mIsFetchUnderway = true;
                            tripInProgress = true;
                            providerEnRoute = true;
                            arrivedFlag = true;
                            try {
                                // Once status 5 arrives the hidden rider marker is shown and the
                                // origin pin hidden. Either marker may not exist yet, which is why
                                // this sits in a try.
                                currentMarker.setVisible(true);
                                originMarker.setVisible(false);
                            } catch (Exception e) {
                            }
                            return;
                        case 6:
                            // Opens the provider fragment with the last distanceText and etaText.
                            // mIsFetchUnderway is not re-armed here, so details polling stays
                            // stopped.
                            vibrate();
                            stopProviderPolling();
                            providerEnRoute = false;
                            tripInProgress = false;
                            arrivedFlag = false;
                            if (popupStatus.isShowing()) {
                                popupStatus.dismiss();
                            }
                            if (popupNotification.isShowing()) {
                                popupNotification.dismiss();
                            }
                            providerInfo = mainActivity.requestStore.parseProvider(response);
                            providerInfo.setDistance(distanceText);
                            providerInfo.setTime(etaText);
                            mainActivity.showProviderFragment(providerInfo);
                            return;
                        case 7:
                            // Clears the notification flags and the promo and keeps polling by
                            // re-arming mIsFetchUnderway. The request screen opens only when no
                            // notification is pending.
                            tripStartedReceived = false;
                            providerArrivedReceived = false;
                            providerStartedReceived = false;
                            jobAcceptedReceived = false;
                            promo = null;
                            if (!sessionPrefs.isNotificationPending()) {
                                mainActivity.showRequestFragment(0);
                            }
                            mIsFetchUnderway = true;
                            return;
                        case 9:
                            // Stops details polling and shows the request fragment with -1.
                            stopProviderPolling();
                            tripInProgress = false;
                            providerEnRoute = false;
                            arrivedFlag = false;
                            if (popupStatus.isShowing()) {
                                popupStatus.dismiss();
                            }
                            if (popupNotification.isShowing()) {
                                popupNotification.dismiss();
                            }
                            mainActivity.showRequestFragment(-1);
                            return;
                        default:
                            mIsFetchUnderway = true;
                            return;
                    }
                    // Only statuses 2 and 3 reach this line, because they break instead of
                    // returning.
                    arrivedFlag = false;
                    return;
                }
                // An unsuccessful status response still re-arms the poll.
                mIsFetchUnderway = true;
                return;

            case 10:
                Log.i("get_request_location", "teste");
                if (mainActivity.requestStore.isSuccess(response)) {
                    // Counts successful location responses. With a tick every 5000 ms and prompt
                    // answers, 12 of them take about 60 seconds between route refreshes.
                    pollCount++;
                    final ProviderLocation location = mainActivity.requestStore.parseProviderLocation(response);
                    if (location == null || !isAdded()) {
                        mPollNow = true;
                        return;
                    }
                    if (location.getLatLng() == null) {
                        mPollNow = true;
                        return;
                    }
                    // providerInfo must be set here, because its type picks the icon when the
                    // marker is first created.
                    updateDriverMarker(location.getLatLng(), location.getBearing(), providerInfo.getType());

                    // This branch covers times with no trip in progress where the driver has not
                    // started (providerEnRoute false) or has arrived (arrivedFlag true). It moves
                    // the pin and, after arrival, refreshes the driver-to-origin route. The else
                    // branch covers the trip and the driver's approach, where the price and
                    // elapsed time are also updated.
                    if (!tripInProgress && (!providerEnRoute || arrivedFlag)) {
                        if (providerEnRoute) {
                            try {
                                if (pollCount >= 12L) {
                                    pollCount = 0;
                                    if (tripInProgress) {
                                        requestRoute(originMarker.getPosition(), destinationMarker.getPosition());
                                    } else {
                                        requestRoute(driverMarker.getPosition(), originMarker.getPosition());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            // Every 12th response routes from the driver to the destination during
                            // the trip, and to the origin before it.
                            if (pollCount >= 12L) {
                                pollCount = 0;
                                if (tripInProgress) {
                                    requestRoute(driverMarker.getPosition(), destinationMarker.getPosition());
                                } else {
                                    requestRoute(driverMarker.getPosition(), originMarker.getPosition());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        long startTime;
                        // -1 means no start time is stored yet. The first such response stores the
                        // current time, and later elapsed times count from it.
                        if (mainActivity.session.getTripStartTime() == -1L) {
                            startTime = System.currentTimeMillis();
                            mainActivity.session.setTripStartTime(startTime);
                        } else {
                            startTime = mainActivity.session.getTripStartTime();
                        }
                        try {
                            // When location.getPrice() is not a plain number, DialogHelper.normalizeDecimal rewrites it
                            // before a second parse. A NumberFormatException from that second
                            // parse is not caught here.
                            etaPrice = Double.parseDouble(location.getPrice());
                        } catch (NumberFormatException e) {
                            etaPrice = Double.parseDouble(DialogHelper.normalizeDecimal(location.getPrice()));
                        }
                        // Elapsed minutes by integer division. Example: 150000 ms gives 150000 /
                        // 60000 = 2, followed by the text_mins string.
                        etaText = (System.currentTimeMillis() - startTime) / 60000L + " "
                                + getResources().getString(R.string.text_mins);
                    }
                } else if (mainActivity.requestStore.getErrorMessage(response).contains("ID da Solicita\u00e7\u00e3o N\u00e3o Encontrada")
                        || mainActivity.requestStore.getErrorMessage(response).contains("ID da Solicitacao Nao Encontrada")
                        || mainActivity.requestStore.getErrorMessage(response).contains("Request ID not found")) {
                    // Any of the three request-not-found messages ends the request: stored data is
                    // cleared, both timers stop and the request fragment is shown.
                    mainActivity.session.clearRequestData();
                    stopProviderPolling();
                    stopRequestPolling();
                    DialogHelper.hideProgressDialog();
                    mainActivity.showRequestFragment(0);
                }
                // Re-armed for every outcome that reaches here, so the next tick polls again.
                mPollNow = true;
                return;

            case 27:
                // Sets the ETA from the parsed duration, with eta_text when paymentMode is 0 and
                // eta_text_2 otherwise. Responses are ignored while the fragment is not visible.
                if (!TextUtils.isEmpty(response) && isVisible()) {
                    routeResponse = new RouteResponse();
                    mainActivity.requestStore.parseRoute(response, routeResponse);
                    if (paymentMode == 0) {
                        mETA.setText(routeResponse.getDuration() + " " + getString(R.string.eta_text));
                    } else {
                        mETA.setText(routeResponse.getDuration() + " " + getString(R.string.eta_text_2));
                    }
                }
                return;

            case 28:
                break;

            case 29:
                // Joins all step points of the Directions response into one polyline that replaces
                // the previous step route and counts it in routeCount. The ETA uses eta_text_2
                // only when paymentMode is not 0 and the trip is in progress.
                if (!TextUtils.isEmpty(response)) {
                    routeResponse2 = new RouteResponse();
                    mainActivity.requestStore.parseRoute(response, routeResponse2);
                    ArrayList<RouteStep> steps = routeResponse2.getSteps();
                    alStepPoints2 = new ArrayList<>();
                    stepRouteOptions = new com.google.android.gms.maps.model.PolylineOptions();
                    stepRouteOptions.geodesic(true);
                    routeCount++;
                    for (int i = 0; i < steps.size(); i++) {
                        List<LatLng> points = steps.get(i).getPoints();
                        alStepPoints2.addAll(points);
                    }
                    if (stepRoutePolyline != null) {
                        stepRoutePolyline.remove();
                    }
                    if (alStepPoints2 != null) {
                        stepRouteOptions.addAll(alStepPoints2);
                        stepRouteOptions.width(15.0F);
                        stepRouteOptions.color(getResources().getColor(R.color.color_text));
                    }
                    try {
                        if (stepRouteOptions != null && mMap != null) {
                            stepRoutePolyline = mMap.addPolyline(stepRouteOptions);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (paymentMode != 0 && tripInProgress) {
                        mETA.setText(routeResponse2.getDuration() + " " + getString(R.string.eta_text_2));
                    } else {
                        mETA.setText(routeResponse2.getDuration() + " " + getString(R.string.eta_text));
                    }
                }
                return;

            case 30:
                DialogHelper.hideProgressDialog();
                if (mainActivity.requestStore.isSuccess(response)) {
                    // storeSessionData runs before the mode is read below, and the mode read is
                    // then written back.
                    mainActivity.requestStore.storeSessionData(response);
                    // The check marks follow sessionPrefs.getPaymentMode(): 0 shows card, 2 shows voucher and
                    // any other value shows cash. The matching value is written back with
                    // sessionPrefs.setPaymentMode.
                    if (sessionPrefs.getPaymentMode() == 0) {
                        imgVoucherSelected.setVisibility(View.GONE);
                        imgCashSelected.setVisibility(View.GONE);
                        imgCardSelected.setVisibility(View.VISIBLE);
                        sessionPrefs.setPaymentMode(0);
                    } else if (sessionPrefs.getPaymentMode() == 2) {
                        imgVoucherSelected.setVisibility(View.VISIBLE);
                        imgCashSelected.setVisibility(View.GONE);
                        imgCardSelected.setVisibility(View.GONE);
                        sessionPrefs.setPaymentMode(2);
                    } else {
                        imgVoucherSelected.setVisibility(View.GONE);
                        imgCashSelected.setVisibility(View.VISIBLE);
                        imgCardSelected.setVisibility(View.GONE);
                        sessionPrefs.setPaymentMode(1);
                    }
                }
                return;

            default:
                return;
        }

        // Route responses for codes 3 and 28: parse the steps and request the current route again
        if (!TextUtils.isEmpty(response)) {
            // Tail for codes 3 and 28. If the parsed route has any points, a new route is
            // requested for the current leg: rider to destination during the trip, driver to
            // origin before it. The answer arrives as code 29.
            routeResponse2 = new RouteResponse();
            mainActivity.requestStore.parseRoute(response, routeResponse2);

            ArrayList<RouteStep> steps = routeResponse2.getSteps();
            System.out.println("step size=====> " + steps.size());
            alStepPoints2 = new ArrayList<>();
            stepRouteOptions = new com.google.android.gms.maps.model.PolylineOptions();
            stepRouteOptions.geodesic(true);
            for (int i = 0; i < steps.size(); i++) {
                List<LatLng> points = steps.get(i).getPoints();
                System.out.println("step =====> " + i + " and " + points.size());
                alStepPoints2.addAll(points);
            }

            if (alStepPoints2 != null && alStepPoints2.size() > 0) {
                try {
                    if (tripInProgress) {
                        requestRoute(currentMarker.getPosition(), sessionPrefs.getDestination());
                    } else {
                        requestRoute(driverMarker.getPosition(), originMarker.getPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mapViewState = savedInstanceState;
        rateTextSize = 15.0F;
        voucherTextFontSize = 10.0F;
        pollCount = 0;
        tripStartedReceived = false;
        providerArrivedReceived = false;
        providerStartedReceived = false;
        jobAcceptedReceived = false;
        PowerManager powerManager = (PowerManager) Objects.requireNonNull(getActivity()).getSystemService(Context.POWER_SERVICE);
        assert powerManager != null;
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WAKELOCK");
        if (mWakeLock != null) {
            // The wake lock times out by itself after 1200000 ms, which is 20 minutes. onDestroyView()
            // releases it earlier if it is still held.
            mWakeLock.acquire(1200000L);
        }
        // Starts at 1 until requestRoute sets it from tripInProgress.
        paymentMode = 1;
        currentProviderImg = "";
        requestCallPermission();
        mGoogleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getContext())
                .addApi(com.google.android.gms.location.LocationServices.API)
                .addApi(com.google.android.gms.location.places.Places.GEO_DATA_API)
                .addConnectionCallbacks(new com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // With both location permissions, the last known fix sets up the markers
                        // and route. Without them, permissions are requested with code 79 and the
                        // map waits.
                        if (android.support.v4.app.ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && android.support.v4.app.ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Location location = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            if (location != null) {
                                mLastLocation = location;
                                mLastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                setupMapForLocation(mLastLatLng);
                            }
                            return;
                        }
                        android.support.v4.app.ActivityCompat.requestPermissions(mainActivity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION}, 79);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addOnConnectionFailedListener(new com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
                    }
                })
                .build();
        // connect() returns at once, and onConnected above runs later.
        mGoogleApiClient.connect();
        try {
            // The activity's selectedProvider wins over the provider argument. A wrong activity
            // type or missing arguments throw, which is caught and leaves providerInfo unchanged.
            providerInfo = ((MainDrawerActivity) getActivity()).selectedProvider != null ? ((MainDrawerActivity) getActivity()).selectedProvider
                    : (Provider) getArguments().getParcelable("provider");
        } catch (Exception e) {
            e.printStackTrace();
        }
        routePoints = new ArrayList<>();
        routeResponse = new RouteResponse();
        IntentFilter filter = new IntentFilter("provider_status");
        providerStatusReceiver = new ProviderStatusReceiver();
        // ProviderStatusReceiver is registered here and unregistered in onDestroy().
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(providerStatusReceiver, filter);
        tripStartedSent = false;
        mRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(mainActivity);
        DialogHelper.hideProgressDialog();
        // Copied once from MainActivity's static list, so later changes to that list do not reach
        // this fragment.
        if (MainActivity.nearbyProviders != null && nearbyProviders == null) {
            nearbyProviders = new ArrayList<>(MainActivity.nearbyProviders);
        }
    }

    void requestCallPermission() {
        // Asks for CALL_PHONE with code 80 only when it is not yet granted. btnCall calls this
        // again while the permission is still missing.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 80);
        }
    }

    public void confirmCancelTrip() {
        // Does nothing unless the fragment is visible. The message places the cancellation fee
        // from session prefs between two resource strings.
        if (isVisible()) {
            AlertDialog.Builder builder;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(getContext());
            }
            String message = mainActivity.getString(R.string.ao_cancelar_uma) + " " + sessionPrefs.getCancellationFee() + " " + mainActivity.getString(R.string.e_cobrada_taxa_base);

            builder.setTitle(mainActivity.getString(R.string.text_cancel_this_request))
                    .setMessage(message)
                    .setPositiveButton(mainActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When sessionPrefs.getCancelReasonMode() is 1 a reason is asked for first. Otherwise
                            // the request is cancelled with whatever cancellationReason holds, and
                            // a null value is sent as "".
                            if (sessionPrefs.getCancelReasonMode() == 1) {
                                showCancelDialog();
                            } else {
                                cancelRequest(cancellationReason != null ? String.valueOf(cancellationReason) : "");
                            }
                        }
                    })
                    .setNegativeButton(mainActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    public void showPromoDialog() {
        // Pre-fills the last known promo and resets promoText. Confirming with a non-empty code
        // starts validation through applyPromoWithLocation, and an empty one resets the button
        // label.
        android.app.AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new android.app.AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new android.app.AlertDialog.Builder(getContext());
        }
        builder.setTitle(getString(R.string.text_promo_code));
        builder.setMessage(getString(R.string.text_promo_code_message));
        final EditText input = new EditText(getContext());
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConstants.defaultTimeout)});
        builder.setView(input);
        if (promo != "") {
            input.setText(promo);
        }
        promoText = "";
        // Set up the buttons
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                promoText = input.getText().toString();
                if (promoText.length() != 0) {
                    applyPromoWithLocation();
                } else {
                    promoCode.setText(getString(R.string.text_insert_promo_code));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        });
        builder.show();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onLastLocation(Location location) {
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    public void onConnected(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshPaymentMethod();
        mLocationTracker = new LocationTracker(mainActivity, mainActivity);
        mLocationTracker.setListener(this);

        adapter = new AutocompleteAdapter(mainActivity, R.layout.autocomplete_list_text);
        mDestInputView.setText("");
        mDestInputView.setAdapter(adapter);

        mLocationTracker.requestLocation();

        LayoutInflater inflater = LayoutInflater.from(mainActivity);

        popupView = (RelativeLayout) inflater.inflate(R.layout.popup_notification_window, null);
        tvPopupMsg = (MyFontTextView) popupView.findViewById(R.id.tvPopupMsg);
        popupStatus = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        popupView.setOnClickListener(this);
        // Clicks on the activity's right action view are also handled by this fragment's onClick.
        mainActivity.rightActionView.setOnClickListener(this);
        // Notification details popup
        RelativeLayout popupViewNotification = (RelativeLayout)
                inflater.inflate(R.layout.popup_notification_status_window, null);

        tvJobAccepted = (MyFontTextView) mRoot.findViewById(R.id.tvJobAccepted);
        tvProviderStarted = (MyFontTextView) mRoot.findViewById(R.id.tvProviderStarted);
        tvProviderArrvied = (MyFontTextView) mRoot.findViewById(R.id.tvProviderArrvied);
        tvTripStarted = (MyFontTextView) mRoot.findViewById(R.id.tvTripStarted);
        tvTripCompleted = (MyFontTextView) mRoot.findViewById(R.id.tvTripCompleted);

        imgTSJobAccepted = (ImageView) mRoot.findViewById(R.id.ivJobAccepted);
        imgTSProviderStarted = (ImageView) mRoot.findViewById(R.id.ivProviderStarted);
        imgTSProviderArrvied = (ImageView) mRoot.findViewById(R.id.ivProviderArrvied);
        imgTSTripStarted = (ImageView) mRoot.findViewById(R.id.ivTripStarted);
        imgTSTripCompleted = (ImageView) mRoot.findViewById(R.id.ivTripCompleted);

        popupNotification = new PopupWindow(
                popupViewNotification,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Set a background for popup window
        popupNotification.setBackgroundDrawable(new BitmapDrawable());

        // Set the touchable property
        popupNotification.setOutsideTouchable(true);
    }

    @Override
    public void onDestroyView() {
        // Removes a SupportMapFragment with the map's id if the fragment manager holds one. A
        // failing commit is only printed.
        com.google.android.gms.maps.SupportMapFragment mapFragment = (com.google.android.gms.maps.SupportMapFragment) getFragmentManager().findFragmentById(R.id.maptrip);
        if (mapFragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(mapFragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stops both timers and releases the wake lock if it is still held. Clearing mMap makes
        // every method that checks it skip drawing until initMap runs again.
        stopRequestPolling();
        stopProviderPolling();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mMap = null;
        mainActivity.destinationBar.setVisibility(View.GONE);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // One handler for every clickable view of this screen, chosen by view id.
        switch (v.getId()) {
            case R.id.CodePromotional:
                showPromoDialog();
                break;
            case R.id.btInsertDestination:
                openAddAddress();
                break;
            case R.id.btnActionNotification:
                // Toggles the status panel and its line. The my-location button is made invisible,
                // not gone, while the panel shows.
                if (notificationPanel.getVisibility() == View.VISIBLE) {
                    notificationLine.setVisibility(View.GONE);
                    notificationPanel.setVisibility(View.GONE);
                    mainActivity.setActionNotificationIcon(R.drawable.notification_box);
                    btnMyLocation.setVisibility(View.VISIBLE);
                } else {
                    notificationLine.setVisibility(View.VISIBLE);
                    notificationPanel.setVisibility(View.VISIBLE);
                    mainActivity.setActionNotificationIcon(R.drawable.notification_box_arrived);
                    btnMyLocation.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btnAddCode:
                if (promoText.length() != 0) {
                    applyPromoWithLocation();
                } else {
                    promoCode.setText(getString(R.string.text_insert_promo_code));
                }
                break;
            case R.id.btnCall:
                // Calls the driver only when there is a number and CALL_PHONE is granted. Without
                // the permission it is requested again; with it but no number, a toast says so.
                if (providerInfo != null) {
                    String phoneNumber = providerInfo.getPhone();
                    if (!TextUtils.isEmpty(phoneNumber)
                            && DialogHelper.hasPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
                        Intent call = new Intent("android.intent.action.CALL");
                        call.setData(Uri.parse("tel:" + phoneNumber));
                        startActivity(call);
                    } else if (!DialogHelper.hasPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
                        requestCallPermission();
                    } else {
                        Toast toast = Toast.makeText(
                                getActivity(),
                                getActivity().getResources().getString(R.string.toast_number_not_found),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                break;
            case R.id.btnCancelTrip:
                confirmCancelTrip();
                break;
            case R.id.cancelPopup:
                mainActivity.setActionNotificationIcon(R.drawable.notification_box);
                DialogHelper.removeCustomDialog();
                break;
            case R.id.imgClearDst:
                mDestInputView.setText("");
                break;
            case R.id.layoutCard:
                changePaymentMode(0);
                break;
            case R.id.layoutCash:
                changePaymentMode(1);
                break;
            case R.id.layoutVoucher:
                changePaymentMode(2);
                break;
            case R.id.tvCancelCancelation:
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                cancelDialog.dismiss();
                break;
            case R.id.tvOkCancelation:
                if (cancellationReason.length() > 0) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                    cancelDialog.dismiss();
                    cancelRequest(cancellationReason != null ? String.valueOf(cancellationReason) : "");
                } else {
                    Toast.makeText(getActivity().getBaseContext(), R.string.text_cancelation_reason_missing, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // When the UI is hidden, the last request parameters are dropped. Any other level asks the
        // runtime for garbage collection.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                // The user interface has moved to the background: drop the request parameters
                if (hashMap != null) {
                    hashMap.clear();
                    hashMap = null;
                }
                break;
            default:
                Runtime.getRuntime().gc();
                System.gc();
                break;
        }
    }

    @Override
    public void onResume() {
        // Mirrors onPause: restarts both timers and the card receiver and refreshes the payment
        // display. It then takes focus so the view's key listener gets the back key.
        super.onResume();
        DialogHelper.hideProgressDialog();
        mapView.onResume();
        mainActivity.rightActionView.setVisibility(View.VISIBLE);
        startRequestPolling();
        startProviderPolling();
        registerCardReceiver();
        refreshPaymentMethod();

        // Intercept the back key to return to the ride request screen
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one back press open the ride request screen once.
                // Returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    RideRequestFragment fragment = RideRequestFragment.newInstance();
                    mainActivity.setActionMenuIcon(R.drawable.menu);
                    mainActivity.addFragment(fragment, false, AppConstants.fragmentMap);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Receives pushed provider status updates while the fragment is active.
     */
    class ProviderStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // For a pushed status, details polling stops while it is handled and restarts at the
            // end for every non-empty status, including 6 and 9, as long as a request id is
            // stored. Unlike the poll path, each push notifies without checking the once-only
            // flags.
            if (intent != null) {
                String providerStatus = intent.getStringExtra("provider_status_extra");
                if (TextUtils.isEmpty(providerStatus)) {
                    return;
                }
                stopProviderPolling();
                if (mainActivity.requestStore.isSuccess(providerStatus)) {
                    // lastStatus gates the re-route that follows a destination change (code 37).
                    lastStatus = mainActivity.requestStore.getProviderStatus(providerStatus);
                    lastStatusCode = mainActivity.requestStore.getProviderStatus(providerStatus);
                    int status = mainActivity.requestStore.getProviderStatus(providerStatus);

                    if (status != 9) {
                        switch (status) {
                            case 2:
                                mStatus.setText(TripFragment.fromHtmlText(getString(R.string.text_job_accepted)));
                                notifyStatus(getString(R.string.text_job_accepted));
                                updateStatusIcons(1);
                                mIsFetchUnderway = true;
                                providerEnRoute = false;
                                break;
                            case 3:
                                mStatus.setText(TripFragment.fromHtmlText(getString(R.string.text_provider_started)));
                                notifyStatus(getString(R.string.text_provider_started));
                                updateStatusIcons(2);
                                mIsFetchUnderway = true;
                                providerEnRoute = true;
                                break;
                            case 4:
                                mStatus.setText(TripFragment.fromHtmlText(getString(R.string.text_provider_arrvied)));
                                notifyStatus(getString(R.string.text_provider_arrvied));
                                updateStatusIcons(3);
                                mIsFetchUnderway = true;
                                tripInProgress = false;
                                providerEnRoute = true;
                                break;
                            case 5:
                                // Same effect as the poll's status 5: the next successful location
                                // response requests the route at once.
                                pollCount = 12;
                                mStatus.setText(TripFragment.fromHtmlText(getString(R.string.text_trip_started)));
                                notifyStatus(getString(R.string.text_trip_started));
                                updateStatusIcons(4);
                                if (!tripStartedSent) {
                                    tripStartedSent = true;
                                    requestTripDetails(String.valueOf(mainActivity.session.getRequestId()));
                                }
                                mCancel.setVisibility(View.GONE);
                                promoCode.setTextSize(rateTextSize);
                                mIsFetchUnderway = true;
                                tripInProgress = true;
                                providerEnRoute = true;
                                try {
                                    originMarker.setVisible(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 6:
                                stopProviderPolling();
                                tripInProgress = false;
                                providerEnRoute = false;
                                if (popupStatus.isShowing()) {
                                    popupStatus.dismiss();
                                }
                                if (popupNotification.isShowing()) {
                                    popupNotification.dismiss();
                                }
                                providerInfo = mainActivity.requestStore.parseProvider(providerStatus);
                                providerInfo.setDistance(distanceText);
                                providerInfo.setTime(etaText);
                                mainActivity.showProviderFragment(providerInfo);
                                break;
                            default:
                                break;
                        }
                    } else {
                        stopProviderPolling();
                        tripInProgress = false;
                        providerEnRoute = false;
                        if (popupStatus.isShowing()) {
                            popupStatus.dismiss();
                        }
                        if (popupNotification.isShowing()) {
                            popupNotification.dismiss();
                        }
                        mainActivity.showRequestFragment(-1);
                    }
                } else {
                    mIsFetchUnderway = true;
                }
                startProviderPolling();
            }
        }
    }

    /**
     * Requests the provider details when the previous request has been answered.
     */
    private class ProviderPollTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread. Clearing the flag before sending means ticks that come
            // while a request is outstanding are skipped rather than stacked. The code 9 handler
            // or onErrorResponse re-arms it.
            if (mIsFetchUnderway) {
                mIsFetchUnderway = false;
                requestProviderInfo(String.valueOf(mainActivity.session.getRequestId()));
            }
        }
    }

    /**
     * Requests the provider location when the previous request has been answered.
     */
    class RequestPollTask extends TimerTask {
        @Override
        public void run() {
            // Same gating as the details task. The code 10 handler or onErrorResponse sets
            // mPollNow back, so a slow answer delays the next location request instead of doubling
            // it.
            if (mPollNow) {
                mPollNow = false;
                requestProviderLocation();
            }
        }
    }
}
