/*
 * Runs the confirmed action of an alert dialog, chosen by the operation number given at
 * construction. host and payload are untyped, and each branch casts them to the types its action
 * needs, so the creator must pass objects that match the operation or onClick throws
 * ClassCastException. The branches save or delete data (aircraft, plan points, documents, log
 * files, user waypoints, traces), log out through the sync API, start downloads, change map
 * backgrounds and export the navigation by mail. In the save and export branches, failed checks
 * show an alert and stop before anything is changed.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;


public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    /**
     * Chooses the branch in onClick, and so the types of host and payload; for example, 0 expects
     * an AircraftActivity in both.
     */
    public final int operation;
    public final Object host;
    public final Object payload;

    public DialogActionListener2(Object h, int a, Object p) {
        operation = a;
        host = h;
        payload = p;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (operation) {
            case 0:
                // save aircraft
                AircraftActivity aircraftActivity = (AircraftActivity) host;
                Aircraft newAircraft = aircraftActivity.aircraft;
                // A record can be saved only with a non-empty registration and strictly positive
                // speeds, rates, fuel consumption and density; a zero or negative value in any of
                // them shows the alert and keeps the screen open.
                boolean saveOK = newAircraft.registration != null
                        && !newAircraft.registration.equals("")
                        && newAircraft.cruiseSpeed > 0
                        && newAircraft.climbSpeed > 0
                        && newAircraft.descentSpeed > 0
                        && newAircraft.climbRate > 0
                        && newAircraft.descentRate > 0
                        && newAircraft.fuelConsumption > 0
                        && newAircraft.density > 0;

                if (!saveOK) {
                    // invalid data
                    FileUtils.showAlert(R.string.failure, (AircraftActivity) payload,
                            "Vous devez saisir à minima, l'immat, les vitesses, les taux, la conso et la densité.");
                    break;
                }

                // check for same registration
                for (Aircraft otherAircraft : (ArrayList<Aircraft>) AppState.getInstance().documentation.items) {
                    if (!(aircraftActivity.aircraft.getLocalId() != null && aircraftActivity.aircraft.getLocalId().equals(otherAircraft.getLocalId()))) {
                        if (aircraftActivity.aircraft.registration.equals(otherAircraft.registration)) {
                            FileUtils.showAlert(R.string.failure, (AircraftActivity) payload,
                                    "Un appareil ayant la même immatriculation existe déjà.");
                            return;
                        }
                    }
                }

                // mark aircraft to be pushed
                if (aircraftActivity.aircraft.getServerId() != null) {
                    aircraftActivity.aircraft.setTag(SDVfrApiTag.PUSH);
                }

                // Saved first, then a sync is requested with false, then the screen closes; a
                // failed check above never reaches these steps.
                aircraftActivity.aircraft.save();
                SDVfrApiSyncHelper.getInstance().askForSync(false);
                aircraftActivity.finish();
                break;
            case 1:
                // log out
                LoginView loginView = (LoginView) host;
                // The loading dialog goes to the response callback together with the Handler from
                // payload; the request carries the stored authorization header, the build hash and
                // the device name.
                ProgressDialog progress = FileUtils.showLoadingDialog(loginView.getContext());
                SDVfrApiBuilder.getInstance().api()
                        .logout(EncryptedStore.getInstance().authorizationHeader(),
                                new SDVfrApiLogoutRequest(AppSettings.getInstance().buildHash, FileUtils.getDeviceName()))
                        .enqueue(new LoginViewHolder(loginView, (Handler) payload, progress));
                break;

            case 2:
                // delete point of plan
                AircraftActivity activity2 = (AircraftActivity) host;
                // Removes the CoordinatePair by equality, then redraws the station list from the
                // updated points.
                activity2.aircraft.points.remove((CoordinatePair) payload);
                activity2.refreshStations();
                break;

            case 3:
                ArrayList items = (ArrayList) this.payload;
                ExploDocActivity docActivity = (ExploDocActivity) host;
                // which is the chosen list row: with three items, rows 0 to 2 move the files and a
                // value of 3 or more is ignored.
                if (which <= items.size() - 1) {
                    docActivity.moveFiles(items, which);
                }
                break;
            case 4:
                // delete all document files
                DossierListAdapter sender = (DossierListAdapter) host;
                DocumentListLoader loader = (DocumentListLoader) this.payload;

                // Every document in the loader's current list is deleted, then the loader
                // refreshes and the adapter's owner, which must be a DocFilterDialog, rebuilds its
                // list.
                for (Document file : (ArrayList<Document>) loader.items) {
                    file.delete();
                }
                loader.refresh();
                // refresh dialog
                DocFilterDialog filterDialog = (DocFilterDialog) sender.owner;
                filterDialog.populateList();
                break;
            case 5:
                // remove or add fond
                if (which <= 1) {
                    boolean add = which == 0;
                    FondInfo infos = (FondInfo) this.payload;
                    MapFragment fragment = (MapFragment) host;
                    fragment.loadFond(infos, add, false);
                    fragment.saveFonds();
                } // else cancel
                break;
            case 6:
                // download
                DocumentsFragment fragment_docs = ((DocumentsFragment) host);
                // The progress dialog is stored on the fragment, which the download task also
                // receives; the file name is taken from the URL and the file is written into
                // persoDir.
                fragment_docs.progressDialog = FileUtils.showLoadingDialog(fragment_docs.getContext());

                // Lancement téléchargement avec l'AsyncTask
                String url = (String) this.payload;
                String fileName = FileUtils.getFileName(url);
                FileDownloadTask downloadTask = new FileDownloadTask(url, AppSettings.getInstance().persoDir.getAbsolutePath(), fileName, fragment_docs);
                downloadTask.execute();
                break;
            case 7:
                // effacement du fichier log
                DossierListAdapter adapter = (DossierListAdapter) host;
                // payload is a string array whose element 1 is a file name inside persoDir; for
                // example {x, "trace.log"} deletes persoDir/trace.log. The result of delete is
                // ignored, so the traces screen reloads either way.
                new File(AppSettings.getInstance().persoDir.getPath() + "/" + ((String[]) this.payload)[1]).delete();
                TracesActivity activity = (TracesActivity) adapter.owner;
                activity.reload();
                break;
            case 8:
                // Export de la navigation
                byte[] content;
                String extension;

                Fragment envelope = (FlightSettingsDialog) host;
                LogDeNavActivity parentActivity = (LogDeNavActivity) envelope.getActivity();
                // which picks the format: 0 is the exported PDF file, 1 GPX, 2 PLN flight plan, 3
                // FPL; any other value returns and sends nothing.
                if (which == 0) {
                    String pdfPath = parentActivity.exportPdf();
                    content = FileUtils.readFileBytes(new File(pdfPath));
                    extension = "PDF";
                } else {
                    String text;
                    if (which == 1) {
                        text = AppState.getInstance().navigation.toGpx(parentActivity);
                        extension = "GPX";
                    } else if (which == 2) {
                        text = AppState.getInstance().navigation.toFsxFlightPlan(envelope.getActivity());
                        extension = "PLN";
                    } else if (which == 3) {
                        text = AppState.getInstance().navigation.toFlightPlan(envelope.getActivity());
                        extension = "FPL";
                    } else {
                        // all other choices are not handled
                        return;
                    }

                    // A null text means the plan could not be built, and the alert asks for at
                    // least 2 points.
                    if (text == null) {
                        FileUtils.showAlert(R.string.error, envelope.getActivity(),
                                "Impossible de générer le plan de vol demandé. Vérifiez que vous avez bien au moins 2 points.");
                        return;
                    }
                    // getBytes encodes with the platform default charset.
                    content = text.getBytes();
                }

                // Nothing is sent when the device cannot send mail or the PDF bytes are null. The
                // send button is disabled before PdfTask starts, and both result dialogs are built
                // in advance and passed to it.
                if (content != null && FileUtils.canSendMail(parentActivity)) {
                    Button sendButton = (Button) this.payload;
                    sendButton.setEnabled(false);
                    AlertDialog errorDialog = FileUtils.buildEmailErrorDialog(parentActivity);
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                    builder.setMessage("La navigation au format " + extension
                                    + " a été envoyée avec succès. Vérifiez le dossier \"spam\" de votre boite mail si vous ne recevez pas le courriel dans les 5 minutes.")
                            .setTitle(parentActivity.getResources().getText(2131755285)).setCancelable(false)
                            .setPositiveButton(parentActivity.getResources().getText(2131755273), new DialogClickListener3(19));
                    AlertDialog successDialog = builder.create();
                    new PdfTask(parentActivity, content, extension, sendButton, successDialog, errorDialog).start();
                }

                break;
            case 9:
                // altitude selected
                ViewGestureListener listener = (ViewGestureListener) host;
                // An empty or unparsable entry yields 0, which leaves every altitude unchanged;
                // any other value, for example 3500, is set on all points of the current
                // navigation before the tables are redrawn.
                double altitude = FileUtils.parseDoubleOrZero(((EditText) payload).getText().toString());
                LogDeNavActivity logdeNav = listener.activity;
                if (altitude != 0) {
                    for (NavPoint point : (ArrayList<NavPoint>) AppState.getInstance().navigation.points) {
                        point.setAltitude(altitude);
                    }
                    logdeNav.refreshTables();
                }

                // Cleared whether or not an altitude was applied.
                logdeNav.editSwitcher = null;
                break;
            case 10:
                // user waypoint effacement
                CustomWaypoint waypointToDelete = (CustomWaypoint) payload;
                ManageUWActivity manageActivity = (ManageUWActivity) host;
                // Removed from memory first; the database row is deleted only when the database is
                // open, by binding the waypoint id as a double. The list then refreshes through
                // btnFiltreTouched(null).
                AppState.getInstance().waypoints.remove(waypointToDelete);
                UserDatabase database = UserDatabase.getInstance();
                if (database.isDatabaseOpen()) {
                    SQLiteStatement statement = database.database.compileStatement("DELETE FROM UserWaypoints WHERE id = ?");
                    statement.bindDouble(1, waypointToDelete.id);
                    statement.executeUpdateDelete();
                    statement.close();
                }
                manageActivity.btnFiltreTouched(null);
                break;
            case 11:
                // user waypoint icon type edit
                EditText input = (EditText) host;
                String iconName = input.getText().toString().trim();

                // A name that is blank after trimming changes nothing. Otherwise the button shows
                // it, and it is committed under "UW_TYPE_" followed by the button's tag, so tag 4
                // gives the key UW_TYPE_4.
                if (!iconName.equals("")) {
                    View equipmentIconButton = (View) payload;
                    ((Button) equipmentIconButton).setText(iconName);
                    AppSettings.getInstance().prefsEditor.putString("UW_TYPE_" + equipmentIconButton.getTag(), iconName);
                    AppSettings.getInstance().prefsEditor.commit();
                }
                break;
            case 12:
                // confirm handles for customWaypoint
                Callout sender2 = (Callout) host;
                // The callout is closed before the point in payload is passed to its activity with
                // 0.
                sender2.remove();
                sender2.activity.handleSelectedPoint(0, this.payload);
                break;
            default:
                // traces deletion
                TracesListView tracesList = (TracesListView) host;
                TraceExporter trace = (TraceExporter) payload;
                UserDatabase.getInstance().deleteTrace(trace.traceId);
                tracesList.reloadTraces();
                break;
        }
    }

}
