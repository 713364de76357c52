/*
 * Handles a dialog choice made for a Callout, and in every branch that acts it removes the callout
 * first. When mode is non-zero, the chosen route point becomes the active navigation point and the
 * navigation info is refreshed. When mode is 0, which picks the item: 0 saves the point as a user
 * waypoint, 1 hands it to MainActivity.handleSelectedPoint, and any other value does nothing.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;

public final class NavigationDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Callout controller;
    public final NavPoint route;

    public NavigationDialogListener(Callout nearbyItem, NavPoint navPoint, int mode) {
        this.mode = mode;
        this.controller = nearbyItem;
        this.route = navPoint;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (this.mode != 0) {
            Callout callout = this.controller;
            callout.getClass();
            // indexOf returns -1 when the route is not in the navigation, and activeIndex is then
            // set to -1.
            AppState.getInstance().navigation.activeIndex = AppState.getInstance().navigation.points.indexOf(this.route);
            callout.remove();
            callout.activity.refreshNavigationInfo(true);
            return;
        }
        Callout nearbyItem = this.controller;
        MainActivity mainActivity = nearbyItem.activity;
        NavPoint navPoint = this.route;
        // which is the index of the item chosen in the list dialog.
        if (which == 0) {
            // Save the point as a user waypoint
            nearbyItem.remove();
            // The new waypoint copies only the name and coordinates. It is stored in the user
            // database and added at position 0 of the in-memory list, so both hold it with the
            // newest entry first.
            CustomWaypoint customWaypoint = new CustomWaypoint();
            customWaypoint.name = navPoint.name;
            customWaypoint.latitude = navPoint.latitude;
            customWaypoint.longitude = navPoint.longitude;
            UserDatabase.getInstance().insertWaypoint(customWaypoint);
            AppState.getInstance().waypoints.add(0, customWaypoint);
            MapFragment mapFragment = mainActivity.getMapFragment();
            if (mapFragment != null) {
                mapFragment.clearWaypointState();
            }
            // When the navigation holds just this point, it is removed at index 0 and markDirty
            // receives -1 before the route is recalculated and the map redrawn.
            if (AppState.getInstance().navigation.points.size() == 1) {
                Navigation navigation = AppState.getInstance().navigation;
                int index = AppState.getInstance().navigation.points.indexOf(navPoint);
                navigation.points.remove(index);
                navigation.markDirty(index - 1);
                navigation.recalculate();
                if (mapFragment != null) {
                    mapFragment.refreshWaypoints();
                    return;
                }
                return;
            }
            return;
        }
        if (which != 1) {
            return;
        }
        nearbyItem.remove();
        // The point is passed on with a selection code of 0.
        mainActivity.handleSelectedPoint(0, navPoint);
    }
}
