/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; linear and areal shapes (radians) with the geometry the app uses: great-circle subdivision
   and point-in-polygon. Kept, not drawn. */
package com.mousebird.maply;

import java.util.ArrayList;
import java.util.List;

public class VectorObject {
    final List<Point2d[]> linears = new ArrayList<>();
    final List<Point2d[]> areals = new ArrayList<>();

    public void addLinear(Point2d[] pts) {
        linears.add(pts);
    }

    public void addAreal(Point2d[] pts) {
        areals.add(pts);
    }

    /** Adds points along the great circle between each pair until no part strays more than eps (radians) from it. */
    public void subdivideToGlobeGreatCircle(double eps) {
        for (List<Point2d[]> list : List.of(linears, areals)) {
            for (int i = 0; i < list.size(); i++) {
                Point2d[] pts = list.get(i);
                List<Point2d> out = new ArrayList<>();
                for (int j = 0; j < pts.length; j++) {
                    if (j > 0) {
                        subdivide(pts[j - 1], pts[j], Math.max(eps, 1e-7), out, 0);
                    }
                    out.add(pts[j]);
                }
                list.set(i, out.toArray(new Point2d[0]));
            }
        }
    }

    private static void subdivide(Point2d a, Point2d b, double eps, List<Point2d> out, int depth) {
        double[] va = vec(a), vb = vec(b);
        double mx = va[0] + vb[0], my = va[1] + vb[1], mz = va[2] + vb[2];
        double n = Math.sqrt(mx * mx + my * my + mz * mz);
        if (n < 1e-12 || depth > 16) {
            return;
        }
        Point2d mid = new Point2d(Math.atan2(my, mx), Math.asin(mz / n));
        double dx = mid.getX() - (a.getX() + b.getX()) / 2, dy = mid.getY() - (a.getY() + b.getY()) / 2;
        if (Math.abs(a.getX() - b.getX()) > Math.PI || Math.sqrt(dx * dx + dy * dy) <= eps) {
            return;
        }
        subdivide(a, mid, eps, out, depth + 1);
        out.add(mid);
        subdivide(mid, b, eps, out, depth + 1);
    }

    private static double[] vec(Point2d p) {
        double cl = Math.cos(p.getY());
        return new double[]{cl * Math.cos(p.getX()), cl * Math.sin(p.getX()), Math.sin(p.getY())};
    }

    /** True when the point (radians) lies inside one of the areal loops (even-odd rule). */
    public boolean pointInside(Point2d pt) {
        for (Point2d[] ring : areals) {
            boolean in = false;
            for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
                double yi = ring[i].getY(), yj = ring[j].getY(), xi = ring[i].getX(), xj = ring[j].getX();
                if ((yi > pt.getY()) != (yj > pt.getY())
                        && pt.getX() < (xj - xi) * (pt.getY() - yi) / (yj - yi) + xi) {
                    in = !in;
                }
            }
            if (in) {
                return true;
            }
        }
        return false;
    }
}
