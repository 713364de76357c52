package fr.alvatix.aviation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Latest token, kept static so later login requests can send it.
     */
    public static String token = null;

    @Override
    public final void d(String newToken) {
        Log.d("MyFirebaseMsgService", "New firebase token received");
        MyFirebaseMessagingService.token = newToken;

        // The token is sent only when logged in. Errors are printed so the callback never throws.
        try {
            if (EncryptedStore.getInstance().loaded) {
                Log.d("MyFirebaseMsgService", "Logged in so send the new token");
                SDVfrApiLoginRequest loginRequest = new SDVfrApiLoginRequest(AppSettings.getInstance().buildHash, EncryptedStore.getInstance().username, EncryptedStore.getInstance().deviceId, FileUtils.getDeviceName(), newToken);
                SDVfrApiBuilder.getInstance().api().login(loginRequest).enqueue(new TraceRecorder());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void c(X0.v message) {

        // Build the data payload map from the bundle if not done yet.
        if (message.b == null) {
            n.b_2 map = new n.b_2();
            BaseBundle bundle = message.a;
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String data = (String) value;
                    if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from") || key.equals("message_type") || key.equals("collapse_key")) {
                        continue;
                    }
                    map.put(key, data);
                }
            }
            message.b = map;
        }

        String sdsAction = (String) message.b.getOrDefault("sdsAction", null);
        Log.d("MyFirebaseMsgService", "sdsAction is " + sdsAction);

        // "sync" and "news" are checked separately. "news" also needs a notification payload.
        if (sdsAction != null && sdsAction.equals("sync")) {
            SDVfrApiSyncHelper.getInstance().askForSync(true);
        }
        if (sdsAction != null && sdsAction.equals("news") && message.a() != null) {

            // Create Notification channel
            NotificationChannel notificationChannel;
            // Notification channels exist only from API 26. The channel is created before posting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                B.f_2.q();
                notificationChannel = B.f_2.y(getText(R.string.notification_channel_name));
                B.f_2.C(notificationChannel);
                B.f_2.D(notificationChannel);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (null != manager) {
                    manager.createNotificationChannel(notificationChannel);
                }

            }

            String strTitle = (String) message.a().a;
            String strMessage = (String) message.a().b;
            // Both title and body are required, otherwise nothing is shown.
            if (strTitle != null && strMessage != null){
                q.l_2 builder = new q.l_2(this, "CHANNEL_NOTIFICATIONS_ID");
                builder.s.icon = R.drawable.ic_sdvfr_vol;
                builder.e_2 = q.l_2.b((CharSequence) strTitle);
                builder.f = q.l_2.b((CharSequence) strMessage);
                q.k_2 style = new q.k_2();
                style.b = q.l_2.b((CharSequence) strMessage);
                builder.e(style);
                builder.j = 0;
                // Add as notification
                q.s_2 manager = new q.s_2(this);
                Notification notification = builder.a();


                Bundle extras = notification.extras;
                // With the side-channel flag, the notification is queued to the side-channel
                // handler and id 0 is cancelled locally. Otherwise it is posted directly. The
                // fixed tag null and id 0 mean each news notification replaces the previous one.
                if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                    q.o_2 task = new q.o_2(this.getPackageName(), notification);
                    // Lazy creation under the lock keeps a single shared instance.
                    synchronized (q.s_2.e) {
                        if (q.s_2.f == null) {
                            q.s_2.f = new q.r_2(getApplicationContext());
                        }
                        q.s_2.f.b.obtainMessage(0, task).sendToTarget();
                    }
                    manager.a.cancel(null, 0);
                } else {
                    manager.a.notify(null, 0, notification);
                }
            }

        }
    }
}
