// Stand-in for Google Play services' InstanceID under its letter name: c(context) is getInstance,
// a(sender, scope) getToken. The token is made once per install (per sender and scope) and kept.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class a_2 {

    private final SharedPreferences store;

    a_2(Context context) {
        store = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    /** getInstance */
    public static a_2 c(Context context) {
        return new InstanceID(context);
    }

    /** getToken */
    public String a(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        synchronized (a_2.class) {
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
}
