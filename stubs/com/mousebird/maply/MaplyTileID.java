/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; a tile address (x, y from the south-west, level). */
package com.mousebird.maply;

public class MaplyTileID implements Comparable<MaplyTileID> {
    final int x, y, level;

    MaplyTileID(int x, int y, int level) {
        this.x = x;
        this.y = y;
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MaplyTileID && ((MaplyTileID) o).x == x && ((MaplyTileID) o).y == y
                && ((MaplyTileID) o).level == level;
    }

    @Override
    public int hashCode() {
        return (level * 31 + x) * 31 + y;
    }

    @Override
    public int compareTo(MaplyTileID o) {
        return level != o.level ? Integer.compare(level, o.level)
                : x != o.x ? Integer.compare(x, o.x) : Integer.compare(y, o.y);
    }
}
