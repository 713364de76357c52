/*
 * Builds a log entry stamped with its creation time in whole seconds and inserts it as a row of
 * the SyncLogs table through a compiled statement; logSync is the shortcut that creates and saves
 * an entry with the SYNC_ACTION action.
 */
package fr.alvatix.aviation;

import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class SyncLog {

    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM HH:mm", Locale.FRANCE);

    public final String action;

    public Long time;

    public final String text;

    /**
     * Constructeur
     */
    public SyncLog(final String action, final String text) {

        this.action = action;
        // Integer division truncates to seconds, e.g. 1999 ms gives 1.
        this.time = System.currentTimeMillis() / 1000;
        this.text = text;
    }

    /**
     * Effectue la sauvegarde du log en base de données
     */
    public void save() {

        final UserDatabase db = UserDatabase.getInstance();
        // When the database is not open, the entry is silently dropped.
        if (db.isDatabaseOpen()) {
            final String sql = "INSERT INTO SyncLogs (time, action, text) VALUES (?, ?, ?)";
            final SQLiteStatement statement = db.database.compileStatement(sql);

            // Placeholders are numbered from 1 in column-list order; bindString throws on a null
            // action or text.
            statement.bindLong(1, this.time);
            statement.bindString(2, this.action);
            statement.bindString(3, this.text);

            statement.executeInsert();
            statement.close();
        }
    }

    /**
     * Sauvegarde rapide d'une action de synchronisation
     */
    public static void logSync(final String text) {

        new SyncLog("SYNC_ACTION", text).save();
    }
}
