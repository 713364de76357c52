/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; the spherical-mercator coordinate system. */
package com.mousebird.maply;

public class SphericalMercatorCoordSystem extends CoordSystem {
}
