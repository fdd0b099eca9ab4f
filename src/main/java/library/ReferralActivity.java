/*
 * Fetches the signed-in user's referral code, earnings and bonus from the server and lets the user
 * share the code. onCreate opens a non-cancelable progress dialog, creates the parser and calls
 * loadReferralCode. That method reads the user id and session token from the "userData"
 * preferences and queues a GET request tagged 23. onApiResponse fills the three text views from
 * the parsed ReferralInfo when the reply reports success, and either callback closes the dialog.
 * The two share buttons send the code with a store link; the provider button links to the package
 * name plus ".provider". onTrimMemory drops view references on UI_HIDDEN and otherwise requests
 * garbage collection.
 */
package library;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.br.viabee.R;

import java.util.HashMap;

import library.model.ReferralInfo;
import library.network.ApiCallback;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.ApiUrls;
import library.utils.DialogHelper;
import library.utils.SessionPrefs;

public class ReferralActivity extends BaseActivity implements ComponentCallbacks2, View.OnClickListener, ApiCallback {

    private TextView referralCodeView, earnView, bonusView;
    private Button shareClientButton, shareProviderButton;
    public SessionPrefs sessionManager;
    public ApiClient responseParser;
    /**
     * Null until a successful type-23 reply is parsed; both share listeners return early while it
     * is null.
     */
    private ReferralInfo referralInfo;
    /**
     * Holds only the "url" entry of the last request; onTrimMemory clears and nulls it when the UI
     * is hidden, and the next loadReferralCode call builds a new map.
     */
    private HashMap<String, String> requestParams;

    private void loadReferralCode() {
        //create request queue
        final RequestQueue requestQueue;
        // A new Volley queue is made on every call and kept only in this local variable.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

        //get user id and session token
        final SharedPreferences userData = getSharedPreferences("userData", Context.MODE_PRIVATE);
        // Either value is null when the key was never stored, and String.format then writes the
        // text "null" into the URL.
        final String userID = userData.getString("user_id", null);
        final String userToken = userData.getString("session_token", null);

        //get api url
        ApiUrls appUrls = new ApiUrls(this);

        //create request parameter
        requestParams = new HashMap<>();
        // The values are appended straight after referralUrl with no separator and no URL
        // encoding: user id 7 and token abc give referralUrl followed by "id=7&token=abc".
        requestParams.put("url", String.format("%s%s=%s&%s=%s", appUrls.referralUrl, "id", userID, "token", userToken));

        //fetch request from server
        ApiRequest authReq = new ApiRequest(Request.Method.GET, requestParams, 23, this, this);
        // Type 23 is the value onApiResponse switches on to fill the referral views.
        requestQueue.add(authReq);

    }

    /**
     * Reached when the request fails; the error is shown first, then the progress dialog opened in
     * onCreate is closed.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DialogHelper.showVolleyError(volleyError, this);
        DialogHelper.hideProgressDialog();
    }

    //handle response from server
    @Override
    public void onApiResponse(String result, int type) {
        DialogHelper.hideProgressDialog();
        switch (type) {
            case 23:
                // On a reply that does not report success the views keep their current text and
                // referralInfo stays as it was, so the share buttons do nothing if no code was
                // loaded before.
                if (responseParser.isSuccess(result)) {
                    referralInfo = responseParser.parseReferralInfo(result);
                    // Each view may have been nulled by onTrimMemory while the screen was hidden,
                    // so it is looked up again before use.
                    if (referralCodeView == null)
                        referralCodeView = (TextView) findViewById(R.id.tvReferralCode);
                    referralCodeView.setText(referralInfo.getReferralCode());

                    if (earnView == null)
                        earnView = (TextView) findViewById(R.id.tvReferralEarn);
                    // The unit is prefixed with no space between it and the amount: a unit of "$"
                    // and an earning of "10" show "$10".
                    earnView.setText(String.format("%s%s", getString(R.string.payment_unit), referralInfo.getReferralEarning()));

                    if (bonusView == null)
                        bonusView = (TextView) findViewById(R.id.tv_refferal_bonus);
                    bonusView.setText(referralInfo.getReferralBonus());

                }
                break;
            default:
                break;
        }
        DialogHelper.hideProgressDialog();
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btnActionMenu) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar setup and the findViewById calls below, which
        // look up views in it.
        setContentView(R.layout.ref_code_layout);
        setActionBarTitle(getString(R.string.text_referral));
        setActionMenuIcon(R.drawable.back);
        setupToolbar();
        // Shown before the request so it stays up until onApiResponse or the error callback closes
        // it; false keeps it from being cancelled.
        DialogHelper.showProgressDialog(this, getString(R.string.text_getting_ref_code), false, null);
        sessionManager = new SessionPrefs(this);
        // responseParser is created before loadReferralCode, so it exists by the time the reply
        // reaches onApiResponse.
        responseParser = new ApiClient(this);

        //load referral code from server
        loadReferralCode();

        //find view
        referralCodeView = (TextView) findViewById(R.id.tvReferralCode);
        // The request is already queued when these lookups run; onApiResponse looks up any of
        // these views that is still null, so it does not rely on these assignments having
        // happened.
        earnView = (TextView) findViewById(R.id.tvReferralEarn);
        bonusView = (TextView) findViewById(R.id.tv_refferal_bonus);
        shareClientButton = (Button) findViewById(R.id.btnShareClient);
        shareProviderButton = (Button) findViewById(R.id.btnShareProvider);

        //client button click
        shareClientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a code from the server there is nothing to share.
                if (referralInfo == null)
                    return;
                //share intent
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // referralInfo is set only by a successful type-23 response. With package "x.y"
                // the link ends "details?id=x.y", and the take_look_code text, which starts with
                // its own space, follows it.
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s https://play.google.com/store/apps/details?id=%s%s %s",
                        getString(R.string.text_take_look), getString(R.string.app_name), getPackageName(), getString(R.string.text_take_look_code), referralInfo.getReferralCode()));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.text_share_discount_code)));
            }
        });

        //provider button click
        shareProviderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (referralInfo == null)
                    return;

                //share intent
                Intent providerIntent = new Intent(android.content.Intent.ACTION_SEND);
                providerIntent.setType("text/plain");
                // Same message as the client share, but the link names the package plus
                // ".provider": package "x.y" gives "details?id=x.y.provider".
                providerIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s https://play.google.com/store/apps/details?id=%s.provider%s %s",
                        getString(R.string.text_take_look), getString(R.string.app_name), getPackageName(), getString(R.string.text_take_look_code), referralInfo.getReferralCode()));
                startActivity(Intent.createChooser(providerIntent, getString(R.string.text_share_discount_code)));
            }
        });
    }

    //this function will handle onTrimMemory event
    @Override
    public void onTrimMemory(int level) {
        // Determine which lifecycle or system event was raised.
        switch (level) {

            // The three running-memory levels and the default branch only ask the runtime for a
            // collection; they release no fields.
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:

                //collect garbage
                Runtime.getRuntime().gc();
                System.gc();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:

                //collect garbage
                Runtime.getRuntime().gc();
                System.gc();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:

                //collect garbage
                Runtime.getRuntime().gc();
                System.gc();
                break;

            // Drops the view references and the request map. onApiResponse looks the text views up
            // again, and the share buttons keep the listeners they already have.
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:

                //destroy views

                if (referralCodeView != null)
                    referralCodeView = null;
                if (earnView != null)
                    earnView = null;
                if (bonusView != null)
                    bonusView = null;
                if (shareClientButton != null)
                    shareClientButton = null;
                if (shareProviderButton != null)
                    shareProviderButton = null;
                // The map is emptied before the reference is dropped; loadReferralCode creates a
                // fresh one on its next call.
                if (requestParams != null) {
                    requestParams.clear();
                    requestParams = null;
                }

                break;

            default:

                //collect garbage
                Runtime.getRuntime().gc();
                System.gc();
                break;
        }
    }

}
