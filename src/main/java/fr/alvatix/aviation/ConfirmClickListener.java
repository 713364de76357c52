/*
 * Handles the buttons of confirmation dialogs on NavigationListFragment for one chosen RouteEntry.
 * Action 0 overwrites that entry with AppState's current navigation, action 1 deletes it, and any
 * other value loads it on a worker thread behind a progress dialog. Actions 0 and 1 finish by
 * calling loadEntries to refresh the list.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.tasks.DispatchRunnable;

import java.io.File;
import java.util.ArrayList;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final NavigationListFragment host;
    public final RouteEntry navigation;

    public ConfirmClickListener(NavigationListFragment navigationListFragment, RouteEntry e, int i) {
        this.action = i;
        this.host = navigationListFragment;
        this.navigation = e;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:

                NavigationListFragment navigationListFragment = this.host;
                RouteEntry e = this.navigation;

                // Same duplicate-title check as a fresh save, except that the entry being
                // overwritten is skipped, so saving under its own title is allowed.
                for (RouteEntry entry : (ArrayList<RouteEntry>) navigationListFragment.entries) {
                    if (AppState.getInstance().navigation.title.equals(entry.label) && entry.level == 1 && !entry.equals(e)) {
                        FileUtils.showAlert(R.string.erreur, navigationListFragment.getContext(), "Une navigation ayant le même titre existe déjà.");
                        return;
                    }
                }

                // An entry that already has a server id is re-tagged PUSH; an unsynced entry keeps
                // its tag, which is then copied below.
                if (e.owner.getServerId() != null) {
                    e.owner.setTag(SDVfrApiTag.PUSH);
                }

                // The current navigation takes the entry's server id, version and tag, and
                // updateInDb writes it into the entry's own local id rather than adding a row.
                AppState.getInstance().navigation.setServerId(e.owner.getServerId());
                AppState.getInstance().navigation.setVersion(e.owner.getVersion());
                AppState.getInstance().navigation.setTag(SDVfrApiTag.fromString(e.owner.getTag()));
                AppState.getInstance().navigation.updateInDb(e.owner.getLocalId());
                SDVfrApiSyncHelper.getInstance().askForSync(false);
                navigationListFragment.loadEntries();
                return;
            case 1:

                NavigationListFragment navigationListFragment1 = this.host;
                RouteEntry e1 = this.navigation;


                // Level-2 entries are files in persoDir named by code; a failed delete is only
                // logged, and no sync is requested.
                if (e1.level == 2) {
                    File toDelete = new File(AppSettings.getInstance().persoDir.getPath(), e1.code);
                    if (!toDelete.delete())
                        Log.e("LogDeNavSaveLoad", "Unable to delete : " + toDelete.getAbsolutePath());
                } else {
                    Navigation n = e1.owner;

                    // A navigation still tagged NEW is deleted outright; any other is kept and
                    // tagged REMOVE with a fresh last_update.
                    if (n.getTag().equals(SDVfrApiTag.NEW.getTag())) {
                        UserDatabase.getInstance().deleteNavigation(n);
                    } else {
                        UserDatabase db = UserDatabase.getInstance();
                        // When the database is closed nothing is marked, yet a sync is still
                        // requested.
                        if (db.isDatabaseOpen()) {

                            String sql = "UPDATE Navigations SET last_update = ?, tag = ? WHERE id = ?";

                            SQLiteStatement statement = db.database.compileStatement(sql);
                            // last_update is in seconds, hence the millisecond clock divided by
                            // 1000.
                            statement.bindLong(1, System.currentTimeMillis() / 1000);
                            statement.bindString(2, SDVfrApiTag.REMOVE.getTag());
                            statement.bindLong(3, n.getLocalId().intValue());
                            statement.executeUpdateDelete();
                            statement.close();
                        }
                    }

                    SDVfrApiSyncHelper.getInstance().askForSync(false);
                }
                navigationListFragment1.loadEntries();
                return;
            default:
                Fragment fragment = this.host;

                ProgressDialog progressDialog = new ProgressDialog(fragment.getActivity());
                progressDialog.setTitle("Chargement de la navigation");
                progressDialog.setMessage("Veuillez patienter...");
                // The dialog cannot be cancelled; the loading runs on a worker thread through
                // DispatchRunnable with action 6.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The chosen entry is handed to DispatchRunnable together with the dialog.
                new Thread(new DispatchRunnable(fragment, navigation, progressDialog, 6)).start();
                return;
        }
    }
}
