package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Posted to the UI thread at the end of a waypoint CSV import: closes the progress dialog, shows
 * the number of imported points, re-enables the import button and lets the dialog close again.
 */
public final class PointImportRunnable implements Runnable {
    public final WaypointImportDialog dialog;
    public final TextView button;
    public final TextView info;
    public final int count;
    public final ProgressDialog progress;

    public PointImportRunnable(WaypointImportDialog dialog, TextView button, TextView info, int count, ProgressDialog progress) {
        this.dialog = dialog;
        this.button = button;
        this.info = info;
        this.count = count;
        this.progress = progress;
    }

    @Override
    public final void run() {
        progress.dismiss();
        info.setText(String.format(Locale.FRANCE, "%d point(s) importé(s)", count));
        info.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        dialog.dismissBlocked = false;
    }
}
