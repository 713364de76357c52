/*
 * One Matrix, applied through ScaleType.MATRIX, holds the whole transform of the image: refresh()
 * resets it to a centred fit, pinches post a scale around the gesture's focus and one-finger moves
 * post a translation. Every change is pushed with setImageMatrix. onSizeChanged calls refresh, so
 * the fit happens once the view has a size; before that refresh leaves the identity matrix.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of the satellite screen: pinch to zoom, drag to pan. refresh() fits the current
 * image into the view again (after a new image has been set).
 */
public class ZoomImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView only honours setImageMatrix in MATRIX scale type; any other type would ignore
        // the zoom and pan.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // postScale composes with the current transform, so zooms accumulate across
                // gestures, with no lower or upper limit here.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Fits the image into the view, centred. */
    public final void refresh() {
        Drawable drawable = getDrawable();
        matrix.reset();
        // Before layout the width and height are 0, and a drawable may report no intrinsic size;
        // in those cases the matrix stays identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            // Fits the whole image: a 1000x500 view and a 2000x2000 image give min(0.5, 0.25) =
            // 0.25, a 500x500 image then shifted by (250, 0) to centre it.
            float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        }
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so isInProgress is current for the move check below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch or with two fingers, so a zoom does not also
                // drag the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // The last point is updated even when not panning, so the first single-finger move
                // after a pinch does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted pointer is at getActionIndex; the other one of the first two is taken
                // as the new reference so the next move continues smoothly.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        // Consuming ACTION_DOWN is what makes the view receive the following moves of the gesture.
        return true;
    }
}
