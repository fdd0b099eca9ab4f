// Stand-in for Google Play services' LocationRequest: a(long) is setInterval, b(long) setFastestInterval,
// a(int) setPriority.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long fastestInterval = 600000L;

    /** setInterval; fixes are delivered as often as the fastest interval allows */
    public LocationRequest a(long millis) {
        return this;
    }

    /** setFastestInterval */
    public LocationRequest b(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** setPriority; the GPS and network providers are both asked */
    public LocationRequest a(int priority) {
        return this;
    }
}
