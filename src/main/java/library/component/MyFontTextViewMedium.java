/*
 * Uses the same light font as MyFontTextView, through its helper, in the inflation constructor.
 */
package library.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the app font, assets/fonts/Roboto-Light.ttf.
 */
public class MyFontTextViewMedium extends TextView {

    public MyFontTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyFontTextView.setAppFont(this);
    }
}
