/*
 * Handles clicks on an aircraft screen by asking for confirmation before a change. Kind 0 offers
 * to edit the station whose index is stored in the clicked view's tag, and any other kind offers
 * to delete the aircraft. The dialog buttons pass the actual work to other listeners, so this
 * class only builds and shows the dialogs.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.view.View;

/**
 * Modification d'aéronef.
 */
public final class AircraftItemClickListener implements View.OnClickListener {

    /**
     * Selects the dialog built in onClick: 0 for station editing, any other value for aircraft
     * deletion.
     */
    public final int kind;
    public final AircraftActivity activity;

    public AircraftItemClickListener(AircraftActivity activity, int k) {
        kind = k;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // station
                if (v.getTag() != null) {
                    // The tag holds a zero-based index into aircraft.stations, so index 0 is shown
                    // to the user as station n°1.
                    int stationIndex = (Integer) v.getTag();
                    Waypoint station = (Waypoint) activity.aircraft.stations.get(stationIndex);
                    AlertDialog.Builder stationBuilder = new AlertDialog.Builder(v.getContext());
                    stationBuilder.setMessage("Modifier la station n°" + (stationIndex + 1) + " ?")
                            .setTitle(activity.getResources().getText(2131755275));
                    stationBuilder.setPositiveButton(activity.getResources().getText(2131755306), new AircraftStationClickListener(activity, station, 0));
                    stationBuilder.setNegativeButton(activity.getResources().getText(2131755287), new DialogClickListener3(2));
                    stationBuilder.create().show();
                }
                break;
            default:
                // delete aircraft
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(v.getContext());
                deleteBuilder.setMessage("Confirmez-vous la suppression de cet appareil ?")
                        .setTitle(activity.getResources().getText(2131755275));
                deleteBuilder.setPositiveButton(activity.getResources().getText(2131755306), new AircraftDialogClickListener(activity, 0));
                deleteBuilder.setNegativeButton(activity.getResources().getText(2131755287), new DialogClickListener3(1));
                deleteBuilder.create().show();
                break;
        }
    }
}
