/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; a local MBTiles archive (kept by its file; the stand-in reads no tiles). */
package com.mousebird.maply;

import java.io.File;

public class MBTiles {
    final File file;

    public MBTiles(File file) {
        this.file = file;
    }
}
