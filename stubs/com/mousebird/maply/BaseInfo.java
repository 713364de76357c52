/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; the style settings shared by every kind of object (kept, not applied). */
package com.mousebird.maply;

public class BaseInfo {
    int drawPriority;
    boolean enable = true;

    public void setDrawPriority(int priority) {
        drawPriority = priority;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
