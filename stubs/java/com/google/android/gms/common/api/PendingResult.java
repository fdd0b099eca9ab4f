// Stand-in for Google Play services' PendingResult: the work runs off the main thread, and setResultCallback
// answers on the main looper, as the service does.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class PendingResult<R> {

    private final Supplier<R> work;

    public PendingResult(Supplier<R> work) {
        this.work = work;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final R result = work.get();
            main.post(() -> callback.onResult(result));
        }).start();
    }

    /** Blocks until the result is there; for worker threads. */
    public R await() {
        // Runs the work anew on each call, unlike Play services, which yields one result.
        return work.get();
    }
}
