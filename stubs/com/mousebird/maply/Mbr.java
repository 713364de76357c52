/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; a bounding box (lower-left, upper-right). */
package com.mousebird.maply;

public class Mbr {
    public Point2d ll, ur;

    public Mbr() {
    }

    public Mbr(Point2d ll, Point2d ur) {
        this.ll = ll;
        this.ur = ur;
    }

    public boolean insideOrOnEdge(Point2d pt) {
        return ll != null && ur != null && pt.getX() >= ll.getX() && pt.getX() <= ur.getX()
                && pt.getY() >= ll.getY() && pt.getY() <= ur.getY();
    }

    public boolean overlaps(Mbr other) {
        return ll != null && ur != null && other.ll != null && other.ur != null
                && ll.getX() <= other.ur.getX() && other.ll.getX() <= ur.getX()
                && ll.getY() <= other.ur.getY() && other.ll.getY() <= ur.getY();
    }

    public Point2d middle() {
        return new Point2d((ll.getX() + ur.getX()) / 2, (ll.getY() + ur.getY()) / 2);
    }

    /** Grows the box by the given fraction of its size on each axis, around its middle. */
    public void expandByFraction(double fraction) {
        double dx = (ur.getX() - ll.getX()) * fraction / 2, dy = (ur.getY() - ll.getY()) * fraction / 2;
        ll = new Point2d(ll.getX() - dx, ll.getY() - dy);
        ur = new Point2d(ur.getX() + dx, ur.getY() + dy);
    }
}
