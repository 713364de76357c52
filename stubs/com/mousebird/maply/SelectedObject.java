/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; one object found under a touch (the very object the app added). */
package com.mousebird.maply;

public class SelectedObject {
    public Object selObj;

    SelectedObject(Object selObj) {
        this.selObj = selObj;
    }
}
