// Stand-in for Google Play services' GoogleMap under its letter name (no map can be drawn here): markers,
// lines and camera are kept as plain state that tests can read; the camera-idle listener hears of each
// camera change on the main looper.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.h;
import com.google.android.gms.maps.model.i;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c {

    static final float MAX_ZOOM = 21f;

    private final View view;
    private final List<com.google.android.gms.maps.model.e> markers = new ArrayList<>();
    private final List<h> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private c_2 cameraIdleListener;

    c(View view) {
        this.view = view;
    }

    /** addMarker; an icon from a missing asset fails here, as it does on the service */
    public com.google.android.gms.maps.model.e a(com.google.android.gms.maps.model.f options) {
        String asset = options.iconAsset();
        if (asset != null) {
            try {
                view.getContext().getAssets().open(asset).close();
            } catch (IOException ex) {
                throw new IllegalArgumentException("Failed to decode image. The provided image must be a Bitmap.", ex);
            }
        }
        com.google.android.gms.maps.model.e marker = new com.google.android.gms.maps.model.e(options);
        markers.add(marker);
        return marker;
    }

    /** addPolyline */
    public h a(i options) {
        h polyline = new h(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** animateCamera */
    public void b(a_2 update) {
        a(update);
    }

    /** moveCamera */
    public void a(a_2 update) {
        CameraPosition next = update.target.apply(this);
        next = new CameraPosition(next.a, Math.max(2f, Math.min(MAX_ZOOM, next.b)));
        boolean moved = !next.equals(camera);
        camera = next;
        if (moved && cameraIdleListener != null) {
            final c_2 listener = cameraIdleListener;
            new Handler(Looper.getMainLooper()).post(listener::a);
        }
    }

    /** getCameraPosition */
    public CameraPosition a() {
        return camera;
    }

    /** getUiSettings */
    public UiSettings c() {
        return uiSettings;
    }

    /** getProjection */
    public Projection d() {
        return new Projection(this);
    }

    /** setMyLocationEnabled: no map is drawn here */
    public void a(boolean enabled) {
    }

    /** setOnMarkerClickListener: no marker is tapped here */
    public void a(d listener) {
    }

    /** setOnCameraIdleListener */
    public void a(c_2 listener) {
        cameraIdleListener = listener;
    }

    /** The markers on the map, for tests. */
    public List<com.google.android.gms.maps.model.e> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The lines on the map (removed ones are gone), for tests. */
    public List<h> getPolylines() {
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

    /** OnCameraIdleListener: a() is onCameraIdle */
    public interface c_2 {

        void a();
    }

    /** OnMarkerClickListener: a(marker) is onMarkerClick */
    public interface d {

        boolean a(com.google.android.gms.maps.model.e marker);
    }
}
