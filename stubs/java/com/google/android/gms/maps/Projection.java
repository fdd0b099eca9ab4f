// Stand-in for Google Play services' Projection: a() is getVisibleRegion, worked out from the camera and
// the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final c map;

    Projection(c map) {
        this.map = map;
    }

    /** getVisibleRegion */
    public VisibleRegion a() {
        CameraPosition camera = map.a();
        double world = map.worldPx(camera.b);
        double halfWidth = map.widthPx() / 2.0 / world;
        double halfHeight = map.heightPx() / 2.0 / world;
        double x = c.x(camera.a.b);
        double y = c.y(camera.a.a);
        boolean wholeWorld = halfWidth >= 0.5;
        LatLng southwest = new LatLng(c.lat(Math.min(1, y + halfHeight)), wholeWorld ? -180 : c.lng(x - halfWidth));
        LatLng northeast = new LatLng(c.lat(Math.max(0, y - halfHeight)), wholeWorld ? 180 : c.lng(x + halfWidth));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
