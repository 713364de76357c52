/*
 * Runs on a worker thread to append a point with the given coordinates and name to the current
 * navigation, then posts a DismissAfterTaskRunnable with code 1 to the handler so that the
 * progress dialog is closed on the handler's thread.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.os.Handler;

public final class PointSaveTask implements Runnable {

    public final Callout owner;

    public final double latitude;

    public final double longitude;

    public final String pointName;

    public final Handler handler;

    public final ProgressDialog progressDialog;

    public PointSaveTask(
            final Callout owner,
            final double latitude,
            final double longitude,
            final String pointName,
            final Handler handler,
            final ProgressDialog progressDialog
    ) {
        this.owner = owner;
        this.latitude = latitude;
        this.longitude = longitude;
        this.pointName = pointName;
        this.handler = handler;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {

        final Callout owner = this.owner;
        // ajout du point dans la navigation
        final Navigation navigation = AppState.getInstance().navigation;
        navigation.addPoint(this.latitude, this.longitude, this.pointName, -1, true);

        final DismissAfterTaskRunnable dismissAfterTaskRunnable = new DismissAfterTaskRunnable(owner, this.progressDialog, 1);
        // The post happens only after addPoint returns, so the dialog stays up for the whole
        // insertion; if addPoint throws, nothing is posted and the dialog stays open.
        handler.post(dismissAfterTaskRunnable);
    }
}
