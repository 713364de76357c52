/*
 * Thread that runs one of five jobs chosen by taskType. Types 0 to 2 look up the PDF document for
 * an airport, a ULM field or a heliport off the UI thread, then post a ButtonStateUpdater to a
 * Handler. Types 3 and 4 email a byte array as an attachment to the NAV_EMAIL address and post a
 * success or failure UI step. The fields are shared across jobs with different meanings, so run
 * casts them per type and each constructor must be paired with its type: the seven-argument one
 * for 0 to 2, the LogDeNavActivity one for 3, the TraceExporter one for 4.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Objects;

public final class PdfTask extends Thread {
    public final int taskType;

    public final Object handlerOrFormat;
    public final Object buttonOrExporter;
    public final Object paramsDialogOrFormat;
    /**
     * Typed as KeyEvent.Callback because the objects it holds, a ProgressBar, an activity or an
     * AlertDialog, all implement that interface.
     */
    public final KeyEvent.Callback progressOwnerOrDialog;
    public final Object paramsOrDialog;
    public final Object source;

    /**
     * For type 4, paramsOrDialog is the dialog shown on success and progressOwnerOrDialog the one
     * shown on failure.
     */
    public PdfTask(byte[] bArr, TraceExporter traceExporter, String str, Handler handler, AlertDialog alertDialog, AlertDialog alertDialog2) {
        super();
        this.taskType = 4;
        this.source = bArr;
        this.buttonOrExporter = traceExporter;
        this.paramsDialogOrFormat = str;
        this.handlerOrFormat = handler;
        this.paramsOrDialog = alertDialog;
        this.progressOwnerOrDialog = alertDialog2;
    }

    /**
     * For type 3, paramsDialogOrFormat is shown on success and paramsOrDialog on failure, and the
     * activity's own handler posts them.
     */
    public PdfTask(LogDeNavActivity logDeNavActivity, byte[] bArr, String str, Button button, AlertDialog alertDialog, AlertDialog alertDialog2) {
        super();
        this.taskType = 3;
        this.progressOwnerOrDialog = logDeNavActivity;
        this.source = bArr;
        this.handlerOrFormat = str;
        this.buttonOrExporter = button;
        this.paramsDialogOrFormat = alertDialog;
        this.paramsOrDialog = alertDialog2;
    }

    @Override
    public final void run() {
        ButtonStateUpdater updater;
        switch (this.taskType) {
            case 0:
                setName("GetPdfAirport");
                Document airportDocument = DocumentationManager.getInstance().findVacDocument(((AirportInfo) this.source).icao);
                // Only the lookup runs on this thread; all view changes go through the posted
                // updater, which also receives the type.
                updater = new ButtonStateUpdater(airportDocument, (ImageButton) this.buttonOrExporter, (android.widget.LinearLayout.LayoutParams) this.paramsDialogOrFormat, (ProgressBar) this.progressOwnerOrDialog, (android.widget.LinearLayout.LayoutParams) this.paramsOrDialog, 0);
                ((Handler) this.handlerOrFormat).post(updater);
                return;
            case 1:
                setName("GetPdfUlm");
                Document ulmDocument = DocumentationManager.getInstance().findUlmDocument(((UlmField) this.source).code);
                updater = new ButtonStateUpdater(ulmDocument, (ImageButton) this.buttonOrExporter, (android.widget.LinearLayout.LayoutParams) this.paramsDialogOrFormat, (ProgressBar) this.progressOwnerOrDialog, (android.widget.LinearLayout.LayoutParams) this.paramsOrDialog, 1);
                ((Handler) this.handlerOrFormat).post(updater);
                return;
            case 2:
                setName("GetPdfHeli");
                Document heliportDocument = DocumentationManager.getInstance().findHeliDocument(((Heliport) this.source).code);
                updater = new ButtonStateUpdater(heliportDocument, (ImageButton) this.buttonOrExporter, (android.widget.LinearLayout.LayoutParams) this.paramsDialogOrFormat, (ProgressBar) this.progressOwnerOrDialog, (android.widget.LinearLayout.LayoutParams) this.paramsOrDialog, 2);
                ((Handler) this.handlerOrFormat).post(updater);
                return;
            case 3:
                Button button = (Button) this.buttonOrExporter;
                String str = (String) this.handlerOrFormat;
                Handler activityHandler = ((LogDeNavActivity) this.progressOwnerOrDialog).handler;
                try {
                    // The subject is the navigation title followed by the format in parentheses,
                    // such as "Title (PDF)", and the file name uses the lowercase format.
                    String str2 = FileUtils.sendMailWithAttachment((byte[]) this.source, AppState.getInstance().navigation.title + " (" + str + ")", AppSettings.getInstance().prefs.getString("NAV_EMAIL", ""), LogDeNavActivity.buildFileName(str.toLowerCase()));
                    // Any reply other than "OK", including null, becomes an exception so that
                    // every failure takes the same catch path.
                    if (str2 == null || !str2.equals("OK")) {
                        throw new Exception();
                    }
                    activityHandler.post(new EnableAndShowRunnable(button, (AlertDialog) this.paramsDialogOrFormat, 2));
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // The button is re-enabled on both paths; only the dialog shown differs.
                    activityHandler.post(new EnableAndShowRunnable(button, (AlertDialog) this.paramsOrDialog, 3));
                    return;
                }
            default:
                Handler handler = (Handler) this.handlerOrFormat;
                String str3 = (String) this.paramsDialogOrFormat;
                TraceExporter traceExporter = (TraceExporter) this.buttonOrExporter;
                try {
                    String str6 = FileUtils.sendMailWithAttachment((byte[]) this.source, traceExporter.buildTitle() + " (" + str3 + ")", AppSettings.getInstance().prefs.getString("NAV_EMAIL", ""), traceExporter.buildFileName(str3.toLowerCase()));
                    if (str6 == null || !str6.equals("OK")) {
                        throw new Exception();
                    }
                    AlertDialog alertDialog = (AlertDialog) this.paramsOrDialog;
                    // Inside the try, a null here throws and is caught, so control falls to the
                    // failure path.
                    Objects.requireNonNull(alertDialog);
                    handler.post(new CheckTask(11, alertDialog));
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    AlertDialog alertDialog = (AlertDialog) this.progressOwnerOrDialog;
                    // Here a null throws out of run, because the catch block has no handler of its
                    // own.
                    Objects.requireNonNull(alertDialog);
                    handler.post(new CheckTask(11, alertDialog));
                    return;
                }
        }
    }

    /**
     * Used for types 0 to 2; i is both the job selector and the code passed on to
     * ButtonStateUpdater.
     */
    public PdfTask(Object obj, Handler handler, ImageButton imageButton, android.widget.LinearLayout.LayoutParams layoutParams, ProgressBar progressBar, android.widget.LinearLayout.LayoutParams layoutParams2, int i) {
        super();
        this.taskType = i;
        this.source = obj;
        this.handlerOrFormat = handler;
        this.buttonOrExporter = imageButton;
        this.paramsDialogOrFormat = layoutParams;
        this.progressOwnerOrDialog = progressBar;
        this.paramsOrDialog = layoutParams2;
    }
}
