/*
 * Typed getters and setters for the rider's session and settings, each bound to one key in the
 * SharedPreferences file named by AppConstants.prefName. Every instance opens the same file by
 * name, so a value written through one instance is read through any other. Positions are stored as
 * text and parsed back on read, and clearRequestData resets the current request in one edit. The
 * getters return a default when a key was never written: "" for text, -1 for ids and for the trip
 * start time, and the config's defaults for its switches.
 */
package library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

/**
 * The session and settings of the signed-in rider, kept in the SharedPreferences named by
 * AppConstants.prefName. Each value has one key, whichever screen writes or reads it.
 */
public class SessionPrefs {

    /**
     * These strings are the keys stored on the device; renaming one makes values saved under the
     * old name unreadable.
     */
    private static final String USER_ID = "user_id";
    private static final String SESSION_TOKEN = "session_token";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String SOCIAL_ID = "social_id";
    private static final String LOGIN_BY = "login_by";
    private static final String GENDER = "gender";
    private static final String PHONE_VERIFIED = "phone_verified";
    private static final String REQUEST_ID = "request_id";
    private static final String TRIP_START_TIME = "trip_start_time";
    private static final String DESTINATION = "destination";
    private static final String CURRENT_LOCATION = "current_location";
    private static final String PROMO_CODE = "promo_code";
    private static final String ADDRESS = "address";
    private static final String PLACE_NAME = "place_name";
    private static final String PAYMENT_MODE = "payment_mode";
    private static final String DEFAULT_PAYMENT_MODE = "default_payment_mode";
    private static final String DEFAULT_CARD_ID = "default_card_id";
    private static final String DEFAULT_CARD_NUMBER = "default_card_number";
    private static final String DEFAULT_CARD_TYPE = "default_card_type";
    private static final String REFERRAL_STATUS = "referral_status";
    private static final String APP_LAUNCHED = "app_launched";
    private static final String NOTIFICATION_PENDING = "notification_pending";
    // values the start-up config carries
    private static final String REGISTER_ENABLED = "register_enabled";
    private static final String SOCIAL_LOGIN_ENABLED = "social_login_enabled";
    private static final String PAYMENT_GATEWAY = "payment_gateway";
    private static final String CANCELLATION_FEE = "cancellation_fee";
    private static final String CANCEL_REASON_MODE = "cancel_reason_mode";
    private static final String CANCEL_DISABLED = "cancel_disabled";
    private static final String FUTURE_REQUEST_TIME = "future_request_time";

    /**
     * Writes go through the helpers below, each opening and applying its own editor.
     */
    private final SharedPreferences prefs;

    public SessionPrefs(Context context) {
        prefs = context.getSharedPreferences(AppConstants.prefName, Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after returns the new value.
        prefs.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** A position is kept as "latitude,longitude"; null removes it. */
    private void putLatLng(String key, LatLng value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            // LatLng(-23.5503, -46.6339) is stored as "-23.5503,-46.6339"; the doubles are joined
            // with Double.toString, which always uses '.', so the comma only ever separates the
            // two numbers.
            putString(key, value.latitude + "," + value.longitude);
        }
    }

    private LatLng getLatLng(String key) {
        String value = prefs.getString(key, null);
        if (value == null) {
            return null;
        }
        // parts[0] is the latitude and parts[1] the longitude, the same order putLatLng writes
        // them.
        String[] parts = value.split(",");
        return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    public String getUserId() {
        // "" rather than null when nothing is stored, so isLoggedIn can call isEmpty.
        return prefs.getString(USER_ID, "");
    }

    public void putUserId(String userId) {
        putString(USER_ID, userId);
    }

    public String getSessionToken() {
        return prefs.getString(SESSION_TOKEN, "");
    }

    public void putSessionToken(String token) {
        putString(SESSION_TOKEN, token);
    }

    /** A session is open while a user id and a session token are stored. */
    public boolean isLoggedIn() {
        // A stored id "5" with no token gives false; both must be non-empty.
        return !getUserId().isEmpty() && !getSessionToken().isEmpty();
    }

    /** The push token, sent with the requests as device_token. */
    public String getDeviceToken() {
        return prefs.getString(DEVICE_TOKEN, "");
    }

    /**
     * Writes the same key getDeviceToken reads.
     */
    public void setGcmToken(String token) {
        putString(DEVICE_TOKEN, token);
    }

    public String getEmail() {
        return prefs.getString(EMAIL, "");
    }

    public void putEmail(String email) {
        putString(EMAIL, email);
    }

    public String getPassword() {
        return prefs.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        putString(PASSWORD, password);
    }

    public void putSocialId(String socialId) {
        putString(SOCIAL_ID, socialId);
    }

    public String getLoginBy() {
        return prefs.getString(LOGIN_BY, "");
    }

    public void putLoginBy(String loginBy) {
        putString(LOGIN_BY, loginBy);
    }

    public void setGender(String gender) {
        putString(GENDER, gender);
    }

    public boolean isPhoneVerified() {
        return prefs.getBoolean(PHONE_VERIFIED, false);
    }

    /**
     * Writes the key isPhoneVerified reads; it is false until written.
     */
    public void putSmsValidated(boolean validated) {
        putBoolean(PHONE_VERIFIED, validated);
    }

    /** The current ride request; -1 when there is none. */
    public int getRequestId() {
        // -1 is also what clearRequestData writes, so "none" looks the same whether the request
        // was cleared or never set.
        return prefs.getInt(REQUEST_ID, -1);
    }

    public void setRequestId(int requestId) {
        putInt(REQUEST_ID, requestId);
    }

    /** Forgets the request and what belongs to it: its start time, destination and promo code. */
    public void clearRequestData() {
        // One editor applies all four changes together; the current location, address, place name
        // and payment settings are kept.
        prefs.edit().putInt(REQUEST_ID, -1).remove(TRIP_START_TIME).remove(DESTINATION)
                .remove(PROMO_CODE).apply();
    }

    /** When the running trip was first seen moving (ms); -1 when not yet. */
    public long getTripStartTime() {
        // Stored with putLong, so this key must always be written as a long: reading a value of
        // another type with getLong throws ClassCastException.
        return prefs.getLong(TRIP_START_TIME, -1L);
    }

    public void setTripStartTime(long time) {
        prefs.edit().putLong(TRIP_START_TIME, time).apply();
    }

    public LatLng getDestination() {
        // Null when nothing is stored, including after clearRequestData.
        return getLatLng(DESTINATION);
    }

    public void putDestination(LatLng destination) {
        putLatLng(DESTINATION, destination);
    }

    /** The rider's position when last stored; also the trip's pickup point. */
    public LatLng getCurrentLocation() {
        return getLatLng(CURRENT_LOCATION);
    }

    public void setCurrentLocation(LatLng location) {
        // Passing null removes the stored position.
        putLatLng(CURRENT_LOCATION, location);
    }

    public void putPromoCode(String promoCode) {
        putString(PROMO_CODE, promoCode);
    }

    public void setAddress(String address) {
        putString(ADDRESS, address);
    }

    public void setPlaceName(String placeName) {
        putString(PLACE_NAME, placeName);
    }

    /** 0 card, 1 cash, 2 voucher. */
    public int getPaymentMode() {
        // 0, card, when never set.
        return prefs.getInt(PAYMENT_MODE, 0);
    }

    public void setPaymentMode(int mode) {
        putInt(PAYMENT_MODE, mode);
    }

    public void setDefaultPaymentMode(int mode) {
        putInt(DEFAULT_PAYMENT_MODE, mode);
    }

    public int getDefaultCardId() {
        // -1 while no default card is stored.
        return prefs.getInt(DEFAULT_CARD_ID, -1);
    }

    public void setDefaultCardId(int cardId) {
        putInt(DEFAULT_CARD_ID, cardId);
    }

    public String getDefaultCardNumber() {
        return prefs.getString(DEFAULT_CARD_NUMBER, "");
    }

    public void setDefaultCardNumber(String number) {
        putString(DEFAULT_CARD_NUMBER, number);
    }

    public String getDefaultCardType() {
        return prefs.getString(DEFAULT_CARD_TYPE, "");
    }

    public void setDefaultCardType(String type) {
        putString(DEFAULT_CARD_TYPE, type);
    }

    /** 1 while the referral step is offered at sign-up. */
    public int getReferralStatus() {
        // Defaults to 1, so the step is offered until the config sets it otherwise.
        return prefs.getInt(REFERRAL_STATUS, 1);
    }

    public void setReferralStatus(int status) {
        putInt(REFERRAL_STATUS, status);
    }

    public boolean isAppLaunched() {
        return prefs.getBoolean(APP_LAUNCHED, false);
    }

    public void setAppLaunched(boolean launched) {
        putBoolean(APP_LAUNCHED, launched);
    }

    /** True from a posted push notification until the main screen receives its tap. */
    public boolean isNotificationPending() {
        return prefs.getBoolean(NOTIFICATION_PENDING, false);
    }

    public void setNotificationPending(boolean pending) {
        putBoolean(NOTIFICATION_PENDING, pending);
    }

    public int getRegisterEnabled() {
        // Like getSocialLoginEnabled, 1 unless the config has stored another value.
        return prefs.getInt(REGISTER_ENABLED, 1);
    }

    public void setRegisterEnabled(int enabled) {
        putInt(REGISTER_ENABLED, enabled);
    }

    public int getSocialLoginEnabled() {
        return prefs.getInt(SOCIAL_LOGIN_ENABLED, 1);
    }

    public void setSocialLoginEnabled(int enabled) {
        putInt(SOCIAL_LOGIN_ENABLED, enabled);
    }

    /** "stripe" or "pagarme"; null until the server names one. */
    public String getPaymentGateway() {
        // null, not "", so a gateway the server has never named can be told apart from an empty
        // one.
        return prefs.getString(PAYMENT_GATEWAY, null);
    }

    public void setPaymentGateway(String gateway) {
        putString(PAYMENT_GATEWAY, gateway);
    }

    public String getCancellationFee() {
        return prefs.getString(CANCELLATION_FEE, "");
    }

    public void setCancellationFee(String fee) {
        putString(CANCELLATION_FEE, fee);
    }

    /** 1 when a cancellation must give a reason. */
    public int getCancelReasonMode() {
        // 0 when never set, so no reason is asked for.
        return prefs.getInt(CANCEL_REASON_MODE, 0);
    }

    public void setCancelReasonMode(int mode) {
        putInt(CANCEL_REASON_MODE, mode);
    }

    /** True when riders may not cancel an accepted trip. */
    public boolean isCancelDisabled() {
        return prefs.getBoolean(CANCEL_DISABLED, false);
    }

    public void setCancelDisabled(boolean disabled) {
        // ProgressUpdateTask stores true only when the config's cancel_disabled is 1.
        putBoolean(CANCEL_DISABLED, disabled);
    }

    /** Minutes before a scheduled trip at which it is dispatched. */
    public int getFutureRequestTime() {
        // 0 until the config sets it.
        return prefs.getInt(FUTURE_REQUEST_TIME, 0);
    }

    public void setFutureRequestTime(int minutes) {
        putInt(FUTURE_REQUEST_TIME, minutes);
    }
}
