// Stand-in for Facebook's GraphResponse.
package com.facebook;

/**
 * Holds only an error, whereas the SDK's response also carries the returned data.
 */
public class GraphResponse {

    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    /** Null for none. */
    public FacebookException getError() {
        return error;
    }
}
