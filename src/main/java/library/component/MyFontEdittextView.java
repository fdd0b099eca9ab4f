/*
 * EditText that sets its typeface in the inflation constructor through the shared helper in
 * MyFontTextView.
 */
package library.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A EditText drawn in the app font, assets/fonts/Roboto-Light.ttf.
 */
public class MyFontEdittextView extends EditText {

    public MyFontEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyFontTextView.setAppFont(this);
    }
}
