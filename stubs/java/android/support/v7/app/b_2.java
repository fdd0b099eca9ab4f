// Stand-in name for the support library's AlertDialog (served by com.android.support:appcompat-v7),
// holding the dialog its builder a_2 creates.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class b_2 {

    private final AlertDialog dialog;

    b_2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    /** AlertDialog.Builder */
    public static class a_2 extends AlertDialog.Builder {

        public a_2(Context context) {
            super(context);
        }

        /** setTitle */
        public a_2 a(CharSequence title) {
            setTitle(title);
            return this;
        }

        /** setMessage */
        public a_2 b(CharSequence message) {
            setMessage(message);
            return this;
        }

        /** setPositiveButton */
        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            setPositiveButton(textId, listener);
            return this;
        }

        /** setPositiveButton */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        /** setCancelable */
        public a_2 a(boolean cancelable) {
            setCancelable(cancelable);
            return this;
        }

        /** create */
        public b_2 b() {
            return new b_2(create());
        }

        /** show */
        public AlertDialog c() {
            return show();
        }
    }
}
