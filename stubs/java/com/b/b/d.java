// Stand-in name for AQuery's ImageOptions (served by com.googlecode.android-query:android-query); com.b.a_2 hands the fields on.
package com.b.b;

public class d {

    /** memCache */
    public boolean a;
    /** fileCache */
    public boolean b;
    /** targetWidth */
    public int e;
    /** fallback (a drawable id) */
    public int f;
}
