/*
 * Responds to a dialog button press by branching on an action code fixed at construction. Code 0
 * asks the SDVfrApiSyncHelper singleton to sync, passing true, and code 5 does nothing. Every
 * other code dismisses the dialog, including values outside 0 to 28, which go to the default
 * branch. The clicked button index is never read, so an instance responds the same way whatever
 * button it is attached to.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    /**
     * Codes 1 to 4 and 6 upward all behave alike, so this value only matters for telling 0 and 5
     * apart from the rest.
     */
    public final int action;

    public DialogClickListener3(int action) {
        this.action = action;
    }

    private void ignoreClick(DialogInterface dialog, int part) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // This branch does not call dismiss. The sync request is its only effect.
                SDVfrApiSyncHelper.getInstance().askForSync(true);
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            // Action 5 leaves the dialog as it is and has no effect.
            case 5:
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
            case 10:
                dialog.dismiss();
                break;
            case 11:
                dialog.dismiss();
                break;
            case 12:
                dialog.dismiss();
                break;
            case 13:
                dialog.dismiss();
                break;
            case 14:
                dialog.dismiss();
                break;
            case 15:
                dialog.dismiss();
                break;
            case 16:
                dialog.dismiss();
                break;
            case 17:
                dialog.dismiss();
                break;
            case 18:
                dialog.dismiss();
                break;
            case 19:
                dialog.dismiss();
                break;
            case 20:
                dialog.dismiss();
                break;
            case 21:
                dialog.dismiss();
                break;
            case 22:
                dialog.dismiss();
                break;
            case 23:
                dialog.dismiss();
                break;
            case 24:
                dialog.dismiss();
                break;
            case 25:
                dialog.dismiss();
                break;
            case 26:
                dialog.dismiss();
                break;
            case 27:
                dialog.dismiss();
                break;
            case 28:
                dialog.dismiss();
                break;
            // Negative codes and codes above 28 also land here and dismiss.
            default:
                dialog.dismiss();
                break;
        }

    }
}
