/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; wide (screen-width) line style (kept, not applied). */
package com.mousebird.maply;

import android.graphics.Color;

public class WideVectorInfo extends BaseInfo {
    float r = 1, g = 1, b = 1, a = 1, lineWidth = 1;

    public void setColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public void setColor(int color) {
        setColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
