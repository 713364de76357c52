/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; a coordinate system (base class). */
package com.mousebird.maply;

public class CoordSystem {
}
