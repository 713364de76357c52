/*
 * Handles the point editor's buttons by action code. Confirm marks the editor changed before
 * dismissing, so its dismiss handler saves the edit. Cancel only dismisses. Any other code copies
 * the clicked view's Short tag into the edited point's type and redraws the type buttons.
 */
package fr.alvatix.aviation;

import android.view.View;

public final class OptionClickListener implements View.OnClickListener {
    /** 0: confirm, 1: cancel, other: select the station type stored in the view's tag. */
    public final int action;
    public final PointEditFragment owner;

    public OptionClickListener(PointEditFragment pointEditFragment, int i) {
        this.action = i;
        this.owner = pointEditFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.owner.changed = true;
                this.owner.dismiss();
                return;
            case 1:
                this.owner.dismiss();
                return;
            default:
                this.owner.editedPoint.type = ((Short) view.getTag()).shortValue();
                this.owner.refreshButtons();
                return;
        }
    }
}
