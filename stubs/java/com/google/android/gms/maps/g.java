// Stand-in for Google Play services' SupportMapFragment under its letter name: a support Fragment.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class g extends Fragment {
}
