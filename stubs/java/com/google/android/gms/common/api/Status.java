// Stand-in for Google Play services' Status.
package com.google.android.gms.common.api;

/**
 * The int codes sit here rather than in CommonStatusCodes as in Play services.
 */
public final class Status {

    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;
    public static final int ERROR = 13;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }
}
