// Stand-in for Google Play services' LatLngBounds: a(LatLng) is contains; the letter Builder a_2 has
// a(LatLng) include and a() build.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** contains; a box whose west edge lies east of its east edge crosses the 180th meridian */
    public boolean a(LatLng point) {
        boolean inLat = southwest.a <= point.a && point.a <= northeast.a;
        boolean inLng = southwest.b <= northeast.b
                ? southwest.b <= point.b && point.b <= northeast.b
                : southwest.b <= point.b || point.b <= northeast.b;
        return inLat && inLng;
    }

    /** LatLngBounds.Builder */
    public static final class a_2 {

        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        /** include */
        public a_2 a(LatLng point) {
            south = Math.min(south, point.a);
            north = Math.max(north, point.a);
            west = Math.min(west, point.b);
            east = Math.max(east, point.b);
            return this;
        }

        /** build */
        public LatLngBounds a() {
            if (south > north) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
