package fr.alvatix.aviation;

import android.content.DialogInterface;

/**
 * One listener serves several dialog buttons, picked by action code.
 */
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
                NavLog navLog = AppState.get().navLog;
                LogDeNavActivity activity = this.owner.activity;
                // The selected row's tag holds its nav log index. The selection is cleared
                // afterwards.
                navLog.selectedIndex = (Integer) activity.selectedView.getTag();
                activity.selectedView = null;
                activity.updateDisplay();
                return;
            }
            case 1:
                dialog.dismiss();
                this.owner.activity.selectedView = null;
                return;
            case 2:
                this.owner.activity.confirmAction();
                return;
            // Any unknown code behaves like action 1.
            default:
                dialog.dismiss();
                this.owner.activity.selectedView = null;
        }
    }
}
