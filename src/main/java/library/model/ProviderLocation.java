/*
 * Holds the driver position that ApiClient.parseProviderLocation reads from a location reply.
 */
package library.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where the driver of the current request is, their heading, and the fare so far.
 */
public class ProviderLocation {

    private LatLng latLng;
    /**
     * 0 when the reply has no "bearing".
     */
    private double bearing;
    /**
     * The reply's text, or "0" when it has no "price".
     */
    private String price;

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
