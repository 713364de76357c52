/*
 * Runs one of three background jobs, chosen by mode: 1 imports waypoints from a delimited text
 * file into the UserWaypoints table, 0 downloads traces that are not yet stored locally, and any
 * other value recolours a document button. The six fields are untyped slots whose meaning depends
 * on mode, and the constructors fill them. Modes 1 and 0 do blocking file, database or network
 * work and report back by posting runnables to the stored Handler. The default mode changes views
 * directly, so it has to run on the UI thread.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

public final class BackgroundTask implements Runnable {

    /**
     * Per mode, the slots hold: for 1, the import dialog, a Handler, two TextViews (statusView and
     * data) and a ProgressDialog; for 0, a TraceCallback, a Handler, the traces response in
     * statusView, the stored TraceExporter list in data and a ProgressDialog; otherwise, a
     * DocumentLoaderThread, a ChartTile in handler, a Document in statusView, a Button in data and
     * a ProgressBar in dialog.
     */
    public final int mode;
    public final Object owner;
    public final Object handler;
    public final KeyEvent.Callback dialog;
    public final Object statusView;
    public final Object data;

    /**
     * Builds a waypoint import task (mode 1). outTextView goes into statusView and info into data,
     * and both are handed to PointImportRunnable when the import ends.
     */
    public BackgroundTask(WaypointImportDialog dialog, Handler handler, TextView outTextView, TextView info, ProgressDialog progressDialog) {
        this.mode = 1;
        this.owner = dialog;
        this.handler = handler;
        this.statusView = outTextView;
        this.data = info;
        this.dialog = progressDialog;
    }

    @Override
    public void run() {
        int i=0;
        switch (mode) {
            case 1: {
                WaypointImportDialog scoreDialog = (WaypointImportDialog)owner;
                // The value of totalView is the number of header lines to skip, and the largest
                // value from collectScoreTexts is the smallest field count a line must have to be
                // imported.
                int nbLignesEntetes = Integer.parseInt(scoreDialog.totalView.getText().toString());
                int nbLignes = 0;
                ArrayList<String> listeScores = scoreDialog.collectScoreTexts();
                for (String strVal : listeScores) {
                    int intVal = Integer.parseInt(strVal);
                    if (intVal > nbLignes) {
                        nbLignes = intVal;
                    }
                }
                // Column numbers are typed 1-based and converted to 0-based indexes here, so
                // column 3 reads points[2].
                int numCol_nom = Integer.parseInt(scoreDialog.score1.getText().toString()) - 1;
                int numCol_desc = Integer.parseInt(scoreDialog.score2.getText().toString()) - 1;
                int numCol_lat = Integer.parseInt(scoreDialog.score3.getText().toString()) - 1;
                int numCol_lon = Integer.parseInt(scoreDialog.score4.getText().toString()) - 1;
                int numCol_type = Integer.parseInt(scoreDialog.score5.getText().toString()) - 1;
                int numCol_shape = Integer.parseInt(scoreDialog.score6.getText().toString()) - 1;
                int numCol_color = Integer.parseInt(scoreDialog.score7.getText().toString()) - 1;

                // A column counts as present when its label has no tag or the tag "1". Without it,
                // description becomes "", type 2, shape 0 and colour 0.
                boolean haveRowDesc = (scoreDialog.teamOneLabel.getTag() == null || scoreDialog.teamOneLabel.getTag().equals("1"));
                boolean haveRowType = (scoreDialog.teamTwoLabel.getTag() == null || scoreDialog.teamTwoLabel.getTag().equals("1"));
                boolean haveRowShape = (scoreDialog.teamThreeLabel.getTag() == null || scoreDialog.teamThreeLabel.getTag().equals("1"));
                boolean haveRowColor = (scoreDialog.teamFourLabel.getTag() == null || scoreDialog.teamFourLabel.getTag().equals("1"));

                String nom;
                String desc;
                double lat;
                double lon;
                boolean etatLatitude, etatLongitude;
                short type;
                short shape;
                short color;

                boolean remplacement = ((Switch)scoreDialog.rootView.findViewById(R.id.switchSrc)).isChecked();

                int nombreLignesImportees = 0;
                // Only plain decimals are accepted: "-45.5" and "3" match, while "45.", "+3" and
                // "1e5" do not.
                Pattern pattern = Pattern.compile("^(-)?[0-9]*(\\.)?[0-9]+$");

                String data = FileUtils.readTextFileIfExists(scoreDialog.label);

                if (data != null) {
                    // The -1 limit keeps trailing empty strings, so a file that ends in a newline
                    // gives a last empty line, which then fails the field count check whenever
                    // more than one field is needed.
                    String[] lignes = data.split("\n", -1);
                    int nbEntete = 0;
                    for (String ligne: lignes) {
                        nbEntete++;
                        if (nbEntete > nbLignesEntetes) {
                            String[] points = null;
                            Spinner spinnerSep = (Spinner)scoreDialog.rootView.findViewById(R.id.spinnerSep);
                            // Spinner positions map to separators: 0 (and any unknown position) is
                            // ';', 1 is ',', 2 is tab and 3 is '|'. The pipe is escaped because
                            // split takes a regular expression.
                            switch (spinnerSep.getSelectedItemPosition()) {
                                default:
                                case 0:
                                    points = ligne.split(";", -1);
                                    break;
                                case 1:
                                    points = ligne.split(",", -1);
                                    break;
                                case 2:
                                    points = ligne.split("\t", -1);
                                    break;
                                case 3:
                                    points = ligne.split("\\|", -1);
                                    break;
                            }
                            for (i=0; i<points.length; i++) {
                                // Trimming also strips a trailing '\r' from the last field when
                                // the file uses CRLF line endings.
                                points[i] = points[i].trim();
                            }
                            if (points.length >= nbLignes) {
                                nom = points[numCol_nom];
                                desc = (haveRowDesc ? points[numCol_desc] : "");

                                lat = FileUtils.parseDoubleOrZero(points[numCol_lat]);
                                etatLatitude = pattern.matcher(points[numCol_lat]).find();
                                // Any field that fails the pattern or lies outside ±90 latitude or
                                // ±180 longitude drops the whole line without stopping the import.
                                if (!etatLatitude) continue;
                                if (-90.0 > lat || lat > 90.0) continue;

                                lon = FileUtils.parseDoubleOrZero(points[numCol_lon]);
                                etatLongitude = pattern.matcher(points[numCol_lon]).find();
                                if (!etatLongitude)
                                    continue;
                                if (-180.0 > lon || lon > 180.0) continue;

                                type = (short)(haveRowType ? FileUtils.parseIntOrZero(points[numCol_type]) : 2);
                                // A present type column must hold a non-empty value no greater
                                // than 4. Shape is limited to 4 and colour to 6 in the same way.
                                if (haveRowType && (points[numCol_type].equals("") || type > 4)) continue;

                                shape = (short)(haveRowShape ? FileUtils.parseIntOrZero(points[numCol_shape]) : 0);
                                if (haveRowShape && (points[numCol_shape].equals("") || shape > 4)) continue;

                                color = (short)(haveRowColor ? FileUtils.parseIntOrZero(points[numCol_color]) : 0);
                                if (haveRowColor && (points[numCol_color].equals("") || color > 6)) continue;

                                if (remplacement) {
                                    // Remove any waypoint already at these coordinates
                                    UserDatabase userDatabase = UserDatabase.getInstance();
                                    if (userDatabase.isDatabaseOpen()) {
                                        // In replace mode, a waypoint is matched by coordinates
                                        // within 0.000001 degree on both axes, and the match is
                                        // deleted before the new row is inserted.
                                        SQLiteStatement statement = userDatabase.database.compileStatement("DELETE FROM UserWaypoints WHERE ABS(lat - ?) < 0.000001 AND ABS(lon - ?) < 0.000001");
                                        statement.bindDouble(1, lat);
                                        statement.bindDouble(2, lon);
                                        statement.executeUpdateDelete();
                                        statement.close();
                                    }
                                }
                                UserDatabase userDatabase = UserDatabase.getInstance();
                                if (userDatabase.isDatabaseOpen()) {
                                    SQLiteStatement statement = userDatabase.database.compileStatement("INSERT INTO UserWaypoints (nom, desc, lat, lon, type, shape, color) VALUES (?, ?, ?, ?, ?, ?, ?)");
                                    statement.bindString(1, nom);
                                    statement.bindString(2, desc);
                                    statement.bindDouble(3, lat);
                                    statement.bindDouble(4, lon);
                                    statement.bindLong(5, type);
                                    statement.bindLong(6, shape);
                                    statement.bindLong(7, color);
                                    statement.executeInsert();
                                    statement.close();
                                }

                                // Only lines that got past every check are counted. This number is
                                // shown through PointImportRunnable.
                                nombreLignesImportees++;
                            }
                        }
                    }

                    // Reload all waypoints from the DB
                    AppState.getInstance().waypoints.clear();
                    // The in-memory list is rebuilt from the database, so it picks up the deleted
                    // and inserted rows.
                    UserDatabase.getInstance().loadWaypoints(AppState.getInstance().waypoints);
                }
                ProgressDialog progress = (ProgressDialog)dialog;
                PointImportRunnable pointImportRunnable = new PointImportRunnable(scoreDialog, (TextView)statusView, (TextView)this.data, nombreLignesImportees, progress);
                ((Handler)handler).post(pointImportRunnable);
                break;
            }
            case 0: {
                TraceCallback traceCallback = (TraceCallback) owner;
                SDVfrApiTracesResponse tracesResponse = (SDVfrApiTracesResponse) statusView;

// The label lets the inner loop skip straight to the next trace once its CRC is found among the
// stored traces.
readDbPersoTraces:
                // We check already existing traces in database. If the current trace CRC is not in it, we will download it
                for (SDVfrApiTrace trace : tracesResponse.getTraces()) {
                    for (TraceExporter traceExporter : (ArrayList<TraceExporter>) data) {
                        if (traceExporter.traceName.equals(trace.getCrc())) {
                            continue readDbPersoTraces;
                        }
                    }

                    ((Handler) handler).post(new UiTaskRunnable((ProgressDialog) dialog, 0, trace));
                    try {
                        // Retrofit's execute is synchronous, so this mode has to run off the main
                        // thread.
                        Call<SDVfrApiTrace> traceApi = SDVfrApiBuilder.getInstance().api().trace(EncryptedStore.getInstance().authorizationHeader(), trace.getCrc(), AppSettings.getInstance().buildHash);
                        Response<SDVfrApiTrace> traceResponse = traceApi.execute();
                        SDVfrApiTrace tr = traceResponse.body();
                        if (tr != null) {
                            // A trace is stored only if it has at least two points. Its start and
                            // end times come from the first and last points in list order.
                            if (tr.getTracePoints() != null && tr.getTracePoints().size() >= 2) {
                                int newPersoId = UserDatabase.getInstance().insertTrace(true);
                                int traceSize = tr.getTracePoints().size();
                                long minDate = tr.getTracePoints().get(0).getTimestamp();
                                long maxDate = tr.getTracePoints().get(traceSize - 1).getTimestamp();
                                for (SDVfrApiTracePoint tp : tr.getTracePoints()) {
                                    UserDatabase.getInstance().insertTracePoint(newPersoId, tp);
                                }
                                UserDatabase.getInstance().updateTraceTimes(newPersoId, minDate, maxDate);
                                // The CRC is written last. It is the key that the skip check
                                // compares against stored trace names.
                                UserDatabase.getInstance().updateTraceCrc(newPersoId, trace.getCrc());
                            } else {
                                Log.d("TracesListView", "The trace CRC " + trace.getCrc() + " does not have more than 2 points");
                            }
                        } else {
                            Log.d("TracesListView", "Unable to retrieve trace CRC " + trace.getCrc() + " with response code " + traceResponse.code());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ((Handler) handler).post(new UiTaskRunnable(traceCallback, (ProgressDialog)dialog, 24));
                break;
            }
            default: {
                Callout adapter = (Callout) ((DocumentLoaderThread) owner).context;
                Document document = (Document)statusView;
                Button button = (Button)data;

                // Downloaded and current gives black, downloaded but outdated gives orange, and
                // not downloaded gives red. Only the first two enable the button.
                if (document.downloaded && !document.outdated) {
                    button.setTextColor(Color.BLACK);
                    button.setEnabled(true);
                } else if (document.downloaded) {
                    button.setTextColor(Color.parseColor("#FFA500"));
                    button.setEnabled(true);
                } else {
                    button.setTextColor(Color.RED);
                }

                // A downloaded document whose chart tile has a sticker on the map turns green,
                // overriding black or orange.
                if (document.downloaded) {
                    MapFragment mapFragment = adapter.activity.getMapFragment();
                    if (mapFragment != null && mapFragment.findStickerFor((ChartTile)handler) != null)
                        button.setTextColor(Color.parseColor("#00AA00"));
                }

                // The progress bar shown during loading is removed from the button row.
                adapter.buttonRow.removeView((ProgressBar)dialog);
                break;
            }

        }
    }

    /**
     * General constructor for modes 0 and others. Note that the parameter order (owner,
     * statusView, data, handler, dialog, mode) differs from the field order.
     */
    public BackgroundTask(Object owner, Object statusView, Object data, Object handler, KeyEvent.Callback dialog, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.statusView = statusView;
        this.data = data;
        this.handler = handler;
        this.dialog = dialog;
    }
}
