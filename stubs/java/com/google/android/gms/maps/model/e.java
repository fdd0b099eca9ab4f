// Stand-in for Google Play services' Marker under its letter name: a(LatLng) is setPosition, b()
// getPosition, a(float) setRotation, b(boolean) setVisible, c() showInfoWindow.
package com.google.android.gms.maps.model;

public final class e {

    private LatLng position;
    private final String title;
    private final a_2 icon;
    private boolean visible;
    private float rotation;
    private boolean infoWindowShown;

    public e(f options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
        visible = options.visible;
    }

    /** setPosition */
    public void a(LatLng position) {
        this.position = position;
    }

    /** getPosition */
    public LatLng b() {
        return position;
    }

    /** setRotation */
    public void a(float rotation) {
        this.rotation = rotation;
    }

    /** setVisible */
    public void b(boolean visible) {
        this.visible = visible;
    }

    /** showInfoWindow */
    public void c() {
        infoWindowShown = true;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The drawable id of the icon (0 for an asset icon), for tests. */
    public int getIconResource() {
        return icon != null ? icon.resourceId : 0;
    }
}
