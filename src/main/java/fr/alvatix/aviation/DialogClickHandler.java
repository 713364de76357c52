/*
 * Handles clicks in dialogs opened for a navigation point of LogDeNavActivity, with the behaviour
 * picked by mode. Modes 0 and 2 read the edited point's index from the tag of the activity's
 * editSwitcher, so that tag must hold an Integer before such a dialog is clicked.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;

final public class DialogClickHandler implements DialogInterface.OnClickListener {
    final public int mode;
    final public ViewGestureListener owner;
    public DialogClickHandler(ViewGestureListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (mode) {

            case 0:
                // which is the index of the chosen item; item 0 does nothing
                if (which != 0) {
                    LogDeNavActivity activity = owner.activity;
                    // Items 1 and 2 both select the point and open NearbyHost, and item 2 opens it
                    // on its first tab. Any other non-zero item only commits the edit.
                    if (which == 1 || which == 2) {
                        int index = (int) activity.editSwitcher.getTag();
                        AppState.getInstance().selectedPoint = AppState.getInstance().navigation.points.get(index);
                        NearbyHost f = new NearbyHost();
                        f.startOnFirstTab = (which == 2);
                        f.show(activity.getSupportFragmentManager(), "infoWindowNavPoint");
                    }
                    activity.commitEdit();
                }
                break;

            // Unknown modes share case 1's body, so they just dismiss and clear the edit state.
            default:
            case 1:
                dialog.dismiss();
                owner.activity.editSwitcher = null;
                break;

            case 2:
                Navigation navigation = AppState.getInstance().navigation;
                LogDeNavActivity activity = owner.activity;
                int nodeNumber = (int) activity.editSwitcher.getTag();
                // Removing the point shifts later indices down by one. The entry before it is
                // marked dirty before recalculating, since its next point has changed.
                navigation.points.remove(nodeNumber);
                navigation.markDirty(nodeNumber - 1);
                navigation.recalculate();
                activity.refreshTables();
                activity.editSwitcher = null;
                break;
        }
    }
}
