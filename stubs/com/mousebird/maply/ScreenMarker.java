/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; a marker image kept at a geo location (radians), sized and offset in pixels. */
package com.mousebird.maply;

import android.graphics.Bitmap;

public class ScreenMarker {
    public Point2d loc, size, offset;
    public Bitmap image;
    public double rotation;
    public boolean selectable;
    public float layoutImportance = Float.MAX_VALUE;
    public Object userObject;
}
