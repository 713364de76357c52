/*
 * Moves one navigation point, selected by index, to new coordinates in AppState and then hands the
 * redraw to the map's handler. The posted MapRedrawTask refreshes the waypoints and dismisses the
 * progress dialog on that handler's thread.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.os.Handler;

public final class MapRefreshTask implements Runnable {
    public final int index;
    public final double latitude;
    public final double longitude;
    public final MapFragment mapFragment;
    public final ProgressDialog progress;
    public final Handler mapHandler;

    public MapRefreshTask(MapFragment mapF, int index, double latitude, double longitude, Handler mapHandler, ProgressDialog progress) {
        this.mapFragment = mapF;
        this.index = index;
        this.latitude = latitude;
        this.longitude = longitude;
        this.mapHandler = mapHandler;
        this.progress = progress;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MapFragment mapF = this.mapFragment;
        AppState.getInstance().navigation.setPointPosition(this.index, this.latitude, this.longitude);
        // Posting, rather than calling the map directly, keeps the view update and the dialog
        // dismissal on the handler's thread when run() executes elsewhere.
        this.mapHandler.post(new MapRedrawTask(mapF, this.progress, 1));
    }
}
