package app.compat;

import tasks.AppSettings;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

public final class BigPictureStyle extends NotificationStyle {
    public IconCompat mPictureIcon;

    public IconCompat mBigLargeIcon;

    public boolean mBigLargeIconSet;

    @Override
    public void apply(AppSettings builder) {
        int sdkInt = Build.VERSION.SDK_INT;
        Notification.BigPictureStyle style =
                new Notification.BigPictureStyle((Notification.Builder) builder.notificationBuilder)
                        .setBigContentTitle(null);
        IconCompat pictureIcon = mPictureIcon;
        Context context = (Context) builder.context;
        if (pictureIcon != null) {
            // From S any icon type goes through as an Icon. Earlier, only bitmap-backed icons are
            // shown and others are skipped.
            if (sdkInt >= Build.VERSION_CODES.S) {
                StyleApi31.setBigPicture(style, pictureIcon.g(context));
            } else if (pictureIcon.e() == 1) {
                // Type 1: icon backed by a bitmap
                style = style.bigPicture(mPictureIcon.c());
            }
        }
        // The flag tells an explicitly cleared large icon (null) from one never set. Only a set
        // flag touches the style.
        if (mBigLargeIconSet) {
            IconCompat bigLargeIcon = mBigLargeIcon;
            if (bigLargeIcon == null) {
                LegacyStyleHelper.setBigLargeIcon(style, null);
            } else if (sdkInt >= Build.VERSION_CODES.M) {
                // From M an Icon is accepted; earlier only a bitmap works, so other types clear
                // the icon.
                StyleApi23.setBigLargeIcon(style, bigLargeIcon.g(context));
            } else if (bigLargeIcon.e() == 1) {
                LegacyStyleHelper.setBigLargeIcon(style, mBigLargeIcon.c());
            } else {
                LegacyStyleHelper.setBigLargeIcon(style, null);
            }
        }

        // On S and later both extra settings are reset to their defaults on every apply.
        if (sdkInt >= Build.VERSION_CODES.S) {
            StyleApi31
                    .setFlag(style, false);
            StyleApi31.setValue(style, null);
        }
    }

    @Override
    public String getClassName() {
        // Must match this exact class name string.
        return "androidx.core.app.NotificationCompat$BigPictureStyle";
    }
}
