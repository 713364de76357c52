/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; a remote tile source with its cache folder (the stand-in fetches nothing). */
package com.mousebird.maply;

import java.io.File;

public class RemoteTileSource implements QuadImageTileLayer.TileSource {
    final MaplyBaseController control;
    final RemoteTileInfo tileInfo;
    File cacheDir;

    public RemoteTileSource(MaplyBaseController control, RemoteTileInfo tileInfo) {
        this.control = control;
        this.tileInfo = tileInfo;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }
}
