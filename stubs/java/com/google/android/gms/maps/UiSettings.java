// Stand-in for Google Play services' UiSettings: the map's on-screen controls, which the code switches off
// with the letter setters a, b, d and e. Nothing is drawn here, so they have nothing to change.
package com.google.android.gms.maps;

public final class UiSettings {

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void d(boolean enabled) {
    }

    public void e(boolean enabled) {
    }
}
