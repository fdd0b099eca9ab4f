// Stand-in for Google Play services' CameraUpdate under its letter name: the camera a map moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.Function;

public final class a_2 {

    final Function<c, CameraPosition> target;

    a_2(Function<c, CameraPosition> target) {
        this.target = target;
    }
}
