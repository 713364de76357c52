/*
 * Draws a centre-of-gravity chart: axes with arrowheads, the aircraft envelope built from the
 * points of AppState's aircraft, a line through three arm/weight points, coloured markers for
 * those points, axis range labels and a CG formula line. Each point's latitude field is used as
 * the horizontal arm value and its longitude field as the vertical mass value. onDraw reads the
 * shared aircraft and recomputes the ranges on every call. Changing the six public arm/weight
 * fields or the points and then invalidating the view is enough to refresh it. The colour of the
 * CG text shows whether the main point lies inside the envelope.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

public class CentrageView extends View {
    /**
     * Path and paint are reused for every shape. Each drawing step rewinds or resets them first,
     * so nothing from the previous shape or frame carries over.
     */
    public final Path path = new Path();
    public final Paint paint = new Paint();
    /**
     * Filled by getTextBounds before each label is placed.
     */
    public final Rect textBounds = new Rect();

    /**
     * Screen density from AppSettings. Every pixel size is multiplied by it, so margins, strokes,
     * text and markers keep their physical size.
     */
    public final float density;
    /**
     * Margins start in density-independent units and are turned into pixels once in the
     * constructor. The plot area is the view minus these margins on each side.
     */
    public float marginY = 30.0f;
    public float marginX = 30.0f;
    /**
     * The three arm/weight pairs are set from outside, in the units of the aircraft's arm and mass
     * labels. Only the main pair is checked against the envelope and shown in the CG text. A
     * pair's marker is drawn only when its weight is non-zero.
     */
    public double frontArm = 0.0;
    public double frontWeight = 0.0;
    public double mainArm = 0.0;
    public double mainWeight = 0.0;
    public double rearArm = 0.0;
    public double rearWeight = 0.0;

    /**
     * Loaded once from the app assets in the constructor.
     */
    public final Typeface typeface;

    public CentrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = AppSettings.getInstance().density;
        marginY *= density;
        marginX *= density;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "courier_new_normal.ttf");
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float borderTop = marginY;
        float borderRight = width - marginX;
        float borderBottom = height - marginY;
        float borderLeft = marginX;

        // Draw envelope axis
        float arrowSize = 5.0f*density;
        // Each arrowhead wing goes back by indicatorSize along its axis and spreads by arrowSize
        // to one side.
        float indicatorSize = 10.0f*density;
        path.rewind();
        // The x-axis arrowhead at the bottom-right corner is drawn as two wings, each starting
        // again from the tip. Then come the x axis to the bottom-left corner, the y axis up to the
        // top and the two wings of its arrowhead.
        path.moveTo(width - marginX, height - marginY);
        path.lineTo(borderRight - indicatorSize, borderBottom - arrowSize);
        path.moveTo(width - marginX, height - marginY);
        path.lineTo(borderRight - indicatorSize, borderBottom + arrowSize);
        path.moveTo(width - marginX, height - marginY);
        path.lineTo(borderLeft, borderBottom);
        path.lineTo(borderLeft, borderTop);
        path.lineTo(borderLeft - arrowSize, borderTop + indicatorSize);
        path.moveTo(borderLeft, borderTop);
        path.lineTo(borderLeft + arrowSize, borderTop + indicatorSize);

        paint.reset();
        paint.setStrokeWidth(1.0f * density);
        paint.setAntiAlias(true);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

        // Draw envelope
        // Calculate min/max values
        double minX = 0.0, maxX = 0.0, minY = 0.0, maxY = 0.0;

        // Determination des valeurs min, max
        boolean init = true;
        // Four passes over the points find the min and max of each axis, and init makes the first
        // point seed each value. With an empty list all four stay 0.
        for (CoordinatePair point : (ArrayList<CoordinatePair>) AppState.getInstance().navigation.aircraft.points) {
            if (init) {
                minX = point.latitude;
            } else {
                if (minX > point.latitude)
                    minX = point.latitude;
            }
            init = false;
        }

        init = true;
        for (CoordinatePair point : (ArrayList<CoordinatePair>) AppState.getInstance().navigation.aircraft.points) {
            if (init) {
                maxX = point.latitude;
            } else {
                if (maxX < point.latitude)
                    maxX = point.latitude;
            }
            init = false;
        }

        // Data span of the arm axis; for example, arms from 0.8 to 1.2 give widthX 0.4.
        double widthX = maxX - minX;

        init = true;
        for (CoordinatePair point : (ArrayList<CoordinatePair>) AppState.getInstance().navigation.aircraft.points) {
            if (init) {
                minY = point.longitude;
            } else {
                if (minY > point.longitude)
                    minY = point.longitude;
            }
            init = false;
        }

        init = true;
        for (CoordinatePair point : (ArrayList<CoordinatePair>) AppState.getInstance().navigation.aircraft.points) {
            if (init) {
                maxY = point.longitude;
            } else {
                if (maxY < point.longitude)
                    maxY = point.longitude;
            }
            init = false;
        }

        double widthY = maxY - minY;

        // Pixel spans of the plot area that the data spans are mapped onto.
        double displayWidthX = width - (2.0f*marginX);
        double displayWidthY = height - (2.0f*marginY);

        // An empty list, a single point, or points that all share one arm or one mass give a zero
        // span. In that case only the axes are drawn.
        if (widthX != 0.0 && widthY != 0.0) {
            path.rewind();
            boolean start = true;
            for (CoordinatePair point : (ArrayList<CoordinatePair>) AppState.getInstance().navigation.aircraft.points) {
                if (start) {
                    // Each point maps into the plot area. The path is closed after the loop, as
                    // the inside test below closes the envelope too.
                    path.moveTo((float) StringFormat.scale(point.latitude, minX, displayWidthX, widthX) + marginX, height - marginY - (float) StringFormat.scale(point.longitude, minY, displayWidthY, widthY));
                    start = false;
                } else {
                    path.lineTo((float) StringFormat.scale(point.latitude, minX, displayWidthX, widthX) + marginX, height - marginY - (float) StringFormat.scale(point.longitude, minY, displayWidthY, widthY));

                }
            }
            path.close();
            paint.reset();
            paint.setStrokeWidth(1.0f * density);
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);

            // Trace le poids à vide
            path.rewind();
            // The polyline runs front, main, rear and is drawn even when some weights are 0; such
            // a vertex is placed at mass 0. The horizontal position is the scaled value plus
            // marginX. The scaled vertical value is subtracted from the bottom border because
            // canvas y grows downward.
            path.moveTo((float) StringFormat.scale(frontArm, minX, displayWidthX, widthX) + marginX, height - marginY - (float) StringFormat.scale(frontWeight, minY, displayWidthY, widthY));
            path.lineTo((float) StringFormat.scale(mainArm, minX, displayWidthX, widthX) + marginX, height - marginY - (float) StringFormat.scale(mainWeight, minY, displayWidthY, widthY));
            path.lineTo((float) StringFormat.scale(rearArm, minX, displayWidthX, widthX) + marginX, height - marginY - (float) StringFormat.scale(rearWeight, minY, displayWidthY, widthY));
            paint.reset();
            paint.setStrokeWidth(1.0f * density);
            paint.setAntiAlias(true);
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);

            // Trace le point à vide
            if (frontWeight != 0.0) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.FILL);
                // Each marker is a filled disc followed by a dark-grey outline of the same 5 dp
                // radius at the same centre. Red marks the front point, green the main point and
                // cyan the rear point.
                canvas.drawCircle((float) StringFormat.scale(frontArm, minX, displayWidthX, widthX) + marginX, height - marginY - (float) StringFormat.scale(frontWeight, minY, displayWidthY, widthY), 5.0f * density, paint);
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(1.0f * density);
                paint.setColor(Color.DKGRAY);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle((float) StringFormat.scale(frontArm, minX, displayWidthX, widthX) + marginX, height - marginY - (float) StringFormat.scale(frontWeight, minY, displayWidthY, widthY), 5.0f * density, paint);
            }

            // Trace le point chargé
            if (mainWeight != 0.0) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(Color.GREEN);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle((float) StringFormat.scale(mainArm, minX, displayWidthX, widthX) + marginX, height - marginY - (float) StringFormat.scale(mainWeight, minY, displayWidthY, widthY), 5.0f * density, paint);
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(1.0f * density);
                paint.setColor(Color.DKGRAY);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle((float) StringFormat.scale(mainArm, minX, displayWidthX, widthX) + marginX, height - marginY - (float) StringFormat.scale(mainWeight, minY, displayWidthY, widthY), 5.0f * density, paint);
            }

            // Trace le point sortie
            if (rearWeight != 0.0) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(Color.CYAN);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle((float) StringFormat.scale(rearArm, minX, displayWidthX, widthX) + marginX, height - marginY - (float) StringFormat.scale(rearWeight, minY, displayWidthY, widthY), 5.0f * density, paint);
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(1.0f * density);
                paint.setColor(Color.DKGRAY);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle((float) StringFormat.scale(rearArm, minX, displayWidthX, widthX) + marginX, height - marginY - (float) StringFormat.scale(rearWeight, minY, displayWidthY, widthY), 5.0f * density, paint);
            }

            // Ecrit les valeurs text X,Y
            paint.reset();
            // Define a color
            paint.setColor(Color.parseColor("#444444"));
            // With centre alignment, the x given to drawText is the middle of the string, and the
            // label offsets below account for this.
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(14 * density);
            paint.setTypeface(typeface);

            // Thin
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1.0f * density);
            paint.setAntiAlias(true);

            // Ecrit l'ordonnée max
            String string = StringFormat.concat(FileUtils.formatDecimal(maxY), " ", AppState.getInstance().navigation.aircraft.getMassUnitLabel());
            paint.getTextBounds(string, 0, string.length(), textBounds);
            // The max mass label sits above the top of the plot area. Its y is a baseline, raised
            // by a third of the text height.
            canvas.drawText(string, marginX, marginY - (textBounds.height() / 3.0f), paint);

            // Ecrit l'ordonnée min
            string = StringFormat.concat(FileUtils.formatDecimal(minY), " ", AppState.getInstance().navigation.aircraft.getMassUnitLabel());
            paint.getTextBounds(string, 0, string.length(), textBounds);
            // The min mass label sits just above the x axis at the left.
            canvas.drawText(string, marginX, height - marginY - (textBounds.height() / 3.0f), paint);

            // Ecrit l'abscisse max
            string = StringFormat.concat(FileUtils.formatDecimal(maxX), " ", AppState.getInstance().navigation.aircraft.getArmUnitLabel());
            paint.getTextBounds(string, 0, string.length(), textBounds);
            // Arm labels go below the x axis, 1.5 text heights down. The half-width shift makes
            // the max label end at the right border and the min label start at the left one.
            canvas.drawText(string, width - marginX - (textBounds.width() / 2.0f), height - marginY + (textBounds.height() * 1.5f), paint);

            // Ecrit l'abscisse min
            string = StringFormat.concat(FileUtils.formatDecimal(minX), " ", AppState.getInstance().navigation.aircraft.getArmUnitLabel());
            paint.getTextBounds(string, 0, string.length(), textBounds);
            canvas.drawText(string, marginX + (textBounds.width() / 2.0f), height - marginY + (textBounds.height() * 1.5f), paint);

            // Clears the label style so the CG text below is set up from scratch.
            paint.reset();

            // Calcul si le point est dans l'enveloppe
            Aircraft aircraft = AppState.getInstance().navigation.aircraft;

            // Récupére l'abscisse et l'ordonnée du point à vérifier
            double x = mainArm;
            // Only the main arm/weight point is tested against the envelope.
            double y = mainWeight;

            // Traite l'algorithme
            boolean inside = false;
            int i, j;
            // Even-odd crossing test. j trails i by one and starts at the last point, so every
            // edge, including the closing one, is visited once. A horizontal ray goes right from
            // (x, y), and each edge it crosses flips inside.
            for (i = 0, j = aircraft.points.size() - 1; i < aircraft.points.size(); j = i++) {
                CoordinatePair point1 = (CoordinatePair) aircraft.points.get(i);
                CoordinatePair point2 = (CoordinatePair) aircraft.points.get(j);
                // The half-open test counts a vertex shared by two edges only once and skips
                // horizontal edges, so the division below never has a zero denominator.
                if ((point1.longitude <= y && y < point2.longitude) ||
                        (point2.longitude <= y && y < point1.longitude)) {
                    // Computes the x of the edge at height y; a crossing counts when the point
                    // lies left of it. Take the square (0,0),(10,0),(10,10),(0,10) and the point
                    // (5,5): only the edges at x=10 and x=0 span y. 5<10 flips inside and 5<0 does
                    // not, so inside ends true.
                    if (x < (point2.latitude - point1.latitude) * (y - point1.longitude) / (point2.longitude - point1.longitude)
                            + point1.latitude)
                        inside = !inside;
                }
            }

            // The text is dark grey when the point is inside the envelope and red when it is
            // outside.
            if (inside) {
                paint.setColor(Color.parseColor("#444444"));
            } else {
                paint.setColor(Color.RED);
            }

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(14 * density);
            paint.setTypeface(typeface);

            // Thin
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1.0f * density);
            paint.setAntiAlias(true);

            // Ecrit le centre de gravité
            string = String.format(Locale.US, "CG = %.1f %s.%s / %.1f %s = %.3f %s", mainArm*mainWeight, AppState.getInstance().navigation.aircraft.getArmUnitLabel(), AppState.getInstance().navigation.aircraft.getMassUnitLabel(), mainWeight, AppState.getInstance().navigation.aircraft.getMassUnitLabel(), mainArm, AppState.getInstance().navigation.aircraft.getArmUnitLabel());
            paint.getTextBounds(string, 0, string.length(), textBounds);
            // Prints moment / weight = arm, with Locale.US giving a decimal point. Arm 0.9 and
            // weight 1000 print 900.0, then 1000.0, then 0.900. The text is centred horizontally
            // with its baseline one text height from the top.
            canvas.drawText(string, width / 2.0f, textBounds.height() * 1.0f, paint);
        }
    }
}
