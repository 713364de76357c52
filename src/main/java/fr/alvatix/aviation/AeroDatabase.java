package fr.alvatix.aviation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The aeronautical database SIA.s3db, downloaded into the app's databases dir by StartupTask
 * (schema in assets/schema/SIA.sql). CONFIG holds FIN_DATE (end of validity, seconds since the
 * epoch), CYCLE and CYCLE_JUSTDL.
 */
public final class AeroDatabase {
    public static volatile AeroDatabase instance;
    public SQLiteDatabase db;

    /** Closes any open database and opens SIA.s3db again, e.g. after a download. */
    public static AeroDatabase open() {
        synchronized (AeroDatabase.class) {
            if (instance != null && instance.db != null) instance.db.close();
            instance = null;
            return getInstance();
        }
    }

    public static AeroDatabase getInstance() {
        AeroDatabase result = instance;
        if (result == null) {
            synchronized (AeroDatabase.class) {
                result = instance;
                if (result == null) {
                    Log.d("DBSia", "=====> Recreate DBSia database singleton object !");
                    result = new AeroDatabase();
                    result.db = SQLiteDatabase.openDatabase(App.instance.getApplicationContext().getDatabasePath("SIA.s3db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                    instance = result;
                }
            }
        }
        return result;
    }

    /** CONFIG.FIN_DATE in seconds, 0 when missing. */
    private long getEndDate() {
        long end = 0;
        Cursor cursor = db.rawQuery("SELECT FIN_DATE FROM CONFIG", null);
        if (cursor.moveToFirst()) end = cursor.getLong(0);
        cursor.close();
        return end;
    }

    /** True once FIN_DATE has passed: the data must not be used any more. */
    public final boolean isExpired() {
        return System.currentTimeMillis() / 1000L >= getEndDate();
    }

    /** The data subscription runs until FIN_DATE. */
    public final boolean isSubscribed() {
        return !isExpired();
    }

    public final String getSubscriptionEnd() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        return "Fin d'abonnement : " + format.format(new Date(getEndDate() * 1000L));
    }

    public final String getCycleLabel() {
        String cycle = "";
        Cursor cursor = db.rawQuery("SELECT CYCLE FROM CONFIG", null);
        if (cursor.moveToFirst() && cursor.getString(0) != null) cycle = cursor.getString(0);
        cursor.close();
        return "Cycle AIRAC : " + cycle;
    }

    /** Reference point of the aerodrome whose code is icao, or (0, 0). */
    public final Coordinates findPosition(String icao) {
        return queryPosition("SELECT ArpLat, ArpLong FROM AdS WHERE Ad_lk = ?", icao);
    }

    /** Same lookup ignoring case and surrounding spaces, or (0, 0). */
    public final Coordinates findPositionFallback(String icao) {
        return queryPosition("SELECT ArpLat, ArpLong FROM AdS WHERE UPPER(TRIM(Ad_lk)) = UPPER(TRIM(?))", icao);
    }

    private Coordinates queryPosition(String sql, String icao) {
        Coordinates position = new Coordinates(0, 0);
        Cursor cursor = db.rawQuery(sql, new String[]{icao});
        if (cursor.moveToFirst()) {
            position.latitude = cursor.getDouble(0);
            position.longitude = cursor.getDouble(1);
        }
        cursor.close();
        return position;
    }

    /** DOC_SIA chart documents (VAC and the other chart products). */
    public final ArrayList<DocumentInfo> getChartDocuments() {
        return queryDocuments("SELECT vaerourl, vaeroportlong, vaeroproduit, vaerosoussection FROM DOC_SIA WHERE vaeroproduit NOT LIKE 'AIP%' AND vaeroproduit NOT LIKE '%HELI%' ORDER BY vaerosoussection");
    }

    /** DOC_SIA AIP documents (AIP FRANCE, VAC HELISTATIONS). */
    public final ArrayList<DocumentInfo> getAipDocuments() {
        return queryDocuments("SELECT vaerourl, vaeroportlong, vaeroproduit, vaerosoussection FROM DOC_SIA WHERE vaeroproduit LIKE 'AIP%' OR vaeroproduit LIKE '%HELI%' ORDER BY vaerosoussection");
    }

    private ArrayList<DocumentInfo> queryDocuments(String sql) {
        ArrayList<DocumentInfo> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            DocumentInfo info = new DocumentInfo();
            info.name = cursor.getString(0) == null ? "" : cursor.getString(0);
            info.path = cursor.getString(1) == null ? "" : cursor.getString(1);
            info.description = cursor.getString(2) == null ? "" : cursor.getString(2);
            info.code = cursor.getString(3) == null ? "" : cursor.getString(3);
            list.add(info);
        }
        cursor.close();
        return list;
    }
}
