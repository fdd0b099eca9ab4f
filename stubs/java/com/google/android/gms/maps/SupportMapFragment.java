// Stand-in for Google Play services' SupportMapFragment: a support Fragment.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

/**
 * Empty: it makes no map view and has no getMapAsync.
 */
public class SupportMapFragment extends Fragment {
}
