/*
 * Owns the font loading that every font view in this package calls from its constructor.
 */
package library.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the app font, assets/fonts/Roboto-Light.ttf.
 */
public class MyFontTextView extends TextView {

    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAppFont(this);
    }

    /** The app font; the other font views of this package are drawn in it too. */
    static void setAppFont(TextView view) {
        // The font is read from assets on every call, once per view. A missing asset makes
        // createFromAsset throw.
        view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Roboto-Light.ttf"));
    }
}
