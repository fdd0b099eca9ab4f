// Stand-in for Google Play services' Marker under its letter name: a(LatLng) is setPosition, b()
// getPosition, a(float) setRotation, b(boolean) setVisible, c() showInfoWindow.
package com.google.android.gms.maps.model;

public final class e {

    private LatLng position;
    private final String title;
    private boolean visible;

    public e(f options) {
        position = options.position;
        title = options.title;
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

    /** setRotation: no marker is drawn here */
    public void a(float rotation) {
    }

    /** setVisible */
    public void b(boolean visible) {
        this.visible = visible;
    }

    /** showInfoWindow: no window is drawn here */
    public void c() {
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }
}
