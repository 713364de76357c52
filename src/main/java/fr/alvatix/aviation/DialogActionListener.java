/*
 * Shared dialog click handler in which the action code given at construction selects one
 * behaviour. The target is cast to the object type that behaviour expects, so a mismatched pair
 * fails with a ClassCastException on the first click. The behaviours cover several tasks: forcing
 * a full re-pull of synced rows, resetting the navigation fields shown by DevisActivity, closing
 * activities, storing a preference in a NOTAM dialog, recording a filter choice, refreshing
 * coordinates, flagging a waypoint for deletion, and saving state before the process exits.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.TextView;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public DialogActionListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.target;
        switch (this.action) {
            case 0:
                LoginView loginView = (LoginView) obj;
                // Only a click with index 0 acts; any other index returns without effect.
                if (i == 0) {
                    // A reset is refused while a delayed sync request is pending, and the user
                    // gets an alert instead.
                    if (!SDVfrApiSyncHelper.getInstance().isPostDelayedAsked()) {
                        UserDatabase userDatabase = UserDatabase.getInstance();
                        if (userDatabase.isDatabaseOpen()) {
                            SQLiteDatabase sQLiteDatabase = userDatabase.database;
                            // Every navigation row not tagged NEW gets version 0 and the PULL tag,
                            // and the aircraft table is treated the same way below. Rows tagged
                            // NEW keep their tag and version. The sync logs are then deleted
                            // before a sync is requested.
                            SQLiteStatement compileStatement = sQLiteDatabase.compileStatement("UPDATE Navigations SET version = 0, tag = ? WHERE tag <> ?");
                            SDVfrApiTag sDVfrApiTag = SDVfrApiTag.PULL;
                            compileStatement.bindString(1, sDVfrApiTag.getTag());
                            SDVfrApiTag sDVfrApiTag2 = SDVfrApiTag.NEW;
                            compileStatement.bindString(2, sDVfrApiTag2.getTag());
                            compileStatement.executeUpdateDelete();
                            compileStatement.close();
                            SQLiteStatement compileStatement2 = sQLiteDatabase.compileStatement("UPDATE Aircrafts SET version = 0, tag = ? WHERE tag <> ?");
                            compileStatement2.bindString(1, sDVfrApiTag.getTag());
                            compileStatement2.bindString(2, sDVfrApiTag2.getTag());
                            compileStatement2.executeUpdateDelete();
                            compileStatement2.close();
                            userDatabase.deleteSyncLogs(false);
                        }
                        // The sync is requested even when the database is closed and no rows were
                        // reset.
                        SDVfrApiSyncHelper.getInstance().askForSync(true);
                        return;
                    }
                    FileUtils.showAlert(R.string.action_logoff, loginView.getContext(), "Synchro en attente, impossible de faire une réinitialisation maintenant.");
                    return;
                }
                return;
            case 1:
                DevisActivity devisActivity = (DevisActivity) obj;
                AppState.getInstance().navigation.resetFields();
                devisActivity.populateFields();
                return;
            case 2:
                DossierActivity dossierActivity = (DossierActivity) obj;
                dialogInterface.dismiss();
                dossierActivity.finish();
                return;
            case 3:
                NotamDialogFragment notamDialogFragment = (NotamDialogFragment) obj;
                // commit writes the value synchronously before the dialog is made cancelable; the
                // go-to-web text is then disabled and coloured opaque green (0xFF00FF00).
                AppSettings.getInstance().prefsEditor.putInt("CGU_SDVFR", 2);
                AppSettings.getInstance().prefsEditor.commit();
                notamDialogFragment.getDialog().setCanceledOnTouchOutside(true);
                notamDialogFragment.getDialog().setCancelable(true);
                TextView textView = (TextView) notamDialogFragment.getView().findViewById(R.id.dialog_text_gotoweb);
                textView.setClickable(false);
                textView.setTextColor(-16711936);
                return;
            case 4:
                SearchFilterDialogFragment searchFilterDialogFragment = (SearchFilterDialogFragment) obj;
                // The chosen index is stored first. dismiss runs only for 0 or 1.
                searchFilterDialogFragment.pendingAction = i;
                if (i == 0 || i == 1) {
                    searchFilterDialogFragment.dismiss();
                    return;
                }
                return;
            case 5:
                CoordinateInputFragment coordinateInputFragment = (CoordinateInputFragment) obj;
                // The display is refreshed while the dialog is still showing, and only then is the
                // dialog closed.
                coordinateInputFragment.refreshDisplay();
                dialogInterface.dismiss();
                return;
            case 6:
                WaypointEditFragment profileHost = (WaypointEditFragment) obj;
                // Both flags are set before dismiss so they are already in place when the
                // fragment's dismissal code runs.
                profileHost.deleteRequested = true;
                profileHost.committed = true;
                profileHost.dismiss();
                return;
            case 7:
                MainActivity mainActivity = (MainActivity) obj;
                TraceRecorder.cleanupOldTraces();
                // The navigation as XML and its aircraft's local id are committed to preferences
                // before the process ends. System.exit ends it right after the activities are
                // finished and the service is stopped, so anything not yet written would be lost.
                AppSettings.getInstance().prefsEditor.putString("NAVIGATION_XML", AppState.getInstance().navigation.toXml());
                AppSettings.getInstance().prefsEditor.putInt("AIRCRAFT_ID", AppState.getInstance().navigation.aircraft.getLocalId());
                AppSettings.getInstance().prefsEditor.commit();
                mainActivity.finishAffinity();
                mainActivity.stopService(new Intent(mainActivity, SdvfrService.class));
                System.exit(0);
                return;
            default:
                ProfilNavActivity profilNavActivity = (ProfilNavActivity) obj;
                dialogInterface.dismiss();
                profilNavActivity.finish();
                return;
        }
    }
}
