/*
 * Holds one result of a nearby-place search. ApiClient.parseNearbyPlaces fills it from the
 * result's name, vicinity, place_id and geometry location.
 */
package library.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place near the rider, as the nearby search gives it.
 */
public class NearbyPlace {

    private String name;
    /**
     * Taken from the result's "vicinity" field.
     */
    private String address;
    private String placeId;
    /**
     * Built from the lat and lng of geometry.location.
     */
    private LatLng latLng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
