/*
 * Builds, once per instance, every Maply style the map layers share: marker, label, vector,
 * wide-vector and sticker settings, plus a Paint and a Rect for text. Sizes are scaled by the
 * AppSettings density. The colors and stroke widths of the navigation, recoup, custom layer,
 * trace, live trace and speed lines come from AppSettings preferences. Those preferences are read
 * only in the constructor, so a changed preference takes effect only in a MapStyles built
 * afterwards. The draw priorities set here fix the order between all these layers, from stickers
 * at 40 to the speed label at 101.
 */
package fr.alvatix.aviation;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.mousebird.maply.LabelInfo;
import com.mousebird.maply.MarkerInfo;
import com.mousebird.maply.StickerInfo;
import com.mousebird.maply.VectorInfo;
import com.mousebird.maply.WideVectorInfo;

import java.util.ArrayList;

/**
 * Shared styles applied to the objects drawn on the map
 */
public final class MapStyles {

    /**
     * Plain marker styles that differ only in draw priority: base 50, alt 51, side 52, main 53,
     * top 54.
     */
    public final MarkerInfo markerMain, markerBase, markerAlt, markerTop, markerSide;

    /** Bold centered label styles, one per palette color */
    public final ArrayList<LabelInfo> labelPalette;

    /**
     * Marker styles at priorities 60 and 61, above the plain markers and just below the disabled
     * marker at 62.
     */
    public final MarkerInfo markerGroupA, markerGroupB;

    /** Disabled marker style */
    public final MarkerInfo  markerHidden;

    /** Disabled pink bold label style */
    public final LabelInfo labelMagenta;

    /**
     * Marker styles at 72 and 73, one step above the navigation line at 71 and below the recoup
     * label at 74.
     */
    public final MarkerInfo markerLineNav, markerLineTrace;

    /** highest draw priority marker style */
    public final MarkerInfo markerTopmost;

    /**
     * Line styles. Each trace, live trace and speed line has an outline style that is wider and
     * sits one draw priority lower than the line.
     */
    public final WideVectorInfo navLine, traceLine, traceOutline, liveTraceLine, liveTraceOutline, speedLine, speedOutline;

    /**
     * Labels whose text color is the RGB of the matching line, at full opacity.
     */
    public final LabelInfo navLabel, recoupLabel;

    /**
     * Recoup line, one priority below the navigation line (70 vs 71).
     */
    public final WideVectorInfo recoupLine;

    /**
     * Orange bold label, close in hue to the orange of areaBase and outlineOrange.
     */
    public final LabelInfo labelOrange;
    /**
     * Orange fill at 30% opacity with no line width, paired with outlineOrange at the same
     * priority 80.
     */
    public final VectorInfo areaBase;
    public final WideVectorInfo outlineOrange;

    /**
     * Pink fill paired with outlinePink, both at priority 85.
     */
    public final VectorInfo areaDark;
    public final WideVectorInfo outlinePink;

    /**
     * Filled areas at priorities 82 and 83 that, unlike the other fills here, keep a non-zero line
     * width.
     */
    public final VectorInfo areaRed;

    public final VectorInfo areaPurple;

    /**
     * Fill whose color and opacity come from the COLOR_CUSTOMLAYER preference; outlineCustom uses
     * the same color at full opacity.
     */
    public final VectorInfo areaCustom;
    public final WideVectorInfo outlineCustom;

    /**
     * Sticker styles at priorities 40 to 43, the lowest priorities set in this class.
     */
    public final StickerInfo stickerA, stickerB, stickerC, stickerD;

    /**
     * Measurement group: a marker at 88, cyan and amber lines at 88 over a wider black line at 87,
     * and cyan and amber labels at 89.
     */
    public final MarkerInfo markerMeasure;
    public final LabelInfo labelCyan;
    public final LabelInfo labelAmber;
    public final WideVectorInfo lineCyan;
    public final WideVectorInfo lineAmber;
    public final WideVectorInfo lineBlack;

    /**
     * Marker at 99 and speed label at 101, on either side of the topmost marker at 100.
     */
    public final MarkerInfo markerBottom;
    public final LabelInfo speedLabel;

    /**
     * There is a single Paint and a single Rect per instance, so every caller that measures text
     * through them overwrites the same objects.
     */
    public final Paint textPaint;

    public final Rect textBounds;


    /**
     * Calls AppSettings.getInstance() throughout, so its density, prefs and markerColors must
     * already be set. Color.parseColor throws IllegalArgumentException if a stored color string is
     * malformed.
     */
    public MapStyles() {

        markerMain = new MarkerInfo();
        markerMain.setDrawPriority(53);

        markerBase = new MarkerInfo();
        markerBase.setDrawPriority(50);

        markerAlt = new MarkerInfo();
        markerAlt.setDrawPriority(51);

        markerTop = new MarkerInfo();
        markerTop.setDrawPriority(54);

        markerSide = new MarkerInfo();
        markerSide.setDrawPriority(52);

        labelPalette = new ArrayList<>();

        // Builds seven palette entries. The chain below maps indexes 1 to 6 explicitly, and index
        // 0 falls through to the last branch, #800080.
        for (int i = 0; i < 7; i++) {

            LabelInfo info = new LabelInfo();
            // Font size is 14 times density, for example 42 at density 3.
            info.setFontSize(14 * AppSettings.getInstance().density);

            int color = Color.parseColor(

                    i == 1 ? "#3A3AC5" :
                    i == 2 ? "#000000" :
                    i == 3 ? "#B92E2E" :
                    i == 4 ? "#DEBD00" :
                    i == 5 ? "#008000" :
                    i == 6 ? "#E49400" : "#800080"
            );

            info.setTextColor(color);
            info.setTypeface(Typeface.DEFAULT_BOLD);
            info.setLayoutImportance(100);
            info.setLayoutPlacement(LabelInfo.LayoutCenter);
            // Outline is dark gray when FileUtils.isDarkColor reports the text color as dark, and
            // white otherwise.
            info.setOutlineColor(FileUtils.isDarkColor(color) ? Color.DKGRAY : Color.WHITE);
            info.setOutlineSize(3 * AppSettings.getInstance().density);
            info.setDrawPriority(81);
            labelPalette.add(info);
        }

        markerGroupA = new MarkerInfo();
        markerGroupA.setDrawPriority(60);

        markerGroupB = new MarkerInfo();
        markerGroupB.setDrawPriority(61);

        markerHidden = new MarkerInfo();
        markerHidden.setDrawPriority(62);
        // Gets maximum layout importance, but with enable set to false, objects built with this
        // style start disabled.
        markerHidden.setLayoutImportance(Float.MAX_VALUE);
        markerHidden.setEnable(false);

        labelMagenta = new LabelInfo();
        // The int cast applies to density alone, before the multiply. At density 2.75 the size is
        // 2 * 15 = 30, not 41.25. The outline size and the 2.5 line widths below follow the same
        // rule.
        labelMagenta.setFontSize((int) AppSettings.getInstance().density * 15);
        labelMagenta.setTextColor(Color.parseColor("#FF00FF"));
        labelMagenta.setTypeface(Typeface.DEFAULT_BOLD);
        labelMagenta.setOutlineColor(Color.BLACK);
        labelMagenta.setOutlineSize((int) AppSettings.getInstance().density * 2);
        labelMagenta.setDrawPriority(63);
        labelMagenta.setLayoutImportance(Float.MAX_VALUE);
        labelMagenta.setEnable(false);

        markerLineNav = new MarkerInfo();
        markerLineNav.setDrawPriority(72);

        markerLineTrace = new MarkerInfo();
        markerLineTrace.setDrawPriority(73);

        markerTopmost = new MarkerInfo();
        markerTopmost.setDrawPriority(100);

        // Line colors read from the preferences are premultiplied by their alpha
        navLine = new WideVectorInfo();
        // The default #CC00FF00 has alpha 0xCC = 204, so navOpacity is 0.8.
        int navColor = Color.parseColor(AppSettings.getInstance().prefs.getString("COLOR_LINENAV", "#CC00FF00"));
        float navOpacity = Color.alpha(navColor) / 255f;
        // Each channel is premultiplied by the opacity. For the default, red 0, green 1 and blue 0
        // times 0.8 give (0, 0.8, 0, 0.8).
        navLine.setColor(navOpacity * (Color.red(navColor) / 255f), navOpacity * (Color.green(navColor) / 255f), navOpacity * (Color.blue(navColor) / 255f), navOpacity);
        // Width is the stroke preference times density: the default 8 at density 3 gives 24.
        navLine.setLineWidth(AppSettings.getInstance().prefs.getInt("STROKE_LINENAV", 8) * AppSettings.getInstance().density);
        navLine.setDrawPriority(71);

        navLabel = new LabelInfo();
        navLabel.setFontSize(19 * AppSettings.getInstance().density);
        // Uses the line's RGB with alpha forced to 255, so the label stays opaque even when the
        // line is translucent.
        navLabel.setTextColor(Color.argb(255, Color.red(navColor), Color.green(navColor), Color.blue(navColor)));
        navLabel.setTypeface(Typeface.DEFAULT_BOLD);
        navLabel.setLayoutImportance(Float.MAX_VALUE);
        // Outline is black when isDarkColor reports the line color as dark, and white otherwise;
        // recoupLabel follows the same rule with its own color.
        navLabel.setOutlineColor(FileUtils.isDarkColor(navColor) ? Color.BLACK : Color.WHITE);
        navLabel.setOutlineSize(3 * AppSettings.getInstance().density);
        navLabel.setDrawPriority(75);

        recoupLine = new WideVectorInfo();
        // Built the same way as the navigation line. The default #CCFF00FF gives (0.8, 0, 0.8,
        // 0.8), with width 5 times density.
        int recoupColor = Color.parseColor(AppSettings.getInstance().prefs.getString("COLOR_LINERECOUP", "#CCFF00FF"));
        float recoupOpacity = Color.alpha(recoupColor) / 255f;
        recoupLine.setColor(recoupOpacity * (Color.red(recoupColor) / 255f), recoupOpacity * (Color.green(recoupColor) / 255f), recoupOpacity * (Color.blue(recoupColor) / 255f), recoupOpacity);
        recoupLine.setLineWidth(AppSettings.getInstance().prefs.getInt("STROKE_LINERECOUP", 5) * AppSettings.getInstance().density);
        recoupLine.setDrawPriority(70);

        recoupLabel = new LabelInfo();
        recoupLabel.setFontSize(16 * AppSettings.getInstance().density);
        recoupLabel.setTextColor(Color.argb(255, Color.red(recoupColor), Color.green(recoupColor), Color.blue(recoupColor)));
        recoupLabel.setTypeface(Typeface.DEFAULT_BOLD);
        recoupLabel.setLayoutImportance(Float.MAX_VALUE);
        recoupLabel.setOutlineColor(FileUtils.isDarkColor(recoupColor) ? Color.BLACK : Color.WHITE);
        recoupLabel.setOutlineSize(3 * AppSettings.getInstance().density);
        recoupLabel.setDrawPriority(74);

        labelOrange = new LabelInfo();
        labelOrange.setFontSize(14 * AppSettings.getInstance().density);
        labelOrange.setTextColor(Color.parseColor("#FF8C00"));
        labelOrange.setTypeface(Typeface.DEFAULT_BOLD);
        labelOrange.setLayoutImportance(100);
        labelOrange.setLayoutPlacement(LabelInfo.LayoutCenter);
        labelOrange.setOutlineColor(Color.BLACK);
        labelOrange.setOutlineSize(3 * AppSettings.getInstance().density);
        labelOrange.setDrawPriority(81);

        areaBase = new VectorInfo();
        // Premultiplied color: 0.165 / 0.3 = 0.55, so this is the orange (1, 0.55, 0) of
        // outlineOrange at 30% opacity.
        areaBase.setColor(0.3f, 0.165f, 0f, 0.3f);
        areaBase.setDrawPriority(80);
        areaBase.setFilled(true);
        areaBase.setLineWidth(0f);

        outlineOrange = new WideVectorInfo();
        // The factors are opacity 1 times each channel, the same premultiplied form at full
        // opacity.
        outlineOrange.setColor(1f * 1f, 1f * 0.55f, 1f * 0f, 1f);
        outlineOrange.setDrawPriority(80);
        outlineOrange.setLineWidth((int) AppSettings.getInstance().density * 2.5f);

        areaDark = new VectorInfo();
        // Premultiplied color: 0.1551 / 0.33 = 0.47, so this is the pink (1, 0, 0.47) of
        // outlinePink at 33% opacity.
        areaDark.setColor(0.33f, 0f, 0.1551f, 0.33f);
        areaDark.setDrawPriority(85);
        areaDark.setFilled(true);
        areaDark.setLineWidth(0f);

        outlinePink = new WideVectorInfo();
        outlinePink.setColor(1f * 1f, 1f * 0f, 1f * 0.47f, 1f);
        outlinePink.setDrawPriority(85);
        outlinePink.setLineWidth((int) AppSettings.getInstance().density * 2.5f);

        areaRed = new VectorInfo();
        // Pure red premultiplied by 0.55 opacity; areaPurple below is red plus blue premultiplied
        // by 0.45.
        areaRed.setColor(0.55f * 1f, 0.55f * 0f, 0.55f * 0f, 0.55f);
        areaRed.setDrawPriority(82);
        areaRed.setFilled(true);
        areaRed.setLineWidth((int) AppSettings.getInstance().density * 2.5f);

        areaPurple = new VectorInfo();
        areaPurple.setColor(0.45f * 1f, 0.45f * 0f, 0.45f * 1f, 0.45f);
        areaPurple.setDrawPriority(83);
        areaPurple.setFilled(true);
        areaPurple.setLineWidth((int) AppSettings.getInstance().density * 3);

        areaCustom = new VectorInfo();
        // The default #60FF00FF has alpha 0x60 = 96, an opacity of about 0.376, which applies only
        // to the fill.
        int customColor = Color.parseColor(AppSettings.getInstance().prefs.getString("COLOR_CUSTOMLAYER", "#60FF00FF"));
        float customOpacity = Color.alpha(customColor) / 255f;
        areaCustom.setColor(customOpacity * (Color.red(customColor) / 255f), customOpacity * (Color.green(customColor) / 255f), customOpacity * (Color.blue(customColor) / 255f), customOpacity);
        areaCustom.setDrawPriority(84);
        areaCustom.setFilled(true);
        areaCustom.setLineWidth(0f);

        outlineCustom = new WideVectorInfo();
        // Same RGB as the custom fill, with opacity fixed at 1.
        outlineCustom.setColor(1f * (Color.red(customColor) / 255f), 1f * (Color.green(customColor) / 255f), 1f * (Color.blue(customColor) / 255f), 1f);
        outlineCustom.setDrawPriority(84);
        outlineCustom.setLineWidth((int) AppSettings.getInstance().density * 2.5f);

        stickerA = new StickerInfo();
        stickerA.setDrawPriority(40);

        stickerB = new StickerInfo();
        stickerB.setDrawPriority(41);

        stickerC = new StickerInfo();
        stickerC.setDrawPriority(42);

        stickerD = new StickerInfo();
        stickerD.setDrawPriority(43);

        traceLine = new WideVectorInfo();
        int traceColor = Color.parseColor(AppSettings.getInstance().prefs.getString("COLOR_LINETRACE", "#FFFF45F3"));
        float traceOpacity = Color.alpha(traceColor) / 255f;
        traceLine.setColor(traceOpacity * (Color.red(traceColor) / 255f), traceOpacity * (Color.green(traceColor) / 255f), traceOpacity * (Color.blue(traceColor) / 255f), traceOpacity);
        traceLine.setDrawPriority(91);
        // Line width is stroke * 0.6 * truncated density, and the outline below uses stroke *
        // density. The default 7 at density 3 gives 12.6 and 21, leaving 4.2 of outline on each
        // side.
        traceLine.setLineWidth(AppSettings.getInstance().prefs.getInt("STROKE_LINETRACE", 7) * 0.6f * (int) AppSettings.getInstance().density);
        traceOutline = new WideVectorInfo();
        // Outline is black when isDarkColor reports the trace color as dark, and white otherwise.
        // The live trace does the same with its own color and preference keys.
        traceOutline.setColor(FileUtils.isDarkColor(traceColor) ? Color.BLACK : Color.WHITE);
        traceOutline.setDrawPriority(90);
        traceOutline.setLineWidth(AppSettings.getInstance().prefs.getInt("STROKE_LINETRACE", 7) * (int) AppSettings.getInstance().density);

        liveTraceLine = new WideVectorInfo();
        int liveTraceColor = Color.parseColor(AppSettings.getInstance().prefs.getString("COLOR_LINELIVETRACE", "#FFFFEE00"));
        float liveTraceOpacity = Color.alpha(liveTraceColor) / 255f;
        liveTraceLine.setColor(liveTraceOpacity * (Color.red(liveTraceColor) / 255f), liveTraceOpacity * (Color.green(liveTraceColor) / 255f), liveTraceOpacity * (Color.blue(liveTraceColor) / 255f), liveTraceOpacity);
        liveTraceLine.setDrawPriority(93);
        liveTraceLine.setLineWidth(AppSettings.getInstance().prefs.getInt("STROKE_LINELIVETRACE", 7) * 0.6f * (int) AppSettings.getInstance().density);
        liveTraceOutline = new WideVectorInfo();
        liveTraceOutline.setColor(FileUtils.isDarkColor(liveTraceColor) ? Color.BLACK : Color.WHITE);
        liveTraceOutline.setDrawPriority(92);
        liveTraceOutline.setLineWidth(AppSettings.getInstance().prefs.getInt("STROKE_LINELIVETRACE", 7) * (int) AppSettings.getInstance().density);

        speedLine = new WideVectorInfo();
        // LOCATION_MARKER is one-based: the default 6 reads markerColors entry 5. speedLabel takes
        // its text color from the same entry.
        speedLine.setColor(AppSettings.getInstance().markerColors.get(AppSettings.getInstance().prefs.getInt("LOCATION_MARKER", 6) - 1));
        speedLine.setDrawPriority(98);
        speedLine.setLineWidth(AppSettings.getInstance().prefs.getInt("STROKE_LINESPEED", 7) * 0.6f * (int) AppSettings.getInstance().density);
        speedOutline = new WideVectorInfo();
        speedOutline.setColor(Color.WHITE);
        speedOutline.setDrawPriority(97);
        speedOutline.setLineWidth(AppSettings.getInstance().prefs.getInt("STROKE_LINESPEED", 7) * (int) AppSettings.getInstance().density);

        markerBottom = new MarkerInfo();
        markerBottom.setDrawPriority(99);

        speedLabel = new LabelInfo();
        speedLabel.setFontSize(17 * AppSettings.getInstance().density);
        speedLabel.setTextColor(AppSettings.getInstance().markerColors.get(AppSettings.getInstance().prefs.getInt("LOCATION_MARKER", 6) - 1));
        speedLabel.setTypeface(Typeface.DEFAULT_BOLD);
        speedLabel.setLayoutImportance(Float.MAX_VALUE);
        speedLabel.setOutlineColor(Color.WHITE);
        speedLabel.setOutlineSize(3 * AppSettings.getInstance().density);
        speedLabel.setDrawPriority(101);

        // Bold, anti-aliased and left-aligned at 17 times density, the same size as speedLabel.
        textPaint = new Paint();
        textPaint.setTextSize(17 * AppSettings.getInstance().density);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        textBounds = new Rect();

        markerMeasure = new MarkerInfo();
        markerMeasure.setDrawPriority(88);

        labelCyan = new LabelInfo();
        // The cyan and amber labels share size 13.5 times density but have different outline
        // sizes, 2.25 vs 3 times density.
        labelCyan.setFontSize(13.5f * AppSettings.getInstance().density);
        labelCyan.setTextColor(Color.CYAN);
        labelCyan.setTypeface(Typeface.DEFAULT_BOLD);
        labelCyan.setLayoutImportance(Float.MAX_VALUE);
        labelCyan.setOutlineColor(Color.BLACK);
        labelCyan.setOutlineSize(2.25f * AppSettings.getInstance().density);
        labelCyan.setDrawPriority(89);

        labelAmber = new LabelInfo();
        labelAmber.setFontSize(13.5f * AppSettings.getInstance().density);
        labelAmber.setTextColor(Color.parseColor("#E4AA3F"));
        labelAmber.setTypeface(Typeface.DEFAULT_BOLD);
        labelAmber.setLayoutImportance(Float.MAX_VALUE);
        labelAmber.setOutlineColor(Color.BLACK);
        labelAmber.setOutlineSize(3 * AppSettings.getInstance().density);
        labelAmber.setDrawPriority(89);

        lineCyan = new WideVectorInfo();
        lineCyan.setColor(Color.CYAN);
        lineCyan.setDrawPriority(88);
        lineCyan.setLineWidth(3 * AppSettings.getInstance().density);
        lineAmber = new WideVectorInfo();
        lineAmber.setColor(Color.parseColor("#E4AA3F"));
        lineAmber.setDrawPriority(88);
        lineAmber.setLineWidth(3 * AppSettings.getInstance().density);
        // Black line at 87 under the cyan and amber lines at 88. Widths of 5 vs 3 times density
        // leave one density unit of black on each side.
        lineBlack = new WideVectorInfo();
        lineBlack.setColor(Color.BLACK);
        lineBlack.setDrawPriority(87);
        lineBlack.setLineWidth(5 * AppSettings.getInstance().density);
    }
}
