package app.compat;

import tasks.AppSettings;

import android.app.Notification;

public final class BigTextStyle extends NotificationStyle {
    public CharSequence mBigText;

    @Override
    public void apply(AppSettings builder) {
       // Building the style with the builder attaches it, so the result need not be kept.
       new Notification.BigTextStyle((Notification.Builder) builder.notificationBuilder)
                    .setBigContentTitle(null)
                    .bigText(mBigText);
    }

    @Override
    public String getClassName() {
        return "androidx.core.app.NotificationCompat$BigTextStyle";
    }
}
