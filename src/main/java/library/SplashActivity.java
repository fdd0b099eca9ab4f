/*
 * Loads startup data as a fixed chain of three GET requests before handing it on. fetchConfig
 * sends the config request tagged 16. onApiResponse starts the main-info request tagged 45 from
 * the config reply and the metadata request tagged 72 from the main-info reply, so each request
 * waits for the previous one. Each reply advances the progress bar by one and shows the
 * percentage; the first two bodies are kept in primaryResponse and secondaryResponse, and all
 * three go to ProgressUpdateTask. A missing network or any Volley error opens a non-cancelable
 * retry dialog, and retry restarts the chain at the config request.
 */
package library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.br.viabee.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import library.network.ApiCallback;
import library.network.ApiRequest;
import library.utils.ApiUrls;
import library.utils.DialogHelper;
import library.utils.NetworkUtils;
import library.utils.ProgressUpdateTask;
import library.utils.SessionPrefs;

/**
 * Extends plain Activity and passes itself twice to each ApiRequest, once as ApiCallback and once
 * as Response.ErrorListener.
 */
public class SplashActivity extends Activity implements ComponentCallbacks2, Response.ErrorListener, ApiCallback {

    //UI variables
    TextView statusText;
    ProgressBar progressBar;

    private SessionPrefs sessionManager;
    private RequestQueue requestQueue;

    //Network variables
    private HashMap<String, String> requestParams;
    /**
     * Body of the config reply, empty until it arrives, and kept for ProgressUpdateTask at the end
     * of the chain.
     */
    private String primaryResponse = "";
    /**
     * Body of the main-info reply, passed second to ProgressUpdateTask.
     */
    private String secondaryResponse = "";

    private void showRetryDialog(String dialogTitle, String dialogMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(getString(R.string.internet_conn_try_again), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Retry rebuilds the session, a new request queue and the view references, which
                // onTrimMemory may have dropped. It resets the bar to 0 so the percentages count
                // from the first step again.
                sessionManager = new SessionPrefs(getApplicationContext());
                requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());

                //find views
                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                statusText = (TextView) findViewById(R.id.tvtext);

                progressBar.setProgressDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.progress_color, null));
                progressBar.setProgress(0);

                sessionManager.setAppLaunched(true);
                fetchConfig();
            }
        });
        builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        });
        AlertDialog alert = builder.create();
        // Not cancelable, so the dialog closes only through retry or exit.
        alert.setCancelable(false);
        if (!isFinishing())
            alert.show();
    }

    //this method will fetch app config
    private void fetchConfig() {

        //If not having internet then show retry dialog
        if (!DialogHelper.isNetworkAvailable(this)) {
            // When offline no request is sent, and the retry dialog is the only way forward.
            showRetryDialog(getString(R.string.internet_conn_error_title), getString(R.string.internet_conn_error));
            return;
        }

        //check for network type and subtype
        NetworkUtils.getNetworkInfo(getApplicationContext());
        // The info fetched just above is not used; it is fetched again below only when connected.
        if (NetworkUtils.isConnected(getApplicationContext())) {

            NetworkInfo activeNetworkState = NetworkUtils.getNetworkInfo(getApplicationContext());
            // A slow connection only produces a toast; the request is still sent.
            if (!NetworkUtils.isConnectionFast(activeNetworkState.getType(), activeNetworkState.getSubtype())) {
                Toast.makeText(getApplicationContext(), getString(R.string.internet_conn_slow), Toast.LENGTH_LONG).show();
            }
        }

        //create request parameter
        requestParams = new HashMap<>();
        // First step of the chain; a fresh ApiUrls supplies configUrl on each call.
        requestParams.put("url", new ApiUrls(this).configUrl);

        //fetch request from server
        ApiRequest pageConfigurations = new ApiRequest(Request.Method.GET, requestParams, 16, this, this);
        requestQueue.add(pageConfigurations);

    }

    //this method will fetch main info
    private void fetchAppInfo() {
        // When offline here, the retry dialog is shown, and retry starts again from config.
        if (!DialogHelper.isNetworkAvailable(this)) {
            showRetryDialog(getString(R.string.internet_conn_error_title), getString(R.string.internet_conn_error));
        } else {
            // A new map replaces the previous one, which held only the config URL.
            requestParams = new HashMap<>();
            requestParams.put("url", new ApiUrls(this).mainInfoUrl);
            ApiRequest mainInfoRequest = new ApiRequest(Request.Method.GET, requestParams, 45, this, this);
            requestQueue.add(mainInfoRequest);
        }
    }

    private void fetchMetadata() {

        if (!DialogHelper.isNetworkAvailable(this)) {
            showRetryDialog(getString(R.string.internet_conn_error_title), getString(R.string.internet_conn_error));
        } else {
            requestParams = new HashMap<>();
            requestParams.put("url", new ApiUrls(this).metaDataUrl);
            ApiRequest mainInfoRequest = new ApiRequest(Request.Method.GET, requestParams, 72, this, this);
            requestQueue.add(mainInfoRequest);
        }
    }

    public void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // One hash is logged per signing certificate.
            for (Signature signature : info.signatures) {
                // The algorithm name "SHA" selects SHA-1; Base64.DEFAULT adds a trailing line
                // break to the logged text.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("Facebook_KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Any failed request, at whichever step, shows the retry dialog, and retry starts again
        // from the config request.
        showRetryDialog(getString(R.string.connection_error), getString(R.string.error_volley_server_connection));
    }

    @Override
    public void onApiResponse(String result, int type) {
        // onTrimMemory may have dropped the label while the app was in the background.
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.tvtext);
        switch (type) {
            case 16:

                //progress update
                progressBar.setProgress(progressBar.getProgress() + 1);
                // Percent is progress over max, rounded to a whole number: with a max of 3 the
                // three steps show "33%", "67%" and "100%".
                String percent = String.format("%s%%", String.format("%.0f", (progressBar.getProgress() / (double) progressBar.getMax()) * 100));
                if (statusText != null)
                    statusText.setText(percent);
                primaryResponse = result;
                // The main-info request is sent only after the config body is stored.
                fetchAppInfo();

                break;

            case 45:

                //progress update
                progressBar.setProgress(progressBar.getProgress() + 1);
                String mainInfoPercent = String.format("%s%%", String.format("%.0f", (progressBar.getProgress() / (double) progressBar.getMax()) * 100));
                if (statusText != null)
                    statusText.setText(mainInfoPercent);
                // The main-info body replaces any body stored by an earlier run of the chain.
                secondaryResponse = result;
                fetchMetadata();
                break;

            case 72:

                //progress update
                progressBar.setProgress(progressBar.getProgress() + 1);
                String progressPercent = String.format("%s%%", String.format("%.0f", (progressBar.getProgress() / (double) progressBar.getMax()) * 100));
                if (statusText != null)
                    statusText.setText(progressPercent);
                // The three bodies are passed in request order: config, main info, metadata.
                new ProgressUpdateTask(this, progressBar, statusText).execute(primaryResponse, secondaryResponse, result);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        sessionManager = new SessionPrefs(this);
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

        //find views
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusText = (TextView) findViewById(R.id.tvtext);

        //Firebase
        com.google.firebase.FirebaseApp.initializeApp(this);

        progressBar.setProgressDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.progress_color, null));
        // Progress starts at 0 and each of the three replies adds one.
        progressBar.setProgress(0);

        // Marked as launched on each start, and again on every retry.
        sessionManager.setAppLaunched(true);

        // printKeyHash only writes the signing hashes to the debug log.
        printKeyHash();

        fetchConfig();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //this function will handle onTrimMemory event
    @Override
    public void onTrimMemory(int level) {
        // Determine which lifecycle or system event was raised.
        switch (level) {
            // Only statusText and the request map are dropped; progressBar is kept because
            // onApiResponse uses it without a null check.
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:

                //destroy views

                //clear views data

                if (statusText != null)
                    statusText = null;
                if (requestParams != null) {
                    requestParams.clear();
                    requestParams = null;
                }
                break;
            // Other levels only ask the runtime for a collection.
            default:
                //collect garbage
                Runtime.getRuntime().gc();
                System.gc();
                break;
        }
    }

}
