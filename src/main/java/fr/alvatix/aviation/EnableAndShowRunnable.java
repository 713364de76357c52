/*
 * Runnable posted to the UI thread that re-enables a button and shows a dialog. Every action value
 * takes the same two steps. PdfTask posts it with 2 after a successful send and 3 after a failure.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.widget.Button;

public final class EnableAndShowRunnable implements Runnable {
    public final int action;
    public final Button button;
    public final AlertDialog dialog;

    public EnableAndShowRunnable(Button button, AlertDialog dialog, int action) {
        this.action = action;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Must run on the thread that owns the button and dialog, since it changes a view and
        // shows a window.
        switch (action) {
            case 0:
                button.setEnabled(true);
                dialog.show();
                return;
            case 1:
                button.setEnabled(true);
                dialog.show();
                return;
            case 2:
                button.setEnabled(true);
                dialog.show();
                return;
            default:
                button.setEnabled(true);
                dialog.show();
        }
    }
}
