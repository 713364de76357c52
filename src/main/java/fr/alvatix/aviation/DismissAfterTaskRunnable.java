/*
 * Finishes a background map task: it removes the callout, refreshes the waypoints of the map
 * fragment when the activity still has one, and then dismisses the progress dialog. It runs after
 * the work is done, and both kind values run the same steps.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;

/**
 * Simple runnable, refreshes the map and dismisses progress dialog.
 */
public final class DismissAfterTaskRunnable implements Runnable {
    public final int kind;
    public final Callout infoWindow;
    public final ProgressDialog progressDialog;

    public DismissAfterTaskRunnable(Callout w, ProgressDialog d, int k) {
        kind = k;

        infoWindow = w;
        progressDialog = d;
    }

    @Override
    public final void run() {
        MapFragment mapFragment;

        switch (kind) {
            case 0:
                infoWindow.remove();
                mapFragment = infoWindow.activity.getMapFragment();
                // With no map fragment nothing is redrawn, but the dialog is still dismissed.
                if (mapFragment != null) {
                    mapFragment.refreshWaypoints();
                }
                progressDialog.dismiss();
                break;
            default:
                infoWindow.remove();
                mapFragment = infoWindow.activity.getMapFragment();
                if (mapFragment != null) {
                    mapFragment.refreshWaypoints();
                }
                progressDialog.dismiss();
                break;
        }
    }
}
