// Stand-in for Google Play services' LocationServices under its real name: the same API and fused location
// provider as the letter class e.
package com.google.android.gms.location;

import com.google.android.gms.common.api.a_2;

public class LocationServices {

    public static final a_2 API = e.a;
    public static final FusedLocationProviderApi FusedLocationApi = e.b;
}
