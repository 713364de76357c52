/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; an image stretched over a geo box (radians), kept (not drawn). */
package com.mousebird.maply;

import java.util.ArrayList;
import java.util.List;

public class Sticker {
    Point2d lowerLeft, upperRight;
    double rotation;
    List<MaplyTexture> images = new ArrayList<>();

    public void setLowerLeft(Point2d ll) {
        lowerLeft = ll;
    }

    public void setUpperRight(Point2d ur) {
        upperRight = ur;
    }

    public void setRotation(double rot) {
        rotation = rot;
    }

    public void setImages(List<MaplyTexture> images) {
        this.images = images;
    }
}
