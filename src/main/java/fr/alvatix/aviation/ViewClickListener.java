package fr.alvatix.aviation;

import android.view.View;

/**
 * One listener for several views of NearbyHost. Mode 0 forwards a tab click, mode 1
 * clears the name and the comment, and any other mode resets the dialog to a new waypoint.
 */
public final class ViewClickListener implements View.OnClickListener {

    public final NearbyHost owner;
    public final int mode;

    public ViewClickListener(NearbyHost navPointDialogFragment, int aMode) {
        mode = aMode;
        owner = navPointDialogFragment;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                NearbyHost.onTabClicked(owner, v);
                break;
            case 1:
                owner.point.comment = "";
                owner.name.setText("");
                break;
            default:
                owner.title.setText(owner.getResources().getText(R.string.map_waypoint_new));
                owner.latitude.setText(owner.getResources().getText(R.string.map_point_latitude));
                owner.longitude.setText(owner.getResources().getText(R.string.map_point_longitude));
                if (owner.point.waypoint != null) {
                    owner.point.waypoint = null;
                }
                break;
        }
    }
}
