// Stand-in for Facebook's GraphResponse under its letter name: a() is getError (null for none).
package com.facebook;

public class s {

    private final i error;

    s(i error) {
        this.error = error;
    }

    /** getError */
    public i a() {
        return error;
    }
}
