// Stand-in for Facebook's LoginResult under its letter name: a() is getAccessToken.
package com.facebook.login;

import com.facebook.AccessToken;

public class o {

    private final AccessToken accessToken;

    o(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** getAccessToken */
    public AccessToken a() {
        return accessToken;
    }
}
