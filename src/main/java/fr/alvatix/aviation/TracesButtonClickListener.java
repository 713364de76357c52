/*
 * Click handler for the traces view. Mode 0 clears the track from the map, when the map fragment
 * exists, and closes the traces view if it is visible. Other modes open a confirmation dialog
 * whose positive button starts server trace recovery through TracesDialogClickListener mode 0.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.view.View;

public final class TracesButtonClickListener implements View.OnClickListener {
    public final int mode;

    public final TracesListView tracesView;

    public TracesButtonClickListener(TracesListView tracesListView, int i) {
        this.mode = i;
        this.tracesView = tracesListView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MapFragment mapF = ((MainActivity) view.getContext()).getMapFragment();
                if (mapF != null) {
                    mapF.clearTrack();
                }
                // 0 is View.VISIBLE.
                if (this.tracesView.getVisibility() == 0) {
                    ((MainActivity) this.tracesView.getContext()).displayTracesView(null);
                    return;
                }
                return;
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage("Cette action récupère les traces présentes sur le serveur que vous n'avez pas en local.").setTitle(this.tracesView.getResources().getText(R.string.warning));
                builder.setPositiveButton(this.tracesView.getResources().getText(R.string.trace_recover), new TracesDialogClickListener(this.tracesView, 0));
                builder.setNegativeButton(this.tracesView.getResources().getText(R.string.cancel), new DialogButtonClickListener(9));
                builder.create().show();
                return;
        }
    }
}
