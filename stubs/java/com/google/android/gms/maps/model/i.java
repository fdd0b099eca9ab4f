// Stand-in for Google Play services' PolylineOptions under its letter name: a(points) is addAll, a(float)
// width, a(boolean) geodesic, a(int) color.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class i {

    final List<LatLng> points = new ArrayList<>();
    float width = 10f;
    boolean geodesic;
    int color = 0xff000000;

    /** addAll */
    public i a(Iterable<LatLng> more) {
        for (LatLng point : more) {
            points.add(point);
        }
        return this;
    }

    /** width */
    public i a(float width) {
        this.width = width;
        return this;
    }

    /** geodesic */
    public i a(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    /** color */
    public i a(int color) {
        this.color = color;
        return this;
    }
}
