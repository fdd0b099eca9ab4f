// Stand-in for Facebook's AccessToken: the sign-in it stands for carries the profile the Graph "me"
// request answers with.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    /**
     * The SDK's AccessToken holds a token string rather than a profile.
     */
    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
