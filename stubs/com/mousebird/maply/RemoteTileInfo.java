/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; the address pattern and zoom range of a remote tile source (kept; nothing is fetched). */
package com.mousebird.maply;

public class RemoteTileInfo {
    final String baseURL, ext;
    final int minZoom, maxZoom;
    public int pixelsPerSide = 256;

    public RemoteTileInfo(String baseURL, String ext, int minZoom, int maxZoom) {
        this.baseURL = baseURL;
        this.ext = ext;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }
}
