/*
 * Button that sets its typeface in the inflation constructor through the shared helper in
 * MyFontTextView.
 */
package library.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button drawn in the app font, assets/fonts/Roboto-Light.ttf.
 */
public class MyFontButton extends Button {

    public MyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyFontTextView.setAppFont(this);
    }
}
