/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; the flat-map controller. Camera = position (x = longitude, y = latitude, radians), height
   and heading. Screen <-> geo use a spherical-mercator projection over the content view's size: the view
   shows 2 * height * tan(30 deg) mercator units vertically (a 60 deg field of view), rotated by the heading.
   Camera changes raise mapDidStartMoving / mapDidMove / mapDidStopMoving on the main thread; the content
   view raises userDidSelect / userDidTap / userDidLongPress from real touches and pans / pinch-zooms. */
package com.mousebird.maply;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MapController extends MaplyBaseController {
    /** What the fragment gets told about touches and camera moves. */
    public interface GestureDelegate {
        void userDidSelect(MapController mapControl, SelectedObject[] selObjs, Point2d loc, Point2d screenLoc);

        void userDidTap(MapController mapControl, Point2d loc, Point2d screenLoc);

        void userDidLongPress(MapController mapController, SelectedObject[] selObjs, Point2d loc, Point2d screenLoc);

        void mapDidStartMoving(MapController mapControl, boolean userMotion);

        void mapDidStopMoving(MapController mapControl, Point3d[] corners, boolean userMotion);

        void mapDidMove(MapController mapControl, Point3d[] corners, boolean userMotion);
    }

    static final double TAN_HALF_FOV = Math.tan(Math.toRadians(30));
    private static final double MIN_HEIGHT = 1e-6, MAX_HEIGHT = 4.0, MAX_MERC = Math.PI;

    public GestureDelegate gestureDelegate;
    boolean allowRotateGesture = true;
    private volatile double camX, camY, camZ = 1.0, heading;
    private boolean moving, userMotion;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable stopRunnable = this::stopMoving;

    public MapController(Activity activity) {
        super(activity);
        contentView = new MaplyContentView(activity, this);
    }

    static double mercatorY(double lat) {
        double limit = Math.toRadians(85.05112878);
        lat = Math.max(-limit, Math.min(limit, lat));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    static double latitudeFromMercator(double y) {
        return Math.atan(Math.sinh(y));
    }

    public void setAllowRotateGesture(boolean allow) {
        allowRotateGesture = allow;
    }

    /** Mercator units per pixel, or 0 while the view has no size. */
    private double unitsPerPixel() {
        int h = contentView.getHeight();
        return h <= 0 ? 0 : 2 * camZ * TAN_HALF_FOV / h;
    }

    public Point3d getPositionGeo() {
        return new Point3d(camX, camY, camZ);
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        setCamera(camX, camY, camZ, heading, 0, false);
    }

    /** Moves the camera; the stop callback comes when the given time has passed. */
    public void animatePositionGeo(double x, double y, double z, double howLong) {
        setCamera(x, y, z, heading, howLong, false);
    }

    void setCamera(double x, double y, double z, double newHeading, double secs, boolean byUser) {
        if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z)) {
            return;
        }
        while (x > Math.PI) x -= 2 * Math.PI;
        while (x < -Math.PI) x += 2 * Math.PI;
        camX = x;
        camY = latitudeFromMercator(Math.max(-MAX_MERC, Math.min(MAX_MERC, mercatorY(y))));
        camZ = Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, z));
        heading = newHeading;
        final long delay = (long) (Math.max(0, secs) * 1000);
        runOnMain(() -> {
            contentView.invalidate();
            if (!moving) {
                moving = true;
                userMotion = byUser;
                if (gestureDelegate != null) {
                    gestureDelegate.mapDidStartMoving(this, byUser);
                }
            }
            if (gestureDelegate != null) {
                gestureDelegate.mapDidMove(this, corners(), byUser);
            }
            mainHandler.removeCallbacks(stopRunnable);
            if (!byUser) {
                mainHandler.postDelayed(stopRunnable, delay);
            }
        });
    }

    /** Ends a move (the touch was released or the animation time passed). */
    void stopMoving() {
        mainHandler.removeCallbacks(stopRunnable);
        if (!moving) {
            return;
        }
        moving = false;
        updateLayers();
        if (gestureDelegate != null) {
            gestureDelegate.mapDidStopMoving(this, corners(), userMotion);
        }
    }

    /** Callbacks always come later on the main thread, as from the real renderer. */
    private void runOnMain(Runnable run) {
        mainHandler.post(run);
    }

    private Point3d[] corners() {
        int w = contentView.getWidth(), h = contentView.getHeight();
        Point3d[] out = new Point3d[4];
        double[][] px = {{0, h}, {w, h}, {w, 0}, {0, 0}};
        for (int i = 0; i < 4; i++) {
            Point2d g = geoPointFromScreen(new Point2d(px[i][0], px[i][1]));
            out[i] = new Point3d(g.getX(), g.getY(), 0);
        }
        return out;
    }

    public Point2d geoPointFromScreen(Point2d screenPt) {
        double s = unitsPerPixel();
        double u = (screenPt.getX() - contentView.getWidth() / 2.0) * s;
        double v = (contentView.getHeight() / 2.0 - screenPt.getY()) * s;
        double east = u * Math.cos(heading) - v * Math.sin(heading);
        double north = u * Math.sin(heading) + v * Math.cos(heading);
        double y = Math.max(-MAX_MERC, Math.min(MAX_MERC, mercatorY(camY) + north));
        return new Point2d(camX + east, latitudeFromMercator(y));
    }

    public Point2d screenPointFromGeo(Point2d geo) {
        double s = unitsPerPixel();
        double east = geo.getX() - camX;
        while (east > Math.PI) east -= 2 * Math.PI;
        while (east < -Math.PI) east += 2 * Math.PI;
        double north = mercatorY(geo.getY()) - mercatorY(camY);
        double u = east * Math.cos(heading) + north * Math.sin(heading);
        double v = -east * Math.sin(heading) + north * Math.cos(heading);
        if (s == 0) {
            return new Point2d(contentView.getWidth() / 2.0, contentView.getHeight() / 2.0);
        }
        return new Point2d(contentView.getWidth() / 2.0 + u / s, contentView.getHeight() / 2.0 - v / s);
    }

    /** The geo box around what the view shows, or null while the view has no size. */
    public Mbr getCurrentViewGeo() {
        int w = contentView.getWidth(), h = contentView.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Point3d c : corners()) {
            minX = Math.min(minX, c.getX());
            maxX = Math.max(maxX, c.getX());
            minY = Math.min(minY, c.getY());
            maxY = Math.max(maxY, c.getY());
        }
        return new Mbr(new Point2d(minX, minY), new Point2d(maxX, maxY));
    }

    /** Web-map zoom level of the view (256-pixel tiles over the mercator world). */
    public double currentMapZoom(Point2d geo) {
        double s = unitsPerPixel();
        return s == 0 ? 0 : Math.log(2 * Math.PI / s / 256) / Math.log(2);
    }

    /** The height at which the box fits in the view when centred on pos. */
    public double findHeightToViewBounds(Mbr mbr, Point2d pos) {
        int w = contentView.getWidth(), h = contentView.getHeight();
        double aspect = (w > 0 && h > 0) ? (double) h / w : 1;
        double py = mercatorY(pos.getY());
        double spanY = 2 * Math.max(Math.abs(mercatorY(mbr.ur.getY()) - py), Math.abs(mercatorY(mbr.ll.getY()) - py));
        double spanX = 2 * Math.max(Math.abs(mbr.ur.getX() - pos.getX()), Math.abs(mbr.ll.getX() - pos.getX()));
        return Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, Math.max(spanY, spanX * aspect) / (2 * TAN_HALF_FOV)));
    }

    /** Selectable screen markers under a screen point, topmost (last added) first; same objects the app added. */
    SelectedObject[] selectedAt(Point2d screenPt) {
        List<SelectedObject> hits = new ArrayList<>();
        List<Object> objs = visibleObjects();
        for (int i = objs.size() - 1; i >= 0; i--) {
            if (!(objs.get(i) instanceof ScreenMarker)) {
                continue;
            }
            ScreenMarker m = (ScreenMarker) objs.get(i);
            if (!m.selectable || m.loc == null) {
                continue;
            }
            Point2d p = screenPointFromGeo(m.loc);
            double cx = p.getX() + (m.offset != null ? m.offset.getX() : 0);
            double cy = p.getY() - (m.offset != null ? m.offset.getY() : 0);
            double hw = m.size != null ? m.size.getX() / 2 : (m.image != null ? m.image.getWidth() / 2.0 : 16);
            double hh = m.size != null ? m.size.getY() / 2 : (m.image != null ? m.image.getHeight() / 2.0 : 16);
            if (Math.abs(screenPt.getX() - cx) <= hw && Math.abs(screenPt.getY() - cy) <= hh) {
                hits.add(new SelectedObject(m));
            }
        }
        return hits.toArray(new SelectedObject[0]);
    }

    void handleTap(Point2d screenPt) {
        if (gestureDelegate == null) {
            return;
        }
        SelectedObject[] sel = selectedAt(screenPt);
        Point2d geo = geoPointFromScreen(screenPt);
        if (sel.length > 0) {
            gestureDelegate.userDidSelect(this, sel, geo, screenPt);
        } else {
            gestureDelegate.userDidTap(this, geo, screenPt);
        }
    }

    void handleLongPress(Point2d screenPt) {
        if (gestureDelegate != null) {
            gestureDelegate.userDidLongPress(this, selectedAt(screenPt), geoPointFromScreen(screenPt), screenPt);
        }
    }

    /** Moves the camera so that the map follows the finger by (dx, dy) pixels. */
    void pan(double dx, double dy) {
        Point2d c = geoPointFromScreen(new Point2d(contentView.getWidth() / 2.0 - dx, contentView.getHeight() / 2.0 - dy));
        setCamera(c.getX(), c.getY(), camZ, heading, 0, true);
    }

    void zoomBy(double factor) {
        setCamera(camX, camY, camZ / factor, heading, 0, true);
    }

    /** The first time the view gets a size. */
    Runnable startRunnable;
}
