/*
 * Draws a side view of the 20 NM ahead of the aircraft position at the left edge: terrain fills
 * the lower part, airspace volumes crossing the route become tinted shapes with styled borders,
 * and a grid, a header and a projected altitude vector are laid on top. terrainHeights, segments,
 * baseAltitude and maxAltitude are public and are read but never set by this class; onDraw reads
 * them, the shared aircraft state and the settings on every redraw. setAutoRefresh can schedule
 * repeated runs of a timer task. Positions map to x = NM × viewWidth / 20 and altitudes to y =
 * viewHeight − feet × viewHeight / ceiling, so the top edge is the ceiling and the bottom edge is
 * 0 ft. The static helpers pick paints per airspace kind and decide from preferences whether a
 * kind is shown, and traceLimit builds limit lines that follow the terrain.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;


/**
 * One instance keeps reusable Path, Paint and Rect objects as fields, so each redraw rewinds and
 * resets them rather than allocating new ones; because of this sharing, the order of reset,
 * configure and draw calls inside onDraw matters.
 */
public class ProfilDeVol extends View {

    // minutes ahead at which the altitude vector is marked
    public static final int[] VECTOR_MINUTES = { 2, 3, 5, 10, 15 };

    /**
     * Outline of the area above the terrain: onDraw starts it at the top-left corner, runs it
     * along the terrain and closes it along the top edge.
     */
    public final Path lowerFillPath = new Path();

    /**
     * Fill for lowerFillPath, given a vertical gradient from the top edge down to the lowest
     * terrain point.
     */
    public final Paint lowerFillPaint = new Paint();

    /**
     * Height in feet that onDraw uses for the last point of both terrain outlines, at the right
     * edge, after all sampled heights.
     */
    public int baseAltitude;
    /**
     * Shown in the header; converted with × 0.3048 when the altitude unit preference is not FT.
     */
    public float maxAltitude;

    /**
     * This list holds RouteHolder entries, whose items are positions in NM along the profile.
     */
    public ArrayList segments;
    public ArrayList extraSegments;

    /**
     * Scratch rectangle shared by every text measurement; its height carries over between calls,
     * and drawMessage reads it before measuring anything.
     */
    public final Rect textBounds = new Rect();
    /**
     * Scratch path rewound and refilled in turn for each airspace shape, grid line, vector line
     * and tick.
     */
    public final Path segmentPath = new Path();
    /**
     * Reset and reused for grid lines, the vector line and the vector marks.
     */
    public final Paint gridPaint = new Paint();
    /**
     * Outline of the ground: onDraw starts it at bottom-left, follows the terrain, then closes it
     * along the bottom edge.
     */
    public final Path upperFillPath = new Path();
    /**
     * Fill for upperFillPath, with a gradient from the bottom edge up to the highest terrain
     * point.
     */
    public final Paint upperFillPaint = new Paint();
    /**
     * Serves as the airspace fill paint through stylePaints and then as the text fill paint; each
     * block that changes its purpose resets it first, while the grid labels reuse the header's
     * settings as they stand.
     */
    public final Paint labelPaint = new Paint();
    /**
     * Outline counterpart of labelPaint: stylePaints makes it the airspace border, and for text it
     * draws a stroke of 2 × density under the filled glyphs.
     */
    public final Paint labelStrokePaint = new Paint();

    /**
     * While true, onDraw shows only the loading message.
     */
    public boolean loading = false;
    /**
     * Raised for the length of a full onDraw; a call that arrives while it is set returns without
     * drawing.
     */
    public boolean drawing = false;

    // altitude shown at the top of the view
    public float ceiling;
    /**
     * Receives every touch event passed on by onTouchEvent.
     */
    public GestureDetector gestureDetector;
    /**
     * Read once at construction; every stroke width, text size and radius in this class is
     * multiplied by it.
     */
    public float density;
    /**
     * Copied from getHeight and getWidth at the start of each onDraw; traceLimit uses whatever the
     * last draw stored.
     */
    public float viewHeight;
    public float viewWidth;

    /**
     * Non-null exactly while auto refresh is on; setAutoRefresh uses null to tell the two states
     * apart.
     */
    public Timer refreshTimer = null;
    /**
     * Integer terrain heights in feet, one per hundredth of the width: onDraw places entry i at x
     * = i × viewWidth / 100 and traceLimit reads indices 0 to 100, so across 20 NM there is one
     * sample every 0.2 NM.
     */
    public ArrayList terrainHeights;
    /**
     * In the layout editor the constructor skips the settings singleton and leaves the lists and
     * the detector null; onDraw returns before using them in that mode.
     */
    public ProfilDeVol(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);

        if (!isInEditMode()) {
            loading = false;
            drawing = false;

            density = AppSettings.getInstance().density;

            this.gestureDetector = new GestureDetector(this.getContext(), new TouchListener(2, this));
            this.segments = new ArrayList();
            this.extraSegments = new ArrayList();

            this.terrainHeights = new ArrayList();
        }
    }

    /**
     * Resets both paints, then gives the first a translucent fill and the second an outline
     * according to the airspace kind. The branches are tested in order and the first match wins,
     * so a non-empty rtbaFlag takes the red dashed style for any name not already caught by SIV,
     * TMA, CTA or CTR. A name that matches no branch leaves both paints in their reset state. The
     * class-A override at the end runs after every branch and changes only the colours, keeping
     * the width and dash effect.
     */
    public static void stylePaints(final AirspaceZone airspace, final Paint paint, final Paint paint2) {
        paint.reset();
        paint2.reset();
        if (airspace.name.equals("SIV")) {
            paint.setAntiAlias(true);
            // Alpha 25 of 255 makes the fill about 10 % opaque, so terrain and overlapping volumes
            // show through.
            paint.setARGB(25, 0, 77, 51);
            paint.setStyle(Paint.Style.FILL);
            styleSivPaint(paint2);
        }
        else if ((airspace.name.equals("TMA") || airspace.name.equals("CTA")) && !airspace.prefix.equals("E")) {
            paint.setAntiAlias(true);
            paint.setARGB(25, 0, 0, 255);
            paint.setStyle(Paint.Style.FILL);
            paint2.setAntiAlias(true);
            paint2.setARGB(255, 0, 0, 255);
            paint2.setStrokeWidth(AppSettings.getInstance().density * 2.0f);
            paint2.setStyle(Paint.Style.STROKE);
        }
        else if ((airspace.name.equals("TMA") || airspace.name.equals("CTA")) && airspace.prefix.equals("E")) {
            paint.setAntiAlias(true);
            paint.setARGB(25, 140, 51, 179);
            paint.setStyle(Paint.Style.FILL);
            styleTmaPaint(paint2);
        }
        else if (airspace.name.equals("CTR")) {
            paint.setAntiAlias(true);
            paint.setARGB(25, 0, 0, 255);
            paint.setStyle(Paint.Style.FILL);
            styleCtrPaint(paint2);
        }
        else if (!airspace.rtbaFlag.equals("")) {
            paint.setAntiAlias(true);
            paint.setARGB(25, 255, 0, 0);
            paint.setStyle(Paint.Style.FILL);
            styleRedDashedPaint(paint2);
        }
        else if (airspace.name.equals("R") || airspace.name.equals("CBA")) {
            paint.setAntiAlias(true);
            paint.setARGB(25, 255, 0, 0);
            paint.setStyle(Paint.Style.FILL);
            paint2.setAntiAlias(true);
            paint2.setARGB(255, 255, 0, 0);
            paint2.setStrokeWidth(AppSettings.getInstance().density * 1.0f);
            paint2.setStyle(Paint.Style.STROKE);
        }
        else if (airspace.name.equals("D")) {
            paint.setAntiAlias(true);
            paint.setARGB(25, 255, 0, 0);
            paint.setStyle(Paint.Style.FILL);
            paint2.setAntiAlias(true);
            paint2.setARGB(255, 255, 0, 0);
            paint2.setStrokeWidth(AppSettings.getInstance().density * 1.0f);
            paint2.setStyle(Paint.Style.STROKE);
        }
        else if (airspace.name.equals("P") || airspace.name.equals("ZIT")) {
            paint.setAntiAlias(true);
            // Alpha 102 (about 40 %) is the most opaque fill of all the branches; the border is 3
            // × density wide.
            paint.setARGB(102, 255, 0, 0);
            paint.setStyle(Paint.Style.FILL);
            paint2.setAntiAlias(true);
            paint2.setARGB(255, 255, 0, 0);
            paint2.setStrokeWidth(AppSettings.getInstance().density * 3.0f);
            paint2.setStyle(Paint.Style.STROKE);
        }
        else if (airspace.name.equals("RMZ") || airspace.name.equals("TMZ")) {
            paint.setAntiAlias(true);
            paint.setARGB(25, 60, 60, 60);
            paint.setStyle(Paint.Style.FILL);
            styleRtbaPaint(paint2);
        }
        else if (airspace.name.equals("SUPAIP")) {
            paint.setAntiAlias(true);
            paint.setARGB(25, 255, 0, 255);
            paint.setStyle(Paint.Style.FILL);
            paint2.setAntiAlias(true);
            paint2.setARGB(255, 255, 0, 255);
            paint2.setStrokeWidth(AppSettings.getInstance().density * 2.0f);
            paint2.setStyle(Paint.Style.STROKE);
        }
        // Runs after the chain, so a prefix-A volume of any kind is drawn red, with alpha 77 for
        // the fill, while keeping the stroke width and dash of the branch it matched.
        if (airspace.prefix.equals("A")) {
            paint.setARGB(77, 255, 0, 0);
            paint2.setARGB(255, 255, 0, 0);
        }
    }

    // *** CTR choice ***
    public static void styleCtrPaint(final Paint paint) {
        // Border 2 × density wide, dashed 10 dp on and 6 dp off; the dash lengths go through
        // dpToPx, while the width uses the stored density.
        paint.setAntiAlias(true);
        paint.setARGB(255, 0, 0, 255);
        paint.setStrokeWidth(AppSettings.getInstance().density * 2.0f);
        paint.setPathEffect(new DashPathEffect(new float[] { FileUtils.dpToPx(10.0f, App.context), FileUtils.dpToPx(6.0f, App.context) }, 0.0f));
        paint.setStyle(Paint.Style.STROKE);
    }
    // *** END CTR choice ***

    public static void styleRtbaPaint(final Paint paint) {
        // Used by stylePaints for RMZ and TMZ: the intervals 10, 4, 4, 4 dp repeat as long dash,
        // gap, short dash, gap, starting at a phase of 1.
        paint.setAntiAlias(true);
        paint.setARGB(255, 60, 60, 60);
        paint.setStrokeWidth(AppSettings.getInstance().density * 2.0f);
        paint.setPathEffect(new DashPathEffect(new float[] { FileUtils.dpToPx(10.0f, App.context), FileUtils.dpToPx(4.0f, App.context), FileUtils.dpToPx(4.0f, App.context), FileUtils.dpToPx(4.0f, App.context) }, 1.0f));
        paint.setStyle(Paint.Style.STROKE);
    }

    public static void styleRedDashedPaint(final Paint paint) {
        // Used for volumes with a non-empty rtbaFlag: border 2 × density wide, dashed 7 dp on and
        // 3 dp off.
        paint.setAntiAlias(true);
        paint.setARGB(255, 255, 0, 0);
        paint.setStrokeWidth(AppSettings.getInstance().density * 2.0f);
        paint.setPathEffect(new DashPathEffect(new float[] { FileUtils.dpToPx(7.0f, App.context), FileUtils.dpToPx(3.0f, App.context) }, 0.0f));
        paint.setStyle(Paint.Style.STROKE);
    }

    public static void styleSivPaint(final Paint paint) {
        // Used for SIV: border 3 × density wide, dashed 8 dp on and 6 dp off.
        paint.setAntiAlias(true);
        paint.setARGB(255, 0, 77, 51);
        paint.setStrokeWidth(AppSettings.getInstance().density * 3.0f);
        paint.setPathEffect(new DashPathEffect(new float[] { FileUtils.dpToPx(8.0f, App.context), FileUtils.dpToPx(6.0f, App.context) }, 0.0f));
        paint.setStyle(Paint.Style.STROKE);
    }

    public static void styleTmaPaint(final Paint paint) {
        // Used for TMA and CTA with prefix E: a plain stroke with no dash effect; stylePaints
        // resets the paint first, so no earlier effect remains.
        paint.setAntiAlias(true);
        paint.setARGB(255, 140, 51, 179);
        paint.setStrokeWidth(AppSettings.getInstance().density * 2.0f);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Returns true if any category the volume belongs to has its preference at 1; every key
     * defaults to 1, so each kind is shown until it is turned off. Because the clauses are ORed, a
     * volume in two categories is shown if either one is on: a prefix-A TMA with PROF_TMA at 0 is
     * still shown while PROF_CLASSE_A is 1. The R/CBA clause requires an empty rtbaFlag, the same
     * order stylePaints uses.
     */
    public static boolean isProfileEnabled(final AirspaceZone airspace) {
        return (airspace.name.equals("SIV") && AppSettings.getInstance().prefs.getInt("PROF_SIV", 1) == 1) || (airspace.name.equals("CTR") && AppSettings.getInstance().prefs.getInt("PROF_CTR", 1) == 1) || ((airspace.name.equals("TMA") || airspace.name.equals("CTA")) && !airspace.prefix.equals("E") && AppSettings.getInstance().prefs.getInt("PROF_TMA", 1) == 1) || ((airspace.name.equals("TMA") || airspace.name.equals("CTA")) && airspace.prefix.equals("E") && AppSettings.getInstance().prefs.getInt("PROF_TMA_E", 1) == 1) || (!airspace.rtbaFlag.equals("") && AppSettings.getInstance().prefs.getInt("PROF_RTBA", 1) == 1) || ((airspace.name.equals("R") || airspace.name.equals("CBA")) && airspace.rtbaFlag.equals("") && AppSettings.getInstance().prefs.getInt("PROF_R", 1) == 1) || ((airspace.name.equals("P") || airspace.name.equals("ZIT")) && AppSettings.getInstance().prefs.getInt("PROF_P", 1) == 1) || ((airspace.name.equals("RMZ") || airspace.name.equals("TMZ")) && AppSettings.getInstance().prefs.getInt("PROF_RMZTMZ", 1) == 1) || ((airspace.name.equals("SUPAIP") && AppSettings.getInstance().prefs.getInt("PROF_SUPAIP", 1) == 1) || (airspace.name.equals("D") && AppSettings.getInstance().prefs.getInt("PROF_D", 1) == 1)) || (airspace.prefix.equals("A") && AppSettings.getInstance().prefs.getInt("PROF_CLASSE_A", 1) == 1);
    }



    // *** PROFILE drawings ***
    // Traces a limit that follows the terrain between two distances (in NM over a 20 NM profile)
    public final void traceLimit(final Path path, final double from, final double to, final double upper, final double agl, final boolean startRendering) {
        // Appends a limit line from 'from' to 'to' (in NM), walking in 0.1 NM steps in whichever
        // direction the two values give, so one routine can draw a lower edge forward and the
        // upper edge back. Each step reads the terrain sample at round(position × 100 / 20),
        // clamped to 0..100; for example, 2.5 NM maps to 12.5, which rounds to index 13. With agl
        // at 0 the limit is 'upper' feet above that terrain; otherwise it is the higher of the
        // altitude 'upper' and terrain plus agl.
        if (from >= to) {
            double altitude = 0.0;
            for (double position = from; position >= to; position -= 0.1) {
                int index = Math.max((int)Math.round(position * 100.0 / 20.0), 0);
                if (index > 100.0f) {
                    index = 100;
                }
                altitude = ((Integer)this.terrainHeights.get(index)).intValue();
                double y;
                // With agl at 0 the limit rides on the ground: 500 over 1200 ft of terrain is
                // drawn at 1700 ft.
                if (agl == 0.0) {
                    y = this.viewHeight - (altitude + upper) * this.viewHeight / this.ceiling;
                }
                else if (upper - altitude < agl) {
                    y = this.viewHeight - (altitude + agl) * this.viewHeight / this.ceiling;
                }
                else {
                    y = this.viewHeight - upper * this.viewHeight / this.ceiling;
                }
                // Only the first step of a call that starts a new contour moves the pen; otherwise
                // the line continues from where the previous call ended, joining the lower and
                // upper edges into one outline.
                if (position == from && startRendering) {
                    path.moveTo((float)position * this.viewWidth / 20.0f, (float)y);
                }
                path.lineTo((float)position * this.viewWidth / 20.0f, (float)y);
            }
            // The 0.1 NM steps need not land exactly on 'to', so this extra point at x = to ×
            // viewWidth / 20, using the height of the last sample, makes the edge end at the
            // requested position.
            if (agl == 0.0) {
                StringFormat.lineToAltitude((float)(altitude + upper) * this.viewHeight, this.ceiling, this.viewHeight, path, (float)to * this.viewWidth / 20.0f);
            }
            else if (upper - altitude < agl) {
                StringFormat.lineToAltitude((float)(altitude + agl) * this.viewHeight, this.ceiling, this.viewHeight, path, (float)to * this.viewWidth / 20.0f);
            }
            else {
                StringFormat.lineToAltitude((float)upper * this.viewHeight, this.ceiling, this.viewHeight, path, (float)to * this.viewWidth / 20.0f);
            }
        }
        else {
            // Same walk in the increasing direction, taken when from < to.
            double altitude = 0.0;
            for (double position = from; position <= to; position += 0.1) {
                int index = Math.max((int)Math.round(position * 100.0 / 20.0), 0);
                if (index > 100.0f) {
                    index = 100;
                }
                altitude = ((Integer)this.terrainHeights.get(index)).intValue();
                double y;
                if (agl == 0.0) {
                    y = this.viewHeight - (altitude + upper) * this.viewHeight / this.ceiling;
                }
                else if (upper - altitude < agl) {
                    y = this.viewHeight - (altitude + agl) * this.viewHeight / this.ceiling;
                }
                else {
                    y = this.viewHeight - upper * this.viewHeight / this.ceiling;
                }
                if (position == from && startRendering) {
                    path.moveTo((float)position * this.viewWidth / 20.0f, (float)y);
                }
                path.lineTo((float)position * this.viewWidth / 20.0f, (float)y);
            }
            if (agl == 0.0) {
                StringFormat.lineToAltitude((float)(altitude + upper) * this.viewHeight, this.ceiling, this.viewHeight, path, (float)to * this.viewWidth / 20.0f);
            }
            else if (upper - altitude < agl) {
                StringFormat.lineToAltitude((float)(altitude + agl) * this.viewHeight, this.ceiling, this.viewHeight, path, (float)to * this.viewWidth / 20.0f);
            }
            else {
                StringFormat.lineToAltitude((float)upper * this.viewHeight, this.ceiling, this.viewHeight, path, (float)to * this.viewWidth / 20.0f);
            }
        }
    }
    // *** END PROFILE drawings ***



    // *** RENDERING base text ***
    public final void drawMessage(final Canvas canvas, final String text, final int color) {
        // Draws the text centred in the view, bold at 18 × density, one line per newline-separated
        // part; splitting with limit −1 keeps trailing empty parts, so they still take space.
        this.labelPaint.reset();
        this.labelPaint.setColor(color);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint.setTextSize(this.density * 18.0f);
        this.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.labelPaint.setAntiAlias(true);
        final String[] lines = text.split("\n", -1);
        int offset;
        if (lines.length > 1) {
            // Lifts the first line by half the line count, truncated toward zero, times a line
            // height: 3 lines give −3 / 2 = −1 height. That height is the one left in textBounds
            // by the previous measurement, because this call measures its lines only inside the
            // loop.
            offset = this.textBounds.height() * (lines.length * -1 / 2);
        }
        else {
            offset = 0;
        }
        // Each line is measured before it is drawn, and the next baseline moves down by that
        // line's height.
        for (final String line : lines) {
            this.labelPaint.getTextBounds(line, 0, line.length(), this.textBounds);
            canvas.drawText(line, this.viewWidth / 2.0f, this.viewHeight / 2.0f + offset, this.labelPaint);
            offset += this.textBounds.height();
        }
    }
    // *** END RENDERING base text ***

    public final void setAutoRefresh(final boolean enabled) {
        // Starts a Timer only when none is running, so repeated enable calls do not stack timers;
        // the task runs at once and then every PROF_REFRESH seconds (default 3, i.e. 3000 ms).
        // Disabling cancels the timer and clears the field, and because a cancelled Timer cannot
        // be rescheduled, the next enable builds a new one.
        if (enabled && this.refreshTimer == null) {
            (this.refreshTimer = new Timer("SDVfrProfil")).scheduleAtFixedRate(new RefreshTimerTask(4, this), 0L, AppSettings.getInstance().prefs.getInt("PROF_REFRESH", 3) * 1000);
        }
        else if (!enabled && this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }

    /**
     * Checks the blocking states first, in order: layout editor, loading, a draw already in
     * progress, then a missing relief database. It then paints back to front, so later layers sit
     * on top: terrain, airspace shapes, header, altitude grid, then the vertical-speed vector and
     * its time marks.
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        final ArrayList terrainHeights = this.terrainHeights;
        final float density = this.density;
        if (this.isInEditMode()) {
            return;
        }
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        // The ceiling is the origin altitude plus PROF_ALTITUDE (default 1000): at 2500 ft the
        // view spans 0 to 3500 ft, so the vector starts PROF_ALTITUDE below the top edge.
        this.ceiling = (float)(AppState.getInstance().origin.getAltitudeFeet() + AppSettings.getInstance().prefs.getInt("PROF_ALTITUDE", 1000));
        // Sizes and ceiling are refreshed before this check, so the message is centred for the
        // current dimensions.
        if (this.loading) {
            this.drawMessage(canvas, "Chargement...", -16777216);
            return;
        }
        if (this.drawing) {
            return;
        }
        if (!SrtmDatabase.getInstance().isDatabaseOpen()) {
            this.drawMessage(canvas, "Le profil nécessite les données de relief.\nPassez par le centre de téléchargements (bouton \"roue crantée\")\npour les obtenir.", -65536);
            return;
        }
        // Raised only after the early returns, so none of them leaves it set.
        this.drawing = true;
        // Clears the canvas to transparent before the layers are drawn.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // topY starts at the bottom and bottomY at the top, so the loop can narrow them to the
        // highest and lowest terrain y that set the gradient extents.
        double topY = this.viewHeight;
        final Path profileRockPath = this.upperFillPath;
        profileRockPath.rewind();
        profileRockPath.moveTo(0.0f, this.viewHeight);
        final Path profileWaterPath = this.lowerFillPath;
        profileWaterPath.rewind();
        profileWaterPath.moveTo(0.0f, 0.0f);
        double bottomY = 0.0;
        // Both outlines get the same terrain point for each sample, at x = index × viewWidth /
        // 100, so they share the terrain edge exactly; the helper receives height × viewHeight
        // together with the ceiling and viewHeight, the same factors as the explicit groundY
        // formula.
        for (int index = 0; index < terrainHeights.size(); index++) {
            final int intValue = (Integer)terrainHeights.get(index);
            final float step = index;
            StringFormat.lineToAltitude(intValue * this.viewHeight, this.ceiling, this.viewHeight, profileRockPath, this.viewWidth * step / 100.0f);
            StringFormat.lineToAltitude(intValue * this.viewHeight, this.ceiling, this.viewHeight, profileWaterPath, step * this.viewWidth / 100.0f);
            final float groundY = this.viewHeight - intValue * this.viewHeight / this.ceiling;
            if (topY > groundY) {
                topY = groundY;
            }
            if (bottomY < groundY) {
                bottomY = groundY;
            }
        }
        final float viewWidth2 = this.viewWidth;
        final float viewHeight = this.viewHeight;
        // The last terrain point is baseAltitude at the right edge; the ground outline then closes
        // through bottom-right and bottom-left, and the sky outline through top-right and
        // top-left.
        StringFormat.lineToAltitude(this.baseAltitude * viewHeight, this.ceiling, viewHeight, profileRockPath, viewWidth2);
        profileRockPath.lineTo(this.viewWidth, this.viewHeight);
        profileRockPath.lineTo(0.0f, this.viewHeight);
        final float viewWidth3 = this.viewWidth;
        final float viewHeight2 = this.viewHeight;
        StringFormat.lineToAltitude(this.baseAltitude * viewHeight2, this.ceiling, viewHeight2, profileWaterPath, viewWidth3);
        profileWaterPath.lineTo(this.viewWidth, 0.0f);
        profileWaterPath.lineTo(0.0f, 0.0f);
        this.upperFillPaint.setAntiAlias(true);
        this.upperFillPaint.setColor(Color.parseColor("#00FF00"));
        this.upperFillPaint.setStyle(Paint.Style.FILL);
        // The gradient runs from the bottom edge to the highest ground point (the smallest y) and
        // mirrors beyond it; with terrain peaking 300 px above the bottom of a 400 px view, topY
        // is 100.
        this.upperFillPaint.setShader(new LinearGradient(0.0f, this.viewHeight, 0.0f, (float)Math.round(topY), Color.parseColor("#00FF00"), Color.parseColor("#802800"), Shader.TileMode.MIRROR));
        canvas.drawPath(profileRockPath, this.upperFillPaint);
        this.lowerFillPaint.setAntiAlias(true);
        this.lowerFillPaint.setColor(Color.parseColor("#64B9FF"));
        this.lowerFillPaint.setStyle(Paint.Style.FILL);
        // The sky gradient spans from the top edge down to the lowest ground point, the largest y.
        this.lowerFillPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, (float)Math.round(bottomY), Color.parseColor("#64B9FF"), Color.parseColor("#C8E6FF"), Shader.TileMode.MIRROR));
        canvas.drawPath(profileWaterPath, this.lowerFillPaint);
        // For each airspace entry, items holds crossing positions in NM. When the entry's loaded
        // flag is set, the first item is drawn as a span from the left edge; after that, items are
        // paired, and a final unpaired item is drawn as a span to the right edge.
        Iterator<RouteHolder> iterator = this.segments.iterator();
        // The outer loop makes a single pass; the break after the vector marks ends it.
        while (true) {
            while (iterator.hasNext()) {
                final RouteHolder airspaceHit = iterator.next();
                // Limits in feet, read once per entry; the AGL values and surface flags below
                // decide whether each edge is flat or follows the terrain.
                final double upperLimit = airspaceHit.selectedItem.upperLimitFeet();
                final double lowerLimit = airspaceHit.selectedItem.lowerLimitFeet();
                boolean actuallyEnteredSegment = airspaceHit.loaded;
                for (int itemIndex = 0; itemIndex < airspaceHit.items.size(); ++itemIndex) {
                    final float position = ((Double)airspaceHit.items.get(itemIndex)).floatValue();
                    final Path segmentPath = this.segmentPath;
                    segmentPath.rewind();
                    // Volume already entered: the shape runs from x = 0 to the first crossing. The
                    // lower edge goes left to right, then the upper edge runs back from the
                    // crossing to 0 with startRendering false, so it continues the same contour.
                    if (actuallyEnteredSegment && itemIndex == 0) {
                        final int lowerAglValue = airspaceHit.selectedItem.lowerAglValue;
                        if (lowerAglValue != 0) {
                            this.traceLimit(segmentPath, 0.0, position, lowerLimit, lowerAglValue, true);
                        }
                        else if (!airspaceHit.selectedItem.isLowerSurface()) {
                            // A flat lower limit: the pen moves to the left edge at lowerLimit and
                            // a straight line runs to the crossing.
                            segmentPath.moveTo(0.0f, this.viewHeight - (float)lowerLimit * this.viewHeight / this.ceiling);
                            StringFormat.lineToAltitude((float)lowerLimit * this.viewHeight, this.ceiling, this.viewHeight, segmentPath, this.viewWidth * position / 20.0f);
                        }
                        else {
                            // A surface-referenced lower limit is traced with agl 0, that is,
                            // lowerLimit feet above the terrain.
                            this.traceLimit(segmentPath, 0.0, position, lowerLimit, 0.0, true);
                        }
                        final int upperAglValue = airspaceHit.selectedItem.upperAglValue;
                        if (upperAglValue != 0) {
                            this.traceLimit(segmentPath, position, 0.0, upperLimit, upperAglValue, false);
                        }
                        else if (!airspaceHit.selectedItem.isUpperSurface()) {
                            StringFormat.lineToAltitude((float)upperLimit * this.viewHeight, this.ceiling, this.viewHeight, segmentPath, position * this.viewWidth / 20.0f);
                            StringFormat.lineToAltitude((float)upperLimit * this.viewHeight, this.ceiling, this.viewHeight, segmentPath, 0.0f);
                        }
                        else {
                            this.traceLimit(segmentPath, position, 0.0, upperLimit, 0.0, false);
                        }
                        // Cleared so the later items of this entry go to the pairing or final-span
                        // branches.
                        actuallyEnteredSegment = false;
                    }
                    else if (!actuallyEnteredSegment && itemIndex == airspaceHit.items.size() - 1) {
                        // Final unpaired crossing: the lower edge runs from the right edge (20 NM)
                        // to the crossing, and the upper edge runs from the crossing back out to
                        // 20 NM.
                        final int lowerAglValue2 = airspaceHit.selectedItem.lowerAglValue;
                        if (lowerAglValue2 != 0) {
                            this.traceLimit(segmentPath, 20.0, position, lowerLimit, lowerAglValue2, true);
                        }
                        else if (!airspaceHit.selectedItem.isLowerSurface()) {
                            segmentPath.moveTo(this.viewWidth, this.viewHeight - (float)lowerLimit * this.viewHeight / this.ceiling);
                            StringFormat.lineToAltitude((float)lowerLimit * this.viewHeight, this.ceiling, this.viewHeight, segmentPath, position * this.viewWidth / 20.0f);
                        }
                        else {
                            this.traceLimit(segmentPath, 20.0, position, lowerLimit, 0.0, true);
                        }
                        final int upperAglValue2 = airspaceHit.selectedItem.upperAglValue;
                        if (upperAglValue2 != 0) {
                            this.traceLimit(segmentPath, position, 20.0, upperLimit, upperAglValue2, false);
                        }
                        else if (!airspaceHit.selectedItem.isUpperSurface()) {
                            StringFormat.lineToAltitude((float)upperLimit * this.viewHeight, this.ceiling, this.viewHeight, segmentPath, position * this.viewWidth / 20.0f);
                            StringFormat.lineToAltitude((float)upperLimit * this.viewHeight, this.ceiling, this.viewHeight, segmentPath, this.viewWidth);
                        }
                        else {
                            this.traceLimit(segmentPath, position, 20.0, upperLimit, 0.0, false);
                        }
                    }
                    else {
                        // the segment spans this entry and the next one
                        ++itemIndex;
                        // Consumes the next item as the exit point, and the for-loop's own
                        // increment then moves past the pair; crossings at 4 and 9 NM give a shape
                        // from 0.2 to 0.45 of the width.
                        final float position2 = ((Double)airspaceHit.items.get(itemIndex)).floatValue();
                        final int lowerAglValue3 = airspaceHit.selectedItem.lowerAglValue;
                        if (lowerAglValue3 != 0) {
                            this.traceLimit(segmentPath, position, position2, lowerLimit, lowerAglValue3, true);
                        }
                        else if (!airspaceHit.selectedItem.isLowerSurface()) {
                            segmentPath.moveTo(position * this.viewWidth / 20.0f, this.viewHeight - (float)lowerLimit * this.viewHeight / this.ceiling);
                            StringFormat.lineToAltitude((float)lowerLimit * this.viewHeight, this.ceiling, this.viewHeight, segmentPath, this.viewWidth * position2 / 20.0f);
                        }
                        else {
                            this.traceLimit(segmentPath, position, position2, lowerLimit, 0.0, true);
                        }
                        final int upperAglValue3 = airspaceHit.selectedItem.upperAglValue;
                        if (upperAglValue3 != 0) {
                            // The upper edge runs back from the exit to the entry, so the outline
                            // forms one loop that close() completes.
                            this.traceLimit(segmentPath, position2, position, upperLimit, upperAglValue3, false);
                        }
                        else if (!airspaceHit.selectedItem.isUpperSurface()) {
                            StringFormat.lineToAltitude((float)upperLimit * this.viewHeight, this.ceiling, this.viewHeight, segmentPath, position2 * this.viewWidth / 20.0f);
                            StringFormat.lineToAltitude((float)upperLimit * this.viewHeight, this.ceiling, this.viewHeight, segmentPath, this.viewWidth * position / 20.0f);
                        }
                        else {
                            this.traceLimit(segmentPath, position2, position, upperLimit, 0.0, false);
                        }
                        segmentPath.close();
                    }
                    // A copy is kept on the entry because segmentPath is rewound for the next
                    // shape; the entry gains one path for each shape drawn.
                    airspaceHit.otherItems.add(new Path(segmentPath));
                    // stylePaints resets labelPaint and labelStrokePaint and sets them as fill and
                    // border; the fill is drawn first, so the border lies on top.
                    stylePaints(airspaceHit.selectedItem, this.labelPaint, this.labelStrokePaint);
                    canvas.drawPath(segmentPath, this.labelPaint);
                    canvas.drawPath(segmentPath, this.labelStrokePaint);
                }
            }
            // minutes needed to cover the 20 NM of the profile
            final double minutesToEdge = 1200.0 / AppState.getInstance().origin.getSpeedKnots();
            // At 120 kt this is 1200 / 120 = 10 minutes. When origin.speed is not positive, the
            // header shows --' instead, and the projection below adds nothing if the value is
            // infinite or NaN.
            String s;
            if (AppState.getInstance().origin.speed <= 0.0) {
                final Locale locale = Locale.US;
                final Object[] args = new Object[4];
                double maxAltitude;
                // In metres the value is feet × 0.3048, so 5000 ft shows as 1524 m.
                if (AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT")) {
                    maxAltitude = this.maxAltitude;
                }
                else {
                    maxAltitude = this.maxAltitude * 0.3048;
                }
                args[0] = maxAltitude;
                args[1] = FileUtils.getAltitudeUnit();
                // The width label is 20 NM, or 37.04 for any other distance unit, which is 20 ×
                // 1.852 km.
                args[2] = (AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("NM") ? 20.0 : 37.04);
                args[3] = FileUtils.getDistanceUnit();
                s = String.format(locale, "Max %.0f %s / %.0f %s --'", args);
            }
            else {
                final Locale locale = Locale.US;
                final Object[] args = new Object[5];
                double maxAltitude;
                if (AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT")) {
                    maxAltitude = this.maxAltitude;
                }
                else {
                    maxAltitude = this.maxAltitude * 0.3048;
                }
                args[0] = maxAltitude;
                args[1] = FileUtils.getAltitudeUnit();
                args[2] = (AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("NM") ? 20.0 : 37.04);
                args[3] = FileUtils.getDistanceUnit();
                args[4] = minutesToEdge;
                s = String.format(locale, "Max %.0f %s / %.0f %s %.0f'", args);
            }
            this.labelStrokePaint.reset();
            this.labelStrokePaint.setColor(-1);
            this.labelStrokePaint.setTextAlign(Paint.Align.CENTER);
            this.labelStrokePaint.setTextSize(this.density * 12.0f);
            this.labelStrokePaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.labelStrokePaint.setStyle(Paint.Style.STROKE);
            this.labelStrokePaint.setStrokeWidth(this.density * 2.0f);
            this.labelStrokePaint.setAntiAlias(true);
            this.labelPaint.reset();
            this.labelPaint.setColor(-16777216);
            this.labelPaint.setTextAlign(Paint.Align.CENTER);
            this.labelPaint.setTextSize(this.density * 12.0f);
            this.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.labelPaint.setAntiAlias(true);
            // Measured with the stroke paint, so the box includes the outline. With CENTER
            // alignment, an x of viewWidth − width / 2 puts the text's right edge on the view's
            // right edge, and y = text height keeps the text just below the top.
            this.labelStrokePaint.getTextBounds(s, 0, s.length(), this.textBounds);
            // The outline is drawn first and the fill over it; the grid and vector labels follow
            // the same order.
            canvas.drawText(s, this.viewWidth - this.textBounds.width() / 2.0f, (float)this.textBounds.height(), this.labelStrokePaint);
            canvas.drawText(s, this.viewWidth - this.textBounds.width() / 2.0f, (float)this.textBounds.height(), this.labelPaint);
            this.gridPaint.reset();
            this.gridPaint.setStrokeWidth(density * 1.0f);
            this.gridPaint.setAntiAlias(true);
            this.gridPaint.setColor(-12303292);
            this.gridPaint.setStyle(Paint.Style.STROKE);
            float gridStep;
            // The grid step is 1000 ft, or 984.25195 ft when altitudes are shown in metres, which
            // is labelled as 984.25195 × 0.3048 ≈ 300 m per line.
            if (AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT")) {
                gridStep = 1000.0f;
            }
            else {
                gridStep = 984.25195f;
            }
            // gridLines counts the whole steps under the ceiling; from 5 upward only even lines
            // are drawn (starting at 2, stepping by 2). A 7500 ft ceiling gives 7, drawn at 2000,
            // 4000 and 6000 ft; a 3500 ft ceiling gives lines at 1000, 2000 and 3000 ft.
            final int gridLines = (int)Math.floor(this.ceiling / gridStep);
            int line = (gridLines >= 5) ? 2 : 1;
            while (line <= gridLines) {
                this.segmentPath.rewind();
                this.segmentPath.moveTo(0.0f, this.viewHeight - line * gridStep * this.viewHeight / this.ceiling);
                StringFormat.lineToAltitude(line * gridStep * this.viewHeight, this.ceiling, this.viewHeight, this.segmentPath, this.viewWidth);
                canvas.drawPath(this.segmentPath, this.gridPaint);
                final Locale locale = Locale.US;
                final Object[] args = new Object[2];
                double labelAltitude;
                if (AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT")) {
                    labelAltitude = line * gridStep;
                }
                else {
                    labelAltitude = line * (gridStep * 0.3048);
                }
                args[0] = labelAltitude;
                args[1] = FileUtils.getAltitudeUnit();
                final String label = String.format(locale, "%.0f %s", args);
                this.labelStrokePaint.getTextBounds(label, 0, label.length(), this.textBounds);
                // The centred text is shifted by half its width, so it starts density px from the
                // left edge, and it is vertically centred on its line.
                canvas.drawText(label, this.textBounds.width() / 2.0f + density, this.viewHeight - line * gridStep * this.viewHeight / this.ceiling + this.textBounds.height() / 2.0f, this.labelStrokePaint);
                canvas.drawText(label, this.textBounds.width() / 2.0f + density, this.viewHeight - line * gridStep * this.viewHeight / this.ceiling + this.textBounds.height() / 2.0f, this.labelPaint);
                // Together with the increment below, this advances by 2 per pass in even-only
                // mode.
                if (gridLines >= 5) {
                    ++line;
                }
                ++line;
            }
            // With at most one full step under the ceiling, a half-step line is added at 500 ft,
            // or at 492.12598 ft labelled as 150 m. On the ground with the default 1000 ft
            // ceiling, the grid shows 500 and 1000 ft.
            if (gridLines <= 1) {
                float halfStep;
                if (AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT")) {
                    halfStep = 500.0f;
                }
                else {
                    halfStep = 492.12598f;
                }
                this.segmentPath.rewind();
                this.segmentPath.moveTo(0.0f, this.viewHeight - halfStep * this.viewHeight / this.ceiling);
                StringFormat.lineToAltitude(halfStep * this.viewHeight, this.ceiling, this.viewHeight, this.segmentPath, this.viewWidth);
                canvas.drawPath(this.segmentPath, this.gridPaint);
                final Locale locale = Locale.US;
                final Object[] args = new Object[2];
                double labelAltitude;
                if (AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT")) {
                    labelAltitude = halfStep;
                }
                else {
                    labelAltitude = halfStep * 0.3048;
                }
                args[0] = labelAltitude;
                args[1] = FileUtils.getAltitudeUnit();
                final String label = String.format(locale, "%.0f %s", args);
                this.labelStrokePaint.getTextBounds(label, 0, label.length(), this.textBounds);
                canvas.drawText(label, this.textBounds.width() / 2.0f + density, this.viewHeight - halfStep * this.viewHeight / this.ceiling + this.textBounds.height() / 2.0f, this.labelStrokePaint);
                canvas.drawText(label, this.textBounds.width() / 2.0f + density, this.viewHeight - halfStep * this.viewHeight / this.ceiling + this.textBounds.height() / 2.0f, this.labelPaint);
            }
            // average vertical speed over the last 8 positions, if they are recent enough
            final GeoPoint position = AppState.getInstance().origin;
            // Needs at least 8 history points. The window counts as recent only if the current fix
            // is less than 8000 ms after history[7] and each pair (index, index − 1), for index 7
            // down to 1, differs by less than 8000 ms; otherwise verticalSpeed stays 0.
            final ArrayList<GeoPoint> history = position.history;
            double verticalSpeed;
            if (history.size() < 8) {
                verticalSpeed = 0.0;
            }
            else {
                final GeoPoint previous = history.get(7);
                int recent = (position.time - previous.time < 8000L) ? 1 : 0;
                int index = 7;
                while (true) {
                    verticalSpeed = 0.0;
                    if (index <= 0) {
                        break;
                    }
                    final GeoPoint newer = history.get(index);
                    final GeoPoint older = history.get(index - 1);
                    // Once one gap fails, the flag stays 0 for the rest of the walk.
                    if (recent != 0 && newer.time - older.time < 8000L) {
                        recent = 1;
                    }
                    else {
                        recent = 0;
                    }
                    --index;
                }
                if (recent != 0) {
                    // Sums eight rates in ft/min, the current fix against history[7] plus the
                    // seven adjacent history pairs, then divides by 8. A 100 ft change over 6000
                    // ms gives 100 × 60000 / 6000 = 1000 ft/min. A zero or negative gap is
                    // replaced by 1000 ms, so the division stays finite.
                    final double altitudeDelta = position.getAltitudeFeet() - previous.getAltitudeFeet();
                    double elapsed;
                    if ((elapsed = position.time - previous.time) <= 0L) {
                        elapsed = 1000.0;
                    }
                    double speedSum = altitudeDelta * 60000.0 / elapsed;
                    for (int pointIndex = 7; pointIndex > 0; --pointIndex) {
                        final GeoPoint newer = history.get(pointIndex);
                        final GeoPoint older = history.get(pointIndex - 1);
                        final double delta = newer.getAltitudeFeet() - older.getAltitudeFeet();
                        long interval;
                        if ((interval = newer.time - older.time) <= 0L) {
                            interval = 1000L;
                        }
                        speedSum += delta * 60000.0 / interval;
                    }
                    verticalSpeed = speedSum / 8.0;
                }
            }
            // The altitude reached at the right edge is the current altitude plus minutesToEdge ×
            // vertical speed, so 10 min at 500 ft/min adds 5000 ft. When minutesToEdge is infinite
            // or NaN, nothing is added and the line is level.
            final double projectedAltitude = AppState.getInstance().origin.getAltitudeFeet() + ((Double.isInfinite(minutesToEdge) || Double.isNaN(minutesToEdge)) ? 0.0 : minutesToEdge * verticalSpeed);
            this.gridPaint.reset();
            this.gridPaint.setStrokeWidth(density * 3.0f);
            this.gridPaint.setAntiAlias(true);
            this.gridPaint.setColor(-16777216);
            this.gridPaint.setStyle(Paint.Style.STROKE);
            this.segmentPath.rewind();
            // The vector runs from the current altitude at the left edge to the projected altitude
            // at the right edge, 3 × density wide.
            this.segmentPath.moveTo(0.0f, this.viewHeight - (float)AppState.getInstance().origin.getAltitudeFeet() * this.viewHeight / this.ceiling);
            StringFormat.lineToAltitude((float)projectedAltitude * this.viewHeight, this.ceiling, this.viewHeight, this.segmentPath, this.viewWidth);
            canvas.drawPath(this.segmentPath, this.gridPaint);
            // One mark per entry of VECTOR_MINUTES; the loop bound of 5 equals the array's length.
            final int[] vectorMinutes = ProfilDeVol.VECTOR_MINUTES;
            for (int markIndex = 0; markIndex < 5; ++markIndex) {
                final int minutes = vectorMinutes[markIndex];
                final double groundSpeed = AppState.getInstance().origin.getSpeedKnots();
                final double markAltitude = AppState.getInstance().origin.getAltitudeFeet() + minutes * verticalSpeed;
                // The distance flown in that many minutes, scaled to the 20 NM width: 120 kt for 5
                // min is 10 NM, the middle of the view, and marks past 20 NM land beyond the right
                // edge. Since the same speed and vertical speed feed minutesToEdge, each mark lies
                // on the vector line.
                final double markX = groundSpeed * minutes / 60.0 * this.viewWidth / 20.0;
                final double markY = this.viewHeight - markAltitude * this.viewHeight / this.ceiling;
                // The default style, BULLES, draws a filled circle of radius 9 × density with a 2
                // × density border and the minute number centred inside it.
                if (AppSettings.getInstance().prefs.getString("VECTEUR_STYLE", "BULLES").equals("BULLES")) {
                    this.gridPaint.reset();
                    this.gridPaint.setAntiAlias(true);
                    this.gridPaint.setColor(-1);
                    this.gridPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle((float)markX, (float)markY, 9.0f * density, this.gridPaint);
                    this.gridPaint.setStrokeWidth(density * 2.0f);
                    this.gridPaint.setColor(-16777216);
                    this.gridPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle((float)markX, (float)markY, 9.0f * density, this.gridPaint);
                    this.labelPaint.reset();
                    this.labelPaint.setColor(-16777216);
                    this.labelPaint.setTextAlign(Paint.Align.CENTER);
                    this.labelPaint.setTextSize(density * 12.0f);
                    this.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    this.labelPaint.setAntiAlias(true);
                    final Locale locale = Locale.US;
                    final StringBuilder sb = new StringBuilder();
                    sb.append("");
                    sb.append(minutes);
                    // Measures one or two characters to match the digit count of the minute
                    // values, which range from 2 to 15.
                    this.labelPaint.getTextBounds(sb.toString(), 0, (minutes >= 10) ? 2 : 1, this.textBounds);
                    final StringBuilder sb2 = new StringBuilder();
                    sb2.append("");
                    sb2.append(minutes);
                    canvas.drawText(sb2.toString(), (float)markX, this.textBounds.height() / 2.0f + (float)markY, this.labelPaint);
                }
                else {
                    // tick drawn perpendicular to the vector line
                    final double atan = Math.atan((this.viewHeight - AppState.getInstance().origin.getAltitudeFeet() * this.viewHeight / this.ceiling - (this.viewHeight - projectedAltitude * this.viewHeight / this.ceiling)) / this.viewWidth);
                    // atan gives the vector's screen angle θ from its rise over the full width.
                    // The tick runs ±8 × density along (sin θ, cos θ), which is at right angles to
                    // the line direction (cos θ, −sin θ) because their dot product is sin θ cos θ
                    // − sin θ cos θ = 0. A level vector gives θ = 0 and a vertical tick.
                    final double sin = Math.sin(atan) * (8.0f * density);
                    final double cos = Math.cos(atan);
                    final double tickLength = 8.0f * density;
                    this.gridPaint.reset();
                    this.gridPaint.setStrokeWidth(density * 3.0f);
                    this.gridPaint.setAntiAlias(true);
                    this.gridPaint.setColor(-16777216);
                    this.gridPaint.setStyle(Paint.Style.STROKE);
                    this.segmentPath.rewind();
                    this.segmentPath.moveTo((float)markX - (float)sin, (float)markY - (float)(cos * tickLength));
                    this.segmentPath.lineTo((float)markX + (float)sin, (float)markY + (float)(cos * tickLength));
                    canvas.drawPath(this.segmentPath, this.gridPaint);
                    this.labelStrokePaint.reset();
                    this.labelStrokePaint.setColor(-1);
                    this.labelStrokePaint.setTextAlign(Paint.Align.CENTER);
                    this.labelStrokePaint.setTextSize(density * 12.0f);
                    this.labelStrokePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    this.labelStrokePaint.setStyle(Paint.Style.STROKE);
                    this.labelStrokePaint.setStrokeWidth(density * 2.0f);
                    this.labelStrokePaint.setAntiAlias(true);
                    this.labelPaint.reset();
                    this.labelPaint.setColor(-16777216);
                    this.labelPaint.setTextAlign(Paint.Align.CENTER);
                    this.labelPaint.setTextSize(density * 12.0f);
                    this.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    this.labelPaint.setAntiAlias(true);
                    final Locale locale = Locale.US;
                    final StringBuilder sb3 = new StringBuilder();
                    sb3.append("");
                    sb3.append(minutes);
                    this.labelStrokePaint.getTextBounds(sb3.toString(), 0, sb3.toString().length(), this.textBounds);
                    final StringBuilder sb4 = new StringBuilder();
                    sb4.append("");
                    sb4.append(minutes);
                    // The number sits to the right of and below the tick, offset by its own size
                    // plus 2 and 4 × density.
                    canvas.drawText(sb4.toString(), density * 2.0f + (float)markX + this.textBounds.width(), density * 4.0f + (float)markY + this.textBounds.height(), this.labelStrokePaint);
                    final StringBuilder sb5 = new StringBuilder();
                    sb5.append("");
                    sb5.append(minutes);
                    canvas.drawText(sb5.toString(), density * 2.0f + (float)markX + this.textBounds.width(), 4.0f * density + (float)markY + this.textBounds.height(), this.labelPaint);
                }
            }
            // Ends the single pass so that the drawing flag is lowered.
            break;
        }
        this.drawing = false;
    }
    // *** END RENDERING ***

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        // All touch handling goes to the gesture detector built with a TouchListener, and its
        // result tells the framework whether the event was consumed.
        return this.gestureDetector.onTouchEvent(motionEvent);
    }
}
