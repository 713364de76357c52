/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; a text label kept at a geo location (radians). */
package com.mousebird.maply;

public class ScreenLabel {
    public Point2d loc, offset;
    public String text;
    public double rotation;
    public float layoutImportance = Float.MAX_VALUE;
    public Object userObject;
}
