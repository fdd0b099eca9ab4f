// Stand-in for Google Play services' CameraPosition: a is the target, b the zoom, as the code reads them.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng a;
    public final float b;

    public CameraPosition(LatLng target, float zoom) {
        this.a = target;
        this.b = zoom;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CameraPosition && ((CameraPosition) o).a.equals(a) && ((CameraPosition) o).b == b;
    }

    @Override
    public int hashCode() {
        return a.hashCode() * 31 + Float.hashCode(b);
    }
}
