/*
 * Keeps the app's user data in one local SQLite database: waypoints, recorded traces and their
 * points, aircraft and navigation records with sync metadata, and sync logs. getInstance creates a
 * single instance lazily. Its constructor opens the database, turns on foreign keys and brings the
 * schema up to date through upgradeSchema, which does the work the helper's empty onCreate and
 * onUpgrade leave undone. Each query and update first checks isDatabaseOpen and otherwise does
 * nothing, returning an empty list, null, 0 or -1. Trace times are stored in seconds and converted
 * to milliseconds where GeoPoint and Navigation objects are built, while sync log times stay in
 * seconds.
 */
package fr.alvatix.aviation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

/**
 * The helper is declared at version 1; schema changes are tracked in the Versions table rather
 * than through the helper's version number.
 */
public final class UserDatabase extends SQLiteOpenHelper {
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static UserDatabase instance = null;
    /**
     * Writable handle opened once in the constructor and reused by every method.
     */
    public final SQLiteDatabase database;

    /**
     * Left empty because upgradeSchema creates the tables, and it runs on every construction.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public UserDatabase() {
        // Opens the file USR.s3db through the application context held by App.instance, which must
        // exist before the first getInstance call.
        super(App.instance.getApplicationContext(), "USR.s3db", null, 1);
        Log.d("DBUser", "=====> Recreate DBUser database singleton object !");

        try {
            this.database = this.getWritableDatabase();
            // SQLite leaves foreign keys off per connection; turning them on makes deleting a
            // Traces row cascade to its TracesPoints.
            this.database.execSQL("PRAGMA foreign_keys=ON");
            this.upgradeSchema();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Impossible d\'ouvrir la base de données !");
        }
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from both constructing one.
     */
    public static UserDatabase getInstance() {
        if (instance == null) {
            synchronized (UserDatabase.class) {
                if (instance == null) {
                    instance = new UserDatabase();
                }
            }
        }

        return instance;
    }

    /**
     * The point's timestamp is stored unchanged, and readers multiply it by 1000, so it is
     * expected in seconds. The trace id must name an existing Traces row, since foreign keys are
     * enforced.
     */
    public final void insertTracePoint(int traceId, SDVfrApiTracePoint p) {
        if (this.isDatabaseOpen()) {
            SQLiteStatement statement = this.database.compileStatement("INSERT INTO TracesPoints (trace_id, lat, lon, alt, spd, crs, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?)");
            statement.bindLong(1, (long) traceId);
            statement.bindDouble(2, p.getLat());
            statement.bindDouble(3, p.getLon());
            statement.bindDouble(4, p.getAlt());
            statement.bindDouble(5, p.getSpeed());
            statement.bindDouble(6, p.getCrs());
            statement.bindLong(7, p.getTimestamp());
            statement.executeInsert();
            statement.close();
        }

    }

    /**
     * numero is UNIQUE, so recording the same version twice fails.
     */
    public final void insertVersion(int version) {
        if (this.isDatabaseOpen()) {
            SQLiteStatement statement = this.database.compileStatement("INSERT INTO Versions (numero) VALUES (?)");
            statement.bindLong(1, (long) version);
            statement.executeInsert();
            statement.close();
        }

    }

    public final void upgradeSchema() {
        SQLiteDatabase database = this.database;
        if (this.isDatabaseOpen()) {
            // Version 0 also covers a first run: the MAX query then fails because Versions does
            // not exist, the exception is printed, and version stays 0.
            int version = 0;

            try {
                if (this.isDatabaseOpen()) {
                    Cursor cursor = database.rawQuery("SELECT MAX(numero) FROM Versions", (String[]) null);
                    if (cursor.moveToFirst()) {
                        version = cursor.getInt(0);
                    }

                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Apply each schema step not yet recorded in Versions
            if (version <= 0) {
                // Versions is created first so that insertVersion(1) has a table to write to.
                database.execSQL("CREATE TABLE IF NOT EXISTS Versions (id INTEGER PRIMARY KEY AUTOINCREMENT, numero INTEGER UNIQUE);");
                database.execSQL("CREATE TABLE IF NOT EXISTS UserWaypoints (id INTEGER PRIMARY KEY AUTOINCREMENT, nom TEXT, desc TEXT, lat REAL, lon REAL, type INTEGER);");
                database.execSQL("CREATE TABLE IF NOT EXISTS Traces (id INTEGER PRIMARY KEY AUTOINCREMENT, starttime INTEGER, endtime INTEGER);");
                database.execSQL("CREATE TABLE IF NOT EXISTS TracesPoints (id INTEGER PRIMARY KEY AUTOINCREMENT, trace_id INTEGER REFERENCES Traces (id) ON DELETE CASCADE, lat REAL, lon REAL, alt REAL, spd REAL, crs REAL, timestamp INTEGER);");
                database.execSQL("CREATE INDEX IF NOT EXISTS IDX_TRACEID ON TracesPoints (trace_id);");
                this.insertVersion(1);
                version = 1;
            }

            if (version <= 1) {
                database.execSQL("CREATE TABLE IF NOT EXISTS Aircrafts (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, version INTEGER, last_update INTEGER, tag TEXT, xml TEXT);");
                database.execSQL("CREATE TABLE IF NOT EXISTS Navigations (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, version INTEGER, last_update INTEGER, aircraft_id INTEGER, tag TEXT, xml TEXT);");
                database.execSQL("CREATE TABLE IF NOT EXISTS SyncLogs (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, action TEXT, text TEXT);");
                this.insertVersion(2);
                version = 2;
            }

            if (version <= 2) {
                // ADD COLUMN fails if the column already exists, so this step must not run twice;
                // the recorded version prevents that.
                database.execSQL("ALTER TABLE Traces ADD COLUMN crc TEXT;");
                this.insertVersion(3);
                version = 3;
            }

            if (version <= 3) {
                // Removes points whose trace row no longer exists, then VACUUM rebuilds the file
                // to reclaim the space.
                database.execSQL("DELETE FROM TracesPoints WHERE trace_id NOT IN (SELECT id FROM Traces);");
                database.execSQL("VACUUM;");
                this.insertVersion(4);
                version = 4;
            }

            if (version <= 4) {
                database.execSQL("ALTER TABLE UserWaypoints ADD COLUMN shape INTEGER;");
                database.execSQL("ALTER TABLE UserWaypoints ADD COLUMN color INTEGER;");
                database.execSQL("UPDATE UserWaypoints SET shape = 0, color = 0;");
                // The last step does not update version, since no later step tests it.
                this.insertVersion(5);
            }

        }
    }

    public final void deleteAircraft(Aircraft aircraft) {
        if (this.isDatabaseOpen()) {
            SQLiteStatement statement = this.database.compileStatement("DELETE FROM Aircrafts WHERE id = ?");
            // Rows are matched on the local id, not the server id.
            statement.bindLong(1, aircraft.getLocalId().intValue());
            statement.executeUpdateDelete();
            statement.close();
        }

    }

    public final void deleteNavigation(Navigation navigation) {
        if (this.isDatabaseOpen()) {
            SQLiteStatement statement = this.database.compileStatement("DELETE FROM Navigations WHERE id = ?");
            statement.bindLong(1, navigation.getLocalId().intValue());
            statement.executeUpdateDelete();
            statement.close();
        }

    }

    /**
     * keepMsg true deletes every log row; false keeps rows whose action is USER_MSG. Rows with a
     * NULL action also survive, because a comparison with NULL is never true.
     */
    public final void deleteSyncLogs(boolean keepMsg) {
        if (this.isDatabaseOpen()) {
            SQLiteDatabase database = this.database;
            SQLiteStatement statement;
            if (keepMsg) {
                statement = database.compileStatement("DELETE FROM SyncLogs");
            } else {
                statement = database.compileStatement("DELETE FROM SyncLogs WHERE action <> ?");
                statement.bindString(1, "USER_MSG");
            }

            statement.executeUpdateDelete();
            statement.close();
        }

    }

    public final void deleteTrace(int traceId) {
        if (this.isDatabaseOpen()) {
            SQLiteStatement statement = this.database.compileStatement("DELETE FROM Traces WHERE id = ?");
            statement.bindLong(1, (long) traceId);
            statement.executeUpdateDelete();
            statement.close();
        }

    }

    /**
     * Times are Unix seconds. A NULL endtime marks the trace as open, which is what getOpenTraceId
     * looks for; end true creates the trace already closed. Returns the new row id, or -1 when the
     * database is closed.
     */
    public final int insertTrace(boolean end) {
        int traceId = -1;
        if (this.isDatabaseOpen()) {
            SQLiteStatement statement = this.database.compileStatement("INSERT INTO Traces (starttime, endtime) VALUES (?, ?)");
            statement.bindLong(1, System.currentTimeMillis() / (long) 1000);
            if (end) {
                statement.bindLong(2, System.currentTimeMillis() / (long) 1000);
            } else {
                statement.bindNull(2);
            }

            // executeInsert returns a long row id, which is narrowed to int here.
            traceId = (int) statement.executeInsert();
            statement.close();
        }

        return traceId;
    }

    /**
     * When full is false, rows tagged REMOVE are skipped, so only callers passing true see them; a
     * NULL server_id or version becomes null.
     */
    public final ArrayList getAircrafts(boolean full) {
        ArrayList list = new ArrayList();
        if (this.isDatabaseOpen()) {
            Cursor cursor = this.database.rawQuery("SELECT id, server_id, version, tag, xml FROM Aircrafts ORDER BY id ASC", (String[]) null);

            while (cursor.moveToNext()) {
                String tag = cursor.getString(3);
                if (!full && tag.equals(SDVfrApiTag.REMOVE.getTag())) {
                    continue;
                }

                Aircraft aircraft = new Aircraft(Integer.valueOf(cursor.getInt(0)), cursor.getString(4));
                aircraft.setServerId(cursor.isNull(1) ? null : Integer.valueOf(cursor.getInt(1)));
                aircraft.setVersion(cursor.isNull(2) ? null : Integer.valueOf(cursor.getInt(2)));
                aircraft.setTag(SDVfrApiTag.fromString(tag));
                list.add(aircraft);
            }

            cursor.close();
        }

        return list;
    }

    public final void loadWaypoints(ArrayList list) {
        // The list is cleared even when the database is closed, which leaves it empty.
        list.clear();
        if (this.isDatabaseOpen()) {
            Cursor cursor = this.database.rawQuery("SELECT id, nom, desc, lat, lon, type, shape, color FROM UserWaypoints ORDER BY nom ASC", (String[]) null);

            while (cursor.moveToNext()) {
                CustomWaypoint waypoint = new CustomWaypoint();
                waypoint.id = cursor.getInt(0);
                String name = cursor.getString(1);
                String description = "";
                // A NULL name or description becomes an empty string.
                waypoint.name = name == null ? "" : cursor.getString(1);
                if (cursor.getString(2) != null) {
                    description = cursor.getString(2);
                }

                waypoint.description = description;
                waypoint.latitude = cursor.getDouble(3);
                waypoint.longitude = cursor.getDouble(4);
                waypoint.type = cursor.getShort(5);
                waypoint.shape = cursor.getShort(6);
                waypoint.color = cursor.getShort(7);
                list.add(waypoint);
            }

            cursor.close();
        }
    }

    /**
     * Picks the newest trace whose end time is NULL, or returns -1 when none is open. endTime
     * matches the column endtime because SQLite identifiers ignore case.
     */
    public final int getOpenTraceId() {
        int traceId = -1;
        if (this.isDatabaseOpen()) {
            Cursor cursor = this.database.rawQuery("SELECT id FROM Traces WHERE endTime IS NULL ORDER BY id DESC LIMIT 0,1", (String[]) null);
            if (cursor.moveToFirst()) {
                traceId = cursor.getInt(0);
            }

            cursor.close();
        }

        return traceId;
    }

    /**
     * Returns the open trace's last point in insertion order, with the stored seconds turned into
     * milliseconds; null when no trace is open or it has no points yet.
     */
    public final GeoPoint getLastTracePoint() {
        int traceId = this.getOpenTraceId();
        GeoPoint point = null;
        if (traceId != -1 && this.isDatabaseOpen()) {
            String[] args = new String[]{String.valueOf(traceId)};
            Cursor cursor = this.database.rawQuery("SELECT lat, lon, alt, spd, crs, timestamp FROM TracesPoints WHERE trace_id = ? ORDER BY id DESC LIMIT 0,1", args);
            if (cursor.moveToFirst()) {
                point = new GeoPoint();
                point.latitude = cursor.getDouble(0);
                point.longitude = cursor.getDouble(1);
                point.altitude = cursor.getDouble(2);
                point.speed = cursor.getDouble(3);
                point.track = cursor.getDouble(4);
                point.time = cursor.getLong(5) * (long) 1000;
            }

            cursor.close();
        }

        return point;
    }

    public final ArrayList getNavigations(boolean full) {
        ArrayList list = new ArrayList();
        if (this.isDatabaseOpen()) {
            Cursor cursor = this.database.rawQuery("SELECT id, server_id, version, last_update, aircraft_id, tag, xml FROM Navigations ORDER BY id ASC", (String[]) null);

            while (cursor.moveToNext()) {
                String tag = cursor.getString(5);
                if (!full && tag.equals(SDVfrApiTag.REMOVE.getTag())) {
                    continue;
                }

                Navigation navigation = new Navigation();
                navigation.setLocalId(cursor.getInt(0));
                navigation.setServerId(cursor.isNull(1) ? null : Integer.valueOf(cursor.getInt(1)));
                navigation.setVersion(cursor.isNull(2) ? null : Integer.valueOf(cursor.getInt(2)));
                // last_update is stored in seconds, while updateTime holds milliseconds.
                navigation.updateTime = cursor.getLong(3) * (long) 1000;
                navigation.setLocalAircraftId(cursor.getInt(4));
                navigation.setTag(SDVfrApiTag.fromString(tag));
                // The aircraft server id is read from navigation.aircraft after setLocalAircraftId
                // has run.
                navigation.setAircraftId(navigation.aircraft.getServerId());
                navigation.setXml(cursor.getString(6));
                list.add(navigation);
            }

            cursor.close();
        }

        return list;
    }

    public final ArrayList getRecentSyncLogs() {
        ArrayList list = new ArrayList();
        if (this.isDatabaseOpen()) {
            // Logs of the last ten days
            String[] args = new String[]{String.valueOf(System.currentTimeMillis() / (long) 1000 - (long) (10 * 24 * 60 * 60))};
            Cursor cursor = this.database.rawQuery("SELECT id, time, action, text FROM SyncLogs WHERE time > ? ORDER BY time DESC", args);

            while (cursor.moveToNext()) {
                SyncLog log = new SyncLog(cursor.getString(2), cursor.getString(3));
                log.time = cursor.getLong(1);
                list.add(log);
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Counts only the points of the currently open trace; returns 0 when none is open.
     */
    public final int countTracePoints() {
        int traceId = this.getOpenTraceId();
        int count = 0;
        if (traceId != -1 && this.isDatabaseOpen()) {
            String[] args = new String[]{String.valueOf(traceId)};
            Cursor cursor = this.database.rawQuery("SELECT COUNT(id) FROM TracesPoints WHERE trace_id = ?", args);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    public final ArrayList getTracePoints(int traceId) {
        ArrayList list = new ArrayList();
        if (this.isDatabaseOpen()) {
            String[] args = new String[]{String.valueOf(traceId)};
            // Points come back in insertion order, with times converted from seconds to
            // milliseconds.
            Cursor cursor = this.database.rawQuery("SELECT lat, lon, alt, spd, crs, timestamp FROM TracesPoints WHERE trace_id = ? ORDER BY id ASC", args);

            while (cursor.moveToNext()) {
                GeoPoint point = new GeoPoint();
                point.latitude = cursor.getDouble(0);
                point.longitude = cursor.getDouble(1);
                point.altitude = cursor.getDouble(2);
                point.speed = cursor.getDouble(3);
                point.track = cursor.getDouble(4);
                point.time = cursor.getLong(5) * (long) 1000;
                list.add(point);
            }

            cursor.close();
        }

        return list;
    }

    public final ArrayList getTraceSummaries() {
        ArrayList list = new ArrayList();
        if (this.isDatabaseOpen()) {
            // Only closed traces are returned, most recently ended first; a NULL crc is passed on
            // as an empty string.
            Cursor cursor = this.database.rawQuery("SELECT id, crc FROM Traces WHERE endtime IS NOT NULL ORDER BY endtime DESC", (String[]) null);

            while (cursor.moveToNext()) {
                list.add(new TraceExporter(cursor.getInt(0), cursor.getString(1) == null ? "" : cursor.getString(1), true));
            }

            cursor.close();
        }

        return list;
    }

    public final void insertWaypoint(CustomWaypoint wp) {
        if (this.isDatabaseOpen()) {
            // bindString rejects null, so the waypoint's name and description must be set. The new
            // row id is written back to wp.id.
            SQLiteStatement statement = this.database.compileStatement("INSERT INTO UserWaypoints (nom, desc, lat, lon, type, shape, color) VALUES (?, ?, ?, ?, ?, ?, ?)");
            statement.bindString(1, wp.name);
            statement.bindString(2, wp.description);
            statement.bindDouble(3, wp.latitude);
            statement.bindDouble(4, wp.longitude);
            statement.bindLong(5, wp.type);
            statement.bindLong(6, wp.shape);
            statement.bindLong(7, wp.color);
            wp.id = (int) statement.executeInsert();
            statement.close();
        }
    }

    /**
     * Guard used by every query; returns false once the handle has been closed.
     */
    public final boolean isDatabaseOpen() {
        SQLiteDatabase database = this.database;
        return database != null && database.isOpen();
    }

    /**
     * Detaches every navigation and aircraft from the server by clearing ids and versions and
     * setting all tags to NEW, then deletes every log whose action is not USER_MSG.
     */
    public final void resetSyncState() {
        if (this.isDatabaseOpen()) {
            SQLiteDatabase database = this.database;
            SQLiteStatement statement = database.compileStatement("UPDATE Navigations SET server_id = NULL, version = NULL, tag = ?");
            String tag = SDVfrApiTag.NEW.getTag();
            statement.bindString(1, tag);
            statement.executeUpdateDelete();
            statement.close();
            statement = database.compileStatement("UPDATE Aircrafts SET server_id = NULL, version = NULL, tag = ?");
            statement.bindString(1, tag);
            statement.executeUpdateDelete();
            statement.close();
            this.deleteSyncLogs(false);
        }

    }

    /**
     * crc is bound with bindString and must not be null; getTraceSummaries reads it back.
     */
    public final void updateTraceCrc(int traceId, String crc) {
        if (this.isDatabaseOpen()) {
            SQLiteStatement statement = this.database.compileStatement("UPDATE Traces SET crc = ? WHERE id = ?");
            statement.bindString(1, crc);
            statement.bindLong(2, (long) traceId);
            statement.executeUpdateDelete();
            statement.close();
        }

    }

    /**
     * Times are stored as given, while insertTrace and the readers treat them as seconds; a
     * non-null end time also closes the trace for getOpenTraceId.
     */
    public final void updateTraceTimes(int traceId, long startTime, long endTime) {
        if (this.isDatabaseOpen()) {
            SQLiteStatement statement = this.database.compileStatement("UPDATE Traces SET startTime = ?, endTime = ? WHERE id = ?");
            statement.bindLong(1, startTime);
            statement.bindLong(2, endTime);
            statement.bindLong(3, (long) traceId);
            statement.executeUpdateDelete();
            statement.close();
        }

    }

    @Override
    public final synchronized void close() {
        Log.d("DBUser", "=====> Closing " + this.getDatabaseName());
        super.close();
    }
}
