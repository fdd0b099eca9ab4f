/*
 * Registers the device for GCM on an IntentService worker thread. It fetches an instance token for
 * the configured sender id and stores it in the session. It then posts the token, with the user's
 * id and session token, to the server's register URL, subscribes it to each topic, and reports the
 * outcome as a local "app.urbanmobility.user.REGISTER_GCM" broadcast. An exception from getToken
 * or from a topic subscription ends the run with no broadcast, while a failed upload only changes
 * the reported result.
 */
package library.gcm;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import library.utils.ApiUrls;
import library.utils.SessionPrefs;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class RegistrationService extends IntentService {

    /**
     * Each entry becomes a "/topics/<name>" subscription, so "global" gives "/topics/global".
     */
    private static final String[] topics = {"global"};

    public RegistrationService() {
        super("RegIntentService");
    }

    /**
     * Returns the response body, or "" when anything throws. BasicResponseHandler throws for
     * status codes of 300 and above, so those also give "". A successful response with an empty
     * body also yields "" and so counts as RESULT_CANCELED in onHandleIntent.
     */
    private String sendTokenToServer(String token) {
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();

            // Both values are in milliseconds: 100000 ms allows 100 seconds to connect and 100
            // seconds of socket inactivity.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 100000);
            HttpConnectionParams.setSoTimeout(httpParameters, 100000);
            HttpClient client = new DefaultHttpClient(httpParameters);

            BasicResponseHandler responseHandler = new BasicResponseHandler();

            ApiUrls urls = new ApiUrls(getApplicationContext());

            HttpPost post = new HttpPost(urls.registerUrl);

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // Sent as the form fields id, token and device_token. The first two come from the
            // stored session and the last is the freshly fetched GCM token.
            nameValuePairs.add(new BasicNameValuePair("id", new SessionPrefs(getApplicationContext()).getUserId()));
            nameValuePairs.add(new BasicNameValuePair("token", new SessionPrefs(getApplicationContext()).getSessionToken()));
            nameValuePairs.add(new BasicNameValuePair("device_token", token));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            return client.execute(post, responseHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * The "result" extra carries Activity.RESULT_OK or RESULT_CANCELED, and the "regid" extra
     * carries the token.
     */
    private void broadcastResult(String regId, int result) {
        Intent registrationComplete = new Intent("app.urbanmobility.user.REGISTER_GCM");
        registrationComplete.putExtra("result", result);
        registrationComplete.putExtra("regid", regId);
        LocalBroadcastManager.getInstance(RegistrationService.this).sendBroadcast(registrationComplete);
    }

    private void subscribeTopics(String token) throws IOException {

        GcmPubSub pubSub = GcmPubSub.getInstance(this);

        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which is allowed here because IntentService runs
            // onHandleIntent off the main thread.
            String token = instanceID.getToken(GcmConfig.senderId, "GCM", null);
            // The token is stored before the upload, so the session keeps it even when the server
            // call fails.
            new SessionPrefs(getApplicationContext()).setGcmToken(token);
            // A failed upload ("") still goes on to subscribe, and reports RESULT_CANCELED.
            String response = sendTokenToServer(token);
            subscribeTopics(token);
            broadcastResult(token, response.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
