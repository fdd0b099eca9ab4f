// Stand-in for Google Play services' BitmapDescriptorFactory under its letter name: a(int) is fromResource,
// a(String) fromAsset.
package com.google.android.gms.maps.model;

public final class b_2 {

    /** fromResource */
    public static a_2 a(int resourceId) {
        return new a_2(null);
    }

    /** fromAsset */
    public static a_2 a(String assetName) {
        return new a_2(assetName);
    }
}
