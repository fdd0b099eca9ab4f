// Stand-in for Google Play services' Scope: an OAuth scope a client asks for.
package com.google.android.gms.common.api;

public final class Scope {

    /**
     * The uri is dropped here, unlike Play services, whose Scope keeps it.
     */
    public Scope(String uri) {
    }
}
