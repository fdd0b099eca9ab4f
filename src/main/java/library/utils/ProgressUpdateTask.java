/*
 * Runs after the splash has fetched its three replies and is given them in the order config, main
 * info, metadata. In the background it writes the config's values to SessionPrefs one by one, then
 * parses the menu pages and vehicle types into lists and only at the end puts them in
 * MainActivity's static fields. Back on the main thread it either reports a parse failure to the
 * activity or opens RegisterActivity and closes the splash. A JSON error part way through leaves
 * the SessionPrefs values already written in place, but MainActivity's lists stay as they were.
 */
package library.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import library.MainActivity;
import library.RegisterActivity;
import library.model.MenuDescription;
import library.model.NearbyProvider;
import library.network.ApiClient;

/**
 * Takes the start-up replies (config, main info, metadata): stores the config's switches and
 * rules in SessionPrefs, the drawer menu and the vehicle types in MainActivity, then leaves the
 * splash for the sign-in screen, which sends a verified signed-in user on to the main screen.
 */
public class ProgressUpdateTask extends AsyncTask<String, Void, Boolean> {

    /**
     * The splash that started the task; it supplies the preferences, the parser and the screen
     * that receives the result.
     */
    private final Activity activity;

    /** The bar and its text have been moved to their end by the splash already. */
    public ProgressUpdateTask(Activity activity, ProgressBar progressBar, TextView statusText) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... replies) {
        try {
            // replies[0] must be the config, [1] the main info and [2] the metadata; a missing
            // entry throws an exception that is not caught here.
            JSONObject config = new JSONObject(replies[0]);
            SessionPrefs session = new SessionPrefs(activity);
            // The switches default to 1 when the config omits them, the same default SessionPrefs
            // gives when nothing is stored.
            session.setRegisterEnabled(config.optInt("register_enabled", 1));
            session.setSocialLoginEnabled(config.optInt("social_login_enabled", 1));
            session.setReferralStatus(config.optInt("referral_status", 1));
            // Written only when present, so an earlier gateway is kept when the config leaves it
            // out.
            if (config.has("payment_gateway")) {
                session.setPaymentGateway(config.getString("payment_gateway"));
            }
            session.setCancellationFee(config.optString("cancellation_fee"));
            session.setCancelReasonMode(config.optInt("cancel_reason_mode"));
            // Any value other than 1, missing included, stores false.
            session.setCancelDisabled(config.optInt("cancel_disabled") == 1);
            session.setFutureRequestTime(config.optInt("future_request_time"));

            ArrayList<MenuDescription> menu = new ArrayList<>();
            JSONArray pages = new JSONObject(replies[1]).getJSONArray("pages");
            ApiClient parser = new ApiClient(activity);
            for (int i = 0; i < pages.length(); i++) {
                // Each page is turned back into text because parseDescription takes a string.
                menu.add(parser.parseDescription(pages.getJSONObject(i).toString()));
            }

            ArrayList<NearbyProvider> types = new ArrayList<>();
            JSONArray vehicles = new JSONObject(replies[2]).getJSONArray("types");
            for (int i = 0; i < vehicles.length(); i++) {
                JSONObject vehicle = vehicles.getJSONObject(i);
                NearbyProvider type = new NearbyProvider();
                // getInt throws when "id" is missing, and that makes the whole task return false.
                type.setId(vehicle.getInt("id"));
                type.setIcon(vehicle.optString("icon"));
                type.setDestinationEnabled(vehicle.optInt("destination_enabled", 1));
                types.add(type);
            }
            // Assigned only once all three replies have parsed, so readers never see half-built
            // lists.
            MainActivity.menuItems = menu;
            MainActivity.nearbyProviders = types;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** A reply that could not be read is reported as a server error, where retry starts again. */
    @Override
    protected void onPostExecute(Boolean stored) {
        // A splash closed meanwhile gets nothing: it opens no screen and receives no error.
        if (activity.isFinishing()) {
            return;
        }
        if (!stored) {
            // Only an activity that is also a Volley error listener hears of the failure; any
            // other activity is left on the splash.
            if (activity instanceof com.android.volley.Response.ErrorListener) {
                ((com.android.volley.Response.ErrorListener) activity).onErrorResponse(new com.android.volley.VolleyError(new com.android.volley.ParseError()));
            }
            return;
        }
        activity.startActivity(new Intent(activity, RegisterActivity.class));
        // Finishing the splash means Back from the sign-in screen does not return to it.
        activity.finish();
    }
}
