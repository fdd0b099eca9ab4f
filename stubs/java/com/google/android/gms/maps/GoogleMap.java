// Stand-in for Google Play services' GoogleMap (no map can be drawn here): markers,
// lines and camera are kept as plain state that tests can read; the camera-idle listener hears of each
// camera change on the main looper.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    static final float MAX_ZOOM = 21f;

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(View view) {
        this.view = view;
    }

    /** An icon from a missing asset fails here, as it does on the service. */
    public Marker addMarker(MarkerOptions options) {
        String asset = options.iconAsset();
        if (asset != null) {
            try {
                view.getContext().getAssets().open(asset).close();
            } catch (IOException ex) {
                throw new IllegalArgumentException("Failed to decode image. The provided image must be a Bitmap.", ex);
            }
        }
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once here, unlike Play services, which animates the camera over time.
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.target.apply(this);
        next = new CameraPosition(next.target, Math.max(2f, Math.min(MAX_ZOOM, next.zoom)));
        boolean moved = !next.equals(camera);
        camera = next;
        if (moved && cameraIdleListener != null) {
            final OnCameraIdleListener listener = cameraIdleListener;
            new Handler(Looper.getMainLooper()).post(listener::onCameraIdle);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** No map is drawn here. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** No marker is tapped here. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** The markers on the map, for tests. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The lines on the map (removed ones are gone), for tests. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    int widthPx() {
        return view.getWidth();
    }

    int heightPx() {
        return view.getHeight();
    }

    /** The width of the whole world in pixels at a zoom: 256 dp at zoom 0. */
    double worldPx(float zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** Web Mercator: longitude to x and latitude to y, both 0..1 across the world (y grows southwards). */
    static double x(double lng) {
        return (lng + 180) / 360;
    }

    static double y(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return ((x * 360) % 360 + 360) % 360 - 180;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public interface OnCameraIdleListener {

        void onCameraIdle();
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }
}
