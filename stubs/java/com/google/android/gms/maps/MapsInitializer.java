// Stand-in for Google Play services' MapsInitializer: initialize has nothing to set up here.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }
}
