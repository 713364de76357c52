/*
 * Gives terrain elevation in feet from a read-only SQLite file of gridded tiles. A lazily built,
 * process-wide instance opens the file from the configured SRTM directory. getElevationFeet finds
 * the tile in srtm_main whose bounds contain the position. It turns the offsets from the tile's
 * north and east edges into a row id and a column, then reads that one cell. -9999 is returned
 * when the file is not open or when no tile or row matches.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

final public class SrtmDatabase extends SQLiteOpenHelper {
    public SQLiteDatabase database;
    /**
     * volatile makes the double-checked creation in getInstance publish a fully opened object to
     * other threads.
     */
    public static volatile SrtmDatabase instance;

    public SrtmDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static SrtmDatabase getInstance() {
        SrtmDatabase result = SrtmDatabase.instance;
        if (result == null) {
            synchronized (SrtmDatabase.class) {
                result = SrtmDatabase.instance;
                if (result == null) {
                    Log.d("DBSrtm", "=====> Recreate DBSrtm database singleton object !");
                    // The instance is stored even when opening fails, so later calls reuse it and
                    // keep getting -9999 without reopening.
                    result = new SrtmDatabase(App.instance.getApplicationContext(),"srtm500.s3db", null, 1);
                    result.openSrtm();
                    SrtmDatabase.instance = result;
                }
            }
        }
        return result;
    }

    public final int getElevationFeet(double latitude, double longitude) {
        // Vérifie si Strm est ouvert
        int elevation = -9999;
        if (!isDatabaseOpen()) {
            // La base n'est pas trouvée
            return elevation;
        }

        // Récupére le nom de la table
        Cursor cursor = database.rawQuery("SELECT tab_nom, tab_max_lat, tab_max_lon, tab_cell FROM srtm_main WHERE ? BETWEEN tab_min_lat AND tab_max_lat AND ? BETWEEN tab_min_lon AND tab_max_lon", new String[] {String.valueOf(latitude), String.valueOf(longitude)});
        String nomTable = null;
        // introuvable ligne de départ
        int startLat = 0;
        // introuvable colonne de départ
        int startLon = 0;
        if (cursor.moveToFirst()) {
            // Table trouvée
            nomTable = cursor.getString(0);
            double maxLat = cursor.getDouble(1);
            double maxLon = cursor.getDouble(2);
            // Rows count down from the tile's max latitude. Columns are 501 minus the cells back
            // from the east edge, and both are clamped to 1..500. With maxLat 46, latitude 45.5
            // and tabCell 0.002 the row is 250; with maxLon 6 and longitude 5.5 the column is
            // 501-250 = 251.
            double tabCell = cursor.getDouble(3);
            // Récupére la ligne de départ dans laquelle chercher l'altitude
            startLat = (int) Math.round((maxLat - latitude) / tabCell) ;
            // Récupére la colonnne de départ dans laquelle chercher l'altitude
            startLon = (501 - ((int) Math.round((maxLon - longitude) / tabCell)));
            if (startLat <= 0) {
                startLat = 1;
            }
            if (startLat >= 501) {
                startLat = 500;
            }
            if (startLon <= 0) {
                startLon = 1;
            }
            if (startLon >= 501) {
                startLon = 500;
            }
        }
        cursor.close();

        if (nomTable != null) {
            // Récupére l'altitude suivant la ligne et la colonne trouvée
            cursor = database.rawQuery(String.format(Locale.US, "SELECT col%d FROM %s WHERE id=%d", startLon, nomTable, startLat), null);
            if (cursor.moveToFirst()) {
                // Divides by 0.3048 to convert metres to feet, then rounds: 300 gives 984.
                elevation = (int) Math.round ((double) cursor.getInt(0) / 0.3048);
            }
            cursor.close();
        }

        return elevation;
    }

    /**
     * Left empty because openSrtm opens the file directly rather than through the helper's
     * getters.
     */
    @Override
    public final void onCreate(SQLiteDatabase sdb) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sdb, int arg1, int arg2) {
    }

    public final boolean isDatabaseOpen() {
        return (database != null && database.isOpen());
    }

    public final void openSrtm() {
        // Check if Srtm exists or not
        try {
            AppSettings appSettings = AppSettings.getInstance();
            // A missing or unreadable file throws here. The exception is caught below and database
            // stays null, so lookups return -9999.
            database=SQLiteDatabase.openDatabase(appSettings.srtmDir + "/srtm500.s3db", null, SQLiteDatabase.OPEN_READONLY);
            if (isDatabaseOpen()) {
                // Run a test query right after opening
                getElevationFeet(45.0, 5.0);
                Log.d("DBSrtm", "=====> Strm opened !");
            }
        } catch (Exception ee) {
            Log.d("DBSrtm", "=====> Strm not available yet !");
        }

    }

    // Close SRTM database
    @Override
    public final synchronized void close() {
        Log.d("DBSrtm", "=====> Closing " + getDatabaseName());
        // Closes the directly opened connection first, then lets the helper close any database of
        // its own.
        if (isDatabaseOpen()) {
            database.close();
        }
        super.close();
    }
}
