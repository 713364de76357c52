package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the start sequence, from LoadingScreenActivity to MainActivity. */
public class StartTest extends AppTest {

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
        assertEquals(finDate(new File(root, "data/sqlite/SQL/SIA.s3db")), finDate(local));
        assertEquals(2, AppState.getInstance().aerodromes.size());
    }

    @Test
    public void anExpiredDatabaseIsDownloadedAgain() throws Exception {
        File local = RuntimeEnvironment.getApplication().getDatabasePath("SIA.s3db");
        ServerFixture.buildSia(local, System.currentTimeMillis() / 1000L - 3600L);
        start();
        assertEquals(finDate(new File(root, "data/sqlite/SQL/SIA.s3db")), finDate(local));
        assertTrue(!AeroDatabase.getInstance().isExpired());
    }
}
