// Stand-in for Facebook's GraphRequest (no network for Facebook): the "me" answer is the signed-in profile's
// asked-for fields (id and name when none are asked), on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, which sends the request over the network, this answers on the main looper
     * from the token's profile, copying each asked-for field. putOpt skips null values, so a field
     * the profile lacks is left out.
     */
    public void executeAsync() {
        final String fields = parameters.getString("fields", "id,name");
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            try {
                for (String field : fields.split(",")) {
                    me.putOpt(field.trim(), token.profile.opt(field.trim()));
                }
            } catch (JSONException ex) {
                callback.onCompleted(null, new GraphResponse(new FacebookException(ex.getMessage())));
                return;
            }
            callback.onCompleted(me, new GraphResponse(null));
        });
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
