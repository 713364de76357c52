/*
 * Dismisses the given ProgressDialog when run. Both branches do the same thing, so mode has no
 * effect. When posted through a Handler, the dismissal happens on that handler's thread.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;

public final class DialogDismissRunnable implements Runnable {

    public final ProgressDialog aDialog;
    public final int mode;


    public DialogDismissRunnable(ProgressDialog dialog, int aMode) {
        mode = aMode;
        aDialog = dialog;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                aDialog.dismiss();
                break;
            default:
                aDialog.dismiss();
                break;
        }
    }
}
