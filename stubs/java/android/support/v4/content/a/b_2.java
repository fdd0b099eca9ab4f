// Stand-in name for the support library's ResourcesCompat (served by com.android.support:support-compat).
package android.support.v4.content.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

public class b_2 {

    /** getDrawable */
    public static Drawable a(Resources res, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(res, id, theme);
    }
}
