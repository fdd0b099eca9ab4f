/*
 * Keeps the Application instance in a static field during onCreate so that static code can read
 * string resources. Until onCreate runs, getAppContext returns null and getStringResource throws
 * NullPointerException.
 */
package library.utils;

import android.app.Application;
import android.content.Context;

public class UserApp extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static String getStringResource(int id) {
        return getAppContext().getString(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
