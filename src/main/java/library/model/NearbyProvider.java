/*
 * Plain holder with no parsing of its own. Its id is the value Provider.getType refers to.
 */
package library.model;

/**
 * A vehicle type the service offers (from the start-up metadata): its id, map icon and
 * whether a destination may be added to its trips.
 */
public class NearbyProvider {

    private int id;
    private String icon;
    /**
     * Kept as an int flag rather than a boolean, so callers compare it with 0.
     */
    private int destinationEnabled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** 0 when a destination cannot be added to a trip of this type. */
    public int getDestinationEnabled() {
        return destinationEnabled;
    }

    public void setDestinationEnabled(int destinationEnabled) {
        this.destinationEnabled = destinationEnabled;
    }
}
