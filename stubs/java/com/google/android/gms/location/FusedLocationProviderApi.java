// Stand-in for Google Play services' fused location provider: fixes come from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    /** The newest last known fix of the enabled providers. */
    public Location getLastLocation(GoogleApiClient client) {
        // Needs no connected client here, unlike Play services, which throws IllegalStateException
        // for a client not yet connected.
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    /** Each fix of the GPS and network providers reaches the listener on the main looper. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = locationManager(client);
        android.location.LocationListener updates = registered.computeIfAbsent(listener, l -> l::onLocationChanged);
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // Only the fastest interval is used here, as LocationManager's minimum time; Play
                // services aims at the request's interval.
                manager.requestLocationUpdates(provider, request.fastestInterval, 0f, updates, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener updates = registered.remove(listener);
        if (updates != null) {
            locationManager(client).removeUpdates(updates);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
