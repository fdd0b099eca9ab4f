/*
 * Editor-action listener that hides the soft keyboard when Done is pressed, and consumes only that
 * action.
 */
package library.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Hides the soft keyboard when the field's Done action is pressed.
 */
public class HideKeyboardEditorListener implements TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            // Returning false leaves Next, Go and other actions to the field's default handling.
            return false;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // True marks the action as handled, so the field does not act on Done itself.
        return true;
    }
}
