// Stand-in for Google Play services' ConnectionResult (Play services cannot run here).
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {

    private final PendingIntent resolution;

    /**
     * Takes no error code, unlike Play services' ConnectionResult.
     */
    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
