package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Forced refresh of one data source (the settings' "SRC_n" buttons), off the UI thread. The
 * labels are then refreshed and the wait dialog closed (UiTaskRunnable 23).
 */
public final class DownloadRunnable implements Runnable {
    public final SettingsActivity activity;
    public final int source;
    public final Handler handler;
    public final ProgressDialog dialog;

    public DownloadRunnable(SettingsActivity activity, int source, Handler handler, ProgressDialog dialog) {
        this.activity = activity;
        this.source = source;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("DownloadRunnable");
        AppState appState = AppState.getInstance();
        if (!appState.busy) {
            appState.busy = true;
            try {
                appState.refreshData(this.activity.getApplicationContext(), this.source, true);
            } finally {
                appState.busy = false;
            }
        }
        this.handler.post(new UiTaskRunnable(this.dialog, 23, this.activity));
    }
}
