// Stand-in for Facebook's CallbackManager under its letter name (Facebook cannot be reached here):
// a(requestCode, resultCode, data) is onActivityResult, handing each answer to the handler registered for
// its request code; e.a_2.a() is CallbackManager.Factory.create().
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class e {

    /** What the SDK registers for one request code. */
    public interface Callback {

        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** onActivityResult: true when the answer was the SDK's */
    public boolean a(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }

    /** CallbackManager.Factory */
    public static class a_2 {

        /** create */
        public static e a() {
            return new e();
        }
    }
}
