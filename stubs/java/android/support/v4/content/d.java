// Stand-in name for the support library's LocalBroadcastManager (served by com.android.support:localbroadcastmanager).
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class d {

    private final LocalBroadcastManager manager;

    private d(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /** getInstance */
    public static d a(Context context) {
        return new d(LocalBroadcastManager.getInstance(context));
    }

    /** registerReceiver */
    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    /** unregisterReceiver */
    public void a(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
