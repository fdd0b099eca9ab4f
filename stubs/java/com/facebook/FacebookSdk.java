// Stand-in for Facebook's FacebookSdk: sdkInitialize has nothing to set up here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /**
     * The body is empty here, whereas the SDK's version initializes the SDK.
     */
    public static void sdkInitialize(Context context) {
    }
}
