/*
 * Drives the sign-in screen, which offers three routes: email and password, a Facebook account, or
 * a Google+ account through the Google API client. Each route ends in a POST sent on this
 * fragment's Volley queue with request tag 2, and onApiResponse handles the reply for all of them.
 * The social routes first save the provider's profile in the loginType, socialUniqueId, firstName,
 * lastName, pictureUrl and email fields, so a rejected social login can open registration already
 * filled in. The forgot-password dialog sends its own request with tag 18, handled by the same
 * callback.
 */
package library.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.br.viabee.R;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashMap;

import library.MainDrawerActivity;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.component.MyFontButton;
import library.component.MyFontEdittextView;
import library.component.MyTitleFontTextView;
import library.utils.AppConstants;
import library.utils.ApiUrls;
import library.utils.DialogHelper;
import library.utils.SessionPrefs;

import org.json.JSONObject;

/**
 * Receives Google API connection callbacks and memory-trim events as well as view clicks. One
 * instance handles every route, so the request tag passed to ApiRequest is what tells responses
 * apart in onApiResponse.
 */
public class LoginFragment extends BaseRegisterFragment implements
        ComponentCallbacks2,
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in onCreateView. It supplies the registration and social-login switches and the device
     * token, and it stores the password after a successful login.
     */
    private SessionPrefs preferences;

    /**
     * Built in onCreate and connected only after the Google+ button is tapped. It is disconnected
     * in onStop.
     */
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;

    private RequestQueue requestQueue;

    /**
     * The last failed connection result. startGoogleResolution reads it to launch the resolution
     * the user must finish.
     */
    private com.google.android.gms.common.ConnectionResult connectionResult;

    /**
     * Together with the fields below, this is set by whichever social callback ran last.
     * openRegistrationWithSocialData copies these fields into RegisterFragment arguments.
     */
    private String loginType;

    private String socialUniqueId;

    private String pictureUrl;

    private String firstName;

    private String lastName;

    private String email;

    private LinearLayout socialLoginLayout;

    /**
     * isResolvingError stops a second resolution from starting while one is on screen.
     * googleSignInRequested makes sure a resolution is only shown after the user tapped the
     * Google+ button, not on a background connection failure.
     */
    private boolean isResolvingError, googleSignInRequested;

    private MyTitleFontTextView forgotPasswordButton, notRegisteredButton;

    private Dialog forgotPasswordDialog;
    private MyFontEdittextView missingEmailInput;

    private MyFontEdittextView emailInput, passwordInput;

    private MyFontButton signInButton;

    private ImageButton googlePlusButton, facebookLoginButton;

    /**
     * Rebuilt as a new map before every request. onTrimMemory may clear it and set it to null when
     * the UI is hidden.
     */
    private HashMap<String, String> requestParams;

    /**
     * Everything here is skipped when activity is null, which leaves googleApiClient and
     * requestQueue null. Later callbacks such as onStop, onClick and loginToServer dereference
     * them without a check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //initializing the Google API client and the Facebook SDK
        if (activity != null) {
            if (activity.actionBar != null) {
                activity.actionBar.show();
            }

            // Asks for the Plus login scope so that Plus.PeopleApi can return the current person
            // in onConnected.
            Scope scope = new Scope("https://www.googleapis.com/auth/plus.login");
            googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks((com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener) this)
                    .addApi(com.google.android.gms.plus.Plus.API, com.google.android.gms.plus.Plus.PlusOptions.builder().build()).addScope(scope).build();

            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(activity);

            // Starts the social profile fields as empty strings, not null, so RegisterFragment
            // gets empty values when no social login has run.
            loginType = "";
            pictureUrl = "";
            firstName = "";
            lastName = "";
            email = "";
            socialUniqueId = "";

            // The SDK is initialized again in onCreateView with getContext(). That second call
            // covers the case where this block was skipped.
            com.facebook.FacebookSdk.sdkInitialize(activity);
        }

    }

    /**
     * Inflates the login layout, wires every clickable view to onClick, and applies the
     * server-driven visibility switches from SessionPrefs. It also registers the Facebook login
     * callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        //inflating the view
        View rootView = inflater.inflate(R.layout.login, container, false);

        emailInput = (MyFontEdittextView) rootView.findViewById(R.id.etEmail);
        passwordInput = (MyFontEdittextView) rootView
                .findViewById(R.id.etPassword);

        //initializing the views
        signInButton = (MyFontButton) rootView.findViewById(R.id.btnSignIn);

        googlePlusButton = (ImageButton) rootView.findViewById(R.id.btnGplus);

        facebookLoginButton = (ImageButton) rootView
                .findViewById(R.id.btnLoginFb);

        forgotPasswordButton = (MyTitleFontTextView) rootView
                .findViewById(R.id.btnForgetPassword);

        notRegisteredButton = (MyTitleFontTextView) rootView
                .findViewById(R.id.btnNotRegistered);

        socialLoginLayout = (LinearLayout) rootView
                .findViewById(R.id.llLoginSocial);

        //initializing click listeners
        forgotPasswordButton.setOnClickListener(this);
        notRegisteredButton.setOnClickListener(this);
        googlePlusButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);

        com.facebook.FacebookSdk.sdkInitialize(getContext());

        preferences = new SessionPrefs(activity);

        // A stored value of 0 hides the "not registered" link with GONE, so it takes no space in
        // the layout.
        if (preferences.getRegisterEnabled() == 0) {
            notRegisteredButton.setVisibility(View.GONE);
        }

        // Uses INVISIBLE rather than GONE, so the social button row keeps its space when social
        // login is off.
        socialLoginLayout.setVisibility((preferences.getSocialLoginEnabled() == 0) ? View.INVISIBLE
                : View.VISIBLE);

        // Asks for the permissions on every view creation. ActivityCompat only shows the prompt
        // when at least one of them is missing.
        requestLocationPermissions();

        // Login results reach this callback through activity.callbackManager. That means the host
        // activity has to forward its onActivityResult to that manager for any of these three
        // methods to run.
        com.facebook.login.LoginManager.getInstance().registerCallback(activity.callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), LoginFragment.this.getString(R.string.toast_facebook_login_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(com.facebook.FacebookException error) {
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                // The progress dialog stays up until onApiResponse or onErrorResponse hides it
                // after the server login.
                DialogHelper.showProgressDialog(activity, LoginFragment.this.getString(R.string.text_getting_info_facebook), true, null);
                loginWithFacebook(loginResult);
                loginResult.getAccessToken();
            }
        });

        return rootView;

    }

    /**
     * Checks the email first, then the password. Because the password check runs last, an empty
     * password message replaces any email message; with both fields empty, the toast asks for the
     * password. Only one toast is shown.
     */
    @Override
    protected boolean validateInput() {
        String errorMsg = null;

        if (TextUtils.isEmpty((emailInput.getText()).toString())) {
            // Set error message for email field
            errorMsg = getResources().getString(R.string.text_enter_email);
        } else if (!TextUtils.isEmpty((emailInput.getText()).toString())
                && !DialogHelper.isValidEmail(emailInput.getText()
                .toString())) {
            // Set error message for email field
            errorMsg = getResources().getString(
                    R.string.text_enter_valid_email);
        }

        if (TextUtils.isEmpty((passwordInput.getText()).toString())) {
            // set error message for password field
            errorMsg = getResources().getString(R.string.text_enter_password);
        }

        // Return if there is no error message.
        if (errorMsg == null) {
            return true;
        }
        else {
            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Request code 0 matches the code startGoogleResolution passes when it launches the
     * resolution. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                  final Intent intent) {

        //for google plus login
        if (requestCode == 0) {
            // When the user cancels the resolution, the pending sign-in is dropped so that later
            // connection failures don't show the resolution again.
            if (resultCode != Activity.RESULT_OK) {
                googleSignInRequested = false;
                DialogHelper.hideProgressDialog();
            }
            isResolvingError = false;
            // Retries the connection whatever the result was. After a successful resolution, this
            // reconnect leads to onConnected.
            if (!googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
            return;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Hides the progress dialog from the button tap and disables the Google+ button. It then reads
     * the signed-in person and account name and logs in to the server with provider "google". If
     * no person is available it only shows a failure toast, and the button stays disabled.
     */
    @Override
    public void onConnected(Bundle bundle) {
        DialogHelper.hideProgressDialog();
        googleSignInRequested = false;
        googlePlusButton.setEnabled(false);

        com.google.android.gms.plus.model.people.Person person = com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(googleApiClient);
        if (person != null) {
            loginType = "google";
            socialUniqueId = person.getId();
            firstName = person.getName().getGivenName();
            lastName = person.getName().getFamilyName();
            pictureUrl = person.getImage().getUrl();
            email = com.google.android.gms.plus.Plus.AccountApi.getAccountName(googleApiClient);
            // Passes the raw person id. loginToServer strips line breaks only from its own copy,
            // so the socialUniqueId field keeps the unstripped id for registration.
            loginToServer(person.getId(), "google", email);

        } else {
            Toast.makeText(activity,
                    getResources().getString(R.string.signin_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches on the request tag: 2 is the login reply shared by the manual, Google and
     * Facebook routes, and 18 is the forgot-password reply. Other tags only reach the superclass.
     */
    @Override
    public void onApiResponse(String response, int url) {
        ApiClient apiClient = new ApiClient(activity);
        // Hides the progress dialog for every response before any branching, including tags this
        // method doesn't handle.
        DialogHelper.hideProgressDialog();
        super.onApiResponse(response, url);

        switch (url) {

            // sign-in response
            case 2:

                // On success it saves the user and session data from the response, then stores the
                // password field text in preferences.
                if (apiClient.isSuccess(response)) {
                    apiClient.saveUser(response);
                    apiClient.storeSessionData(response);
                    preferences.setPassword(passwordInput.getText().toString());
                    // Opens the main screen only while this fragment is visible, so a reply that
                    // arrives after the user left doesn't start the activity.
                    if (isVisible()) {
                        startActivity(new Intent(activity, MainDrawerActivity.class));
                        activity.finish();
                    }
                } else {
                    // Error code 450 shows the inactive-account dialog and 453 shows the
                    // account-analysis dialog. Their OK buttons only close the dialog.
                    if (apiClient.getErrorCode(response) == 450) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                                activity)
                                .setTitle(getResources().getString(R.string.inactive_account))
                                .setMessage(getResources().getString(R.string.error_450));
                        builder.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                }).show();
                    } else if (apiClient.getErrorCode(response) == 453) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                                activity)
                                .setTitle(getResources().getString(R.string.analysis_account))
                                .setMessage(getResources().getString(R.string.error_453));
                        builder.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                }).show();
                    } else if (new ApiClient(getActivity()).getErrorMessage(response)
                            .contains("O social unique id selecionado")) {

                        // When the server's error message contains that phrase, the social id is
                        // not known to the server. The user sees the social-login error and is
                        // sent to registration with the saved provider profile.
                        showLoginErrorDialog();
                        openRegistrationWithSocialData();
                    }
                    // Re-enables both social buttons after any failed login, including the
                    // unrecognized error cases that show nothing else.
                    facebookLoginButton.setEnabled(true);
                    googlePlusButton.setEnabled(true);
                }
                break;

            // forgot password response
            case 18:

                // Closes the forgot-password dialog only on success. On failure it stays open so
                // the user can correct the email.
                if (new ApiClient(activity).isSuccess(response)) {
                    DialogHelper.showToast(getResources().getString(
                            R.string.toast_forget_password_success),
                            activity);
                    forgotPasswordDialog.dismiss();
                } else {

                    DialogHelper.showToast(getResources().getString(
                            R.string.text_enter_registered_email),
                            activity);

                }
                break;

        }
    }

    /**
     * The progress dialog is hidden after the error is shown, so a failed request never leaves the
     * screen blocked.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DialogHelper.showVolleyError(volleyError, getActivity());
        DialogHelper.hideProgressDialog();
    }

    /**
     * Keeps only failures that arrive while no resolution is running. It starts the resolution
     * only when the user asked for Google sign-in. Otherwise the result is just stored.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        if (!isResolvingError) {
            this.connectionResult = result;
            if (googleSignInRequested) {
                startGoogleResolution();
            }
        }
    }

    /**
     * Makes an asynchronous Graph "me" request with the access token from the login result. On
     * completion it fills the social profile fields and logs in to the server with provider
     * "facebook".
     */
    private void loginWithFacebook(com.facebook.login.LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object,
                                  GraphResponse response) {

                        // On a Graph error nothing happens: the social fields and the buttons are
                        // left unchanged.
                        if (response.getError() == null) {
                            googlePlusButton
                                    .setEnabled(false);
                            facebookLoginButton
                                    .setEnabled(false);
                            loginType = "facebook";
                            socialUniqueId = object
                                    .optString("id");
                            firstName = object
                                    .optString("first_name");
                            lastName = object
                                    .optString("last_name");
                            // Builds the large profile-picture URL from the returned id. optString
                            // returns an empty string when a key is absent, so the fields are
                            // never null here.
                            pictureUrl = "https://graph.facebook.com/"
                                    + object.optString("id")
                                    + "/picture?type=large";
                            email = object
                                    .optString("email");

                            loginToServer(
                                    object.optString("id"),
                                    "facebook",
                                    email);
                        }
                    }
                });

        // Lists the profile fields the Graph request should return. The callback reads only id,
        // email, first_name and last_name.
        Bundle parameters = new Bundle();
        parameters.putString(
                "fields",
                "id,email,name,link,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Requires a network connection, then posts the social id, email, provider name and device
     * token to the login URL with tag 2. With no network it shows a toast, and the progress dialog
     * from the caller is not hidden here.
     */
    private void loginToServer(String socialUniqueId,
                               String provider, String email) {

        if (!DialogHelper.isNetworkAvailable(activity)) {
            DialogHelper.showToast(getResources().getString(R.string.no_internet), activity);
            return;
        }

        // String.valueOf turns a null id into the text "null" instead of throwing. The two
        // replaces then remove newline and carriage-return characters before the id is sent.
        socialUniqueId = String.valueOf(socialUniqueId)
                .replace("\n", "");
        socialUniqueId = String.valueOf(socialUniqueId)
                .replace("\r", "");

        DialogHelper.showProgressDialog(activity, getResources().getString(R.string.text_signing), false, null);

        requestParams = new HashMap<String, String>();
        requestParams.put("url", new ApiUrls(activity).loginUrl);
        requestParams.put("social_unique_id", socialUniqueId);
        requestParams.put("device_type", "android");
        requestParams.put("email", email);
        requestParams.put("device_token", preferences.getDeviceToken());
        requestParams.put("login_by", provider);

        requestQueue.add(new ApiRequest(Request.Method.POST, requestParams,
                2, this, this));
    }

    /**
     * A non-cancelable alert whose OK button only closes it. The registration fragment is added
     * right after it is shown.
     */
    private void showLoginErrorDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.error_social_login))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Passes the saved provider profile to RegisterFragment as string arguments under fixed keys.
     * RegisterFragment must read these same keys.
     */
    private void openRegistrationWithSocialData() {
        RegisterFragment registerFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", loginType);
        bundle.putString("social_unique_id", socialUniqueId);
        bundle.putString("first_name", firstName);
        bundle.putString("last_name", lastName);
        bundle.putString("picture", pictureUrl);
        bundle.putString("email", email);
        registerFragment.setArguments(bundle);

        activity.addFragment(registerFragment, true, false,
                AppConstants.fragmentRegister);
    }

    /**
     * Opens registration with no arguments, for the "not registered" link.
     */
    private void openRegistration() {
        RegisterFragment registerFragment = new RegisterFragment();
        activity.addFragment(registerFragment, true, false,
                AppConstants.fragmentRegister);
    }

    /**
     * Does nothing when the stored result has no resolution. Otherwise it marks a resolution as in
     * progress and launches its intent through the activity with request code 0, tagged with the
     * sign-in fragment, so the result comes back to onActivityResult here.
     */
    private void startGoogleResolution() {
        if (this.connectionResult.hasResolution()) {
            try {
                isResolvingError = true;
                activity.startIntentSenderForFragment(this.connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0, AppConstants.fragmentSignin);
                return;
            } catch (IntentSender.SendIntentException e) {
                // If the intent can't be sent, the flag is cleared and the client reconnects,
                // which may fail again and call onConnectionFailed.
                isResolvingError = false;
                googleApiClient.connect();
                return;
            }
        }
    }

    /**
     * Called only after validateInput passes. It posts the typed email and password with login_by
     * "manual" and tag 2, so its reply goes through the same branch as the social logins.
     */
    private void submitManualLogin() {

        if (!DialogHelper.isNetworkAvailable(activity)) {
            DialogHelper.showToast(getResources().getString(R.string.no_internet), activity);
            return;
        }

        DialogHelper.showProgressDialog(activity, getResources().getString(R.string.text_signing), false, null);

        requestParams = new HashMap<String, String>();
        requestParams.put("url", new ApiUrls(activity).loginUrl);
        requestParams.put("email", emailInput.getText().toString());
        requestParams.put("password", passwordInput.getText()
                .toString());
        requestParams.put("device_type", "android");
        requestParams.put("device_token", preferences.getDeviceToken());
        requestParams.put("login_by", "manual");

        requestQueue.add(new ApiRequest(Request.Method.POST, requestParams,
                2, this, this));
    }

    /**
     * The caller has already checked the email format and the network. This posts the dialog's
     * email with tag 18, and onApiResponse closes the dialog on success.
     */
    private void requestPasswordReset() {

        DialogHelper.showProgressDialog(activity, getString(R.string.text_forget_password_loading_msg),
                false, null);
        requestParams = new HashMap<String, String>();
        requestParams.put("url", new ApiUrls(activity).forgetPasswordUrl);
        requestParams.put("type", "2");
        requestParams.put("email", missingEmailInput.getText()
                .toString());
        requestQueue.add(new ApiRequest(Request.Method.POST, requestParams,
                18, this, this));

    }

    /**
     * Creates a new untitled dialog with a transparent background on each tap. The OK button calls
     * back to onClick through the okbtn id, and the keyboard is opened on the email field.
     */
    private void showForgotPasswordDialog() {
        forgotPasswordDialog = new Dialog(getActivity());
        forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgotPasswordDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        forgotPasswordDialog.setContentView(R.layout.forget_pass_fragment);
        forgotPasswordDialog.setCancelable(true);
        missingEmailInput = (MyFontEdittextView) forgotPasswordDialog
                .findViewById(R.id.etForgetEmail);
        forgotPasswordDialog.findViewById(R.id.okbtn)
                .setOnClickListener(this);
        missingEmailInput.requestFocus();
        activity.showKeyboard(missingEmailInput);
        forgotPasswordDialog.show();
    }

    public void requestLocationPermissions() {

        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(),
                "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                || android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(),
                "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                || android.support.v4.app.ActivityCompat.checkSelfPermission(
                getContext(),
                "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED
                || android.support.v4.app.ActivityCompat.checkSelfPermission(
                getContext(),
                "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED
                ) {
            // Asks for all four permissions together whenever any one is missing. 79 is the
            // request code the activity receives in its permission result.
            android.support.v4.app.ActivityCompat.requestPermissions(activity,
                    new String[]{
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.CALL_PHONE",
                            "android.permission.GET_ACCOUNTS"
                    }, 79);
        }

    }

    @Override
    public boolean navigateToMain() {
        activity.navigateToMain();
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Disconnects Google on every stop. A later Google+ tap reconnects through onClick.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnForgetPassword:
                showForgotPasswordDialog();
                break;

            case R.id.btnNotRegistered:
                openRegistration();
                break;

            case R.id.btnSignIn:
                if (validateInput())
                    submitManualLogin();
                break;

            case R.id.okbtn:

                // Checks for empty input first, then the format, then the network, so only a
                // well-formed email is sent for a reset.
                if (missingEmailInput.getText().length() == 0)
                    DialogHelper.showToast(getResources().getString(
                            R.string.text_enter_email),
                            activity);
                else if (!DialogHelper.isValidEmail(missingEmailInput
                        .getText().toString()))
                    DialogHelper.showToast(getResources().getString(
                            R.string.text_enter_valid_email),
                            activity);
                else {

                    if (DialogHelper.isNetworkAvailable(activity))

                        requestPasswordReset();

                    else
                        DialogHelper.showToast(getResources().getString(
                                R.string.dialog_no_inter_message),
                                activity);

                }
                break;

            case R.id.btnLoginFb:
                // Starts Facebook login with profile and email read permissions. The result comes
                // back through the callback registered in onCreateView.
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                break;

            case R.id.btnGplus:
                // Set before connecting, so that a connection failure triggers the resolution flow
                // in onConnectionFailed.
                googleSignInRequested = true;

                // Skips the connect while one is already in progress, so repeated taps don't stack
                // progress dialogs.
                if (!googleApiClient.isConnecting()) {
                    DialogHelper.showProgressDialog(activity, getString(R.string.text_getting_info), true, null);
                    googleApiClient.connect();
                }

                break;

        }
    }

    /**
     * When the UI is hidden, the last request map is cleared and dropped. Each send method builds
     * a new map, so later requests are not affected. Any other trim level only asks the runtime to
     * collect garbage.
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
        super.onResume();
        activity.actionBar.show();
        // Marks this fragment as the current one on every resume so the activity's tag stays in
        // step when the user comes back to this screen.
        activity.currentFragmentTag = AppConstants.fragmentSignin;
        activity.setActionBarTitle(getString(R.string.text_signin_small));
    }

}
