package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Inserts a route point at index (a long press near a leg), then posts the map redraw and the
 * dialog dismissal to mapHandler.
 */
public final class PointInsertRunnable implements Runnable {
    public final MapFragment mapFragment;
    public final LatLon position;
    public final int index;
    public final Handler mapHandler;
    public final ProgressDialog progress;

    public PointInsertRunnable(MapFragment mapF, LatLon position, int index, Handler mapHandler, ProgressDialog progress) {
        this.mapFragment = mapF;
        this.position = position;
        this.index = index;
        this.mapHandler = mapHandler;
        this.progress = progress;
    }

    @Override
    public final void run() {
        AppState.getInstance().navigation.addPoint(position.latitude, position.longitude, null, index, true);
        mapHandler.post(new MapRedrawTask(mapFragment, progress, 0));
    }
}
