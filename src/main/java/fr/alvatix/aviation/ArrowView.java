package fr.alvatix.aviation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small arrow showing the vertical trend of a leg or of the aircraft against the target altitude:
 * state 1 level (pointing right), 2 climb (pointing up), 3 descent (pointing down).
 */
public class ArrowView extends View {
    private short state = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    public final void setState(short state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;
        // The arrow is drawn pointing right, then turned: -90° for climb, 90° for descent.
        canvas.save();
        canvas.rotate(state == 2 ? -90f : state == 3 ? 90f : 0f, w / 2f, h / 2f);
        path.reset();
        path.moveTo(w * 0.1f, h * 0.4f);
        path.lineTo(w * 0.55f, h * 0.4f);
        path.lineTo(w * 0.55f, h * 0.2f);
        path.lineTo(w * 0.9f, h * 0.5f);
        path.lineTo(w * 0.55f, h * 0.8f);
        path.lineTo(w * 0.55f, h * 0.6f);
        path.lineTo(w * 0.1f, h * 0.6f);
        path.close();
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
