/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; vector style (kept, not applied). */
package com.mousebird.maply;

public class VectorInfo extends BaseInfo {
    float r = 1, g = 1, b = 1, a = 1, lineWidth = 1;
    boolean filled;

    public void setColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
