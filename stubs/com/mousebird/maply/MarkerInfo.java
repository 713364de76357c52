/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; marker style (kept, not applied). */
package com.mousebird.maply;

public class MarkerInfo extends BaseInfo {
    float layoutImportance = Float.MAX_VALUE;

    public void setLayoutImportance(float importance) {
        layoutImportance = importance;
    }
}
