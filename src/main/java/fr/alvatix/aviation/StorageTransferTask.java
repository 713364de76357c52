/*
 * Runnable that does one of two jobs, chosen by the constructor used and recorded in mode. In mode
 * 0 it moves every file of six document directories to either app-private internal directories or
 * a chosen storage directory. It posts per-file progress and a final step through a Handler,
 * records the new location in preferences and rebuilds the document directories and categories. In
 * mode 1 it fills a METAR/TAF widget's RemoteViews from the two reports and pushes them through
 * AppWidgetManager. Both constructors store their arguments in the same generic Object fields,
 * which run casts back according to mode.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public final class StorageTransferTask implements Runnable {

    /**
     * Holds the Handler in mode 0 and the TAF WeatherInfo in mode 1; run casts it to match.
     */
    public final Object handler;
    public final int       widgetId; // index de la carte SD choisie ou identifiant du widget
    /**
     * 0 selects the document transfer and is set only by the first constructor; run sends every
     * other value, here 1, to the widget update.
     */
    public final int mode;

    /**
     * Per-mode slots: primary is the activity (mode 0) or the METAR (mode 1), secondary the
     * listener activity or the RemoteViews, list the card directory list or the Context, extra the
     * ProgressDialog or the AppWidgetManager.
     */
    public final Object primary;
    public final Object secondary;
    public final Object list;
    public final Object extra;

    /**
     * Transfert des documents entre le stockage interne et la carte SD.
     */
    public StorageTransferTask(
            final ExploDocActivity context,
            final ArrayList<File> cardDirs,
            final ExploDocActivity listener,
            final int selectedCardIndex,
            final Handler handler,
            final ProgressDialog progressDialog
    ) {

        super();
        this.mode = 0;
        this.primary   = context;
        this.widgetId = selectedCardIndex;
        this.secondary = listener;
        this.handler = handler;
        // A null cardDirs is what makes run move the documents to internal storage;
        // selectedCardIndex is then unused.
        this.list = cardDirs;
        this.extra = progressDialog;
    }

    /**
     * Mise à jour d'un widget METAR / TAF.
     */
    public StorageTransferTask(
            final MetarData metar,
            final RemoteViews remoteViews,
            final Context context,
            final WeatherInfo taf,
            final AppWidgetManager appWidgetMan,
            final int appWidgetId
    ) {

        super();
        this.mode = 1;
        this.primary   = metar;
        this.widgetId = appWidgetId;
        this.secondary = remoteViews;
        // The TAF goes into the handler slot, so in this mode handler is not a Handler.
        this.handler = taf;
        this.list = context;
        this.extra = appWidgetMan;
    }

    @Override
    public void run() {

        int errors = 0;
        final ArrayList<File> sourceDirs = new ArrayList<>();
        final ArrayList<File> destinationDirs = new ArrayList<>();
        UiTaskRunnable        uiTaskRunnable = null;
        FileInputStream in = null;
        FileOutputStream out = null;

        switch (this.mode) {
            case 0:

                // Déplacement des documents vers le stockage interne (sans carte choisie) ou vers la carte SD choisie
                sourceDirs.add(AppSettings.getInstance().supAipDocDir);
                sourceDirs.add(AppSettings.getInstance().azbaDocDir);
                sourceDirs.add(AppSettings.getInstance().siaDocDir);
                sourceDirs.add(AppSettings.getInstance().ulmDocDir);
                sourceDirs.add(AppSettings.getInstance().siaAipDocDir);
                sourceDirs.add(AppSettings.getInstance().siaVacHeliDocDir);

                // The six destinations are added in the same order as the six sources, because the
                // copy loop pairs them by index.
                if (null == this.list) {
                    // getDir returns the app-private directory of that name and creates it when
                    // absent, so this branch makes no mkdirs check.
                    destinationDirs.add(((ExploDocActivity) this.secondary).getDir("docSupAip", Context.MODE_PRIVATE));
                    destinationDirs.add(((ExploDocActivity) this.secondary).getDir("docAzba", Context.MODE_PRIVATE));
                    destinationDirs.add(((ExploDocActivity) this.secondary).getDir("docSia", Context.MODE_PRIVATE));
                    destinationDirs.add(((ExploDocActivity) this.secondary).getDir("docUlm", Context.MODE_PRIVATE));
                    destinationDirs.add(((ExploDocActivity) this.secondary).getDir("docSiaAip", Context.MODE_PRIVATE));
                    destinationDirs.add(((ExploDocActivity) this.secondary).getDir("docSiaVacHeli", Context.MODE_PRIVATE));

                } else {
                    // widgetId is used here as the index into the card list; the chosen path is
                    // only staged in the editor and is committed together with DOC_ON_SDCARD
                    // further down.
                    final File selectedDoc = ((ArrayList<File>) this.list).get((int) this.widgetId);
                    AppSettings.getInstance().prefsEditor.putString("DOC_ON_SDCARD_PATH", selectedDoc.getPath());

                    // Each destination is a subdirectory of the chosen path with the same name
                    // used for the internal directories.
                    destinationDirs.add(new File(selectedDoc.getPath() + File.separator + "docSupAip"));
                    destinationDirs.add(new File(selectedDoc.getPath() + File.separator + "docAzba"));
                    destinationDirs.add(new File(selectedDoc.getPath() + File.separator + "docSia"));
                    destinationDirs.add(new File(selectedDoc.getPath() + File.separator + "docUlm"));
                    destinationDirs.add(new File(selectedDoc.getPath() + File.separator + "docSiaAip"));
                    destinationDirs.add(new File(selectedDoc.getPath() + File.separator + "docSiaVacHeli"));

                    // A directory that cannot be created only increments errors; the copy loop
                    // still runs.
                    for (final File directory : destinationDirs) {
                        if (!directory.exists()) {
                            if (!directory.mkdirs()) {
                                ++errors;
                            }
                        }
                    }
                }

                for (int i = 0; i < sourceDirs.size(); ++i) {
                    final File          source      = sourceDirs.get(i);
                    final File          destination = destinationDirs.get(i);
                    final File[]        files       = source.listFiles();

                    for (final File f : files) {
                        // Each file gets a progress post (kind 2, carrying the file) before it is
                        // copied, so the dialog can show which file is in progress.
                        uiTaskRunnable = new UiTaskRunnable(
                                (ProgressDialog) this.extra,
                                2,
                                f
                        );
                        ((Handler) this.handler).post(uiTaskRunnable);

                        // An existing file of the same name is deleted first so the copy replaces
                        // it.
                        final File dstFile  = new File(destination.getPath() + '/' + f.getName());
                        if (dstFile.exists() && !dstFile.delete()) {
                            ++errors;
                        }
                        in = null;
                        out = null;
                        try {
                            in = new FileInputStream(f);
                            out = new FileOutputStream(dstFile);

                            // Copies in 1024-byte blocks until read returns -1; a 2500-byte file
                            // is written as 1024, 1024 and 452 bytes.
                            final byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            in.close();
                            out.flush();
                            out.close();
                            // The source is deleted only after the copy completed without
                            // exception, which makes the operation a move; a failed copy leaves
                            // the source in place.
                            if (!f.delete()) {
                                ++errors;
                            }
                        } catch (final Exception e) {
                            // Copy failures are printed and the loop continues with the next file;
                            // they are not added to errors.
                            e.printStackTrace();
                            try {
                                if (null != in) {
                                    in.close();
                                }
                                if (null != out) {
                                    out.close();
                                }
                            } catch (final Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }

                // Errors are only logged; the location switch below happens regardless of them.
                if (0 != errors) {
                    Log.d("ExploDocActivity", String.format(
                            Locale.US,
                            "Error while transfer between internal & external storage (%d)",
                            errors
                    ));
                }

                // DOC_ON_SDCARD becomes 2 for internal storage and 1 for a card; this single
                // commit also saves the path staged earlier.
                AppSettings.getInstance().prefsEditor.putInt("DOC_ON_SDCARD", (null == this.list) ? 2 : 1);
                AppSettings.getInstance().prefsEditor.commit();

                // Directories are prepared from the just-committed settings before the categories
                // are rebuilt from them.
                AppSettings.getInstance().prepareDocDirs((Context) this.secondary);
                DocumentationManager.getInstance().populateCategories();

                // The final post (kind 3) goes to the activity only after settings and categories
                // are updated, so the UI sees the new state.
                uiTaskRunnable = new UiTaskRunnable((ExploDocActivity) this.primary, (ProgressDialog) this.extra, 3);
                ((Handler) this.handler).post(uiTaskRunnable);

                break;
            default:
                // METAR
                if (!((MetarData) this.primary).station.equals("NIL")) {
                    ((RemoteViews) this.secondary).setTextViewText(R.id.metar, ((MetarData) this.primary).station);
                    // The categories MVFR, IFR, LIFR and VFR each get their own icon; any other
                    // string shows the unknown icon.
                    switch (((MetarData) this.primary).flightCategory) {
                        case "MVFR":
                            ((RemoteViews) this.secondary).setImageViewResource(R.id.flightCategory, R.drawable.metar_icon_mvfr);
                            break;
                        case "IFR":
                            ((RemoteViews) this.secondary).setImageViewResource(R.id.flightCategory, R.drawable.metar_icon_ifr);
                            break;
                        case "LIFR":
                            ((RemoteViews) this.secondary).setImageViewResource(R.id.flightCategory, R.drawable.metar_icon_lifr);
                            break;
                        case "VFR":
                            ((RemoteViews) this.secondary).setImageViewResource(R.id.flightCategory, R.drawable.metar_icon_vfr);
                            break;
                        default:
                            ((RemoteViews) this.secondary).setImageViewResource(R.id.flightCategory, R.drawable.metar_icon_unknown);
                            break;
                    }
                    ((RemoteViews) this.secondary).setViewVisibility(R.id.flightCategory, View.VISIBLE);
                    ((RemoteViews) this.secondary).setViewVisibility(R.id.metarActive, (((MetarData) this.primary).isActive ? View.VISIBLE : View.INVISIBLE));
                } else {
                    ((RemoteViews) this.secondary).setTextViewText(R.id.metar, ((Context) this.list).getText(R.string.no_metar_station));
                    ((RemoteViews) this.secondary).setViewVisibility(R.id.flightCategory, View.INVISIBLE);
                    ((RemoteViews) this.secondary).setViewVisibility(R.id.metarActive, View.INVISIBLE);
                }

                // TAF
                if (!((WeatherInfo) this.handler).station.equals("NIL")) {
                    ((RemoteViews) this.secondary).setTextViewText(R.id.taf, ((WeatherInfo) this.handler).station);
                    ((RemoteViews) this.secondary).setImageViewResource(R.id.flightCategory2, ((WeatherInfo) this.handler).getCategoryIconRes());
                    ((RemoteViews) this.secondary).setViewVisibility(R.id.flightCategory2, View.VISIBLE);
                    ((RemoteViews) this.secondary).setViewVisibility(R.id.tafActive, (((WeatherInfo) this.handler).isActive ? View.VISIBLE : View.INVISIBLE));
                } else {
                    ((RemoteViews) this.secondary).setTextViewText(R.id.taf, ((Context) this.list).getText(R.string.no_taf_station));
                    ((RemoteViews) this.secondary).setViewVisibility(R.id.flightCategory2, View.INVISIBLE);
                    ((RemoteViews) this.secondary).setViewVisibility(R.id.tafActive, View.INVISIBLE);
                }

                ((AppWidgetManager) this.extra).updateAppWidget(
                        (int) this.widgetId,
                        (RemoteViews) this.secondary
                );

                break;
        }
    }
}
