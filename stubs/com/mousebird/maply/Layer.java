/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; a layer the controller holds; the base class of the tile and paging layers. */
package com.mousebird.maply;

public class Layer {
    MaplyBaseController controller;

    /** Called when the layer is added to a controller. */
    void startLayer(MaplyBaseController controller) {
        this.controller = controller;
    }

    /** Called after each camera change while the layer is added. */
    void viewUpdated() {
    }

    /** Called when the layer is removed. */
    void stopLayer() {
        controller = null;
    }
}
