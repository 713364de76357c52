/*
 * Runs one of several responses when a dialog button is pressed, picked by the action code fixed
 * at construction: 0 makes the selected row's index the active navigation index and redraws the
 * tables, 2 records a passage time, and 1 or any other code dismisses the dialog and clears the
 * selection.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {

    public final int action;
    public final ViewGestureListener owner;

    public DialogClickListener2(ViewGestureListener owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (this.action) {
            case 0: {
                Navigation navLog = AppState.getInstance().navigation;
                LogDeNavActivity activity = this.owner.activity;
                // The selected view's tag must hold an Integer, or this cast throws.
                navLog.activeIndex = (Integer) activity.selectedView.getTag();
                activity.selectedView = null;
                activity.refreshTables();
                return;
            }
            case 1:
                dialog.dismiss();
                this.owner.activity.selectedView = null;
                return;
            case 2:
                this.owner.activity.recordPassageTime();
                return;
            default:
                dialog.dismiss();
                this.owner.activity.selectedView = null;
        }
    }
}
