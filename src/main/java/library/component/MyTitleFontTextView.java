package library.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the app font, assets/fonts/Roboto-Light.ttf.
 */
public class MyTitleFontTextView extends TextView {

    public MyTitleFontTextView(Context context) {
        super(context);
        setAppFont();
    }

    public MyTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAppFont();
    }

    private void setAppFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf"));
    }
}
