// Stand-in for an outside SDK the main screen starts and stops by letter name (not identified): a(app, id)
// is its start and a(app) its stop, with nothing to do here.
package com.c.a;

import android.app.Application;

public class ab {

    public static void a(Application application, String appId) {
    }

    public static void a(Application application) {
    }
}
