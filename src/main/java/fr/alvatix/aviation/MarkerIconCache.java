/*
 * Builds the bitmaps used as map markers once and keeps them for reuse. The constructor fills the
 * angle and tick slot lists with nulls. It also draws two fixed icons: a black circle with a
 * cross, and a red circle. Flight-category icons are decoded from resources into iconCache on the
 * first lookup. Their wind variants are composed on demand and stored back under a "_WIND" key.
 * Wind arrows for every 10 degrees are drawn in two colour sets on the first getWindIcon call,
 * which then picks one by the record's age and its rounded distance. All drawn sizes scale with
 * the whole-number part of the display density read from AppSettings.
 */
package fr.alvatix.aviation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;


/**
 * Holds only caches, with no drawing state between calls. Each lookup either returns a stored
 * bitmap or builds it once and stores it. Entries are never evicted.
 */
public final class MarkerIconCache {
    /**
     * Each of these eleven lists starts with 18 null entries, one per 10-degree step from 0 to
     * 170, so index i matches i * 10 degrees.
     */
    public final ArrayList firstAngleSlots;
    public final ArrayList secondAngleSlots;
    public final ArrayList thirdAngleSlots;
    public final ArrayList fourthAngleSlots;
    public final ArrayList fifthAngleSlots;
    public final ArrayList sixthAngleSlots;
    public final ArrayList seventhAngleSlots;
    public final ArrayList eighthAngleSlots;
    public final ArrayList ninthAngleSlots;
    public final ArrayList tenthAngleSlots;
    public final ArrayList eleventhAngleSlots;
    public Bitmap hoverIcon;
    public Bitmap pendingIcon;
    public Bitmap selectedIcon;
    public final ArrayList spareSlots = new ArrayList();

    public final HashMap overlayCache = new HashMap();

    /**
     * Keyed by "FIRST_SECOND" category pairs and by the same keys with a "_WIND" suffix.
     * getFlightCategoryIcon fills it in bulk while it is empty.
     */
    public final HashMap iconCache = new HashMap();

    public final HashMap textCache = new HashMap();
    /**
     * Holds 21 null entries after construction, one per step of 5 from 0 to 100.
     */
    public final ArrayList tickSlots;
    public final HashMap rotationCache;
    /**
     * getWindIcon fills this list on first use with 36 arrows, for headings 0 to 350 in steps of
     * 10, drawn in the recent colour. windIconsAlt holds the same headings in the other colour, so
     * the same index picks the same heading in either list.
     */
    public final ArrayList windIcons;
    public final ArrayList windIconsAlt;

    /**
     * Drawn once in the constructor as a black circle crossed by two diagonal strokes.
     */
    public final Bitmap noDataIcon;

    /**
     * Same size and outline as noDataIcon, but red and without the cross.
     */
    public final Bitmap redCircleIcon;

    /**
     * Every list and map is allocated before the loops below fill them, so no add call can hit a
     * null field.
     */
    public MarkerIconCache() {
        this.firstAngleSlots = new ArrayList();
        this.secondAngleSlots = new ArrayList();
        this.thirdAngleSlots = new ArrayList();
        this.fourthAngleSlots = new ArrayList();
        this.fifthAngleSlots = new ArrayList();
        this.sixthAngleSlots = new ArrayList();
        this.seventhAngleSlots = new ArrayList();
        this.eighthAngleSlots = new ArrayList();
        this.ninthAngleSlots = new ArrayList();
        this.tenthAngleSlots = new ArrayList();
        this.eleventhAngleSlots = new ArrayList();
        this.tickSlots = new ArrayList();
        this.rotationCache = new HashMap();
        this.windIcons = new ArrayList();
        this.windIconsAlt = new ArrayList();
        // One empty slot per 10 degrees, from 0 to 170
        for (int angle = 0; angle <= 170; angle += 10) {
            this.firstAngleSlots.add(null);
            this.secondAngleSlots.add(null);
            this.thirdAngleSlots.add(null);
            this.fourthAngleSlots.add(null);
            this.fifthAngleSlots.add(null);
            this.sixthAngleSlots.add(null);
            this.seventhAngleSlots.add(null);
            this.eighthAngleSlots.add(null);
            this.ninthAngleSlots.add(null);
            this.tenthAngleSlots.add(null);
            this.eleventhAngleSlots.add(null);
        }

        // Density is cut down to a whole number, so 1.5 gives 1 and 2.75 gives 2. A density below
        // 1 still gives a scale of 1, so the bitmap is never zero-sized.
        int scale = Math.max(1, (int) AppSettings.getInstance().density);
        // At density 2 the bitmap is 80 by 80 pixels, the circle is centred at 40 with radius 22,
        // and the stroke is 6 wide.
        int size = scale * 40;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap noDataBitmap = Bitmap.createBitmap(size, size, config);
        Canvas canvas = new Canvas(noDataBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#000000"));
        Paint.Style style = Paint.Style.STROKE;
        paint.setStyle(style);
        paint.setAntiAlias(true);
        float strokeWidth = scale * 3.0F;
        paint.setStrokeWidth(strokeWidth);
        float center = scale * 20;
        float radius = scale * 11;
        canvas.drawCircle(center, center, radius, paint);
        // In density units, the two strokes run from (15,13) to (25,27) and from (25,13) to
        // (15,27). They stay inside the circle, which spans 9 to 31 around its centre at 20.
        Path cross = new Path();
        float left = scale * 15;
        float top = scale * 13;
        cross.moveTo(left, top);
        float right = scale * 25;
        float bottom = scale * 27;
        cross.lineTo(right, bottom);
        cross.moveTo(right, top);
        cross.lineTo(left, bottom);
        canvas.drawPath(cross, paint);
        this.noDataIcon = noDataBitmap;
        // Reuses the size, config, stroke width and circle geometry of the cross icon, so both
        // markers have identical bounds and outline.
        Bitmap redCircleBitmap = Bitmap.createBitmap(size, size, config);
        Canvas redCanvas = new Canvas(redCircleBitmap);
        Paint redPaint = new Paint();
        redPaint.setColor(Color.parseColor("#FF0000"));
        redPaint.setStyle(style);
        redPaint.setAntiAlias(true);
        redPaint.setStrokeWidth(strokeWidth);
        redCanvas.drawCircle(center, center, radius, redPaint);
        this.redCircleIcon = redCircleBitmap;
        // The list was created empty just above, so this check always passes here. It adds 21
        // nulls, for 0 to 100 in steps of 5.
        if (this.tickSlots.size() == 0) {
            for (int tick = 0; tick <= 100; tick += 5) {
                this.tickSlots.add(null);
            }
        }

    }

    /**
     * Traces a four-point diamond inside a size-by-size square: top at (size/2, inset), right at
     * (size - 1.25*inset, size/2), bottom at (size/2, size - inset) and left at (1.25*inset,
     * size/2). The sides are pulled in 25% further than the top and bottom, so the shape is taller
     * than wide. For size 60 and inset 10 the points are (30,10), (47.5,30), (30,50) and
     * (12.5,30).
     */
    public static Path createArrowPath(int size, int inset) {
        Path path = new Path();
        float sizeF = (float) size;
        float half = sizeF / 2.0F;
        float insetF = (float) inset;
        path.moveTo(half, insetF);
        float sideInset = insetF * 1.25F;
        path.lineTo(sizeF - sideInset, half);
        path.lineTo(half, size - inset);
        path.lineTo(sideInset, half);
        path.close();
        return path;
    }

    /**
     * Draws a 30-unit marker: a white disc at alpha 204 of 255 with a ring in the given color, and
     * a bold "H" in that same color centred on it. The fill is drawn before the stroke, so the
     * ring stays fully visible over the disc edge.
     */
    public static Bitmap createHIcon(int color) {
        int scale = Math.max(1, (int) AppSettings.getInstance().density);
        int size = scale * 30;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fillPaint = new Paint();
        fillPaint.setColor(Color.argb(204, 255, 255, 255));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        Paint strokePaint = new Paint();
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(scale * 3.0F);
        float center = scale * 15;
        float radius = scale * 12;
        canvas.drawCircle(center, center, radius, fillPaint);
        canvas.drawCircle(center, center, radius, strokePaint);
        Paint textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(scale * 19);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        // drawText puts the baseline at the given y, so adding half the measured glyph height to
        // the centre moves the letter's middle onto the bitmap centre. For a glyph 14 pixels tall
        // in a 60-pixel bitmap, the baseline sits at 37.
        Rect bounds = new Rect();
        textPaint.getTextBounds("H", 0, "H".length(), bounds);
        float textX = (float) bitmap.getWidth() / 2.0F;
        float textY = (float) bitmap.getHeight() / 2.0F;
        canvas.drawText("H", textX, (float) bounds.height() / 2.0F + textY, textPaint);
        return bitmap;
    }

    /**
     * Fills the diamond from createArrowPath in one of two colours, outlines it, then strokes a
     * needle from the centre toward the edge. The needle points along the angle
     * FileUtils.computeAngle gives for direction. recent picks the first colour.
     */
    public static Bitmap createWindArrow(double direction, boolean recent) {
        int scale = Math.max(1, (int) AppSettings.getInstance().density);
        int size = scale * 30;
        int inset = scale * 5;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        String colorText;
        if (recent) {
            colorText = "#00FFFF";
        } else {
            colorText = "#E4AA3F";
        }

        int color = Color.parseColor(colorText);
        Path path = createArrowPath(size, inset);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setColor(-16777216);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scale * 1.25F);
        canvas.drawPath(path, paint);
        // Math.cos and Math.sin take the angle in radians. The sine term is subtracted because
        // canvas y grows downward, so positive angles point up. With an angle of 0 and size 60,
        // the needle runs from (30,30) to (60,30).
        float half = size / 2.0F;
        double angle = FileUtils.computeAngle(direction, false);
        // rewind clears the diamond so that only the needle is drawn next. The paint is still in
        // stroke mode with the outline width, so the needle matches the outline.
        path.rewind();
        path.moveTo(half, half);
        path.lineTo((float) Math.cos(angle) * half + half, half - (float) Math.sin(angle) * half);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Returns the icon for a pair of categories. If the pair has no entry, it falls back to the
     * "UNKNOWN_UNKNOWN" icon, and it returns null only if that fallback is missing too. With
     * withWind, the chosen icon is combined once with a resource overlay, and the result is cached
     * under the key plus "_WIND".
     */
    public final Bitmap getFlightCategoryIcon(String firstCategory, String secondCategory, boolean withWind) {
        HashMap iconCache = this.iconCache;
        // key stays "UNKNOWN_UNKNOWN" unless the requested pair is found, so every unmatched pair
        // shares one cached wind variant.
        String key = "UNKNOWN_UNKNOWN";
        // The table is loaded in a single pass while the map is empty. Any later "_WIND" entries
        // keep it non-empty, so the load does not run again.
        if (iconCache.size() == 0) {
            StringFormat.putBitmapResource(App.instance, 2131231022, iconCache, "VFR_VFR");
            StringFormat.putBitmapResource(App.instance, 2131231025, iconCache, "VFR_MVFR");
            StringFormat.putBitmapResource(App.instance, 2131231023, iconCache, "VFR_IFR");
            StringFormat.putBitmapResource(App.instance, 2131231024, iconCache, "VFR_LIFR");
            StringFormat.putBitmapResource(App.instance, 2131231026, iconCache, "VFR_UNKNOWN");

            StringFormat.putBitmapResource(App.instance, 2131230977, iconCache, "MVFR_MVFR");
            StringFormat.putBitmapResource(App.instance, 2131230981, iconCache, "MVFR_VFR");
            StringFormat.putBitmapResource(App.instance, 2131230978, iconCache, "MVFR_IFR");
            StringFormat.putBitmapResource(App.instance, 2131230979, iconCache, "MVFR_LIFR");
            StringFormat.putBitmapResource(App.instance, 2131230980, iconCache, "MVFR_UNKNOWN");

            StringFormat.putBitmapResource(App.instance, 2131230922, iconCache, "IFR_IFR");
            StringFormat.putBitmapResource(App.instance, 2131230926, iconCache, "IFR_VFR");
            StringFormat.putBitmapResource(App.instance, 2131230924, iconCache, "IFR_MVFR");
            StringFormat.putBitmapResource(App.instance, 2131230923, iconCache, "IFR_LIFR");
            StringFormat.putBitmapResource(App.instance, 2131230925, iconCache, "IFR_UNKNOWN");

            StringFormat.putBitmapResource(App.instance, 2131230928, iconCache, "LIFR_LIFR");
            StringFormat.putBitmapResource(App.instance, 2131230932, iconCache, "LIFR_VFR");
            StringFormat.putBitmapResource(App.instance, 2131230930, iconCache, "LIFR_MVFR");
            StringFormat.putBitmapResource(App.instance, 2131230929, iconCache, "LIFR_IFR");
            StringFormat.putBitmapResource(App.instance, 2131230931, iconCache, "LIFR_UNKNOWN");

            StringFormat.putBitmapResource(App.instance, 2131231017, iconCache, "UNKNOWN_UNKNOWN");
            StringFormat.putBitmapResource(App.instance, 2131231021, iconCache, "UNKNOWN_VFR");
            StringFormat.putBitmapResource(App.instance, 2131231020, iconCache, "UNKNOWN_MVFR");
            StringFormat.putBitmapResource(App.instance, 2131231018, iconCache, "UNKNOWN_IFR");
            StringFormat.putBitmapResource(App.instance, 2131231019, iconCache, "UNKNOWN_LIFR");
        }

        // For example, "IFR" and "VFR" give "IFR_VFR". A value missing from the table, or a null
        // argument, gives a key with no entry and leads to the fallback.
        String requestedKey = StringFormat.concat(firstCategory, "_", secondCategory);
        Bitmap icon = (Bitmap) iconCache.get(requestedKey);
        if (icon == null) {
            icon = (Bitmap) iconCache.get("UNKNOWN_UNKNOWN");
        } else {
            key = requestedKey;
        }

        if (icon == null) {
            return null;
        } else {
            if (withWind) {
                String windKey = StringFormat.concat(key, "_WIND");
                Bitmap windIcon = (Bitmap) iconCache.get(windKey);
                if (windIcon == null) {
                    // The overlay is decoded from resources only when a wind variant is first
                    // built. After that the variant is served from iconCache.
                    Bitmap windOverlay = Bitmap.createBitmap(BitmapFactory.decodeResource(App.instance.getResources(), 2131230948));
                    windIcon = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(windIcon);
                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);
                    paint.setDither(true);
                    canvas.drawBitmap(icon, 0.0F, 0.0F, paint);
                    // Overlay scaled to three quarters of the icon width, keeping its aspect ratio
                    float ratio = (float) icon.getWidth() / windOverlay.getWidth();
                    float targetWidth = icon.getWidth() * 0.75F;
                    // For a 60-pixel icon and a 120 by 80 overlay, ratio is 0.5 and the target is
                    // 45 by 30. The matrix then scales by 0.375 on both axes, so the aspect ratio
                    // holds.
                    float targetHeight = windOverlay.getHeight() * ratio * 0.75F;
                    int overlayWidth = windOverlay.getWidth();
                    int overlayHeight = windOverlay.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(targetWidth / overlayWidth, targetHeight / overlayHeight);
                    Bitmap scaledOverlay = Bitmap.createBitmap(windOverlay, 0, 0, overlayWidth, overlayHeight, matrix, false);
                    // Drawn at the top-left corner over the category icon, which was copied onto
                    // the new canvas first.
                    canvas.drawBitmap(scaledOverlay, 0.0F, 0.0F, paint);
                    iconCache.put(windKey, windIcon);
                }

                return windIcon;
            } else {
                return icon;
            }
        }
    }

    /**
     * Builds both 36-entry arrow tables on first use. It then picks the table by the record's age
     * and the entry by its rounded distance value.
     */
    public final Bitmap getWindIcon(RecordInfo record) {
        ArrayList icons = this.windIcons;
        if (icons.size() == 0) {
            for (int angle = 0; angle <= 350; angle += 10) {
                this.windIcons.add(createWindArrow((double) angle, true));
            }
        }

        icons = this.windIconsAlt;
        if (icons.size() == 0) {
            for (int angle = 0; angle <= 350; angle += 10) {
                this.windIconsAlt.add(createWindArrow((double) angle, false));
            }
        }

        boolean recent = true;
        // A record younger than 10 seconds counts as recent. At exactly 10000 ms it already uses
        // the alternate colour.
        if (System.currentTimeMillis() - record.timestamp >= 10000L) {
            recent = false;
        }

        // Rounds to the nearest unit, drops the last digit and wraps at 36. For example, 47 gives
        // index 4 (the 40-degree arrow), 354.9 rounds to 355 and gives 35, and 364 gives 36 % 36 =
        // 0.
        int index = (int) Math.round(record.distance) / 10 % 36;
        return recent ? (Bitmap) this.windIcons.get(index) : (Bitmap) this.windIconsAlt.get(index);
    }
}
