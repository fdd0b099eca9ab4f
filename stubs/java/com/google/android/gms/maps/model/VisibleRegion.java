// Stand-in for Google Play services' VisibleRegion: e is latLngBounds, as the code reads it.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds e;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.e = latLngBounds;
    }
}
