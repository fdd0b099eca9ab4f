// Stand-in for Google Play services' InstanceID under its real name: the same token store as the letter class a_2.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID extends a_2 {

    InstanceID(Context context) {
        super(context);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return a(authorizedEntity, scope);
    }
}
