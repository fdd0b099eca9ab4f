/*
 * Holds the decoded points of one route step's polyline.
 */
package library.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One step of a route, as the points of its line.
 */
public class RouteStep {

    /**
     * Keeps the list it is given, so later changes to that list show here.
     */
    private final List<LatLng> points;

    public RouteStep(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
