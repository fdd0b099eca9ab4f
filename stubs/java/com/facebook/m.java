// Stand-in for Facebook's FacebookSdk under its letter name: a(context) is sdkInitialize, with nothing to
// set up here.
package com.facebook;

import android.content.Context;

public final class m {

    /** sdkInitialize */
    public static void a(Context context) {
    }
}
