// Stand-in for Google Play services' LocationServices under its letter name: a is API, b is FusedLocationApi.
package com.google.android.gms.location;

import com.google.android.gms.common.api.a_2;

public class e {

    public static final a_2 a = new a_2();
    public static final FusedLocationProviderApi b = new FusedLocationProviderApi();
}
