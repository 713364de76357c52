/*
 * Dispatches a click inside a map callout by the index given at construction: show point details,
 * edit a user waypoint, show aerodrome details, or open the document stored in the clicked view's
 * tag. Each dialog is shown through the callout activity's fragment manager.
 */
package fr.alvatix.aviation;

import android.view.View;

public final class InfoWindowClickListener implements View.OnClickListener {
    public final int index;
    public final Callout infoWindowNavPoint;

    public InfoWindowClickListener(Callout infoWindowNavPoint, int index) {
        this.index = index;
        this.infoWindowNavPoint = infoWindowNavPoint;
    }

    @Override
    public final void onClick(View v) {
        switch (this.index) {
            case 0:
                // NavPoint selection
                AppState.getInstance().selectedPoint = AppState.getInstance().selectedItem;
                new NearbyHost().show(infoWindowNavPoint.activity.getSupportFragmentManager(), "infoWindowNavPoint");
                break;
            case 1:
                // CustomWaypoint edition
                WaypointEditFragment editFragment = new WaypointEditFragment();
                editFragment.editing = true;
                editFragment.deleteRequested = false;
                editFragment.show(infoWindowNavPoint.activity.getSupportFragmentManager(), "InfoWindowUW");
                break;
            case 2:
                // aerodrome details
                new AerodromeFragment().show(infoWindowNavPoint.activity.getSupportFragmentManager(), "InfoWindow");
                break;
            default:
                // documents viewer
                Document document = (Document) v.getTag();
                FileUtils.openDocument(infoWindowNavPoint.activity, document);
                break;
        }
    }
}
