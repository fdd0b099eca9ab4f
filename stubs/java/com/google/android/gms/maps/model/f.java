// Stand-in for Google Play services' MarkerOptions under its letter name: a(LatLng) is position,
// a(String) title, a(a_2) icon, a(boolean) visible.
package com.google.android.gms.maps.model;

public final class f {

    LatLng position;
    String title;
    a_2 icon;
    boolean visible = true;

    /** position */
    public f a(LatLng position) {
        this.position = position;
        return this;
    }

    /** title */
    public f a(String title) {
        this.title = title;
        return this;
    }

    /** icon */
    public f a(a_2 icon) {
        this.icon = icon;
        return this;
    }

    /** visible */
    public f a(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** The asset file the icon is read from, or null; the map checks it on addMarker. */
    public String iconAsset() {
        return icon != null ? icon.assetName : null;
    }
}
