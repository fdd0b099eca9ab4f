/*
 * Collects an optional referral code during registration and then opens the card-entry screen.
 * onCreate reads the token and user id from the arguments and requests the referral info with code
 * 69. onActivityCreated focuses the input, and if the stored referral status is not 1 it submits
 * right away as a skip. A submission posts the code, id, token and skip flag with code 24. On
 * success, status 1 is stored and openNextScreen passes the token and id on to AddCardFragment; on
 * failure, the inline error is shown.
 */
package library.fragments;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.viabee.R;

import java.util.HashMap;

import library.component.MyFontEdittextView;
import library.network.ApiCallback;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.ApiUrls;
import library.utils.AppConstants;
import library.utils.DialogHelper;
import library.utils.SessionPrefs;

/**
 * <h1>ReferralCodeFragment</h1>
 * {@link BaseRegisterFragment} subclass
 * to handle the
 * referral functionality.
 *          <p>
 *          The user can enter the referral of another user
 *          which they got at the time of referral or can
 *          skip.
 *          </p>
 */
public class ReferralCodeFragment extends BaseRegisterFragment implements
        ComponentCallbacks2, ApiCallback {
    /* API parameters */
    private HashMap<String ,String> requestParams;
    /* Local request handler */
    private RequestQueue requestQueue;
    /* User credentials */
    private String userId, token;
    /* View elements */
    private MyFontEdittextView referralInput;
    /**
     * Hidden until a code-24 reply reports a failure.
     */
    private LinearLayout errorLayout;
    /* For identifying if the skip button was clicked */
    private int isSkip = 0;

    /**
     * <p>
     *     Requests the details of the referral system from the
     *     server.
     * </p>
     */
    private void fetchReferralInfo() {
        DialogHelper.showProgressDialog(activity, getString(R.string.progress_loading), false, null);
        requestParams = new HashMap<>();
        requestParams.put("url", new ApiUrls(activity).referralInfoUrl);
        // The code 69 reply is only passed to isSuccess; nothing from it is shown.
        requestQueue.add(new ApiRequest(
                Request.Method.GET, requestParams,
                69, this, this));
    }
    /**
     * <h2>openNextScreen</h2>
     * <p>
     *     Navigates to the next screen that is the Payment page.
     * </p>
     */
    private void openNextScreen() {
        /* Navigate to payment select screen */
        AddCardFragment addCardFragment = new AddCardFragment();
        // Token and id are passed on unchanged so the payment screen can make its own
        // authenticated calls.
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("id", userId);
        addCardFragment.setArguments(bundle);
        activity.addFragment(addCardFragment, false,
                AppConstants.addFragmentPaymentRegister);
    }
    /**
     * <p>
     *     Send the referral code that was entered by the user
     *     to the server to be validated.
     * </p>
     */
    private void submitReferralCode() {
        DialogHelper.showProgressDialog(activity, getString(R.string.progress_loading), false, null);
        requestParams = new HashMap<>();
        requestParams.put("url", new ApiUrls(activity).referralCodeUrl);
        // On a skip the code is sent as it stands, which may be empty.
        requestParams.put("referral_code", referralInput.getText().toString());
        requestParams.put("id", userId);
        requestParams.put("token", token);
        requestParams.put("is_skip", String.valueOf(isSkip));
        requestQueue.add(new ApiRequest(Request.Method.POST, requestParams,
                24, this, this));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            token  = getArguments().getString("token");
            userId = getArguments().getString("id");
        }
        requestQueue = Volley.newRequestQueue(activity);
        // The info request starts in onCreate, before any view exists.
        fetchReferralInfo();
    }

    @Override
    public boolean navigateToMain() {
        // Returns true and does nothing else.
        return true;
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    public void onResume() {
        // The tag is set before super.onResume runs.
        activity.currentFragmentTag = AppConstants.fragmentRefferal;
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setActionBarTitle(getString(R.string.text_referral_code));
        activity.rightActionView.setVisibility(View.INVISIBLE);
        View view = inflater.inflate(R.layout.ref_code_fragment, container, false);
        referralInput = (MyFontEdittextView) view.findViewById(R.id.etRefCode);
        referralInput.setHint(getString(R.string.text_enter_ref_code));
        errorLayout = (LinearLayout) view.findViewById(R.id.llErrorMsg);
        view.findViewById(R.id.btnRefSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnSkip).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        referralInput.requestFocus();
        activity.showKeyboard(referralInput);
        // Without an attached activity the status defaults to 1, so no automatic skip happens. Any
        // other value, such as 0, submits immediately with is_skip set to 1.
        int referral = getActivity() != null ? new SessionPrefs(getActivity()).getReferralStatus() : 1;
        if (referral != 1) {
            isSkip = 1;
            submitReferralCode();
        }
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        DialogHelper.showVolleyError(volleyError, getActivity());
        DialogHelper.hideProgressDialog();
    }

    @Override
    public void onApiResponse(String _response, int reqCode) {
        // The dialog is closed for both reply codes before the switch runs.
        DialogHelper.hideProgressDialog();
        switch (reqCode) {
            case 69:
                ApiClient apiClient = new ApiClient(activity);
                apiClient.isSuccess(_response);
                break;
            case 24:
                apiClient = new ApiClient(activity);
                if (apiClient.isSuccess(_response)) {
                    // Storing status 1 stops d(Bundle) from auto-skipping next time. The toast
                    // is shown only for a code the user typed.
                    new SessionPrefs(activity).setReferralStatus(1);
                    // A skip, whether automatic or from the button, moves on silently. A typed
                    // code also shows the valid-code toast.
                    if (isSkip != 1)
                        Toast.makeText(activity,
                                getString(R.string.text_referral_valid),
                                Toast.LENGTH_LONG).show();
                    openNextScreen();
                } else {
                    // On failure the rider stays here, with the error shown and the input focused
                    // for another try.
                    errorLayout.setVisibility(View.VISIBLE);
                    referralInput.requestFocus();
                }
                break;
        }
    }

    @Override
    public void onClick(View _v) {
        switch (_v.getId()) {
            case R.id.btnRefSubmit:
                // An empty code is rejected before the network is checked, and neither case sends
                // a request.
                if (referralInput.getText().length() == 0)
                    DialogHelper.showMessageDialog(getResources().getString(R.string.text_blank_ref_code), activity);
                else if (DialogHelper.isNetworkAvailable(activity)) {
                    // The flag is reset because an earlier automatic skip may have set it to 1.
                    isSkip = 0;
                    submitReferralCode();
                } else
                    DialogHelper.showMessageDialog(getResources().getString(R.string.dialog_no_inter_message), activity);

                break;
            case R.id.btnSkip:
                // Skipping does not check the text or the network. navigateToMain only returns
                // true, so the screen changes only when the code-24 reply succeeds.
                isSkip = 1;
                submitReferralCode();
                navigateToMain();
                break;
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
}
