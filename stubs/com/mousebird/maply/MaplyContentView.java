/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; the controller's content view. It paints a plain background (no tiles, no objects),
   starts the controller once it is laid out, and turns real touches into the controller's gestures:
   tap (select / tap), long press, one-finger pan and pinch zoom. */
package com.mousebird.maply;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

class MaplyContentView extends View {
    private final MapController control;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private boolean started;

    MaplyContentView(Context context, MapController control) {
        super(context);
        this.control = control;
        // This stub paints only this background colour and draws no map tiles or added objects,
        // unlike the library's view, which renders them.
        setBackgroundColor(Color.rgb(0xE6, 0xE4, 0xE0));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                control.handleTap(new Point2d(e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                control.handleLongPress(new Point2d(e.getX(), e.getY()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                control.pan(-dx, -dy);
                return true;
            }
        });
        gestures.setIsLongpressEnabled(true);
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                control.zoomBy(detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!started && right > left && bottom > top) {
            started = true;
            if (control.startRunnable != null) {
                post(control.startRunnable);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        if (!scaleGestures.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            post(control::stopMoving);
        }
        return true;
    }
}
