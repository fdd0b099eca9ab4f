/*
 * Holds the GCM sender id, which is read from resources when the class first loads, so UserApp
 * must already be created by then. Also relays a message as a global
 * app.urbanmobility.user.DISPLAY_MESSAGE broadcast with a "message" extra.
 */
package library.gcm;

import android.content.Context;
import android.content.Intent;

import com.br.viabee.R;

import library.utils.UserApp;

public final class GcmConfig {

    public static final String senderId = UserApp.getStringResource(R.string.gcm_sender_id);

    static void sendBroadcastMessage(Context context, String message) {
        Intent intent = new Intent("app.urbanmobility.user.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
