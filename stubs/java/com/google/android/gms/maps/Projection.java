// Stand-in for Google Play services' Projection: the visible region is worked out from the camera and
// the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Only getVisibleRegion is offered, unlike the real Projection, which also maps screen points. The
 * region ignores tilt and bearing, and spans all longitudes once the view is wider than the world.
 */
public final class Projection {

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        CameraPosition camera = map.getCameraPosition();
        double world = map.worldPx(camera.zoom);
        double halfWidth = map.widthPx() / 2.0 / world;
        double halfHeight = map.heightPx() / 2.0 / world;
        double x = GoogleMap.x(camera.target.longitude);
        double y = GoogleMap.y(camera.target.latitude);
        boolean wholeWorld = halfWidth >= 0.5;
        LatLng southwest = new LatLng(GoogleMap.lat(Math.min(1, y + halfHeight)), wholeWorld ? -180 : GoogleMap.lng(x - halfWidth));
        LatLng northeast = new LatLng(GoogleMap.lat(Math.max(0, y - halfHeight)), wholeWorld ? 180 : GoogleMap.lng(x + halfWidth));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
