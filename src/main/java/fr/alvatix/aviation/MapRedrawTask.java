/*
 * Runnable meant for the map's handler: it refreshes the map's waypoints and then dismisses the
 * progress dialog. Each mode value runs these same two steps.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;

public final class MapRedrawTask implements Runnable {
    public final int mode;
    public final MapFragment mapFragment;
    public final ProgressDialog progress;

    public MapRedrawTask(MapFragment mapF, ProgressDialog progressDialog, int i) {
        this.mode = i;
        this.mapFragment = mapF;
        this.progress = progressDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.mapFragment.refreshWaypoints();
                this.progress.dismiss();
                return;
            case 1:
                this.mapFragment.refreshWaypoints();
                this.progress.dismiss();
                return;
            default:
                this.mapFragment.refreshWaypoints();
                this.progress.dismiss();
                return;
        }
    }
}
