// Stand-in for Google Play services' CameraUpdateFactory under its letter name: a(LatLng) is newLatLng,
// a(LatLng, zoom) newLatLngZoom, a(LatLngBounds, padding) newLatLngBounds (Web Mercator, 256 dp tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class b_2 {

    /** newLatLng */
    public static a_2 a(final LatLng target) {
        return new a_2(map -> new CameraPosition(target, map.a().b));
    }

    /** newLatLngZoom */
    public static a_2 a(final LatLng target, final float zoom) {
        return new a_2(map -> new CameraPosition(target, zoom));
    }

    /** newLatLngBounds */
    public static a_2 a(final LatLngBounds bounds, final int padding) {
        return new a_2(map -> {
            int width = map.widthPx() - 2 * padding;
            int height = map.heightPx() - 2 * padding;
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            double west = c.x(bounds.southwest.b);
            double east = c.x(bounds.northeast.b);
            double north = c.y(bounds.northeast.a);
            double south = c.y(bounds.southwest.a);
            double zoomX = Math.log(width / (Math.max(east - west, 1e-9) * map.worldPx(0))) / Math.log(2);
            double zoomY = Math.log(height / (Math.max(south - north, 1e-9) * map.worldPx(0))) / Math.log(2);
            float zoom = (float) Math.min(c.MAX_ZOOM, Math.min(zoomX, zoomY));
            return new CameraPosition(new LatLng(c.lat((north + south) / 2), c.lng((west + east) / 2)), zoom);
        });
    }
}
