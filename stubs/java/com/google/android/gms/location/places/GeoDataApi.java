// Stand-in for Google Play services' Places GeoDataApi: it asks Google's place web services (details and
// autocomplete, public JSON shape) with the key the manifest names, as the service does for the app.
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GeoDataApi {

    private static final String PLACE_URL = "https://maps.googleapis.com/maps/api/place/";

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        final Context context = client.getContext();
        return new PendingResult<>(() -> {
            List<Place> places = new ArrayList<>();
            try {
                for (String placeId : placeIds) {
                    JSONObject answer = fetch(context, "details", "placeid=" + encode(placeId));
                    if (!"OK".equals(answer.optString("status"))) {
                        return new PlaceBuffer(new Status(Status.ERROR), places);
                    }
                    JSONObject location = answer.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                    // Only the location is kept, unlike Play services' Place, which also carries
                    // name, address and more.
                    places.add(new Place(new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
                }
                return new PlaceBuffer(new Status(Status.SUCCESS), places);
            } catch (IOException | JSONException ex) {
                return new PlaceBuffer(new Status(Status.NETWORK_ERROR), places);
            }
        });
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, final String query) {
        final Context context = client.getContext();
        return new PendingResult<>(() -> {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            try {
                JSONObject answer = fetch(context, "autocomplete", "input=" + encode(query));
                String status = answer.optString("status");
                if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
                    return new AutocompletePredictionBuffer(new Status(Status.ERROR), predictions);
                }
                JSONArray found = answer.optJSONArray("predictions");
                for (int n = 0; found != null && n < found.length(); n++) {
                    JSONObject prediction = found.getJSONObject(n);
                    predictions.add(new AutocompletePrediction(prediction.getString("place_id"),
                            prediction.getString("description")));
                }
                return new AutocompletePredictionBuffer(new Status(Status.SUCCESS), predictions);
            } catch (IOException | JSONException ex) {
                return new AutocompletePredictionBuffer(new Status(Status.NETWORK_ERROR), predictions);
            }
        });
    }

    private static JSONObject fetch(Context context, String service, String query) throws IOException, JSONException {
        URL url = new URL(PLACE_URL + service + "/json?" + query + "&key=" + encode(apiKey(context)));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /** The key the manifest gives under com.google.android.geo.API_KEY, where the service reads it. */
    private static String apiKey(Context context) throws IOException {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.google.android.geo.API_KEY");
        } catch (PackageManager.NameNotFoundException ex) {
            throw new IOException(ex);
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
