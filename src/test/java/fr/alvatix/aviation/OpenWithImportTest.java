/*
 * Tests for files handed to the loading screen through a view intent: each test writes a sample
 * file into the cache directory, launches the loading screen on its file URI, and then checks the
 * dialog that comes up and where the file ended up. A GPX track is stored as a trace, and its copy
 * in the user folder is deleted. PDF and CSV files go to the PERSO folder, KML files to the first
 * map layers folder, and an unknown type is ignored so the normal start-up continues. The import
 * can finish after the activity is set up, so the checks wait for its dialog to appear.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** "Open with" on the loading screen: a GPX file becomes a trace, a PDF is copied to PERSO. */
public class OpenWithImportTest extends AppTest {

    /**
     * Builds the activity on a view intent with the file's URI and runs setup, so the import
     * starts as it would when another app opens the file.
     */
    private static LoadingScreenActivity open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        return Robolectric.buildActivity(LoadingScreenActivity.class, intent).setup().get();
    }

    /**
     * Polls for up to 20 s of real time, draining the main looper every 100 ms, until some dialog
     * is showing. Sleeping in real time lets work that the looper does not drive finish. On
     * timeout it returns null, so the caller's assertNotNull reports the failure.
     */
    private static AlertDialog waitForDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            if (dialog != null) {
                return dialog;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void gpxFileBecomesATrace() throws Exception {
        File gpx = new File(App.context.getCacheDir(), "vol.gpx");
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><trkseg>"
                + "<trkpt lat=\"45.1\" lon=\"1.2\"><ele>300</ele><time>2024-05-01T10:00:00Z</time></trkpt>"
                + "<trkpt lat=\"45.2\" lon=\"1.3\"><ele>350</ele><time>2024-05-01T10:05:30Z</time></trkpt>"
                + "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
        LoadingScreenActivity activity = open(gpx);
        AlertDialog dialog = waitForDialog();
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("La trace GPX a été ajoutée"));
        // Joins each trace to its points and groups them by trace, so the first row holds one
        // trace's bounds and how many points it has.
        Cursor c = UserDatabase.getInstance().database.rawQuery(
                "SELECT t.starttime, t.endtime, COUNT(p.trace_id) FROM Traces t JOIN TracesPoints p ON p.trace_id = t.id GROUP BY t.id", null);
        assertTrue(c.moveToFirst());
        // The two points are 5 min 30 s apart, so the end time must be 330 s after the start:
        // 1714557930 - 1714557600 = 330.
        assertEquals(1714557600L, c.getLong(0));
        assertEquals(1714557930L, c.getLong(1));
        assertEquals(2, c.getInt(2));
        c.close();
        // The copy in the user folder is removed once imported.
        assertFalse(new File(AppSettings.getInstance().userFilesDir, "vol.gpx").exists());
        // After an import the loading screen stays open to show its message; it does not finish.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pdfFileIsCopiedToPersoAndListedInTheDocumentsPersoTab() throws Exception {
        File pdf = new File(App.context.getCacheDir(), "carte.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 test".getBytes(StandardCharsets.UTF_8));
        open(pdf);
        AlertDialog dialog = waitForDialog();
        assertNotNull(dialog);
        assertTrue(new File(AppSettings.getInstance().persoDir, "carte.pdf").exists());
        // The PDF must also be found through the document explorer: open it from the main screen,
        // switch to the PERSO filter and expect this single entry.
        MainActivity main = start();
        main.displayExploDocView(null);
        ExploDocActivity explo = nextActivity(main, ExploDocActivity.class);
        explo.findViewById(R.id.exploDocFiltreEnaeau).performClick();
        assertEquals(1, explo.resultList.getAdapter().getCount());
        assertEquals("carte.pdf", ((Document) explo.resultList.getAdapter().getItem(0)).reference);
    }

    @Test
    public void csvGoesToPersoAndKmlToTheMapLayers() throws Exception {
        File csv = new File(App.context.getCacheDir(), "points.csv");
        Files.write(csv.toPath(), "NOM;LAT;LON\nMOULIN;48.70;2.10\n".getBytes(StandardCharsets.UTF_8));
        open(csv);
        // A CSV is taken as custom points and kept in PERSO. The dialog's text shows which path
        // the file took.
        assertTrue(shadowOf(waitForDialog()).getMessage().toString().contains("importation de points personnalisés"));
        assertTrue(new File(AppSettings.getInstance().persoDir, "points.csv").isFile());
        File kml = new File(App.context.getCacheDir(), "zones.kml");
        Files.write(kml.toPath(), "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document/></kml>".getBytes(StandardCharsets.UTF_8));
        open(kml);
        assertTrue(shadowOf(waitForDialog()).getMessage().toString().contains("affiché sur la carte"));
        // A KML goes to the first folder returned for "layers", not to PERSO.
        assertTrue(new File(AppSettings.listExternalDirs(App.context, "layers", true).get(0), "zones.kml").isFile());
    }

    @Test
    public void anUnknownFileTypeIsNotImported() throws Exception {
        File txt = new File(App.context.getCacheDir(), "notes.txt");
        Files.write(txt.toPath(), "texte".getBytes(StandardCharsets.UTF_8));
        open(txt);
        // No dialog is awaited here, since none should appear; a short settle is enough to show
        // that nothing was imported.
        settle(200);
        assertTrue(ShadowAlertDialog.getLatestDialog() == null);
        assertFalse(new File(AppSettings.getInstance().persoDir, "notes.txt").exists());
        // The app goes on with its usual start instead of staying on the loading screen.
        assertNotNull(awaitMain());
    }
}
