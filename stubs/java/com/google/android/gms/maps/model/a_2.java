// Stand-in for Google Play services' BitmapDescriptor under its letter name: a marker icon, from a drawable
// or from an asset file.
package com.google.android.gms.maps.model;

public final class a_2 {

    final String assetName;

    a_2(String assetName) {
        this.assetName = assetName;
    }
}
