// Stand-in for Google Play services' MapsInitializer under its letter name: a(context) is initialize,
// which has nothing to set up here.
package com.google.android.gms.maps;

import android.content.Context;

public final class d {

    /** initialize */
    public static int a(Context context) {
        return 0;
    }
}
