/*
 * Shared handler for dialog buttons, chosen by mode. Mode 3 sets FIN_DATE to 0 in the aero
 * database's CONFIG table and does not call dismiss itself. Every other mode, including any value
 * outside 0 to 9, only dismisses the dialog.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public DialogButtonClickListener(int aMode) {
        mode = aMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                // The statement has no WHERE clause, so it changes every CONFIG row. execSQL runs
                // on the calling thread, which is the UI thread for a dialog click.
                AeroDatabase.getInstance().db.execSQL("UPDATE CONFIG SET FIN_DATE = 0");
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
                dialog.dismiss();
                break;
            case 8:
                dialog.dismiss();
                break;
            case 9:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

}
