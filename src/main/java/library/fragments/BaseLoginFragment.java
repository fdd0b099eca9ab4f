/*
 * Base for login screens hosted by MainDrawerActivity. It keeps the host activity and a Volley
 * queue, and offers a manual login and a social login. onCreate must run first, since both login
 * methods post through requestQueue and read settings through mainActivity. Both send request type
 * 2 with this fragment as callback and error listener. The empty onApiResponse leaves reply
 * handling to subclasses, which also supply validateInput.
 */
package library.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.br.viabee.R;

import java.util.HashMap;

import library.MainDrawerActivity;
import library.network.ApiCallback;
import library.network.ApiRequest;
import library.utils.ApiUrls;
import library.utils.DialogHelper;
import library.utils.SessionPrefs;

@SuppressLint("ValidFragment")
public abstract class BaseLoginFragment extends android.support.v4.app.Fragment implements View.OnClickListener, Response.ErrorListener, ApiCallback {

    MainDrawerActivity mainActivity;

    protected RequestQueue requestQueue;

    abstract protected boolean validateInput();

    /**
     * Efetua o login manual com o email e a senha salvos na sessao
     */
    protected void manualLogin() {
        // With no network, a toast is shown and nothing is queued.
        if (!DialogHelper.isNetworkAvailable(mainActivity)) {
            String str = getResources().getString(R.string.no_internet);
            DialogHelper.showToast(str, mainActivity);
            return;
        }

        HashMap<String, String> requestParams = new HashMap<>();
        // Email and password come from the saved session, not from input fields, so they must be
        // stored before this call.
        requestParams.put("url", new ApiUrls(mainActivity).loginUrl);
        requestParams.put("email", mainActivity.session.getEmail());
        requestParams.put("password", mainActivity.session.getPassword());
        requestParams.put("device_type", "android");
        requestParams.put("device_token", mainActivity.session.getDeviceToken());
        requestParams.put("login_by", "manual");
        // Request type 2 marks the reply as a login reply for onApiResponse.
        requestQueue.add(new ApiRequest(Request.Method.POST, requestParams, 2, this, this));
    }

    /**
     * Efetua o login social.
     */

    protected void socialLogin(String accessToken, String loginType) {
        if (!DialogHelper.isNetworkAvailable(mainActivity)) {
            String str = getResources().getString(R.string.no_internet);
            DialogHelper.showToast(str, mainActivity);
            return;
        }

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("url", new ApiUrls(mainActivity).loginUrl);
        // The access token is sent as social_unique_id, with no email or password. The device
        // token comes from a new SessionPrefs instead of mainActivity.session.
        requestParams.put("social_unique_id", accessToken);
        requestParams.put("device_type", "android");
        requestParams.put("device_token", new SessionPrefs(mainActivity).getDeviceToken());
        requestParams.put("login_by", loginType);
        requestQueue.add(new ApiRequest(Request.Method.POST, requestParams, 2, this, this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless getActivity() is a MainDrawerActivity. requestQueue
        // stays null when getActivity() is null, and the login methods need it set.
        mainActivity = (MainDrawerActivity) getActivity();

        if(mainActivity != null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(mainActivity);
        }
    }

    /**
     * Ignores every reply. A subclass has to override it to act on the type 2 login reply.
     */
    @Override
    public void onApiResponse(String response, int requestType) {

    }
}
