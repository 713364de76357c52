/*
 * Acts on the station picked from the aircraft's station list. Mode 0 opens PointEditFragment with
 * that aircraft and station set, so the station can be edited. Any other mode removes the station
 * from the aircraft's list and redraws the station list.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;

public final class AircraftStationClickListener implements DialogInterface.OnClickListener {

    public final AircraftActivity activity;
    public final Waypoint station;
    public final int mode;

    public AircraftStationClickListener(AircraftActivity aActivity, Waypoint aStation, int aMode) {
        mode = aMode;
        activity = aActivity;
        station = aStation;
    }

    @Override
    public void onClick(DialogInterface di, int arg) {
        Waypoint pAirport = station;

        switch (mode) {
            case 0:
                PointEditFragment fragment = new PointEditFragment();
                fragment.aircraft = (activity.aircraft);
                fragment.originalPoint = (pAirport);
                fragment.show(activity.getSupportFragmentManager(), "AircraftAddStation");
                break;
            default:
                // Only the in-memory stations list changes here; nothing in this method writes to
                // a database.
                activity.aircraft.stations.remove(pAirport);
                activity.refreshStations();
                break;
        }
    }
}
