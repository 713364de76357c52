/*
 * Applies an edited coordinate to a navigation point and then posts a dialog dismissal through the
 * given handler: mode 0 writes value as the point's latitude, and any other mode writes it as the
 * longitude.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.os.Handler;

public final class ApplyValueRunnable implements Runnable {
    public final NearbyHost selection;
    public final double value;
    public final Handler handler;
    public final ProgressDialog dialog;
    public final int mode;

    public ApplyValueRunnable(NearbyHost altitudeSelection, double d, Handler handler, ProgressDialog progressDialog, int i) {
        this.mode = i;
        this.selection = altitudeSelection;
        this.value = d;
        this.handler = handler;
        this.dialog = progressDialog;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                NearbyHost altitudeDialog = this.selection;
                altitudeDialog.getClass();
                Navigation navigation = AppState.getInstance().navigation;
                NavPoint navPoint = altitudeDialog.point;
                // The point is located by indexOf in the navigation list held by AppState, and
                // setPointPosition receives the point's other coordinate unchanged.
                int index = navigation.points.indexOf(navPoint);
                Navigation navigation2 = AppState.getInstance().navigation;
                double longitude = altitudeDialog.point.longitude;
                navigation2.setPointPosition(index, this.value, longitude);
                // Dismissal is posted to the handler instead of being done here, so it runs on the
                // handler's thread; this branch passes mode 1 and the other passes mode 0 to
                // DialogDismissRunnable.
                DialogDismissRunnable task = new DialogDismissRunnable(this.dialog, 1);
                this.handler.post(task);
                break;
            }
            default: {
                NearbyHost altitudeDialog = this.selection;
                altitudeDialog.getClass();
                Navigation navigation = AppState.getInstance().navigation;
                NavPoint navPoint = altitudeDialog.point;
                int index = navigation.points.indexOf(navPoint);
                // Latitude is taken from the point as it stands, so only the longitude changes.
                AppState.getInstance().navigation.setPointPosition(index, altitudeDialog.point.latitude, this.value);
                DialogDismissRunnable task = new DialogDismissRunnable(this.dialog, 0);
                this.handler.post(task);
                break;
            }
        }
    }
}
