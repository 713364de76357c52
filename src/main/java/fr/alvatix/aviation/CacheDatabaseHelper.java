/*
 * SQLiteOpenHelper whose closing path depends on a mode fixed at construction. The four-argument
 * constructor sets mode 0, and the name-only constructor sets mode 1 with schema version 1 and the
 * application context. getTempoStatus opens a readable database, reads FIN_DATE from the CONFIG
 * table and compares it with the current time in seconds. close sends mode 0 through a
 * synchronized close that logs first, and sends mode 1 straight to the superclass.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class CacheDatabaseHelper extends SQLiteOpenHelper {
    public static final int VERSION = 0;
    /**
     * 0 from the four-argument constructor, 1 from the name-only one; close, onCreate and
     * onUpgrade switch on it.
     */
    public final int mode;

    public CacheDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mode = 0;
    }

    private synchronized void closeTempo() {
        Log.d("DBSiaTempo", "=====> Closing tempo " + getDatabaseName());
        super.close();
    }

    private void createTables(SQLiteDatabase db) {}

    private void createIndexes(SQLiteDatabase db) {}

    private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {}

    private void downgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {}

    // 1 while the CONFIG end date lies in the future, 0 once it has passed, 2 on read error
    public int getTempoStatus() {
        // Stays 0 when CONFIG has no row, and the result is then 0 because the current time is
        // past 0. For example, FIN_DATE 2000000000 against a current time of 1700000000 seconds
        // gives 1.
        int d = 0;
        try {
            SQLiteDatabase readableDatabase = this.getReadableDatabase();
            Cursor cursor = readableDatabase.rawQuery("SELECT FIN_DATE FROM CONFIG", null);
            if (cursor.moveToFirst()) {
                d = cursor.getInt(0);
            }
            cursor.close();
            return (System.currentTimeMillis() / 1000L) < (long) d ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }

    @Override
    public void close() {
        // The default label comes first, but case 0 still matches mode 0 whatever its position in
        // the switch.
        switch (mode) {
            default:
                super.close();
                break;
            case 0:
                closeTempo();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        switch (mode) {
            default:

                break;
            case 0:
        }

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (mode) {
            default:

                break;
            case 0:
        }

    }

    public CacheDatabaseHelper(String name) {
        // App.instance must already be set when this constructor runs, because its application
        // context is read here.
        super(App.instance.getApplicationContext(), name, null, 1);
        mode = 1;
    }
}
