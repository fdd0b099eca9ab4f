// Stand-in for Google Play services' MapView (no map can be drawn here): a plain view that holds one map,
// handed out on the main looper as the service does. a(Bundle) is onCreate, a() onResume, b() onPause,
// c() onDestroy.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final c map = new c(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    /** getMapAsync */
    public void a(final e callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(map));
    }

    /** onResume */
    public void a() {
    }

    /** onPause */
    public void b() {
    }

    /** onDestroy */
    public void c() {
    }

    /** The map this view shows, for tests that read its markers, lines and camera. */
    public c getMap() {
        return map;
    }
}
