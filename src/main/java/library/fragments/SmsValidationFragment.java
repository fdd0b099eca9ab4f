/*
 * Handles the SMS code step of registration. When created it reads the user id and token from its
 * arguments and at once asks the server to send the code. It then lets the user enter the code and
 * either submit it or ask for a resend. A successful check records the validation in SessionPrefs
 * and moves on to the referral-code fragment with the same id and token.
 */
package library.fragments;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.br.viabee.R;

import java.util.HashMap;

import library.network.ApiCallback;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.component.MyFontEdittextView;
import library.component.MyFontTextView;
import library.data.DeviceInfo;
import library.utils.AppConstants;
import library.utils.ApiUrls;
import library.utils.DialogHelper;
import library.utils.SessionPrefs;

/**
 * Uses request tag 74 for resends and tag 75 for code checks. onApiResponse matches replies by
 * these tags.
 */
public class SmsValidationFragment extends BaseRegisterFragment implements ComponentCallbacks2, ApiCallback {

    /**
     * Come from the fragment arguments. They are sent with every request and passed on to
     * ReferralCodeFragment.
     */
    private String token, userId;

    private LinearLayout errorMessageLayout;

    private MyFontEdittextView referralCodeInput;

    private RequestQueue requestQueue;

    private HashMap<String, String> requestParams;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        activity.setActionBarTitle(getString(R.string.text_referral_code));
        activity.rightActionView.setVisibility(View.INVISIBLE);
        rootView = inflater.inflate(R.layout.sms_validation_fragment,
                container, false);

        MyFontTextView msgText = (MyFontTextView) rootView
                .findViewById(R.id.etSmsCodeMessage);

        referralCodeInput = (MyFontEdittextView) rootView
                .findViewById(R.id.etRefCode);
        // Limits the entry to 6 characters and turns typed letters to upper case.
        referralCodeInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(6),
                new InputFilter.AllCaps()});
        errorMessageLayout = (LinearLayout) rootView
                .findViewById(R.id.llErrorMsg);
        // Shows the message followed by the device id, or by nothing when getDeviceId fails.
        msgText.setText(String.format("%s: %s",
                getString(R.string.text_msg_sms_code), getDeviceId()));

        rootView.findViewById(R.id.btnSubmitCode).setOnClickListener(this);
        rootView.findViewById(R.id.btnResendCode).setOnClickListener(this);
        return rootView;
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DialogHelper.showVolleyError(volleyError, getActivity());
        DialogHelper.hideProgressDialog();
    }

    /**
     * Hides the progress dialog for every reply. Resend replies with tag 74 are ignored. For tag
     * 75, success opens the next step, and failure shows the error row and returns focus to the
     * code field.
     */
    @Override
    public void onApiResponse(String response, int url) {
        DialogHelper.hideProgressDialog();
        switch (url) {
            // resend code response
            case 74:
                break;

            // code validation response
            case 75:
                ApiClient apiClient = new ApiClient(activity);
                if (apiClient.isSuccess(response)) {
                    SessionPrefs prefObj = new SessionPrefs(activity);
                    prefObj.putSmsValidated(true);
                    openHomeFragment();
                } else {
                    errorMessageLayout.setVisibility(View.VISIBLE);
                    referralCodeInput.requestFocus();
                }
                break;
        }
    }

    /**
     * Hands the id and token on to ReferralCodeFragment.
     */
    private void openHomeFragment() {

        ReferralCodeFragment referralCodeFragment = new ReferralCodeFragment();

        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("id", userId);
        referralCodeFragment.setArguments(bundle);

        activity.addFragment(referralCodeFragment, false,
                AppConstants.fragmentRefferal);

    }

    /**
     * Reads the arguments before the first resend request, because that request sends userId and
     * token. Without arguments both are sent as null. The request runs on every creation, so
     * recreating the fragment sends another code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(activity);

        if (getArguments() != null) {
            token = getArguments().getString("token");
            userId = getArguments().getString("id");
        }
        requestResendCode();

    }

    /**
     * Focus is requested here because the input field only exists after onCreateView has run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        referralCodeInput.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmitCode:

                // Only an empty field is refused here. Any other entry goes to the server,
                // provided a network is available.
                if (referralCodeInput.getText().length() == 0) {
                    DialogHelper.showToast(getResources().getString(
                            R.string.text_sms_code_incorrect), activity);
                } else if (DialogHelper.isNetworkAvailable(activity))
                    submitValidationCode();
                else
                    DialogHelper.showToast(getResources().getString(
                            R.string.dialog_no_inter_message), activity);

                break;

            case R.id.btnResendCode:
                requestResendCode();
                break;
        }
    }

    /**
     * Shows no progress dialog and checks no network. Its reply is ignored, so failures only
     * appear through onErrorResponse.
     */
    private void requestResendCode() {

        requestParams = new HashMap<String, String>();
        requestParams.put("url", new ApiUrls(activity).resendCodeUrl);
        requestParams.put("id", userId);
        requestParams.put("token", token);
        requestQueue.add(new ApiRequest(Request.Method.POST, requestParams,
                74, this, this));

    }

    private void submitValidationCode() {
        DialogHelper.showProgressDialog(activity, getString(R.string.progress_loading), false, null);
        requestParams = new HashMap<String, String>();
        requestParams.put("url", new ApiUrls(activity).validateCodeUrl);
        requestParams.put("id", userId);
        requestParams.put("token", token);
        requestParams.put("validation_code", referralCodeInput
                .getText().toString());

        requestQueue.add(new ApiRequest(Request.Method.POST, requestParams,
                75, this, this));
    }

    /**
     * Returns an empty string if reading DeviceInfo throws any exception.
     */
    private String getDeviceId() {
        String id = "";
        try {
            DeviceInfo deviceInfo = new DeviceInfo(activity);
            id = deviceInfo.read().getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * When the UI is hidden it drops the last request map, which both send methods rebuild. Any
     * other trim level only asks the runtime to collect garbage.
     */
    @Override
    public void onTrimMemory(int level) {

        if (level == TRIM_MEMORY_UI_HIDDEN) {
            //called when our UI is hidden
            if (requestParams != null) {
                requestParams.clear();
                requestParams = null;
            }
        } else {
            //called on any other trim level to release some memory
            Runtime.getRuntime().gc();
            System.gc();
        }

    }

    @Override
    public void onResume() {
        // Sets the current fragment tag before the superclass resume runs.
        activity.currentFragmentTag = AppConstants.fragmentSmsValidation;
        super.onResume();
    }

}
