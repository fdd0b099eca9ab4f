// Stand-in for Facebook's FacebookException under its letter name.
package com.facebook;

public class i extends RuntimeException {

    public i(String message) {
        super(message);
    }
}
