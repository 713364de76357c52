/*
 * Receives Firebase Cloud Messaging events. A new registration token is kept in the static token
 * field and, when the user is logged in, sent to the server through a fresh login request.
 * Incoming messages are dispatched on their sdsAction data value: 'sync' asks the sync helper for
 * a sync, and 'news' with a notification payload is shown as a system notification.
 */
package fr.alvatix.aviation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static String token = null;

    @Override
    public final void onNewToken(String newToken) {
        Log.d("MyFirebaseMsgService", "New firebase token received");
        // Stored before the login check, so the token is kept even when nobody is logged in.
        MyFirebaseMessagingService.token = newToken;

        try {
            if (EncryptedStore.getInstance().loaded) {
                Log.d("MyFirebaseMsgService", "Logged in so send the new token");
                SDVfrApiLoginRequest loginRequest = new SDVfrApiLoginRequest(AppSettings.getInstance().buildHash, EncryptedStore.getInstance().username, EncryptedStore.getInstance().deviceId, FileUtils.getDeviceName(), newToken);
                // The request is only enqueued, with TraceRecorder as its callback; exceptions
                // thrown while building it are caught and printed.
                SDVfrApiBuilder.getInstance().api().login(loginRequest).enqueue(new TraceRecorder());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {

        String sdsAction = message.getData().get("sdsAction");
        Log.d("MyFirebaseMsgService", "sdsAction is " + sdsAction);

        if (sdsAction != null && sdsAction.equals("sync")) {
            SDVfrApiSyncHelper.getInstance().askForSync(true);
        }
        // A news message without a notification part is ignored.
        if (sdsAction != null && sdsAction.equals("news") && message.getNotification() != null) {

            // Create Notification channel
            NotificationChannel notificationChannel;
            // Channels exist only from API 26; creating a channel whose ID is already registered
            // leaves it in place, so repeating this on each message causes no error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                notificationChannel = new NotificationChannel("CHANNEL_NOTIFICATIONS_ID", getText(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (null != manager) {
                    manager.createNotificationChannel(notificationChannel);
                }

            }

            String strTitle = message.getNotification().getTitle();
            String strMessage = message.getNotification().getBody();
            // Both title and body must be present, otherwise nothing is posted.
            if (strTitle != null && strMessage != null){
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHANNEL_NOTIFICATIONS_ID");
                builder.setSmallIcon(R.drawable.ic_sdvfr_vol);
                builder.setContentTitle(strTitle);
                builder.setContentText(strMessage);
                // Big text style lets a long body expand beyond one line.
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(strMessage);
                builder.setStyle(style);
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                // Add as notification
                NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                Notification notification = builder.build();

                // The fixed tag null and id 0 mean each news notification replaces the previous
                // one.
                manager.notify(null, 0, notification);
            }

        }
    }
}
