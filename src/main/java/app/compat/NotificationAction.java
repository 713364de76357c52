package app.compat;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

/**
 * Action with a fixed resource icon that shows user interface and allows generated replies.
 */
public final class NotificationAction {
    public IconCompat icon;

    public final CharSequence title;

    public final PendingIntent actionIntent;

    public final Bundle extras;
    public final boolean showsUserInterface;
    public boolean allowGeneratedReplies = true;
    public int iconResId;

    public NotificationAction(String title,
                              PendingIntent actionIntent) {
        // Drawable resource id of the action icon
        IconCompat icon = IconCompat.createWithResource(null, "", 2131230891);
        Bundle extras = new Bundle();
        this.icon = icon;
        // Type 2: icon backed by a resource id
        if (icon.getType() == 2) {
            // The resource id is kept only for resource-backed icons; other types leave it 0.
            iconResId = icon.getResId();
        }
        // Titles are cut at 5 kB, as NotificationCompat does.
        this.title = title != null && title.length() > 5120 ? title.subSequence(0, 5120) : title;
        this.actionIntent = actionIntent;
        this.extras = extras;
        this.showsUserInterface = true;
        this.allowGeneratedReplies = true;
    }
}
