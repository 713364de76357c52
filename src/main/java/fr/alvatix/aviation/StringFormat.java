package fr.alvatix.aviation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;

import java.util.Map;

/**
 * Small string and drawing helpers: concatenation, builders, preference keys, the wind
 * component along a route, the profile views' altitude-to-pixel line and the chart scale.
 */
public final class StringFormat {

    private StringFormat() {
    }

    /** The parts one after another ("a" + "b" + ...), each through String.valueOf. */
    public static String concat(Object... parts) {
        return builder(parts).toString();
    }

    /** A StringBuilder that starts with the parts, to append more. */
    public static StringBuilder builder(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    /** Per-tab preference key: prefix followed by the tab number ("UW_FILTRE_3"). */
    public static String prefKey(int tab, String prefix) {
        return prefix + tab;
    }

    /** Wind component along the route: speed * cos(angle in degrees). */
    public static double windComponent(double angle, double speed) {
        return speed * Math.cos(Math.toRadians(angle));
    }

    /** path.lineTo(x, y) with y the pixel height of scaledAltitude / ceiling in a view of viewHeight. */
    public static void lineToAltitude(double scaledAltitude, double ceiling, double viewHeight, Path path, double x) {
        path.lineTo((float) x, (float) (viewHeight - scaledAltitude / ceiling));
    }

    /** Position of value on an axis starting at min: (value - min) * displayWidth / width. */
    public static double scale(double value, double min, double displayWidth, double width) {
        return (value - min) * displayWidth / width;
    }

    /** Decodes a drawable resource into the cache under key. */
    @SuppressWarnings("unchecked")
    public static void putBitmapResource(Context context, int resId, Map cache, String key) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        cache.put(key, bitmap);
    }
}
