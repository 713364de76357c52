/*
 * Checks the start sequence against the server fixture. AppTest.start drives LoadingScreenActivity
 * to MainActivity, and the tests then compare the local SIA.s3db with the served copy by reading
 * FIN_DATE from each. Failure paths go through startWithError, which waits for the error dialog
 * and requires that no activity was started. Each test seeds its condition first: no network, or
 * an expired or corrupt local file, or a corrupt served file.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start sequence, from LoadingScreenActivity to MainActivity. */
public class StartTest extends AppTest {

    /**
     * Opens the file read-only and returns FIN_DATE from the first CONFIG row. Two files with
     * equal values are treated as the same download. An empty CONFIG leaves the cursor before any
     * row, so getLong fails instead of returning 0.
     */
    private static long finDate(File db) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.rawQuery("SELECT FIN_DATE FROM CONFIG", null)) {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            d.close();
        }
    }

    @Test
    public void startDownloadsTheDatabaseAndOpensTheMainScreen() throws Exception {
        MainActivity main = start();
        assertNotNull(main);
        File local = RuntimeEnvironment.getApplication().getDatabasePath("SIA.s3db");
        assertTrue(local.isFile());
        // The local copy must carry the served file's FIN_DATE, showing it was downloaded from the
        // fixture.
        assertEquals(finDate(new File(root, "data/sqlite/SQL/SIA.s3db")), finDate(local));
        assertEquals(2, AppState.getInstance().aerodromes.size());
    }

    @Test
    public void anExpiredDatabaseIsDownloadedAgain() throws Exception {
        File local = RuntimeEnvironment.getApplication().getDatabasePath("SIA.s3db");
        // Seeds a local database whose value is one hour (3600 s, in epoch seconds) before now, so
        // the start has to replace it.
        ServerFixture.buildSia(local, System.currentTimeMillis() / 1000L - 3600L);
        start();
        assertEquals(finDate(new File(root, "data/sqlite/SQL/SIA.s3db")), finDate(local));
        // Once replaced, the open database no longer reports itself as expired.
        assertTrue(!AeroDatabase.getInstance().isExpired());
    }

    /** Runs the start from LoadingScreenActivity and returns the error dialog it shows. */
    private static AlertDialog startWithError() throws Exception {
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        // Gives the start up to 30 s, settling 50 ms per round, to reach its error dialog.
        long end = System.currentTimeMillis() + 30_000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) settle(50);
        // An error must stop the sequence on the loading screen, so no next activity may have been
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aFirstStartWithoutNetworkAsksForAConnection() throws Exception {
        // A null active network means no connection. With no local database yet, the start has
        // nothing to fall back on and must ask for one.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(shadowOf(startWithError()).getMessage().toString().contains("connecté à Internet pour le premier lancement"));
    }

    @Test
    public void aCorruptDatabaseIsDownloadedAgain() throws Exception {
        File local = RuntimeEnvironment.getApplication().getDatabasePath("SIA.s3db");
        local.getParentFile().mkdirs();
        // Plain text at the database path: the start must detect that it is not SQLite and
        // download again.
        Files.write(local.toPath(), "not a database".getBytes(StandardCharsets.UTF_8));
        start();
        assertEquals(finDate(new File(root, "data/sqlite/SQL/SIA.s3db")), finDate(local));
    }

    @Test
    public void aCorruptDownloadIsRefusedAndDeleted() throws Exception {
        // The served file is replaced by a few bytes of text. The download must be refused, and
        // nothing may be left at the local path.
        Files.write(new File(root, "data/sqlite/SQL/SIA.s3db").toPath(), "truncated".getBytes(StandardCharsets.UTF_8));
        assertTrue(shadowOf(startWithError()).getMessage().toString().contains("semble corrompue"));
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("SIA.s3db").exists());
    }
}
