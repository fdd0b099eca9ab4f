// Stand-in for Google Play services' OnMapReadyCallback under its letter name: a(map) is onMapReady.
package com.google.android.gms.maps;

public interface e {

    void a(c googleMap);
}
