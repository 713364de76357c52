/*
 * Stores position fixes as rows of the open trace in UserDatabase's TracesPoints table, decides
 * per point whether it is worth keeping, and closes or purges the trace when fixes stop or jump.
 * recordPoint returns the inserted row id, -1 when nothing is stored, or -2 after cleanupOldTraces
 * has run. cleanupOldTraces ends a trace with more than 20 points and opens an empty one, or
 * deletes the points when there are fewer. The class also serves as a Retrofit callback that only
 * logs the result of a token login update.
 */
package fr.alvatix.aviation;

import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TraceRecorder implements Callback {

    public static void cleanupOldTraces () {

        // Purge an existing trace from tracepoints or stop it
        if (UserDatabase.getInstance().countTracePoints() > 20) {
            UserDatabase database = UserDatabase.getInstance();
            int traceId = database.getOpenTraceId();
            if (traceId != -1 && database.isDatabaseOpen()) {
                SQLiteStatement statement = database.database.compileStatement("UPDATE Traces SET endTime = ? WHERE id = ?");
                // The end time is stored in Unix seconds.
                statement.bindLong(1, System.currentTimeMillis() / 1000L);
                statement.bindLong(2, traceId);
                statement.executeUpdateDelete();
                statement.close();
            }

            // Restart as an empty trace
            UserDatabase restartDatabase = UserDatabase.getInstance();
            // A new trace is inserted only when getOpenTraceId reports none open, so an open trace
            // is not duplicated.
            if (restartDatabase.getOpenTraceId() == -1) {
                restartDatabase.insertTrace(false);
            }
        } else {
            UserDatabase database = UserDatabase.getInstance();
            int traceId = database.getOpenTraceId();
            if (traceId != -1 && database.isDatabaseOpen()) {
                SQLiteStatement statement = database.database.compileStatement("DELETE FROM TracesPoints WHERE trace_id = ?");
                statement.bindLong(1, traceId);
                statement.executeUpdateDelete();
                statement.close();
            }
        }
    }

    public static int recordPoint (GeoPoint point) {
        // A point without a fix time (the default map origin before any fix) is no position.
        if (point == null || point.time == 0) {

            // Ensure trace is terminated after 3 minutes
            GeoPoint lastPoint = UserDatabase.getInstance().getLastTracePoint();
            // A gap of more than 180,000 ms since the last stored point triggers cleanup and
            // returns -2.
            if (lastPoint != null && System.currentTimeMillis() - lastPoint.time > 180000L) {
                TraceRecorder.cleanupOldTraces();
                return -2;
            } else {
                // With no previous point, or a recent one, nothing is written.
                return -1;
            }
        } else {
            GeoPoint lastPoint = UserDatabase.getInstance().getLastTracePoint();
            int page = -1;
            // With no previous point, a point is stored only when its accuracy is within 15 m.
            // Otherwise the method falls through and returns -1.
            if (lastPoint == null && point.getAccuracy() <= 15) {
                // First point of the trace
                UserDatabase database = UserDatabase.getInstance();
                int traceId = database.getOpenTraceId();
                if (traceId != -1 && database.isDatabaseOpen()) {
                    SQLiteStatement statement = database.database.compileStatement("INSERT INTO TracesPoints (trace_id, lat, lon, alt, spd, crs, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?)");
                    statement.bindLong(1, traceId);
                    statement.bindDouble(2, point.latitude);
                    statement.bindDouble(3, point.longitude);
                    statement.bindDouble(4, point.altitude);
                    statement.bindDouble(5, point.speed);
                    statement.bindDouble(6, point.track);
                    // Stored in seconds, so a time of 90,500 ms becomes 90.
                    statement.bindLong(7, point.time / 1000L);
                    // Holds the new row id cast to int; it stays -1 when no trace is open or the
                    // database is closed.
                    page = (int) statement.executeInsert();
                    statement.close();
                }
                return page;
            }

            // A fix within 15 m of accuracy is stored once it is at least 0.03 km away; a less
            // accurate one needs 0.6 km, a track change over 5 or a bearing change over 150. So
            // accuracy 10 at 0.02 km stores nothing and returns -1.
            if (lastPoint != null) {

                // Try detect a problem in the trace and terminate it by checking the distance to
                // the previous point
                double tdist = FileUtils.haversineDistance(point.latitude, point.longitude, lastPoint.latitude, lastPoint.longitude, "KM");
                // A jump of 50 km or more from the last point is treated as a break in the trace.
                if (tdist >= 50) {
                    TraceRecorder.cleanupOldTraces();
                    return -2;
                } else if ((point.getAccuracy() <= 15 && tdist >= 0.03)
                    || (point.getAccuracy() > 15 && (
                        tdist >= 0.6
                        || Math.abs(point.track - lastPoint.track) > 5
                        || Math.abs(point.getBearing() - lastPoint.getBearing()) > 150
                    ))
                ) {
                    // Record the point
                    UserDatabase database = UserDatabase.getInstance();
                    int traceId = database.getOpenTraceId();
                    if (traceId != -1 && database.isDatabaseOpen()) {
                        SQLiteStatement statement = database.database.compileStatement("INSERT INTO TracesPoints (trace_id, lat, lon, alt, spd, crs, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?)");
                        statement.bindLong(1, traceId);
                        statement.bindDouble(2, point.latitude);
                        statement.bindDouble(3, point.longitude);
                        statement.bindDouble(4, point.altitude);
                        statement.bindDouble(5, point.speed);
                        statement.bindDouble(6, point.track);
                        statement.bindLong(7, point.time / 1000L);
                        page = (int) statement.executeInsert();
                        statement.close();
                    }
                }
            }

            // Stays -1 when the point failed the distance and heading tests.
            return page;
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        String myMsg = "Updating token login KO #2";
        Log.d("MyFirebaseMsgService", myMsg);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Only HTTP 200 counts as success; any other code logs a failure, plus the parsed error
        // when the error body can be read.
        if (response.code() == 200) {
            String myMsg = "Updating token login OK";
            Log.d("MyFirebaseMsgService", myMsg);
        } else {
            String myMsg = "Updating token login KO #1";
            Log.d("MyFirebaseMsgService", myMsg);
            if (response.errorBody() != null) {
                final SDVfrApiError error = SDVfrApiErrorUtils.parseError(response);
                if (error != null) {
                    myMsg = error.toString();
                    Log.d("MyFirebaseMsgService", myMsg);
                }
            }
        }
    }
}
