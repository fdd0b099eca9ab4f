// Stand-in for Facebook's GraphRequest under its letter name (no network for Facebook): p.a(token, callback)
// is newMeRequest, a(Bundle) setParameters, j() executeAsync; the "me" answer is the signed-in profile's
// asked-for fields (id and name when none are asked), on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class p {

    private final AccessToken token;
    private final c callback;
    private Bundle parameters = new Bundle();

    private p(AccessToken token, c callback) {
        this.token = token;
        this.callback = callback;
    }

    /** newMeRequest */
    public static p a(AccessToken token, c callback) {
        return new p(token, callback);
    }

    /** setParameters */
    public void a(Bundle parameters) {
        this.parameters = parameters;
    }

    /** executeAsync */
    public void j() {
        final String fields = parameters.getString("fields", "id,name");
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            try {
                for (String field : fields.split(",")) {
                    me.putOpt(field.trim(), token.profile.opt(field.trim()));
                }
            } catch (JSONException ex) {
                callback.a(null, new s(new i(ex.getMessage())));
                return;
            }
            callback.a(me, new s(null));
        });
    }

    /** GraphJSONObjectCallback: a(object, response) is onCompleted */
    public interface c {

        void a(JSONObject object, s response);
    }
}
