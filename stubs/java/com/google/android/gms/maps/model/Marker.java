// Stand-in for Google Play services' Marker.
package com.google.android.gms.maps.model;

/**
 * Rotation and info windows do nothing here, and remove and most real setters are absent.
 */
public final class Marker {

    private LatLng position;
    private final String title;
    private boolean visible;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        visible = options.visible;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    /** No marker is drawn here. */
    public void setRotation(float rotation) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** No window is drawn here. */
    public void showInfoWindow() {
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }
}
