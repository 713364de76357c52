/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; a tile source reading an MBTiles archive (the stand-in reads no tiles). */
package com.mousebird.maply;

public class MBTilesImageSource implements QuadImageTileLayer.TileSource {
    final MBTiles mbTiles;
    public int pixelsPerSide = 256;

    public MBTilesImageSource(MBTiles mbTiles) {
        this.mbTiles = mbTiles;
    }
}
