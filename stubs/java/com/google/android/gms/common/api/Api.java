// Stand-in for Google Play services' Api: names a service a client can be built with.
package com.google.android.gms.common.api;

public class Api {

    /** Whether this service can connect now; services that need a signed-in account override it. */
    protected boolean canConnect() {
        return true;
    }
}
