/*
 * Handles the traces dialog buttons. Mode 0 shows a loading dialog and sends an asynchronous
 * traces request built from the authorization header and build hash. TraceCallback receives the
 * view, the local trace summaries, a handler and the progress dialog. Other modes clean up old
 * traces and reload the list.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import java.util.ArrayList;

public final class TracesDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final TracesListView tracesView;

    public TracesDialogClickListener(TracesListView tracesListView, int i) {
        this.mode = i;
        this.tracesView = tracesListView;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int i) {
        switch (this.mode) {
            case 0:
                ProgressDialog progress = FileUtils.showLoadingDialog(this.tracesView.getContext());
                // Created in the click callback, so TraceCallback can post back to this thread.
                Handler this_id = new Handler();
                ArrayList list = UserDatabase.getInstance().getTraceSummaries();
                SDVfrApiBuilder.getInstance().api().traces(EncryptedStore.getInstance().authorizationHeader(), AppSettings.getInstance().buildHash).enqueue(new TraceCallback(this.tracesView, list, this_id, progress, 0));
                return;
            default:
                // Cleanup runs before the reload, so the reloaded list reflects it.
                TraceRecorder.cleanupOldTraces();
                this.tracesView.reloadTraces();
                return;
        }
    }
}
