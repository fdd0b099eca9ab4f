/*
 * Streams high-accuracy fixes from the fused location provider to one registered LocationCallback.
 * The constructor builds the request and the Play services client and starts connecting.
 * onConnected then checks permission, replays the cached last location through onLocationChanged
 * and subscribes this object for updates. Each fix reaches the callback both as a Location and as
 * a LatLng, and the first one also goes through onLastLocation. requestLocation restarts updates
 * or reconnects, and stopLocationUpdates unsubscribes and disconnects.
 */
package library.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private Context context;
    private Activity activity;
    private LatLng lastLatLng;
    private boolean connectionInProgress = false;

    /**
     * Updates are requested every 5000 ms but may arrive as often as every 1000 ms when fixes come
     * faster, for example from another app's request.
     */
    private final int updateInterval = 5000; // in miliseconds
    private final int fastestInterval = 1000;
    private LocationRequest locationRequest;
    /**
     * May be null or set after construction. Fixes that arrive with no listener are dropped and
     * firstFixSent stays false, so the first fix after setListener goes to onLastLocation.
     */
    private LocationCallback listener;

    private boolean firstFixSent = false;

    public LocationTracker(Context context, Activity activity) {

        this.context = context;
        this.activity = activity;

        createLocationRequest();
        buildGoogleApiClient();
        if (!connectionInProgress) {
            // connect returns at once; the connection finishes later through onConnected, which
            // starts the updates.
            apiClient.connect();
        }
    }

    public interface LocationCallback {
        void onLocation(Location location);

        void onLatLngChanged(LatLng latLng);

        void onLastLocation(Location location);

        void onConnected(Bundle bundle);
    }

    private GoogleApiClient apiClient;

    protected synchronized void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onLocationChanged(Location location) {

        // The first fix the listener gets is reported once through onLastLocation, then also
        // through onLocation like every later fix.
        if (!firstFixSent && listener != null) {
            listener.onLastLocation(location);
            firstFixSent = true;
        }

        if (listener != null) listener.onLocation(location);

        lastLatLng = toLatLng(location);
        if (listener != null && lastLatLng != null) listener.onLatLngChanged(lastLatLng);
    }

    public LatLng toLatLng(Location location){
        if (location != null){
            return new LatLng(location.getLatitude(), location.getLongitude());
        }else return null;

    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();

        locationRequest.setInterval((long) updateInterval);
        locationRequest.setFastestInterval((long) fastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void startLocationUpdates() {

        // This stops only when both permissions are missing, so coarse permission alone is enough
        // to continue. After a permission request with code 79, updates start only when
        // requestLocation or a reconnect runs again.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[] {android.
                            Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    79);
            return;
        }
        // The cached last location, if there is one, goes through onLocationChanged, so the
        // listener gets a fix right away before live updates begin.
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        if (location != null) {
            onLocationChanged(location);
        }

        // Registers this object as the LocationListener. It stays registered until
        // stopLocationUpdates removes it.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                apiClient, locationRequest, this);
    }


    @Override
    public void onConnected(Bundle arg0) {
        // Updates start before the listener's onConnected runs, so the cached fix can reach the
        // listener first.
        startLocationUpdates();
        if (listener != null) listener.onConnected(arg0);
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        if (connectionInProgress) {
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    }

    /**
     * Starts updates when apiClient is null or apiClient.isConnected() is true. Otherwise it calls
     * apiClient.connect(), as the constructor does.
     */
    public void requestLocation() {
        if (apiClient == null || apiClient.isConnected()) {
            startLocationUpdates();

        } else apiClient.connect();
    }

    /**
     * Removes the updates and disconnects; the screen that made the tracker calls it when it is
     * destroyed.
     */
    public void stopLocationUpdates() {
        // Removing updates needs a connected client, but disconnect runs either way. A later
        // requestLocation finds the client disconnected and reconnects, and onConnected then
        // restarts the updates.
        if (apiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        apiClient.disconnect();
    }

    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }
}
