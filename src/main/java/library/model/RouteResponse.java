/*
 * Collects what ApiClient.parseRoute reads from a directions reply.
 */
package library.model;

import java.util.ArrayList;

/**
 * A driving route: its steps and the time it takes, as text.
 */
public class RouteResponse {

    /**
     * Final and filled in place: parseRoute adds to the list that getSteps returns.
     */
    private final ArrayList<RouteStep> steps = new ArrayList<>();
    private String duration;

    public ArrayList<RouteStep> getSteps() {
        return steps;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
