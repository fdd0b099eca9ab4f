/*
 * Wraps the app's main map screen in a navigation drawer and routes the user among the ride
 * request, trip, feedback and bookings screens. onCreate moves the existing window content into a
 * DrawerLayout and builds the drawer menu under a profile header. It then queues an active-request
 * check (code 67) and a profile fetch (code 71). Each request this class queues goes through one
 * Volley queue with this activity as listener and comes back to onApiResponse keyed by its integer
 * code, where ApiClient parses it and the session or the visible screen is updated. Two broadcast
 * receivers and onResume keep blocking dialogs up while network or GPS is off, and onResume routes
 * to the first fragment only once both are available.
 */
package library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.br.viabee.R;
import com.c.a.ab;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import library.adapter.MenuAdapter;
import library.component.MyFontTextView;
import library.data.DeviceInfo;
import library.fragments.FeedbackFragment;
import library.fragments.MyBookingsFragment;
import library.fragments.RideRequestFragment;
import library.fragments.TripFragment;
import library.model.MenuDescription;
import library.model.Provider;
import library.model.Trip;
import library.model.User;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.ApiUrls;
import library.utils.AppConstants;
import library.utils.DialogHelper;
import library.utils.MenuDescLoader;
import library.utils.SessionPrefs;

/**
 * Besides the two interfaces, it relies on BaseActivity for actionBar, menuButton, addFragment,
 * replaceFragment, openStartScreen and onBaseBackPressed. ComponentCallbacks2 supplies
 * onTrimMemory, and DrawerLayout.DrawerListener supplies the four drawer callbacks below.
 */
public class MainDrawerActivity extends BaseActivity
        implements ComponentCallbacks2,
        DrawerLayout.DrawerListener {

    /**
     * Looked up by id in onCreate after setContentView; the local variable of the same name in
     * setupDrawerLayout is a separate reference to the freshly inflated layout.
     */
    public DrawerLayout drawerLayout;
    /**
     * The left drawer list; its header view takes position 0, so menu entry i sits at list
     * position i + 1.
     */
    public ListView drawerList;
    public MenuAdapter menuAdapter;
    /**
     * Parses every response handled in onApiResponse and handleProviderStatus (success flag, error
     * code, provider, request id, pending debt).
     */
    public ApiClient requestStore;
    public Provider selectedProvider;
    public boolean hasPendingAction = false;
    /**
     * Set true by showRequestFragment and read by onBackPressed, which then offers the back press
     * to the RideRequestFragment tagged fragmentMap before the base handling.
     */
    public boolean requestScreenOpen = false;
    public SessionPrefs session;
    /**
     * The bill panel llMainBillPanel from activity_map, filled by setBillInfo.
     */
    public View headerView;
    public View destinationBar;
    public AutoCompleteTextView destinationInput;
    public boolean isBackEnabled = false;
    ImageButton actionButton;
    /**
     * Guards the one-time routing in onResume; onNewIntent clears it when a new provider status
     * arrives.
     */
    private boolean initialized = false;
    /**
     * Backing list shared with menuAdapter, so refreshMenu edits it in place and then notifies the
     * adapter instead of creating a new list.
     */
    private ArrayList<MenuDescription> menuItems;
    /**
     * Set by onResume after registering both receivers; onDestroy unregisters only when it is
     * true, because unregisterReceiver throws for a receiver that was never registered.
     */
    private boolean receiversRegistered = false;
    /**
     * True from showNoInternetDialog until dismissNoInternetDialog; keeps repeated connectivity
     * broadcasts from stacking dialogs.
     */
    private boolean noInternetShown = false;
    /**
     * Same role as noInternetShown, for the GPS dialog; both onResume and gpsReceiver check it.
     */
    private boolean noGpsShown = false;
    /**
     * False while a logout confirmation or logout request is in progress, so repeated taps on the
     * logout entry are ignored.
     */
    private boolean canLogout = true;
    /**
     * Created once per activity instance; the close button only dismisses it and the field is
     * never cleared, so later calls to showPendingDebts do nothing.
     */
    private Dialog pendingDebtsDialog;

    private ImageView profileImage;
    private User currentUser;
    /**
     * Source of the stored User shown in the drawer header; onResume rebuilds it before
     * re-reading.
     */
    private DeviceInfo userStore;
    private AQuery imageLoader;
    private MyFontTextView nameText;
    /**
     * A single Volley queue created in onCreate; every request this class sends is added here.
     */
    private RequestQueue requestQueue;
    /**
     * Rebuilt from scratch before each request; onTrimMemory may clear and drop it while the UI is
     * hidden.
     */
    private HashMap<String, String> requestParams;
    private LocationManager locationManager;
    private AlertDialog noInternetDialog, gpsDialog;
    /**
     * Image settings for the header photo: memory and file cache on, decoded to 200 px wide,
     * default_user shown when loading fails.
     */
    private ImageOptions imageOptions;
    /**
     * Registered in onResume for PROVIDERS_CHANGED_ACTION; GPS on dismisses the dialog, GPS off
     * shows it unless one is already up.
     */
    public BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing LocationManager falls through to the same path as GPS being off.
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            if (manager != null) {
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    dismissGpsDialog();
                    return;
                }
            }

            // Several provider broadcasts can arrive in a row; this flag keeps only one dialog on
            // screen.
            if (noGpsShown) {
                return;
            }
            showGpsDialog();
        }
    };
    /**
     * Registered in onResume for CONNECTIVITY_ACTION; counts the device as online when either the
     * Wi-Fi or the mobile network reports connected.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Both start null, so a missing ConnectivityManager or network type is treated as
            // disconnected.
            NetworkInfo mobileInfo = null, wifiInfo = null;

            if (manager != null)
                mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (manager != null)
                wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Example: Wi-Fi off and mobile connected gives false || true, so the no-internet
            // dialog is dismissed and the method returns.
            if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected())) {
                dismissNoInternetDialog();
                return;
            }
            // Offline with a dialog already showing: nothing more to do.
            if (noInternetShown) {
                return;
            }
            showNoInternetDialog();
        }
    };

    /**
     * Kept in a field so the OK listener in showFutureRequestDialog can dismiss it.
     */
    private AlertDialog futureRequestDialog;

    /**
     * Rebuilds the menu from MainActivity.menuItems and always appends a logout entry last. Its id is the
     * list size before it is added. With 6 entries, logout gets id 6, the list holds 7, and
     * because the header takes position 0, logout is tapped at position 7.
     */
    private void refreshMenu() {
        // Clearing first lets refreshMenu run more than once without duplicating entries or logout
        // rows.
        menuItems.clear();

        // Both branches copy MainActivity.menuItems whenever it is non-null; a null source leaves
        // the list holding only the logout entry added below.
        if (menuItems == null || MainActivity.menuItems == null) {
            if (MainActivity.menuItems != null) {
                menuItems.addAll(MainActivity.menuItems);
            }
        } else {
            menuItems.addAll(MainActivity.menuItems);
        }

        MenuDescription item = new MenuDescription();
        item.setIcon("");
        item.setId(menuItems.size());
        item.setTitle(getString(R.string.text_menu_logout));
        menuItems.add(item);

        // The adapter wraps the same list object, so this notification is all it needs to redraw.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Shown from onResume and gpsReceiver while GPS is off; it cannot be cancelled, so the user
     * must open location settings or leave.
     */
    private void showGpsDialog() {
        // Any progress dialog is hidden first, so the GPS prompt is the only dialog left on
        // screen.
        DialogHelper.hideProgressDialog();
        // Set before the dialog is built, so a broadcast arriving meanwhile sees the flag and
        // returns.
        noGpsShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.dialog_no_gps))
                .setMessage(getString(R.string.dialog_no_gps_messgae))
                .setPositiveButton(getString(R.string.dialog_enable_gps),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                // Dismissing here lets a later resume or provider broadcast
                                // re-check GPS and show the dialog again if it is still off.
                                dismissGpsDialog();
                            }
                        }).setNegativeButton(getString(R.string.dialog_exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissGpsDialog();
                        // Exit closes this activity with GPS still disabled.
                        finish();
                    }
                });
        gpsDialog = builder.create();
        // Skipped while the activity is finishing, since its window is going away and showing a
        // dialog would fail.
        if (!isFinishing())
            gpsDialog.show();
    }

    /**
     * Does nothing unless a GPS dialog is actually showing; otherwise it dismisses it and resets
     * both the flag and the field.
     */
    private void dismissGpsDialog() {
        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
            noGpsShown = false;
            gpsDialog = null;
        }
    }

    /**
     * Mirror of dismissGpsDialog for the no-internet dialog; a no-op when none is showing.
     */
    private void dismissNoInternetDialog() {
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
            noInternetShown = false;
            noInternetDialog = null;
        }
    }

    /**
     * Offers three ways out: general settings, Wi-Fi settings, or closing the activity; the dialog
     * cannot be cancelled.
     */
    private void showNoInternetDialog() {
        DialogHelper.hideProgressDialog();
        noInternetShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.dialog_no_internet))
                .setMessage(getString(R.string.dialog_no_inter_message))
                .setPositiveButton(getString(R.string.dialog_enable_3g),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The general settings screen, under the button labelled for
                                // mobile data.
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                                dismissNoInternetDialog();
                            }
                        }).setNeutralButton(getString(R.string.dialog_enable_wifi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(
                        Settings.ACTION_WIFI_SETTINGS));
                dismissNoInternetDialog();
            }
        })
                .setNegativeButton(getString(R.string.dialog_exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissNoInternetDialog();
                                finish();
                            }
                        });
        noInternetDialog = builder.create();
        if (!isFinishing())
            noInternetDialog.show();
    }

    /**
     * The response arrives as code 40 in onApiResponse. When offline, a toast is shown, nothing is
     * queued and logout may be tried again.
     */
    private void logoutUser() {
        if (!DialogHelper.isNetworkAvailable(this)) {
            DialogHelper.showToast(getResources().getString(R.string.no_internet), this);
            canLogout = true;
            return;
        }
        // The progress dialog stays up until case 40 or onErrorResponse hides it.
        DialogHelper.showProgressDialog(this, getString(R.string.progress_loading), false, null);
        // The endpoint goes under url, next to the user id and session token taken from the
        // session.
        requestParams = new HashMap<>();
        ApiUrls urls = new ApiUrls(getApplicationContext());
        requestParams.put("url", urls.logoutUrl);
        requestParams.put("id", session.getUserId());
        requestParams.put("token", session.getSessionToken());
        requestQueue
                .add(new ApiRequest(Request.Method.POST,
                        requestParams,
                        40,
                        this,
                        this));
    }

    // Moves the current content view into the drawer layout
    private void setupDrawerLayout() {
        // If the inflater service is unavailable, the layout is left unchanged.
        LayoutInflater layoutInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null) {
            // Inflated with no parent because it is attached to the decor view by hand below.
            DrawerLayout drawerLayout = (DrawerLayout) layoutInflater.inflate(R.layout.drawer_layout, null);
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            // The decor view's first child holds the action bar and content frame; it is moved
            // into llContent at index 0, so the later setContentView in onCreate places
            // activity_map inside the drawer layout.
            View child = decorView.getChildAt(0);
            decorView.removeView(child);
            LinearLayout linearLayout = (LinearLayout) drawerLayout.findViewById(R.id.llContent);
            linearLayout.addView(child, 0);
            View drawer = drawerLayout.findViewById(R.id.left_drawer);
            // Top padding equals the action bar height plus the status bar height, so the drawer
            // list starts below both.
            drawer.setPadding(0, actionBar.getHeight() + getStatusBarHeight(), 0, 0);
            // Only now is the new DrawerLayout attached; from here on the decor view holds it, and
            // it holds the original content.
            decorView.addView(drawerLayout);
        }
    }

    /**
     * Only caches the support action bar in the inherited actionBar field.
     */
    private void initUserState() {
        actionBar = getSupportActionBar();
    }

    /**
     * Queued from onCreate without a connectivity check; the answer arrives as code 71, where a
     * positive pending debt opens the debts dialog.
     */
    private void fetchProfile() {
        requestParams = new HashMap<>();
        ApiUrls urls = new ApiUrls(getApplicationContext());
        // The id and token go into the query string: for user id 12 the URL ends with id=12&token=
        // followed by the stored session token.
        requestParams.put("url", urls.userDetailsUrl + "id=" + new SessionPrefs(this).getUserId() + "&token=" + new SessionPrefs(this).getSessionToken());
        requestQueue
                .add(new ApiRequest(Request.Method.GET,
                        requestParams,
                        71,
                        this,
                        this));
    }

    /**
     * Shows the outstanding amount in a non-cancelable dialog that only its close button
     * dismisses.
     */
    public void showPendingDebts(double debts) {
        if (pendingDebtsDialog == null) {
            pendingDebtsDialog = new Dialog(this);

            // requestWindowFeature has to come before setContentView, which Android requires for
            // window features.
            pendingDebtsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (pendingDebtsDialog.getWindow() != null)
                pendingDebtsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            pendingDebtsDialog.setContentView(R.layout.dialog_pending_debts);
            pendingDebtsDialog.setCancelable(false);

            MyFontTextView textView = (MyFontTextView) pendingDebtsDialog
                    .findViewById(R.id.tvPendingDebtTotal);
            // The double is formatted with %s, so 12.5 shows as "R$ 12.5" and 30.0 as "R$ 30.0".
            if (textView != null)
                textView.setText(String.format("R$ %s", debts));

            Button closeButton = (Button) pendingDebtsDialog
                    .findViewById(R.id.btnDialogClose);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    pendingDebtsDialog.dismiss();
                }
            });
            // Only the first call that creates the dialog ever shows it.
            if (!isFinishing())
                pendingDebtsDialog.show();
        }
    }

    /**
     * Required by DrawerListener; drawer state changes need no handling here.
     */
    @Override
    public void onDrawerStateChanged(int i) {
    }

    /**
     * Required by DrawerListener; slide progress is not used.
     */
    @Override
    public void onDrawerSlide(View view, float slideArg) {
    }

    /**
     * The progress dialog is hidden and a failed logout may be tried again; other request state
     * stays as it was.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Any queued request that fails lands here, not only logout.
        DialogHelper.hideProgressDialog();
        canLogout = true;
    }

    // serviceCode is the code the request was queued with
    @Override
    public void onApiResponse(String response, int serviceCode) {
        // BaseActivity's handling runs before the codes below.
        super.onApiResponse(response, serviceCode);
        switch (serviceCode) {
            // Code 9 has no sender in this class; the progress dialog is hidden whatever the
            // result, and the provider is parsed only on success.
            case 9:
                DialogHelper.hideProgressDialog();
                if (requestStore.isSuccess(response))
                    requestStore.parseProvider(response);
                break;
            // Code 11 has no sender in this class; on success the provider status is read, and the
            // returned value is not used here.
            case 11:
                if (requestStore.isSuccess(response))
                    requestStore.getProviderStatus(response);
                break;
            case 23:
                DialogHelper.hideProgressDialog();
                break;
            // Logout reply: every session field listed is reset (ids, token, email, social id,
            // destination, promo, payment mode 0, request id -1, request data) before the start
            // screen opens.
            case 40:
                DialogHelper.hideProgressDialog();
                session.putUserId("");
                session.putSessionToken("");
                session.putEmail("");
                session.putSocialId("");
                session.putDestination((LatLng) null);
                session.putPromoCode(null);
                session.setPaymentMode(0);
                session.setRequestId(-1);
                session.clearRequestData();
                openStartScreen();
                break;
            case 71:
                // Only a successful profile reply is checked; a debt of 0 or less shows nothing.
                if (requestStore.isSuccess(response)) {
                    double debts = requestStore.getPendingDebt(response);
                    if (debts > 0)
                        showPendingDebts(debts);
                }
                break;
            // Active-request check from checkActiveRequest: only a failed reply with error code
            // 406 acts; success or any other error code is ignored.
            case 67:
                if (!requestStore.isSuccess(response)) {
                    if (requestStore.getErrorCode(response) == 406) {
                        showSessionExpiredDialog();
                    }
                }
                break;
            // Profile reply from openProfileScreen: the stored user is replaced with the response,
            // session data is stored, and ProfileActivity opens; a failed reply does nothing.
            case 66:
                if (requestStore.isSuccess(response)) {
                    DeviceInfo deviceInfo = new DeviceInfo(this);
                    deviceInfo.clearUser();
                    ApiClient apiClient = new ApiClient(this);
                    apiClient.saveUser(response);
                    // This local shadows the session field, so this.session on the next line reads
                    // the login method from the field and copies it into the new SessionPrefs.
                    SessionPrefs session = new SessionPrefs(this);
                    session.putLoginBy(this.session.getLoginBy());
                    requestStore.storeSessionData(response);
                    Intent intent = new Intent(this, ProfileActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Hands the Trip to BookingDetailsActivity as the bookingObj extra.
     */
    public void showBookingDetails(Trip trip) {
        Intent intent = new Intent(this, BookingDetailsActivity.class);
        intent.putExtra("bookingObj", trip);
        startActivity(intent);
    }

    /**
     * Adds a TripFragment tagged fragmentTrip with the provider under the provider argument key;
     * onActivityResult forwards results to it by that tag.
     */
    public void showProviderDetails(Provider data) {
        TripFragment tripFragment = new TripFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("provider", data);
        tripFragment.setArguments(bundle);
        addFragment(tripFragment, false, AppConstants.fragmentTrip);
    }

    /**
     * Maps the provider status in a response to a screen: 1, 7 and 8 reopen the request screen
     * with the response's request id; 2 to 6 store the request id and show the trip screen.
     * Example: status 4 with request id 55 stores 55 in the session and adds a TripFragment; any
     * other status changes nothing.
     */
    protected void handleProviderStatus(String response) {
        int status = requestStore.getProviderStatus(response);
        switch (status) {
            case 1:
            case 7:
            case 8:
                showRequestFragment(requestStore.getRequestId(response));
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                session.setRequestId(requestStore.getRequestId(response));
                showProviderDetails(requestStore.parseProvider(response));
                break;
        }
    }

    /**
     * Replaces the current fragment with a FeedbackFragment for the provider; any exception,
     * including a null provider, is printed and no fragment is shown.
     */
    public void showProviderFragment(Provider provider) {
        try {
            // Blank values are filled so the feedback screen shows "0" followed by the mins label
            // and "0.0" followed by the miles label instead of empty text.
            if (TextUtils.isEmpty(provider.getTime()))
                provider.setTime("0 " + getString(R.string.text_mins));
            if (TextUtils.isEmpty(provider.getDistance()))
                provider.setDistance("0.0 " + getString(R.string.text_miles));

            FeedbackFragment feedbackFragment = new FeedbackFragment();

            Bundle bundle = new Bundle();
            bundle.putParcelable("provider", provider);
            feedbackFragment.setArguments(bundle);
            replaceFragment(feedbackFragment, false, AppConstants.fragmentFeedback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the bill panel (headerView) that the feedback screen shows. Amounts follow the
     * currency unit; a unit above 1 gives the distance in miles; payment mode 1 is cash, 2 a
     * voucher, anything else a card. The ninth value has no line of its own.
     */
    public void setBillInfo(String basePrice, String distanceCost, String distance, String timeCost,
                            String time, String unit, String promoBonus, String referralBonus,
                            String extra, String total, String surge, String paymentMode) {
        // unit must parse as a number; Double.valueOf throws for null or non-numeric text.
        // Example: "1" selects the km label, "1.6" the miles label.
        int distanceUnit = Double.valueOf(unit) <= 1 ? R.string.text_distance_km : R.string.text_miles;
        // Example: "2" selects the voucher label, while "3", an empty string or null falls through
        // to card.
        int payment = "1".equals(paymentMode) ? R.string.text_cash
                : "2".equals(paymentMode) ? R.string.text_voucher : R.string.text_card;
        TextView billText = (TextView) headerView.findViewById(R.id.tvMainBillInfo);
        // main_bill_info receives 13 arguments in this order: currency, base price, distance,
        // distance label, distance cost, time, minutes label, time cost, promo, referral, surge,
        // total and payment label.
        billText.setText(getString(R.string.main_bill_info, getString(R.string.payment_unit),
                basePrice, distance, getString(distanceUnit), distanceCost, time,
                getString(R.string.text_mins), timeCost, promoBonus, referralBonus, surge, total,
                getString(payment)));
    }

    /**
     * Lets fragments mark whether the request screen is up, which changes how onBackPressed
     * behaves.
     */
    public void setRequestScreenOpen(boolean requestScreenOpen) {
        this.requestScreenOpen = requestScreenOpen;
    }

    /**
     * REORDER_TO_FRONT brings a running MainDrawerActivity forward instead of starting a new one.
     */
    public void cancelPopup(View view) {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        // NO_ANIMATION suppresses the transition when this activity is brought back.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Opens the payment screen with request code 666, the same code drawer position 3 uses;
     * onActivityResult forwards the result to the tagged fragments.
     */
    public void changePayment(View view) {
        Intent intent = new Intent(this, ViewPaymentActivity.class);
        startActivityForResult(intent, 666);
    }

    /**
     * tripId above 0 continues that request; -1 marks a start from the request options; any other
     * value, such as the 0 used by onResume, adds the fragment with no arguments. Example: 42
     * passes continueRequestId 42 with isFromRequestOptions false.
     */
    public void showRequestFragment(int tripId) {
        RideRequestFragment fragment = RideRequestFragment.newInstance();
        if (tripId > 0) {
            Bundle b = new Bundle();
            b.putInt("continueRequestId", tripId);
            b.putBoolean("isFromRequestOptions", false);
            fragment.setArguments(b);
        } else if (tripId == -1) {
            Bundle b = new Bundle();
            b.putBoolean("isFromRequestOptions", true);
            fragment.setArguments(b);
        }
        // Set before the fragment is added, so a back press right after is already offered to the
        // fragment.
        requestScreenOpen = true;
        addFragment(fragment, false, AppConstants.fragmentMap);
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }

    /**
     * id is the request code and code the result code; only fragments tagged trip, map or request
     * options receive the result, and the null checks skip empty slots in the fragment list.
     */
    @Override
    public void onActivityResult(int id, int code, Intent intent) {
        super.onActivityResult(id, code, intent);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getTag() != null &&
                    (fragment.getTag().equals(AppConstants.fragmentTrip)
                            || fragment.getTag().equals(AppConstants.fragmentMap)
                            || fragment.getTag().equals(AppConstants.fragmentRequestOptions))) {
                fragment.onActivityResult(id, code, intent);
            }
        }
    }

    /**
     * Back presses are handled in order: first the request options screen is popped if present,
     * then schedule mode is cleared, then the map fragment may consume the press, and only then
     * does the base handling run.
     */
    @Override
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getTag() != null) {
                if (fragment.getTag().equals(AppConstants.fragmentRequestOptions)) {
                    FragmentManager fManager = getSupportFragmentManager();
                    if (fManager != null) {
                        // POP_BACK_STACK_INCLUSIVE removes the request options entry together with
                        // everything added above it.
                        fManager.popBackStack(AppConstants.fragmentRequestOptions, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // The menu button's listener is pointed back at this activity, so its
                        // clicks reach onClick and open the drawer again.
                        menuButton.setOnClickListener(this);
                        return;
                    }
                }
            }
        }

        // scheduleMode is a static flag on RideRequestFragment, so it stays set across fragment
        // instances until cleared here or from the drawer.
        if (RideRequestFragment.scheduleMode) {
            RideRequestFragment.scheduleMode = false;
        }

        if (requestScreenOpen) {
            // Only showRequestFragment adds a fragment under the fragmentMap tag, so the cast
            // expects a RideRequestFragment; if it returns true the press is consumed.
            RideRequestFragment fragment = (RideRequestFragment) getSupportFragmentManager().findFragmentByTag(AppConstants.fragmentMap);
            if (fragment != null) {
                if (fragment.handleBackPress())
                    return;
            }
        }

        onBaseBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Both the menu button and the title open the drawer; any other view id is ignored.
        switch (view.getId()) {
            case R.id.btnActionMenu:
            case R.id.tvTitle:
                drawerLayout.openDrawer(drawerList);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The keyboard is hidden only when an editor is taking input, using the
                    // clicked view's window token.
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the ab.a(getApplication()) call in onDestroy.
        ab.a(this.getApplication(), "YOUR_APP_ID");
        userStore = new DeviceInfo(this.getApplicationContext());
        imageLoader = new AQuery(this);

        // One queue per activity instance, used by every request method below.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

        setupDrawerLayout();

        initUserState();

        menuButton.setVisibility(View.VISIBLE);
        setActionMenuIcon(R.drawable.notification_box);
        imageOptions = new ImageOptions();
        imageOptions.memCache = true;
        imageOptions.fileCache = true;
        imageOptions.targetWidth = 200;
        imageOptions.fallback = R.drawable.default_user;

        // Goes into the content frame that setupDrawerLayout has already moved inside the drawer.
        setContentView(R.layout.activity_map); // maincontent

        session = new SessionPrefs(this);
        requestStore = new ApiClient(this);
        // These three views come from activity_map, so they can only be found after
        // setContentView.
        headerView = findViewById(R.id.llMainBillPanel);
        destinationBar = findViewById(R.id.llMainDestinationBar);
        destinationInput = (AutoCompleteTextView) findViewById(R.id.etMainDestination);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(this);
        drawerList = (ListView) findViewById(R.id.left_drawer); // menu
        menuItems = new ArrayList<>();
        menuAdapter = new MenuAdapter(this, menuItems);

        // Inflated with no parent; addHeaderView runs before setAdapter because older Android
        // versions refuse a header added after the adapter.
        View view = getLayoutInflater().inflate(R.layout.menu_drawer, null);
        drawerList.addHeaderView(view);
        drawerList.setAdapter(menuAdapter);
        profileImage = (ImageView) view.findViewById(R.id.ivMenuProfile);
        nameText = (MyFontTextView) view.findViewById(R.id.tvMenuName);
        ViewGroup.LayoutParams params = drawerList.getLayoutParams();
        // The list height is the screen height minus one pixel: a 1920-pixel-tall display gives
        // 1919.
        params.height = getResources().getDisplayMetrics().heightPixels - 1;
        drawerList.setLayoutParams(params);
        drawerList.requestLayout();
        // Runs after setAdapter, so the adapter is already attached when it is notified.
        refreshMenu();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position 0 is the header view
                if (position == 0)
                    return;

                drawerLayout.closeDrawer(drawerList);
                // The chosen action runs 350 ms after closeDrawer is called; position is final
                // so the delayed runnable can read it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Positions 1 to 5 are fixed actions and are checked before the logout
                        // test; list position p reads menuItems.get(p - 1) because of the header.
                        if (position == 1) {
                            openProfileScreen();
                        } else if (position == 2) {
                            MyBookingsFragment fragment = new MyBookingsFragment();
                            if (RideRequestFragment.scheduleMode)
                                RideRequestFragment.scheduleMode = false;
                            addFragment(fragment, false, AppConstants.fragmentMyBookings);
                        } else if (position == 3) {
                            Intent intent = new Intent(MainDrawerActivity.this, ViewPaymentActivity.class);
                            startActivityForResult(intent, 666);
                        } else if (position == 4) {
                            Intent intent = new Intent(MainDrawerActivity.this, HistoryActivity.class);
                            startActivity(intent);
                        } else if (position == 5) {
                            // The user id and session token are copied into the userData
                            // preferences file before the referral screen opens.
                            SharedPreferences prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("user_id", session.getUserId());
                            editor.putString("session_token", session.getSessionToken());
                            editor.apply();
                            Intent intent = new Intent(MainDrawerActivity.this, ReferralActivity.class);
                            intent.putExtra("title", menuItems.get(position - 1).getTitle());
                            intent.putExtra("content", menuItems.get(position - 1).getContent());
                            startActivity(intent);
                        } else if (position == menuItems.size()) {
                            if (canLogout) {
                                confirmLogout();
                                // Cleared after the dialog is requested, so further taps are
                                // ignored until confirmLogout or a logout failure sets it back.
                                canLogout = false;
                            }
                        } else {
                            // Any other entry loads its description by the entry's id, e.g.
                            // position 6 uses menuItems.get(5).getId().
                            new MenuDescLoader(MainDrawerActivity.this, menuItems.get(position - 1).getId()).loadMenuDesc();
                        }
                    }
                }, 350);
            }
        });

        currentUser = userStore.getUser();
        if (currentUser != null) {
            imageLoader.id(profileImage).progress(R.id.pBar).image(currentUser.getPicture(), imageOptions);

            // Line breaks are removed from the stored names, so "Ana\n" and "Souza\r\n" display as
            // "Ana Souza".
            String firstName = currentUser.getFirstName().replaceAll("(\\r\\n|\\n)", "");
            String lastName = currentUser.getLastName().replaceAll("(\\r\\n|\\n)", "");

            if (nameText != null)
                nameText.setText(String.format("%s %s", firstName, lastName));
        }

        // Both requests are queued on each create: the active-request check answers as code 67 and
        // the profile fetch as code 71.
        checkActiveRequest();
        fetchProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of the ab.a call made at the start of onCreate.
        ab.a(this.getApplication());
        // Skipped when onResume never ran, since the receivers were never registered.
        if (receiversRegistered) {
            unregisterReceiver(networkReceiver);
            unregisterReceiver(gpsReceiver);
        }
    }

    @Override
    public void onDrawerClosed(View view) {
    }

    @Override
    public void onDrawerOpened(View view) {
        // Opening the drawer by swipe hides the keyboard too, not only the menu button.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed here without calling super; other items go to the base class.
        hideKeyboard();
        return item.getItemId() == android.R.id.home ||
                super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * GPS is checked on every resume, and the receivers are registered once, before the early returns.
     * The user refresh and the first-screen routing wait for a resume with both network and GPS
     * available.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the early returns below, so the GPS dialog is updated on every resume.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (!noGpsShown)
                showGpsDialog();
        } else {
            dismissGpsDialog();
        }
        if (!receiversRegistered) {
            registerReceiver(networkReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
            registerReceiver(gpsReceiver, new IntentFilter(
                    LocationManager.PROVIDERS_CHANGED_ACTION));
        }
        // Set after the block, so later resumes skip registration and onDestroy knows to
        // unregister.
        receiversRegistered = true;
        // Offline: neither the user refresh nor the routing below happens; a later resume tries
        // again.
        if (!DialogHelper.isNetworkAvailable(this))
            return;
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }

        // The stored user is re-read on each qualifying resume, so the header shows whatever user
        // was saved last.
        userStore = new DeviceInfo(this.getApplicationContext());
        currentUser = userStore.getUser();
        if (currentUser != null) {
            imageLoader.id(profileImage).progress(R.id.pBar).image(currentUser.getPicture(), imageOptions);
            String firstName = currentUser.getFirstName().replaceAll("(\\r\\n|\\n)", "");
            String lastName = currentUser.getLastName().replaceAll("(\\r\\n|\\n)", "");

            if (nameText != null)
                nameText.setText(String.format("%s %s", firstName, lastName));
        }
        // Routing to the first screen happens once per activity instance, and again for a
        // status that a tapped notification brings through onNewIntent.
        if (!initialized) {
            initialized = true;
            Intent intent = getIntent();
            if (intent != null) {
                // A tapped notification has been seen: the trip screen follows polled statuses again.
                if (intent.getStringExtra("fromNotification") != null)
                    session.setNotificationPending(false);
                // provider_status_extra carries a response string for handleProviderStatus;
                // without it the request screen opens with no arguments.
                String providerStatus = intent.getStringExtra("provider_status_extra");
                if (providerStatus != null) {
                    handleProviderStatus(providerStatus);
                } else {
                    showRequestFragment(0);
                }
            }
        }
    }

    /**
     * A tapped notification reaches a running screen here (CLEAR_TOP with SINGLE_TOP); the next
     * onResume routes its provider status as on a first start.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent call in onResume return this intent instead of the one
        // that started the activity.
        setIntent(intent);
        if (intent.getStringExtra("provider_status_extra") != null)
            initialized = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTrimMemory(int memoryLevel) {
        // TRIM_MEMORY_UI_HIDDEN drops actionButton and the request parameters; every other level
        // asks the runtime for a garbage collection.
        switch (memoryLevel) {
            case TRIM_MEMORY_UI_HIDDEN:
                if (actionButton != null)
                    actionButton = null;
                if (requestParams != null) {
                    requestParams.clear();
                    requestParams = null;
                }
                break;
            default:
                Runtime.getRuntime().gc();
                System.gc();
                break;
        }
    }

    /**
     * Asks the server about the user's current request; offline, it shows a toast and queues
     * nothing. The answer arrives as code 67, where only error 406 acts.
     */
    public void checkActiveRequest() {
        if (!DialogHelper.isNetworkAvailable(this)) {
            DialogHelper.showToast(getResources().getString(R.string.no_internet), this);
            return;
        }
        requestParams = new HashMap<>();
        ApiUrls serviceProvider = new ApiUrls(getApplicationContext());
        requestParams.put("url", serviceProvider.checkStatusUrl);
        requestParams.put("id", session.getUserId());
        requestParams.put("device_token", session.getDeviceToken());
        requestParams.put("token", session.getSessionToken());
        requestQueue
                .add(new ApiRequest(Request.Method.POST,
                        requestParams,
                        67,
                        this,
                        this));
    }

    /**
     * Fetches the profile before opening ProfileActivity; offline, only a toast appears. The
     * answer arrives as code 66.
     */
    protected void openProfileScreen() {
        if (!DialogHelper.isNetworkAvailable(this)) {
            DialogHelper.showToast(getResources().getString(R.string.no_internet), this);
            return;
        }
        DialogHelper.showProgressDialog(this, getString(R.string.progress_loading), false, null);
        requestParams = new HashMap<>();
        ApiUrls serviceProvider = new ApiUrls(getApplicationContext());
        // Same query layout as fetchProfile, but built from the session field instead of new
        // SessionPrefs instances.
        requestParams.put("url", serviceProvider.profileUrl + "id=" + session.getUserId() + "&token=" + session.getSessionToken());
        requestQueue
                .add(new ApiRequest(Request.Method.GET,
                        requestParams,
                        66,
                        this,
                        this));
    }

    public void showEstimativeAlert(View v) {
        AlertDialog.Builder builder;
        // API 21 and above get the Material light alert theme; older versions use the default.
        if (Build.VERSION.SDK_INT >= 21)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);
        // While finishing, the builder is set up but nothing is shown; the OK listener adds
        // nothing beyond the default dismissal.
        if (!isFinishing())
            builder.setTitle(getString(R.string.estimate_price))
                    .setMessage(getString(R.string.estimate_price_message))
                    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        // Nothing happens when no view has focus; HIDE_NOT_ALWAYS leaves the keyboard open if the
        // user opened it explicitly.
        if (focusedView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Shown by case 67 for error 406; its only button logs out and opens the start screen without
     * waiting for the logout reply, which case 40 handles later.
     */
    public void showSessionExpiredDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setTitle(getString(R.string.text_error)).setMessage(getString(R.string.text_second_login))
                .setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logoutUser();
                        openStartScreen();
                    }
                });
        AlertDialog alert = builder.create();
        if (!isFinishing())
            alert.show();
    }

    /**
     * Unlike showGpsDialog, no flag or field tracks this dialog, so each call builds and shows a
     * new one.
     */
    public void showLocationServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.dialog_no_location_service_title))
                .setMessage(getString(R.string.dialog_no_location_service))
                .setPositiveButton(getString(R.string.dialog_enable_location_service),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        }).setNegativeButton(getString(R.string.dialog_exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        if (!isFinishing())
            alert.show();
    }

    /**
     * "Yes" leaves canLogout false while the logout runs; "No", closing the dialog, an offline try
     * or a failed request sets it back.
     */
    public void confirmLogout() {
        AlertDialog.Builder dialogBuilder;
        // Same theme choice by API level as the other alert builders.
        if (Build.VERSION.SDK_INT >= 21)
            dialogBuilder = new AlertDialog.Builder(this,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.dialog_logout));
        dialogBuilder.setMessage(getString(R.string.dialog_logout_text));
        dialogBuilder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutUser();
                    }
                });
        dialogBuilder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        canLogout = true;
                        dialog.cancel();
                    }
                });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                canLogout = true;
            }
        });
        if (!isFinishing())
            dialogBuilder.show();
    }

    /**
     * getIdentifier returns 0 when the framework has no status_bar_height dimen, so the method
     * then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The message is the first part, the stored minutes and the second part, separated by spaces:
     * with 30 stored it reads part 1, then 30, then part 2.
     */
    public void showFutureRequestDialog() {
        int amm = session.getFutureRequestTime();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(null)
                .setMessage(getString(R.string.text_confirm_future_request_part_1)
                        + " " + String.valueOf(amm) + " " + getString(R.string.text_confirm_future_request_part_2))
                .setPositiveButton(getString(R.string.text_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismisses through the field, which holds the dialog built on the
                                // most recent call.
                                futureRequestDialog.dismiss();
                            }
                        });
        futureRequestDialog = builder.create();
        if (!isFinishing())
            futureRequestDialog.show();
    }


}
