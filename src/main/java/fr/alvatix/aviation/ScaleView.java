/*
 * Draws a map scale bar: a bar standing for a round distance, centred in the view, with that
 * distance as a label beneath it. onDraw reads the visible bounds from MainActivity's map
 * fragment, measures their diagonal distance and the map container's diagonal in pixels, and from
 * their ratio finds how much distance the view's width less 10 px covers. That figure is rounded
 * down to a round value and turned back into a bar length. Nothing is drawn until enabled is true,
 * and setMapContainer must have been called before drawing.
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
import android.widget.RelativeLayout;

import com.mousebird.maply.Mbr;

import java.util.Locale;

public class ScaleView extends View {

    public static final int UNSET = 0;

    public final Path path = new Path();
    public final Paint linePaint = new Paint();
    public final Paint fillPaint = new Paint();
    public final Paint textPaint = new Paint();
    public final Paint shadowTextPaint = new Paint();
    public final Rect textBounds = new Rect();

    public boolean enabled = false;
    public RelativeLayout mapContainer;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the paints are left unset; onDraw also returns early there.
        if (isInEditMode()) return;

        // Sizes are multiplied by the screen density to turn dp values into pixels.
        this.linePaint.reset();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(3 * AppSettings.getInstance().density);
        this.linePaint.setColor(Color.WHITE);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);

        this.fillPaint.reset();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.BLACK);

        // textPaint draws a thick white outline and shadowTextPaint the black fill over it, giving
        // black text with a white halo.
        this.textPaint.reset();
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(15 * AppSettings.getInstance().density);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setStyle(Paint.Style.STROKE);
        this.textPaint.setStrokeWidth(4 * AppSettings.getInstance().density);
        this.textPaint.setAntiAlias(true);

        this.shadowTextPaint.reset();
        this.shadowTextPaint.setColor(Color.BLACK);
        this.shadowTextPaint.setTextAlign(Paint.Align.CENTER);
        this.shadowTextPaint.setTextSize(15 * AppSettings.getInstance().density);
        this.shadowTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.shadowTextPaint.setAntiAlias(true);

        setOnClickListener(new ActionClickListener2(15, this));
    }

    public void setMapContainer(RelativeLayout mapContainer) {
        this.mapContainer = mapContainer;
    }

    @Override
    public final void onDraw(Canvas canvas) {

        if (isInEditMode() || !this.enabled) return;

        // Assumes the view sits in MainActivity; any other context fails this cast.
        MainActivity mainActivity = (MainActivity) getContext();

        MapFragment mapFragment;
        if ((mapFragment = mainActivity.getMapFragment()) == null) return;

        final Mbr viewBounds;
        if ((viewBounds = mapFragment.getViewBounds()) == null) return;

        // Mbr corners are in radians with x as longitude and y as latitude; the lower-left to
        // upper-right distance is the visible diagonal.
        double lat1 = Math.toDegrees(viewBounds.ll.getY());
        double lon1 = Math.toDegrees(viewBounds.ll.getX());
        double lat2 = Math.toDegrees(viewBounds.ur.getY());
        double lon2 = Math.toDegrees(viewBounds.ur.getX());
        double diagonal_nm = FileUtils.haversineDistance(lat1, lon1, lat2, lon2, null);

        if (Double.isNaN(diagonal_nm)) return;

        final double offset_x = mapContainer.getWidth();
        final double offset_y = mapContainer.getHeight();
        final double screen_diagonal_px = Math.sqrt(Math.pow(offset_x, 2) + Math.pow(offset_y, 2));

        // Despite the name this is a distance: the share of the diagonal covered by the view's
        // width less 10 px. Example: a 50-unit diagonal over a 1000 px screen diagonal and a 210
        // px wide view gives 50 * 200 / 1000 = 10, which stays 10 and becomes a bar of 10 * 1000 /
        // 50 = 200 px.
        final double scale_width_px = (diagonal_nm * (getWidth() - 10)) / screen_diagonal_px;

        final double scale_size_px;
        final String label;

        // Below one whole unit a finer scale is used: metres for non-NM units, tenths or
        // hundredths for NM. Example: 0.347 gives 300 m, or 0.3 Nm; 0.047 NM gives 0.04 Nm.
        if (scale_width_px < 1) {

            final String units = AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM");
            double distance = scale_width_px;

            if (!units.equals("NM"))
                distance *= 1000;

            // Rounds down to a round figure: 347 becomes 300, 47 becomes 40, and values of 10 or
            // less stay as they are, except NM fractions, which round down to tenths or hundredths.
            if (distance > 100)
                distance = Math.floor(distance / 100) * 100;
            else if (distance > 10)
                distance = Math.floor(distance / 10) * 10;
            else if (units.equals("NM"))
                distance = Math.floor(distance * (distance < 0.1 ? 100 : 10)) / (distance < 0.1 ? 100 : 10);

            // Dividing by 1000 turns metres back into the diagonal's unit before scaling to
            // pixels.
            scale_size_px = distance / (units.equals("NM") ? 1 : 1000) * screen_diagonal_px / diagonal_nm;

            if (!units.equals("NM"))
                label = String.format(Locale.US, "%.0f m", distance);
            else if (distance < 0.1)
                label = String.format(Locale.US, "%.2f Nm", distance);
            else
                label = String.format(Locale.US, "%.1f Nm", distance);
        } else {

            // The same rounding applies to whole units, and the label uses the app's distance
            // unit.
            double distance = Math.floor(scale_width_px);

            if (distance > 100)
                distance = Math.floor(distance / 100) * 100;
            else if (distance > 10)
                distance = Math.floor(distance / 10) * 10;

            scale_size_px = distance * screen_diagonal_px / diagonal_nm;
            label = String.format(Locale.US, "%.0f %s", distance, FileUtils.getDistanceUnit());
        }

        // Size is zero only when rounding gives 0, for instance NM distances under 0.01, and then
        // nothing is drawn.
        if (scale_size_px != 0) {

            final float minx = (float) ((getWidth() - scale_size_px) / 2);
            final float maxx = (float) scale_size_px + minx;

            // The path is a box from the vertical centre up 7 dp, filled black and then outlined
            // white.
            path.rewind();
            path.moveTo(minx, getHeight() / 2f);
            path.lineTo(maxx, getHeight() / 2f);
            path.lineTo(maxx, getHeight() / 2f - 7 * AppSettings.getInstance().density);
            path.lineTo(minx, getHeight() / 2f - 7 * AppSettings.getInstance().density);
            path.close();

            canvas.drawPath(path, this.fillPaint);
            canvas.drawPath(path, this.linePaint);

            this.textPaint.getTextBounds(label, 0, label.length(), textBounds);
            // The label sits 3 dp plus its own height below the bar; the outline pass is drawn
            // first so the fill lands on top of it.
            canvas.drawText(label, getWidth() / 2f, getHeight() / 2f + textBounds.height() + FileUtils.dpToPx(3, getContext()), this.textPaint);
            canvas.drawText(label, getWidth() / 2f, getHeight() / 2f + textBounds.height() + FileUtils.dpToPx(3, getContext()), this.shadowTextPaint);
        }
    }
}
