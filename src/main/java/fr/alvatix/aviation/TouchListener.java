package fr.alvatix.aviation;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * Gesture listener chosen by mode: 1 the navigation modes bar of the main screen (owner
 * ModeToggleTouchListener), 2 the live vertical profile (owner ProfilDeVol), 3 the route profile
 * (owner ProfilNavView), where a leg's level is dragged up or down.
 */
public final class TouchListener extends GestureDetector.SimpleOnGestureListener {
    public final int mode;
    public final Object owner;

    public TouchListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (this.mode == 3) {
            // A touch on a leg's level starts dragging it; the plan stops scrolling meanwhile.
            ProfilNavView view = (ProfilNavView) this.owner;
            float tolerance = FileUtils.dpToPx(20.0F, view.getContext());
            RectF bounds = new RectF();
            for (ProfileSegment segment : view.hitAreas) {
                segment.path.computeBounds(bounds, true);
                if (e.getX() >= bounds.left && e.getX() <= bounds.right
                        && Math.abs(e.getY() - segment.altitude) < tolerance) {
                    view.selected = segment;
                    view.dragging = true;
                    view.dragOffsetY = 0;
                    view.labelX = e.getX();
                    ViewParent parent = view.getParent() == null ? null : view.getParent().getParent();
                    if (parent instanceof LockableHorizontalScrollView) {
                        ((LockableHorizontalScrollView) parent).setScrollingEnabled(false);
                    }
                    view.invalidate();
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (this.mode == 3 && e1 != null) {
            ProfilNavView view = (ProfilNavView) this.owner;
            if (view.dragging && view.selected != null) {
                view.dragOffsetY = e2.getY() - e1.getY();
                view.labelX = e2.getX();
                view.invalidate();
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press on the modes bar or on the live profile shows or hides the profile panel.
        if (this.mode == 1) {
            ((ModeToggleTouchListener) this.owner).activity.toggleProfilePanel();
        } else if (this.mode == 2 && ((ProfilDeVol) this.owner).getContext() instanceof MainActivity) {
            ((MainActivity) ((ProfilDeVol) this.owner).getContext()).toggleProfilePanel();
        }
    }
}
