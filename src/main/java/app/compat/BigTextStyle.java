/*
 * Applies an expanded big-text style that shows mBigText with the big content title cleared;
 * getClassName names the compat class this style stands for.
 */
package app.compat;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

import android.app.Notification;

public final class BigTextStyle extends NotificationCompat.Style {
    public CharSequence mBigText;

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
       // Constructing the style with the builder attaches it, so the result need not be kept.
       new Notification.BigTextStyle(builder.getBuilder())
                    .setBigContentTitle(null)
                    .bigText(mBigText);
    }

    @Override
    protected String getClassName() {
        return "androidx.core.app.NotificationCompat$BigTextStyle";
    }
}
