package fr.alvatix.aviation;

import android.view.View;

/**
 * One listener for several views of NavPointDialogFragment. Mode 0 forwards a tab click, mode 1
 * clears the name and the comment, and any other mode resets the dialog to a new waypoint.
 */
public final class ViewClickListener implements View.OnClickListener {

    public final NavPointDialogFragment owner;
    public final int mode;

    public ViewClickListener(NavPointDialogFragment navPointDialogFragment, int aMode) {
        mode = aMode;
        owner = navPointDialogFragment;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                NavPointDialogFragment.onTabClicked(owner, v);
                break;
            case 1:
                owner.navPoint.comment = "";
                owner.nameInput.setText("");
                break;
            default:
                owner.titleText.setText(owner.getResources().getText(R.string.map_waypoint_new));
                owner.latitudeText.setText(owner.getResources().getText(R.string.map_point_latitude));
                owner.longitudeText.setText(owner.getResources().getText(R.string.map_point_latitude));
                if (owner.navPoint.waypoint != null) {
                    owner.navPoint.waypoint = null;
                }
                break;
        }
    }
}
