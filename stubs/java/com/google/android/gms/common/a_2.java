// Stand-in for Google Play services' ConnectionResult under its letter name (Play services cannot run here).
package com.google.android.gms.common;

import android.app.PendingIntent;

public class a_2 {

    private final PendingIntent resolution;

    public a_2(PendingIntent resolution) {
        this.resolution = resolution;
    }

    /** hasResolution */
    public boolean a() {
        return resolution != null;
    }

    /** getResolution */
    public PendingIntent d() {
        return resolution;
    }
}
