/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; a texture made from a bitmap, kept (not uploaded). */
package com.mousebird.maply;

import android.graphics.Bitmap;

public class MaplyTexture {
    final Bitmap bitmap;

    MaplyTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
