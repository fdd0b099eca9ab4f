// Stand-in for Google Play services' Places under its letter name: a is GEO_DATA_API, c is GeoDataApi.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.a_2;

public class i {

    public static final a_2 a = new a_2();
    public static final GeoDataApi c = new GeoDataApi();
}
