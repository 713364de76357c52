/*
 * Handles step button clicks in a WaypointImportDialog. Mode 0 adds one to the score for the
 * clicked view, mode 1 subtracts one, and any other mode steps the total shown in totalView.
 */
package fr.alvatix.aviation;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public final class StepClickListener implements View.OnClickListener {
    public final int mode;
    public final WaypointImportDialog panel;

    public StepClickListener(WaypointImportDialog panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.panel.adjustScore(1, view);
                break;
            case 1:
                this.panel.adjustScore(-1, view);
                break;
            default:
                WaypointImportDialog caviardialogfragment = this.panel;
                int i = Integer.parseInt(caviardialogfragment.totalView.getText().toString());
                // The remove button decrements and every other view increments. Text that is not
                // an integer makes parseInt throw.
                if (view.getId() != R.id.wpt_import_select_remove)
                    i++;
                else
                    i--;
                // A result below zero is not written, so a total of 0 stays 0 when remove is
                // pressed.
                if (i >= 0)
                    caviardialogfragment.totalView.setText(java.lang.String.format(Locale.US, "%d", i));
                break;
        }
    }
}
