// Stand-in for Google Play services' Api under its letter name: names a service a client can be built with.
package com.google.android.gms.common.api;

public class a_2 {

    /** Whether this service can connect now; services that need a signed-in account override it. */
    protected boolean canConnect() {
        return true;
    }
}
