/*
 * Builds every server address once, in the constructor, by appending a fixed path to the base URL
 * read from the api_base_url string resource. All fields are public and final, so an instance
 * never changes; a new instance reads the resource again. Callers take a field as it is and pass
 * it as the "url" param of a request, appending "id=…" to the ones that end in "?".
 */
package library.utils;

import android.content.Context;

import com.br.viabee.R;

/**
 * The app server's addresses, built on the string resource api_base_url. Those that get
 * "id=..." appended end in "?".
 */
public class ApiUrls {

    /**
     * Each field is set exactly once below, and the paths fall under two prefixes: "application/"
     * and "user/".
     */
    public final String configUrl;
    public final String mainInfoUrl;
    public final String metaDataUrl;
    public final String menuDescUrl;
    public final String loginUrl;
    public final String forgetPasswordUrl;
    public final String registerUrl;
    public final String resendCodeUrl;
    public final String validateCodeUrl;
    public final String referralInfoUrl;
    public final String referralCodeUrl;
    public final String paymentMethodsUrl;
    public final String addCardUrl;
    public final String logoutUrl;
    public final String checkStatusUrl;
    public final String userDetailsUrl;
    public final String profileUrl;
    public final String referralUrl;
    public final String feedbackUrl;
    public final String tripsUrl;
    public final String requestStatusUrl;
    public final String requestLocationUrl;
    public final String tripPathUrl;
    public final String cancelRequestUrl;
    public final String addDestinationUrl;
    public final String validatePromoUrl;
    public final String applyPromoUrl;
    public final String paymentModeUrl;

    public ApiUrls(Context context) {
        // Paths are appended with no separator, so the resource must end with "/": a base ending
        // in "/api/" gives ".../api/user/login".
        String base = context.getString(R.string.api_base_url);
        configUrl = base + "application/config";
        mainInfoUrl = base + "application/main_info";
        metaDataUrl = base + "application/metadata";
        menuDescUrl = base + "application/page";
        loginUrl = base + "user/login";
        forgetPasswordUrl = base + "application/forgot_password";
        registerUrl = base + "user/register";
        resendCodeUrl = base + "user/resend_code";
        validateCodeUrl = base + "user/check_code";
        referralInfoUrl = base + "application/referral_info";
        referralCodeUrl = base + "user/apply_referral";
        paymentMethodsUrl = base + "application/payment_methods";
        addCardUrl = base + "user/add_card";
        logoutUrl = base + "user/logout";
        checkStatusUrl = base + "user/check_request";
        // Ends in "?" so a caller can append the query directly, e.g. userDetailsUrl + "id=5"
        // gives ".../user/details?id=5".
        userDetailsUrl = base + "user/details?";
        profileUrl = base + "user/profile?";
        referralUrl = base + "user/referral?";
        // Written like its neighbours but with no "?", so a query appended here would change the
        // path itself.
        feedbackUrl = base + "user/rating";
        tripsUrl = base + "user/trips";
        requestStatusUrl = base + "user/request_status?";
        requestLocationUrl = base + "user/request_location?";
        tripPathUrl = base + "user/request_path?";
        cancelRequestUrl = base + "user/cancel_request";
        addDestinationUrl = base + "user/add_destination";
        validatePromoUrl = base + "user/check_promo";
        applyPromoUrl = base + "user/apply_promo";
        paymentModeUrl = base + "user/payment_mode";
    }
}
