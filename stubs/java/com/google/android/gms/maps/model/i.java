// Stand-in for Google Play services' PolylineOptions under its letter name: a(points) is addAll, a(float)
// width, a(boolean) geodesic, a(int) color; no line is drawn here, so only the points are kept.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class i {

    final List<LatLng> points = new ArrayList<>();

    /** addAll */
    public i a(Iterable<LatLng> more) {
        for (LatLng point : more) {
            points.add(point);
        }
        return this;
    }

    /** width */
    public i a(float width) {
        return this;
    }

    /** geodesic */
    public i a(boolean geodesic) {
        return this;
    }

    /** color */
    public i a(int color) {
        return this;
    }
}
