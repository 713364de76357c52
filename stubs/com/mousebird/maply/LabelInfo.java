/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; label style (kept, not applied). */
package com.mousebird.maply;

import android.graphics.Typeface;

public class LabelInfo extends BaseInfo {
    public static int LayoutCenter = 1 << 5;

    float fontSize, outlineSize, layoutImportance = Float.MAX_VALUE;
    int textColor = 0xFFFFFFFF, outlineColor, layoutPlacement;
    Typeface typeface = Typeface.DEFAULT;

    public void setFontSize(float size) {
        fontSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setLayoutImportance(float importance) {
        layoutImportance = importance;
    }

    public void setLayoutPlacement(int placement) {
        layoutPlacement = placement;
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
    }

    public void setOutlineSize(float size) {
        outlineSize = size;
    }
}
