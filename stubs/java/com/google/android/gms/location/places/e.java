// Stand-in for Google Play services' PlaceBuffer under its letter name: n_() is getStatus, b(n) get,
// b() release.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class e {

    private final Status status;
    private final List<Place> places;

    e(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    /** getStatus */
    public Status n_() {
        return status;
    }

    /** get */
    public Place b(int index) {
        return places.get(index);
    }

    /** release */
    public void b() {
        places.clear();
    }
}
