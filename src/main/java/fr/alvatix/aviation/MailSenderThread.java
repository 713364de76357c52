/*
 * Sends an email with an attachment on a background thread, in one of two modes set by the chosen
 * constructor. Mode 0 has the quote activity build a PDF on its UI thread, waits for the path,
 * mails the file and re-enables the button through EnableAndShowRunnable. Mode 1 reads a zip file
 * fully into memory, mails it, deletes it on success and shows a dialog. The outcome is always
 * reported by posting to a Handler rather than touching views from this thread.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.FutureTask;

public final class MailSenderThread extends Thread {
    // 0 : envoi du devis, 1 : envoi de l'export de points
    public final int mode;
    /**
     * The type depends on mode: a DevisActivity in mode 0, or the Handler used for reporting in
     * mode 1. run casts it accordingly.
     */
    public final Object owner;
    /**
     * Holds the Button to re-enable in mode 0, or the zip File to send in mode 1.
     */
    public final Object data;
    public final AlertDialog okDialog;
    public final AlertDialog errorDialog;

    public MailSenderThread(DevisActivity activity, Button b, AlertDialog okDialog, AlertDialog errorDialog) {
        mode = 0;
        owner = activity;
        data = b;
        this.okDialog = okDialog;
        this.errorDialog = errorDialog;
    }

    public MailSenderThread(File zipFile, Handler handler, AlertDialog okDialog, AlertDialog errorDialog) {
        mode = 1;
        data = zipFile;
        owner = handler;
        this.okDialog = okDialog;
        this.errorDialog = errorDialog;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                final Button b = (Button) data;
                final DevisActivity activity = (DevisActivity) owner;
                final Handler handler = activity.handler;
                try {
                    //D'abord on genere le pdf, sur le thread de l'interface qui dessine la vue
                    FutureTask<String> pdfTask = new FutureTask<>(activity::savePdf);
                    // get() blocks this thread until savePdf has run on the activity's handler
                    // thread. Calling run directly on that same thread would wait forever. An
                    // exception from savePdf surfaces from get() and reaches the error branch.
                    handler.post(pdfTask);
                    String filePath = pdfTask.get();
                    //Si ok (sinon erreur)
                    if (filePath != null) {
                        //On le definit
                        File f = new File(filePath);
                        // This local shadows the data field, which held the Button.
                        byte[] data = FileUtils.readFileBytes(f);
                        //Envoi du mail avec la piece jointe
                        String mailResult = FileUtils.sendMailWithAttachment(data,
                                "Devis carburant : " + AppState.getInstance().navigation.title,
                                AppSettings.getInstance().prefs.getString("NAV_EMAIL", ""), f.getName());
                        // Only the exact reply "OK" counts as success; a null or any other reply
                        // is turned into an exception so the error dialog is shown.
                        if(mailResult != null && mailResult.equals("OK"))
                            handler.post(new EnableAndShowRunnable(b, okDialog, 0));
                        else
                            throw new Exception();
                    } else {
                        throw new Exception();
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                    // The button is re-enabled on the handler thread, paired with the error dialog
                    // and code 1, whereas success uses the OK dialog and code 0.
                    handler.post(new EnableAndShowRunnable(b, errorDialog, 1));
                }
                break;
            case 1:
                Handler h = (Handler) owner;
                File zipFile = (File) data;
                try {
                    // The buffer is sized to the file length at this moment and filled by a single
                    // read call.
                    byte[] data = new byte[(int) zipFile.length()];
                    // Read errors end in the error branch, so no mail is attempted.
                    try {
                        FileInputStream stream = new FileInputStream(zipFile);
                        stream.read(data);
                        stream.close();
                    } catch (Exception x) {
                        x.printStackTrace();
                        throw x;
                    }

                    //Envoi du mail avec la piece jointe
                    String mailResult = FileUtils.sendMailWithAttachment(data, "Export de points personnalisés",
                            AppSettings.getInstance().prefs.getString("NAV_EMAIL", ""), zipFile.getName());
                    // The zip is deleted only once mailed, so a failed mail keeps it.
                    if(mailResult != null && mailResult.equals("OK")) {
                        zipFile.delete();
                        // Showing the dialog is posted to the supplied handler, so it runs on that
                        // handler's thread rather than this worker thread.
                        h.post(okDialog::show);
                    } else
                        throw new Exception();
                } catch (Exception x) {
                    x.printStackTrace();
                    h.post(errorDialog::show);
                }
                break;
        }
    }
}
