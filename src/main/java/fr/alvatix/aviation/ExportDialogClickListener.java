/*
 * One dialog-button listener serves four dialogs, chosen by mode. owner, payload and view are
 * untyped and are cast differently in each mode. Mode 0 deletes a document and refreshes how it is
 * shown. Mode 1 writes user waypoints to a timestamped CSV file in the PERSO directory, then
 * emails it or announces its path. Mode 2 shows a progress dialog and starts a background task.
 * Other modes save, open or email a trace as KML or GPX.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public final class ExportDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final Object view;

    /**
     * The last argument becomes mode, and the other three are stored under the names shown.
     */
    public ExportDialogClickListener(Object owner, Object payload, Object view, int i) {
        mode = i;
        this.owner = owner;
        this.payload = payload;
        this.view = view;
    }

    @Override
    // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        FileOutputStream filewriter = null;
        Object listener = owner;
        Object viewObj = view;
        Object dialogObj = payload;
        switch (mode) {
            // Here payload is a Document, owner an ExploDocActivity and view the document's row.
            // Type 10 documents refresh their category and refilter the list. For others, only the
            // row's status text changes, based on the downloaded flag.
            case 0:
                Document document = (Document) dialogObj;
                document.delete();
                if (document.type == 10) {
                    DocumentationManager.getInstance().refreshCategory((short) 10);
                    ((ExploDocActivity) listener).btnFiltreTouched(null);
                    return;
                }
                ((TextView) ((View) viewObj).findViewById(R.id.status)).setText(document.downloaded ? "OFFLINE OK" : "");
                return;
            case 1:
                TracesActivity listenerObj = (TracesActivity) listener;
                // The yyyyMMdd_HHmmss prefix gives exports made in different seconds distinct
                // names.
                String filename = StringFormat.concat(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.FRANCE).format(Calendar.getInstance().getTime()), "_ExportUW.csv");
                // The layer number is the third element of the payload string array.
                int layerno = FileUtils.parseIntOrZero(((String[]) dialogObj)[2]);
                File outfile = new File(AppSettings.getInstance().persoDir.getPath() + "/" + filename);
                // The file is written before the button is examined, so the file is written
                // whichever button was pressed. A write failure is only logged, and the steps
                // below still run with whatever was written.
                try {
                    filewriter = new FileOutputStream(outfile);
                    Iterator<CustomWaypoint> it = AppState.getInstance().waypoints.iterator();
                    while (it.hasNext()) {
                        CustomWaypoint uw = it.next();
                        // -1 exports the points of every layer
                        if (uw.type == layerno || layerno == -1) {
                            // Each waypoint gives one line from toCsvLine, encoded with the
                            // platform default charset.
                            filewriter.write((uw.toCsvLine() + "\n").getBytes());
                        }
                    }
                    filewriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (filewriter != null) {
                        try {
                            filewriter.close();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
                View dialogSound = (View) viewObj;
                // Button 1 shows the path and calls onExportDone. Button 0 emails the file when
                // canSendMail allows it. Other buttons stop after the file is written.
                if (which != 0) {
                    if (which == 1) {
                        FileUtils.showAlert(R.string.message_title, dialogSound.getContext(), "Les points ont été exportés dans le répertoire PERSO (" + outfile.getAbsolutePath() + ")");
                        listenerObj.onExportDone();
                        return;
                    }
                    return;
                } else if (FileUtils.canSendMail(dialogSound.getContext())) {
                    // The Handler is created on the click thread so MailSenderThread can post its
                    // success or error dialog back to it.
                    Handler handler = new Handler();
                    AlertDialog dialog2 = FileUtils.buildEmailErrorDialog(dialogSound.getContext());
                    AlertDialog.Builder builder = new AlertDialog.Builder(dialogSound.getContext());
                    builder.setMessage("Le fichier de points a été envoyé avec succès. Vérifiez le dossier \"spam\" de votre boite mail si vous ne recevez pas le courriel dans les 5 minutes.").setTitle(listenerObj.getResources().getText(R.string.message_title)).setCancelable(false).setPositiveButton(listenerObj.getResources().getText(R.string.ok), new DialogClickListener3(15));
                    new MailSenderThread(outfile, handler, builder.create(), dialog2).start();
                    return;
                } else {
                    return;
                }
            case 2:
                ((ProgressDialog) dialogObj).show();
                new Thread(new app.tasks.DispatchRunnable((ManageUWActivity) listener, (Handler) viewObj, (ProgressDialog) dialogObj, 7)).start();
                return;
            default:
                // Here payload is the format name, where "KML" selects KML and any other value
                // GPX. view is the TraceExporter and owner the TracesListView. Button 1 saves,
                // button 2 saves and opens the file, and button 0 emails the content built in
                // memory.
                if (which != 0) {
                    if (which == 1) {
                        if (((String) dialogObj).equals("KML")) {
                            ((TraceExporter) viewObj).saveKml();
                        } else {
                            ((TraceExporter) viewObj).saveGpx();
                        }
                        // The name shown comes from buildFileName with the lower-cased format, for
                        // example "KML" becomes "kml".
                        FileUtils.showAlert(R.string.message_title, ((TracesListView) listener).getContext(), "La trace a été exportée dans le répertoire PERSO (" + ((TraceExporter) viewObj).buildFileName(((String) dialogObj).toLowerCase()) + ")");
                        return;
                    } else if (which == 2) {
                        try {
                            FileUtils.openFile(((TracesListView) listener).getContext(), ((String) dialogObj).equals("KML") ? ((TraceExporter) viewObj).saveKml() : ((TraceExporter) viewObj).saveGpx());
                            return;
                        } catch (Exception exc) {
                            exc.printStackTrace();
                            FileUtils.showAlert(R.string.error, ((TracesListView) listener).getContext(), ((TracesListView) listener).getResources().getString(R.string.erreur_affichage_trace));
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (FileUtils.canSendMail(((TracesListView) listener).getContext())) {
                    AlertDialog dialog3 = FileUtils.buildEmailErrorDialog(((TracesListView) listener).getContext());
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(((TracesListView) listener).getContext());
                    builder2.setMessage("La trace au format " + ((String) dialogObj) + " a été envoyée avec succès. " + "Vérifiez le dossier \"spam\" de votre boite mail si vous ne recevez pas le courriel dans les 5 minutes.").setTitle(((TracesListView) listener).getResources().getText(R.string.message_title)).setCancelable(false).setPositiveButton(((TracesListView) listener).getResources().getText(R.string.ok), new DialogButtonClickListener(7));
                    AlertDialog dialog4 = builder2.create();
                    new PdfTask(((String) dialogObj).equals("KML") ? ((TraceExporter) viewObj).buildKml().getBytes() : ((TraceExporter) viewObj).buildGpx().getBytes(), (TraceExporter) viewObj, (String) dialogObj, new Handler(), dialog4, dialog3).start();
                    return;
                } else {
                    return;
                }
        }
    }
}
