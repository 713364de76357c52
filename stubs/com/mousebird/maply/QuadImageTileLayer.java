/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; an image tile layer. It keeps its source and settings; the stand-in fetches and draws no tiles. */
package com.mousebird.maply;

public class QuadImageTileLayer extends Layer {
    /** A source of image tiles (remote or MBTiles). */
    public interface TileSource {
    }

    final MaplyBaseController maplyControl;
    final CoordSystem coordSys;
    final TileSource tileSource;
    int imageDepth = 1, drawPriority;
    boolean singleLevelLoading, useTargetZoomLevel, coverPoles, handleEdges;

    public QuadImageTileLayer(MaplyBaseController control, CoordSystem coordSys, TileSource tileSource) {
        this.maplyControl = control;
        this.coordSys = coordSys;
        this.tileSource = tileSource;
    }

    public void setImageDepth(int depth) {
        imageDepth = depth;
    }

    public void setSingleLevelLoading(boolean single) {
        singleLevelLoading = single;
    }

    public void setUseTargetZoomLevel(boolean use) {
        useTargetZoomLevel = use;
    }

    public void setDrawPriority(int priority) {
        drawPriority = priority;
    }

    public void setCoverPoles(boolean cover) {
        coverPoles = cover;
    }

    public void setHandleEdges(boolean handle) {
        handleEdges = handle;
    }
}
