/*
 * Confirms removal of the aircraft shown in AircraftActivity. In mode 0 the aircraft is either
 * deleted or marked as removed. Navigations left without a live aircraft are then moved to the
 * currently selected aircraft, a sync is requested and the activity closes. Any other mode only
 * dismisses the dialog and closes the activity. The marking must happen before the navigation
 * query, because that query finds orphans by looking for aircraft ids that are not among the
 * non-removed aircraft.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteStatement;

public final class AircraftDialogClickListener implements DialogInterface.OnClickListener {

    public final AircraftActivity activity;
    public final int mode;

    public AircraftDialogClickListener(AircraftActivity aActivity, int aMode) {
        mode = aMode;
        activity = aActivity;
    }

    @Override
    public void onClick(DialogInterface di, int arg) {
        switch (mode) {
            case 0:
                final Aircraft aircraft = activity.aircraft;

                // An aircraft still tagged NEW is deleted locally. Any other aircraft keeps its
                // row, tagged REMOVE, with a fresh timestamp.
                if (aircraft.getTag().equals(SDVfrApiTag.NEW.getTag())) {
                    UserDatabase.getInstance().deleteAircraft(aircraft);
                } else {
                    UserDatabase userDatabase = UserDatabase.getInstance();
                    // If the user database is closed, the aircraft is neither marked nor deleted
                    // here, but the activity still closes below.
                    if (userDatabase.isDatabaseOpen()) {
                        SQLiteStatement statement = userDatabase.database.compileStatement("UPDATE Aircrafts SET last_update = ?, tag = ? WHERE id = ?");
                        // last_update is stored in whole seconds; for example, 12345678 ms becomes
                        // 12345.
                        statement.bindLong(1, System.currentTimeMillis() / 1000L);
                        statement.bindString(2, SDVfrApiTag.REMOVE.getTag());
                        statement.bindLong(3, aircraft.getLocalId().intValue());
                        statement.executeUpdateDelete();
                        statement.close();
                    }
                }

                // Move the navigations of removed aircrafts to the selected aircraft
                UserDatabase database = UserDatabase.getInstance();
                if (database.isDatabaseOpen()) {
                    // The list is reloaded first, so the navigation's aircraft is no longer the
                    // removed one.
                    AppState.getInstance().documentation.reload();
                    Aircraft selectedAircraft = AppState.getInstance().navigation.aircraft;
                    // With no selected aircraft, the orphaned navigations stay attached to the
                    // removed aircraft.
                    if (selectedAircraft != null) {
                        // Each navigation not tagged REMOVE is moved if its aircraft_id matches no
                        // aircraft row that isn't tagged REMOVE. That covers both a deleted NEW
                        // aircraft and one just tagged REMOVE. A moved navigation keeps the tag
                        // NEW if it had it; otherwise it becomes PUSH.
                        SQLiteStatement statement = database.database.compileStatement("UPDATE Navigations SET aircraft_id = ?, tag = (CASE WHEN tag = ? THEN ? ELSE ? END) WHERE tag <> ? AND aircraft_id NOT IN (SELECT id FROM Aircrafts WHERE tag <> ?)");
                        statement.bindLong(1, selectedAircraft.getLocalId().intValue());
                        statement.bindString(2, SDVfrApiTag.NEW.getTag());
                        statement.bindString(3, SDVfrApiTag.NEW.getTag());
                        statement.bindString(4, SDVfrApiTag.PUSH.getTag());
                        statement.bindString(5, SDVfrApiTag.REMOVE.getTag());
                        statement.bindString(6, SDVfrApiTag.REMOVE.getTag());
                        statement.executeUpdateDelete();
                        statement.close();
                    }
                }

                // Ask for a sync
                SDVfrApiSyncHelper.getInstance().askForSync(false);

                activity.finish();
                break;
            default:
                di.dismiss();
                activity.finish();
                break;
        }
    }
}
