/*
 * Answers SettingsActivity's download dialogs by acting on its currentDownload, downloadTask and
 * downloadAdapter, according to mode. Mode 0 deletes the current product's files and reloads the
 * product list. Mode 1 drops the pending selection. Mode 2 starts or abandons a download depending
 * on the chosen index. Any other mode cancels running tasks, removes the current download's files
 * and finishes the activity. Modes 0 and 2 need currentDownload to be non-null.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.File;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsDialogListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // Products whose title contains "srtm" have the SrtmDatabase singleton closed
                // before their files are deleted.
                if (activity.currentDownload.title.contains("srtm")) {
                    SrtmDatabase.getInstance().close();
                }
                FileUtils.deleteRecursive(new File(activity.currentDownload.footer), false);
                activity.currentDownload = null;
                activity.startProductsRequest();
                break;
            case 1:
                activity.currentDownload = null;
                dialog.dismiss();
                break;
            case 2:
                // Index 1 sets the subtitle to "sdoaci_512" and then starts the download. Index 2
                // abandons the selection. Any other index, such as 0, starts the download with the
                // subtitle unchanged.
                if (which == 1) {
                    activity.currentDownload.subtitle = "sdoaci_512";
                }
                if (which != 2) {
                    activity.startDownloadTask();
                } else {
                    activity.currentDownload = null;
                }
                break;
            default:
                // A task is cancelled with interruption, and its field cleared, only when the task
                // exists and is not already cancelled.
                AsyncTask task = activity.downloadTask;
                if (task != null && !task.isCancelled()) {
                    activity.downloadTask.cancel(true);
                    activity.downloadTask = null;
                }
                final AsyncTask adapter = activity.downloadAdapter;
                if (adapter != null && !adapter.isCancelled()) {
                    activity.downloadAdapter.cancel(true);
                    activity.downloadAdapter = null;
                }
                // This check is needed because this mode can run with no download selected.
                if (activity.currentDownload != null) {
                    FileUtils.deleteRecursive(new File(activity.currentDownload.footer), false);
                }
                activity.finish();
                break;
        }
    }
}
