// Stand-in for Google Play services' Polyline under its letter name: a() is remove.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class h {

    private final List<LatLng> points;
    private final List<h> map;

    public h(i options, List<h> map) {
        points = new ArrayList<>(options.points);
        this.map = map;
    }

    /** remove */
    public void a() {
        map.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
