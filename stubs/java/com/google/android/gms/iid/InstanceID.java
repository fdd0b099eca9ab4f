// Stand-in for Google Play services' InstanceID. The token is made once per install (per sender and scope) and kept.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private final SharedPreferences store;

    InstanceID(Context context) {
        store = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        synchronized (InstanceID.class) {
            String key = authorizedEntity + "|" + scope;
            String token = store.getString(key, null);
            if (token == null) {
                byte[] random = new byte[105];
                new SecureRandom().nextBytes(random);
                token = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                store.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        // The extras are ignored here, unlike Play services, which sends them with the token
        // request.
        return getToken(authorizedEntity, scope);
    }
}
