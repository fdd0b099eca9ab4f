// Stand-in for Google Play services' CameraUpdateFactory (Web Mercator, 256 dp tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Zoom for bounds comes from the stub's own Mercator maths, capped at GoogleMap.MAX_ZOOM. The map
 * must already have a size, or newLatLngBounds throws, as in Play services.
 */
public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(map -> new CameraPosition(target, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(map -> new CameraPosition(target, zoom));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> {
            int width = map.widthPx() - 2 * padding;
            int height = map.heightPx() - 2 * padding;
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            double west = GoogleMap.x(bounds.southwest.longitude);
            double east = GoogleMap.x(bounds.northeast.longitude);
            double north = GoogleMap.y(bounds.northeast.latitude);
            double south = GoogleMap.y(bounds.southwest.latitude);
            double zoomX = Math.log(width / (Math.max(east - west, 1e-9) * map.worldPx(0))) / Math.log(2);
            double zoomY = Math.log(height / (Math.max(south - north, 1e-9) * map.worldPx(0))) / Math.log(2);
            float zoom = (float) Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomX, zoomY));
            return new CameraPosition(new LatLng(GoogleMap.lat((north + south) / 2), GoogleMap.lng((west + east) / 2)), zoom);
        });
    }
}
