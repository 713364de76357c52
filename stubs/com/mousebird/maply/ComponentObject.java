/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; the handle for a group of objects added to the controller, kept (not drawn). */
package com.mousebird.maply;

import java.util.ArrayList;
import java.util.List;

public class ComponentObject {
    final List<Object> objects = new ArrayList<>();
    boolean enable;

    ComponentObject(List<?> objects, boolean enable) {
        this.objects.addAll(objects);
        this.enable = enable;
    }
}
