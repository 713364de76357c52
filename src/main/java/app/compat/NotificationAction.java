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
        IconCompat icon = IconCompat.b(2131230891);
        Bundle extras = new Bundle();
        this.icon = icon;
        // Type 2: icon backed by a resource id
        if (icon.e() == 2) {
            // The resource id is kept only for resource-backed icons; other types leave it 0.
            iconResId = icon.d();
        }
        this.title = InputDialogListener.limitLength(title);
        this.actionIntent = actionIntent;
        this.extras = extras;
        this.showsUserInterface = true;
        this.allowGeneratedReplies = true;
    }
}
