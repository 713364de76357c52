/*
 * Builds the platform big-picture notification style from the IconCompat fields when the compat
 * builder applies its style. apply wraps the platform builder and sets the picture and the large
 * icon in a way that depends on the SDK level. On Android 12 and later it also turns off showing
 * the picture when collapsed and clears the content description. getClassName reports the
 * NotificationCompat style class this one stands for.
 */
package app.compat;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

public final class BigPictureStyle extends NotificationCompat.Style {
    public IconCompat mPictureIcon;

    public IconCompat mBigLargeIcon;

    /**
     * Tells "never set" apart from "set to null": apply touches the large icon only when this is
     * true, so a null mBigLargeIcon with this flag clears the icon.
     */
    public boolean mBigLargeIconSet;

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        int sdkInt = Build.VERSION.SDK_INT;
        Notification.BigPictureStyle style =
                new Notification.BigPictureStyle(builder.getBuilder())
                        .setBigContentTitle(null);
        IconCompat pictureIcon = mPictureIcon;
        Context context = mBuilder.mContext;
        if (pictureIcon != null) {
            // From S on, any icon type is converted to a platform Icon; earlier, only
            // bitmap-backed icons are used, and other types leave no big picture.
            if (sdkInt >= Build.VERSION_CODES.S) {
                style.bigPicture(pictureIcon.toIcon(context));
            } else if (pictureIcon.getType() == 1) {
                // Type 1: icon backed by a bitmap
                style = style.bigPicture(mPictureIcon.getBitmap());
            }
        }
        if (mBigLargeIconSet) {
            IconCompat bigLargeIcon = mBigLargeIcon;
            // A null icon, or a non-bitmap icon before M, clears the expanded large icon; the cast
            // selects the Bitmap overload.
            if (bigLargeIcon == null) {
                style.bigLargeIcon((android.graphics.Bitmap) null);
            } else if (sdkInt >= Build.VERSION_CODES.M) {
                style.bigLargeIcon(bigLargeIcon.toIcon(context));
            } else if (bigLargeIcon.getType() == 1) {
                style.bigLargeIcon(mBigLargeIcon.getBitmap());
            } else {
                style.bigLargeIcon((android.graphics.Bitmap) null);
            }
        }

        if (sdkInt >= Build.VERSION_CODES.S) {
            style.showBigPictureWhenCollapsed(false);
            style.setContentDescription(null);
        }
    }

    @Override
    protected String getClassName() {
        return "androidx.core.app.NotificationCompat$BigPictureStyle";
    }
}
