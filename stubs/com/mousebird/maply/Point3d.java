/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; a 3D point (camera position: x = longitude, y = latitude in radians, z = height). */
package com.mousebird.maply;

public class Point3d {
    private final double x, y, z;

    public Point3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
