// Stand-in for Google Play services' LocationRequest.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long fastestInterval = 600000L;

    /** Fixes are delivered as often as the fastest interval allows. */
    public LocationRequest setInterval(long millis) {
        // Ignored here, unlike Play services, which keeps it as the wanted rate.
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** The GPS and network providers are both asked. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
