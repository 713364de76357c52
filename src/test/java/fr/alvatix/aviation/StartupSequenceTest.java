package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

/**
 * The start: LoadingScreenActivity runs StartupTask, which downloads SIA.s3db from the data server
 * (here the replacement server), opens the databases and state, then starts MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupSequenceTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        File root = Files.createTempDirectory("server-root").toFile();
        File sql = new File(root, "data/sqlite/SQL");
        sql.mkdirs();
        // An empty aeronautical database from the shipped schema, valid for 30 days.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(sql, "SIA.s3db"), null);
        String schema = new String(Files.readAllBytes(new File("src/main/assets/schema/SIA.sql").toPath()), StandardCharsets.UTF_8);
        for (String statement : schema.replaceAll("(?m)--.*$", "").split(";")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
        ContentValues config = new ContentValues();
        config.put("FIN_DATE", System.currentTimeMillis() / 1000 + 30 * 86400);
        config.put("CYCLE", "2601");
        config.put("CYCLE_JUSTDL", 0);
        db.insert("CONFIG", null, config);
        db.close();
        server = new ReplacementServer(root, null);
        server.start(0);
        AppSettings.getInstance().dataBaseUrl = "http://127.0.0.1:" + server.port() + "/data/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startDownloadsTheDatabaseThenOpensTheMainScreen() throws Exception {
        LoadingScreenActivity activity = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
        Intent next = null;
        long end = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(App.instance.getDatabasePath("SIA.s3db").exists());
        assertEquals(1, new CacheDatabaseHelper(App.instance, "SIA.s3db", null, 1).getTempoStatus());
        assertNotNull("MainActivity was not started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
