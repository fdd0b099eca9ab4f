/*
 * Handles incoming GCM push messages. Each message is first relayed as a global broadcast. It is
 * then shown as a notification if it has text and the session holds a logged-in user. Finally it
 * is announced in-process as a "provider_status" local broadcast that carries the message's "team"
 * value. onMessageReceived creates the SessionPrefs before it calls showNotification, which relies
 * on that field. showNotification marks a notification as pending in the session, builds a tap
 * intent that reopens MainDrawerActivity, posts the notification under the fixed id 0 so each
 * message replaces the previous one, and briefly wakes the screen.
 */
package library.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.br.viabee.R;
import com.google.android.gms.gcm.GcmListenerService;

import library.MainDrawerActivity;
import library.utils.SessionPrefs;

public class ChoferGcmListenerService extends GcmListenerService {

    /**
     * Assigned anew on every message in onMessageReceived and null until the first message
     * arrives, so showNotification must not run before that assignment.
     */
    private SessionPrefs session;

    private void showNotification(String msg, String type) {

        // The pending flag is recorded before anything is built, so it stays set even if building
        // or posting the notification throws afterwards.
        session.setNotificationPending(true);

        long when = System.currentTimeMillis();

        Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.notification_icon);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);

        String notificationTitle = getApplicationContext().getString(R.string.app_name);

        Intent notificationIntent = new Intent(getApplicationContext(), MainDrawerActivity.class);
        notificationIntent.putExtra("fromNotification", "notification");
        // From onMessageReceived this is never null, because the "team" lookup there falls back to
        // "Unknown_Team".
        if ( type != null) notificationIntent.putExtra("provider_status_extra", type);
        // CLEAR_TOP with SINGLE_TOP clears the activities above a running MainDrawerActivity and
        // hands it the intent, instead of stacking a second copy. Because the PendingIntent uses
        // request code 0 with FLAG_UPDATE_CURRENT, every message reuses one PendingIntent and
        // overwrites its extras with the latest type.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // set intent so it does not start a new activity
        PendingIntent intent =
                PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The builder below uses the same id. On Android 8.0 and later a notification is shown
        // only if a channel with this id exists, which the block below creates.
        String NOTIFICATION_CHANNEL_ID = "default";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelName= "Client_channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Creating a channel that already exists does not make a duplicate; it only updates
            // the name and description, so running this on every message leaves one channel.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            mChannel.setDescription(channelName);
            notificationManager.createNotificationChannel(mChannel);
        }

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                // large icon
                .setLargeIcon(notificationLargeIconBitmap)
                .setContentTitle(notificationTitle)
                .setWhen(when)
                .setContentText(msg)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setAutoCancel(true)
                .build();

        // Adds the default sound and vibration to the built notification. On Android 8.0 and
        // later, the channel's settings decide these instead.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = 0;
        notification.ledOnMS = 0;
        notification.ledOffMS = 0;

        //Calling Notify:
        notificationManager.notify(0, notification);

        //Acquire WakeLock briefly
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(getApplicationContext().POWER_SERVICE);

        // With SCREEN_BRIGHT_WAKE_LOCK, ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
        // taken. ON_AFTER_RELEASE resets the user activity timer on release, so the screen stays
        // on for a while afterwards.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "WakeLock");

        // The 10 minute timeout is only an upper bound, because the next line releases the lock.
        // The screen wake therefore comes from the acquire itself and from ON_AFTER_RELEASE.
        wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        wakeLock.release();
    }

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // A missing "message" key gives null. The isEmpty check below treats null like empty text,
        // so no notification is shown, but both broadcasts are still sent.
        String message = bundle.getString("message");
        String title = bundle.getString("team", "Unknown_Team");

        // The intent is built now but sent last, after any notification, with the team value (or
        // "Unknown_Team") as its extra.
        Intent broadCastIntent = new Intent("provider_status");
        broadCastIntent.putExtra("provider_status_extra", title);

        GcmConfig.sendBroadcastMessage(getApplicationContext(), message);

        session = new SessionPrefs(getApplicationContext());

        // All three conditions must hold: non-empty text, a stored user id and a logged-in state.
        // Otherwise the message is only broadcast.
        if (!TextUtils.isEmpty(message) && session.getUserId() != null && session.isLoggedIn())
            showNotification(message, title);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastIntent);
    }
}
