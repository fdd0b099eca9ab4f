// Stand-in name for the support library's ActivityCompat (served by com.android.support:support-compat).
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class a_2 extends ActivityCompat {

    /** checkSelfPermission */
    public static int b(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    /** requestPermissions */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }
}
