// Stand-in for Google Play services' BitmapDescriptor: a marker icon, from a drawable
// or from an asset file.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /**
     * Null for resource icons, which this stub does not load.
     */
    final String assetName;

    BitmapDescriptor(String assetName) {
        this.assetName = assetName;
    }
}
