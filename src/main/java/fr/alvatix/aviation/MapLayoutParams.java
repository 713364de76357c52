/*
 * RelativeLayout layout parameters that also carry an index and a Maply Point2d, so a child view
 * keeps a map position alongside its size.
 */
package fr.alvatix.aviation;

import android.widget.RelativeLayout;

import com.mousebird.maply.Point2d;

public final class MapLayoutParams extends RelativeLayout.LayoutParams {

    public int     index;
    public Point2d point;

    public MapLayoutParams(
            final int w,
            final int h
    ) {

        super(w, h);
    }
}
