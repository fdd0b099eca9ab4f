// Stand-in for Google Play services' ConnectionResult under its real name; the letter class a_2 holds its members.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult extends a_2 {

    public ConnectionResult(PendingIntent resolution) {
        super(resolution);
    }
}
