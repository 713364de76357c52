/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; a paging layer. After each camera stop it asks its PagingInterface for the tiles now in
   view (one level, the view's zoom clamped to the interface's range, nothing below minZoom), keeps the
   objects added per tile, shows them when the tile is loaded and removes them when the tile leaves the view. */
package com.mousebird.maply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuadPagingLayer extends Layer {
    /** What the app gives the layer to fetch the data of one tile. */
    public interface PagingInterface {
        int minZoom();

        int maxZoom();

        void startFetchForTile(QuadPagingLayer layer, MaplyTileID tileID);

        void tileDidUnload(MaplyTileID tileID);

        void clear();
    }

    private static final int MAX_TILES = 256;

    public MaplyBaseController maplyControl;
    final CoordSystem coordSys;
    final PagingInterface pagingDelegate;
    double importance;
    boolean singleLevelLoading, useTargetZoomLevel;
    int simultaneousFetches = 1;
    private final Map<MaplyTileID, List<ComponentObject>> tiles = new HashMap<>();
    private boolean shutdown;

    public QuadPagingLayer(MaplyBaseController control, CoordSystem coordSys, PagingInterface pagingDelegate) {
        this.maplyControl = control;
        this.coordSys = coordSys;
        this.pagingDelegate = pagingDelegate;
    }

    /**
     * The importance, single-level, target-zoom and simultaneous-fetch settings are only stored in
     * this stub. viewUpdated ignores them: it always picks one level and starts a fetch for every
     * new tile at once, while the library applies these settings when choosing and fetching tiles.
     */
    public void setImportance(double importance) {
        this.importance = importance;
    }

    public void setSingleLevelLoading(boolean single) {
        singleLevelLoading = single;
    }

    public void setUseTargetZoomLevel(boolean use) {
        useTargetZoomLevel = use;
    }

    public void setSimultaneousFetches(int fetches) {
        simultaneousFetches = fetches;
    }

    /** Bounds of a spherical-mercator tile (y counted from the south), in radians. */
    public Mbr geoBoundsForTile(MaplyTileID tileID) {
        double n = 1 << tileID.level;
        double x0 = -Math.PI + 2 * Math.PI * tileID.x / n, x1 = -Math.PI + 2 * Math.PI * (tileID.x + 1) / n;
        double y0 = -Math.PI + 2 * Math.PI * tileID.y / n, y1 = -Math.PI + 2 * Math.PI * (tileID.y + 1) / n;
        return new Mbr(new Point2d(x0, Math.atan(Math.sinh(y0))), new Point2d(x1, Math.atan(Math.sinh(y1))));
    }

    /** Keeps an object group the app made for a tile; it is shown once the tile is loaded. */
    public void addData(ComponentObject compObj, MaplyTileID tileID) {
        boolean keep;
        synchronized (tiles) {
            List<ComponentObject> list = tiles.get(tileID);
            keep = list != null && !shutdown;
            if (keep) {
                list.add(compObj);
            }
        }
        if (!keep) {
            maplyControl.removeObject(compObj, MaplyBaseController.ThreadMode.ThreadAny);
        }
    }

    public void tileDidLoad(MaplyTileID tileID) {
        List<ComponentObject> objs;
        synchronized (tiles) {
            objs = tiles.containsKey(tileID) ? new ArrayList<>(tiles.get(tileID)) : new ArrayList<>();
        }
        maplyControl.enableObjects(objs, true);
    }

    public void shutdown() {
        synchronized (tiles) {
            shutdown = true;
        }
        unloadAll();
        pagingDelegate.clear();
        if (controller != null) {
            controller.removeLayer(this);
        }
    }

    private void unloadAll() {
        List<MaplyTileID> ids;
        synchronized (tiles) {
            ids = new ArrayList<>(tiles.keySet());
        }
        for (MaplyTileID id : ids) {
            unload(id);
        }
    }

    private void unload(MaplyTileID id) {
        List<ComponentObject> objs;
        synchronized (tiles) {
            objs = tiles.remove(id);
        }
        if (objs != null) {
            for (ComponentObject obj : objs) {
                maplyControl.removeObject(obj, MaplyBaseController.ThreadMode.ThreadAny);
            }
            pagingDelegate.tileDidUnload(id);
        }
    }

    @Override
    void stopLayer() {
        unloadAll();
        super.stopLayer();
    }

    @Override
    void viewUpdated() {
        if (shutdown || !(maplyControl instanceof MapController)) {
            return;
        }
        MapController control = (MapController) maplyControl;
        Mbr view = control.getCurrentViewGeo();
        Set<MaplyTileID> wanted = new HashSet<>();
        if (view != null) {
            int level = (int) Math.floor(control.currentMapZoom(view.middle()));
            level = Math.min(level, pagingDelegate.maxZoom());
            if (level >= pagingDelegate.minZoom() && level >= 0) {
                int n = 1 << level;
                int x0 = tileIndex(view.ll.getX(), n), x1 = tileIndex(view.ur.getX(), n);
                int y0 = tileIndex(MapController.mercatorY(view.ll.getY()), n);
                int y1 = tileIndex(MapController.mercatorY(view.ur.getY()), n);
                for (int x = x0; x <= x1 && wanted.size() < MAX_TILES; x++) {
                    for (int y = y0; y <= y1 && wanted.size() < MAX_TILES; y++) {
                        wanted.add(new MaplyTileID(x, y, level));
                    }
                }
            }
        }
        List<MaplyTileID> gone = new ArrayList<>(), added = new ArrayList<>();
        synchronized (tiles) {
            for (MaplyTileID id : tiles.keySet()) {
                if (!wanted.contains(id)) {
                    gone.add(id);
                }
            }
            for (MaplyTileID id : wanted) {
                if (!tiles.containsKey(id)) {
                    tiles.put(id, new ArrayList<>());
                    added.add(id);
                }
            }
        }
        for (MaplyTileID id : gone) {
            unload(id);
        }
        for (MaplyTileID id : added) {
            pagingDelegate.startFetchForTile(this, id);
        }
    }

    private static int tileIndex(double v, int n) {
        int i = (int) Math.floor((v + Math.PI) / (2 * Math.PI) * n);
        return Math.max(0, Math.min(n - 1, i));
    }
}
