/*
 * Exercises user waypoints and flight traces through the app's own screens against the server
 * fixture. Helpers act as a user does: they pick items in list dialogs with choose, find fragments
 * of ManageUWActivity by tag, and click views, then settle the main looper. Assertions read back
 * AppState, the map layers, the user database through count, and files in the PERSO folder or the
 * fixture's outbox. GPS positions arrive through the shadow LocationManager with fix, while
 * storeFlight writes finished flights directly, so traces can be listed, exported, uploaded and
 * downloaded without a device. freshInstall wipes app data and singletons, so a second start
 * behaves as another install on the same account.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** User waypoints (manager, edit, CSV import, map filter, export) and traces (record, list, export, account). */
public class WaypointsTracesTest extends AppTest {

    /**
     * The account used to log in and as the mail address; the upload tests write it with its
     * password into accounts.txt.
     */
    private static final String LOGIN = "pilote@example.org";

    // ------------------------------------------------------------------ helpers

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms, letting the app run between checks, for up to 60 s. The
        // AssertionError names what was awaited so a hang is easy to place.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            settle(50);
        }
    }

    private static AlertDialog dialog() {
        // Returns whatever alert dialog was shown last, which may be an earlier one, or null if
        // none was shown. Callers must act only once the dialog they expect is on screen.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks an item of the latest list dialog, then lets the app run. */
    private static void choose(int item) throws InterruptedException {
        shadowOf(dialog()).clickOnItem(item);
        settle(100);
    }

    private static String message() {
        // String.valueOf turns a null message into "null", so assertions print it instead of
        // failing with a NullPointerException.
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    private static int count(String sql, Object... args) {
        // rawQuery binds only strings, so every argument is passed in its string form. For
        // example, count("... id = ?", 7) binds "7".
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = UserDatabase.getInstance().database.rawQuery(sql, a)) {
            // The queries are all COUNT(*), which always yields exactly one row, so reading the
            // first column of the first row is enough.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** A GPS fix delivered through the device location service, as the service receives it. */
    private static void fix(double lat, double lon, float accuracy) throws Exception {
        // Takes the location service from App.context, the same context the app registers its
        // listener on.
        LocationManager lm = (LocationManager) App.context.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(500);
        l.setSpeed(40f);
        l.setAccuracy(accuracy);
        // The wall-clock time and the elapsed-realtime time are both set from the current clocks,
        // so the fix reads as fresh.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Advancing the looper clock 1.1 s before each fix spaces successive fixes by more than a
        // second of looper time. It also runs whatever became due in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf(lm).simulateLocation(l);
        settle(60);
    }

    /** A finished flight kept in the user database: 25 points, east-bound at 7 km/min, ending slow. */
    private static int storeFlight(int minutes) {
        // Writes a flight straight into the tables, bypassing the recorder. t0 is in epoch
        // seconds. Point i sits at longitude 2.10 + i·0.004·minutes and time t0 + i·minutes·60/24,
        // using integer division. With minutes = 20, that is a step of 0.08° and 50 s, and the
        // last point falls at 4.02° and t0 + 1200. The first and last points have speed 5 and the
        // others 50.
        UserDatabase db = UserDatabase.getInstance();
        long t0 = 1714557600L;
        int id = db.insertTrace(true);
        for (int i = 0; i < 25; i++) {
            double spd = i == 0 || i == 24 ? 5 : 50;
            db.database.execSQL("INSERT INTO TracesPoints (trace_id, lat, lon, alt, spd, crs, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{id, 48.75, 2.10 + i * 0.004 * minutes, 300, spd, 90, t0 + i * minutes * 60L / 24});
        }
        // The trace's times are set after its points, running from t0 to t0 + minutes·60. The
        // 8-minute flight therefore lasts 480 s and the 20-minute one 1200 s.
        db.updateTraceTimes(id, t0, t0 + minutes * 60L);
        return id;
    }

    /** The start, then the half second a user takes before acting (the notices dialog switches tab after 300 ms). */
    @Override
    protected MainActivity start() throws Exception {
        MainActivity main = super.start();
        // idleFor advances the looper clock by 500 ms and runs every task that falls due,
        // including the tab switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    private ManageUWActivity openManager(MainActivity main) {
        // Called with a null view, as the handler needs no clicked view here; the manager is then
        // taken from the started intent.
        main.displayManageUWView(null);
        return nextActivity(main, ManageUWActivity.class);
    }

    private static <T> T fragment(ManageUWActivity uw, String tag) throws Exception {
        settle(200);
        // The unchecked cast is checked only at the caller's assignment, so a fragment of another
        // type fails there with ClassCastException.
        @SuppressWarnings("unchecked") T f = (T) uw.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the assertion message, so a missing fragment names which one.
        assertNotNull(tag, f);
        return f;
    }

    /** Opens the traces panel and taps its first row. */
    private static TracesListView tapFirstTrace(MainActivity main) throws InterruptedException {
        TracesListView list = main.findViewById(R.id.list_traces);
        // The panel is opened only when hidden, so a second tap in the same test reuses the panel
        // already on screen.
        if (list.getVisibility() != View.VISIBLE) main.displayTracesView(main.findViewById(R.id.btn_traces));
        // Position 0 with id 0 selects the first row, which the tests treat as the newest or only
        // trace.
        list.listView.performItemClick(list.listView, 0, 0);
        settle(100);
        return list;
    }

    private File[] outbox(String suffix) {
        java.util.List<File> found = new java.util.ArrayList<>();
        File[] dirs = new File(root, "outbox").listFiles();
        // Searches one level down: each folder inside root/outbox, then the files in it whose
        // names end with the suffix.
        if (dirs != null) for (File d : dirs) for (File f : d.listFiles()) if (f.getName().endsWith(suffix)) found.add(f);
        return found.toArray(new File[0]);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Logs in from the settings screen's account panel, as the user does. */
    private static void logIn(MainActivity main, String password) throws Exception {
        main.displaySettingsView(null);
        SettingsActivity settings = nextActivity(main, SettingsActivity.class);
        LoginView login = settings.findViewById(R.id.settings_login);
        ((EditText) login.findViewById(R.id.login_login)).setText(LOGIN);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // The login runs off the click. It is complete once EncryptedStore reports loaded; the
        // short settle then lets the screen update.
        waitFor("the login", () -> EncryptedStore.getInstance().loaded);
        settle(200);
    }

    // ------------------------------------------------------------------ user waypoints

    @Test
    public void addEditAndDeleteUserWaypoints() throws Exception {
        ManageUWActivity uw = openManager(start());
        // Selecting tab 1 before adding gives the new point type 1, as asserted below.
        uw.findViewById(R.id.uw_tag_1).performClick();
        uw.btnManageUWAddClicked(null);
        WaypointEditFragment ed = fragment(uw, "InfoWindowUW");
        ((EditText) ed.rootView.findViewById(R.id.name)).setText("HANGAR");
        ((EditText) ed.rootView.findViewById(R.id.description)).setText("Porte nord");
        ed.rootView.findViewById(R.id.btn_right).performClick();
        settle(200);
        // The coordinate pad is taken as the editor's second child fragment, so this depends on
        // the order in which the editor adds its children.
        CoordinateInputFragment coords = (CoordinateInputFragment) ed.getChildFragmentManager().getFragments().get(1);
        View pad = coords.getView();
        // The keys typed between the two presses of this button are 4, 8, dot and 5, which give
        // latitude 48.5, the value checked in memory and in UserWaypoints.
        pad.findViewById(R.id.btn_altcorrection_add).performClick();
        for (int key : new int[]{R.id.kbd_num_4, R.id.kbd_num_8, R.id.kbd_num_dot, R.id.kbd_num_5}) pad.findViewById(key).performClick();
        pad.findViewById(R.id.btn_altcorrection_add).performClick();
        ed.rootView.findViewById(R.id.btn_ok).performClick();
        settle(200);
        assertEquals(1, uw.pointList.getAdapter().getCount());
        CustomWaypoint cw = (CustomWaypoint) AppState.getInstance().waypoints.get(0);
        assertEquals("HANGAR", cw.name);
        assertEquals(1, cw.type);
        assertEquals(48.5, cw.latitude, 1e-9);
        assertEquals(1, count("SELECT COUNT(*) FROM UserWaypoints WHERE nom = 'HANGAR' AND desc = 'Porte nord' AND type = 1 AND lat = 48.5"));

        // Edit: tap the row, rename, confirm.
        uw.pointList.performItemClick(null, 0, 0);
        ed = fragment(uw, "InfoWindowUW");
        ((EditText) ed.rootView.findViewById(R.id.name)).setText("ATELIER");
        ed.rootView.findViewById(R.id.btn_ok).performClick();
        settle(200);
        assertEquals("ATELIER", cw.name);
        assertEquals(1, count("SELECT COUNT(*) FROM UserWaypoints WHERE nom = 'ATELIER' AND id = ?", cw.id));

        // The text filter matches name and description joined, whatever the case.
        uw.filterEdit.setText("xyz");
        waitFor("the filter", () -> uw.pointList.getAdapter().getCount() == 0);
        uw.filterEdit.setText("rpo");
        waitFor("the filter", () -> uw.pointList.getAdapter().getCount() == 1);

        // Delete: tap the row, delete, confirm.
        uw.pointList.performItemClick(null, 0, 0);
        ed = fragment(uw, "InfoWindowUW");
        ed.rootView.findViewById(R.id.btn_delete).performClick();
        // Deleting asks for confirmation; the positive button confirms it.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        assertTrue(AppState.getInstance().waypoints.isEmpty());
        assertEquals(0, uw.pointList.getAdapter().getCount());
        assertEquals(0, count("SELECT COUNT(*) FROM UserWaypoints"));
    }

    /** The import dialog for a CSV file of the PERSO folder, opened from the manager's tools. */
    private WaypointImportDialog openImport(ManageUWActivity uw, String csv) throws Exception {
        // The CSV is written as points.csv in the PERSO folder, where the import looks for files.
        Files.write(new File(AppSettings.getInstance().persoDir, "points.csv").toPath(), csv.getBytes(StandardCharsets.UTF_8));
        uw.btnManageUWToolsClicked(null);
        TracesActivity tools = fragment(uw, "InfoWindowUWImpExp");
        // The last row of the tools list is clicked to reach the import configuration for the
        // file.
        int row = tools.exportAdapter.getCount() - 1;
        tools.listView.performItemClick(null, row, row);
        return fragment(uw, "InfoWindowUWImpConfig");
    }

    private static void click(WaypointImportDialog d, int id, int times) {
        for (int i = 0; i < times; i++) d.rootView.findViewById(id).performClick();
    }

    private static void runImport(WaypointImportDialog d) throws Exception {
        // Clicking the label starts the import. It is complete once wpt_import_icao turns visible,
        // since that view carries the result text.
        d.rootView.findViewById(R.id.wpt_import_label).performClick();
        waitFor("the import", () -> d.rootView.findViewById(R.id.wpt_import_icao).getVisibility() == View.VISIBLE);
    }

    @Test
    public void importsACsvWithTheColumnMapping() throws Exception {
        ManageUWActivity uw = openManager(start());
        // Columns: lat|lon|name|type, one header line, no description/shape/colour column.
        WaypointImportDialog d = openImport(uw, "LAT|LON|NOM|TYPE\n48.60|2.30|ETAMPES|3\n48.70|2.40|MOISSY|3\n");
        click(d, R.id.wpt_import_score_add1, 2);     // name: column 3
        click(d, R.id.wpt_import_score_remove3, 2);  // lat: column 1
        click(d, R.id.wpt_import_score_remove4, 2);  // lon: column 2
        click(d, R.id.wpt_import_score_remove5, 1);  // type: column 4
        d.teamOneLabel.performClick();
        d.teamThreeLabel.performClick();
        d.teamFourLabel.performClick();
        ((android.widget.Spinner) d.rootView.findViewById(R.id.spinnerSep)).setSelection(3);
        runImport(d);
        // Only the two data lines are imported; the header line is not counted.
        assertEquals("2 point(s) importé(s)", ((android.widget.TextView) d.rootView.findViewById(R.id.wpt_import_icao)).getText().toString());
        assertEquals(2, AppState.getInstance().waypoints.size());
        CustomWaypoint first = (CustomWaypoint) AppState.getInstance().waypoints.get(0);
        assertEquals("ETAMPES", first.name);
        assertEquals(3, first.type);
        assertEquals(48.60, first.latitude, 1e-9);
        assertEquals(2, count("SELECT COUNT(*) FROM UserWaypoints WHERE type = 3"));
        // "Supprimer" removes every point the list shows (the type 3 tab).
        uw.findViewById(R.id.uw_tag_3).performClick();
        assertEquals(2, uw.pointList.getAdapter().getCount());
        // Passing the list deletes every point it shows, here both type-3 points, after the
        // confirmation below.
        uw.btnManageUWDeleteClicked(uw.pointList);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> count("SELECT COUNT(*) FROM UserWaypoints") == 0);
        assertTrue(AppState.getInstance().waypoints.isEmpty());
    }

    @Test
    public void importReplacesPointsAtTheSamePlaceAndDropsBadRows() throws Exception {
        // ANCIEN, type 2, sits at exactly the coordinates of the CSV's NOUVEAU row, so the import
        // must replace it.
        UserDatabase.getInstance().database.execSQL("INSERT INTO UserWaypoints (nom, desc, lat, lon, type, shape, color) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"ANCIEN", "", 48.6, 2.3, 2, 0, 0});
        ManageUWActivity uw = openManager(start());
        // name;desc;lat;lon;type;shape;colour, no header line.
        WaypointImportDialog d = openImport(uw, "NOUVEAU;remplace;48.6;2.3;1;2;3\nNORD;latitude hors limite;91;2.3;1;0;0\n"
                + "TEXTE;latitude en texte;N48;2.3;1;0;0\nCOULEUR;couleur hors limite;48.1;2.1;1;0;9\nVIDE;type vide;48.2;2.2;;0;0\n");
        click(d, R.id.wpt_import_select_remove, 1);
        ((android.widget.Switch) d.rootView.findViewById(R.id.switchSrc)).setChecked(true);
        runImport(d);
        // Of the five rows, only NOUVEAU survives. The others have latitude 91, latitude "N48",
        // colour 9, or an empty type. As NOUVEAU replaced ANCIEN, the table ends with one row.
        assertEquals(1, AppState.getInstance().waypoints.size());
        CustomWaypoint cw = (CustomWaypoint) AppState.getInstance().waypoints.get(0);
        assertEquals("NOUVEAU", cw.name);
        assertEquals(2, cw.shape);
        assertEquals(3, cw.color);
        assertEquals(1, count("SELECT COUNT(*) FROM UserWaypoints"));
    }

    @Test
    public void userWaypointsAreFilteredOnTheMap() throws Exception {
        UserDatabase db = UserDatabase.getInstance();
        // One point of type 1 and two of type 2, so the type filter has something to exclude.
        for (Object[] row : new Object[][]{{"A1", 48.6, 2.3, 1}, {"B2", 48.7, 2.4, 2}, {"B3", 48.8, 2.5, 2}})
            db.database.execSQL("INSERT INTO UserWaypoints (nom, desc, lat, lon, type, shape, color) VALUES (?, '', ?, ?, ?, 0, 0)", row);
        MainActivity main = start();
        MapFragment map = main.getMapFragment();
        main.showHideUserWaypoints(main.findViewById(R.id.btn_uw));
        choose(1);   // "Un type de point"
        choose(2);   // the third type
        // Only B2 and B3, the two type-2 points, are on the map.
        assertEquals(2, map.uwMarkers.size());
        for (com.mousebird.maply.ScreenMarker m : map.uwMarkers) assertEquals(2, ((CustomWaypoint) m.userObject).type);
        // Hiding them clears the layer; showing all points brings the three back.
        main.showHideUserWaypoints(main.findViewById(R.id.btn_uw));
        main.showHideUserWaypoints(main.findViewById(R.id.btn_uw));
        choose(0);
        assertEquals(3, map.uwMarkers.size());
    }

    @Test
    public void exportsUserWaypointsAndMailsTheExport() throws Exception {
        // Two points of types 2 and 4; the per-type export must write only the type-2 point.
        UserDatabase.getInstance().insertWaypoint(waypoint("LFPN-N", 48.76, 2.11, 2));
        UserDatabase.getInstance().insertWaypoint(waypoint("AUTRE", 48.9, 2.5, 4));
        // NAV_EMAIL gives the mail export a recipient, checked below in mail.txt.
        AppSettings.getInstance().prefsEditor.putString("NAV_EMAIL", LOGIN).commit();
        ManageUWActivity uw = openManager(start());
        uw.btnManageUWToolsClicked(null);
        TracesActivity tools = fragment(uw, "InfoWindowUWImpExp");
        tools.listView.performItemClick(tools.listView, 3, 3);   // "Export|<type 2>|2"
        choose(1);                                               // PERSO folder
        File[] csv = AppSettings.getInstance().persoDir.listFiles((d, n) -> n.endsWith("_ExportUW.csv"));
        assertEquals(1, csv.length);
        // The line format is name;description;latitude;longitude, with six decimals, then
        // type;shape;colour and a newline. The empty description leaves two separators side by
        // side.
        assertEquals("LFPN-N;;48.760000;2.110000;2;0;0\n", read(csv[0]));
        tools.listView.performItemClick(tools.listView, 0, 0);   // every point
        choose(0);                                               // by mail
        // The mail export is written to the fixture's outbox asynchronously, hence the wait.
        waitFor("the mail", () -> outbox("_ExportUW.csv").length == 1);
        String mailed = read(outbox("_ExportUW.csv")[0]);
        assertTrue(mailed, mailed.contains("LFPN-N;") && mailed.contains("AUTRE;"));
        assertTrue(read(new File(outbox("_ExportUW.csv")[0].getParentFile(), "mail.txt")).contains(LOGIN));
    }

    private static CustomWaypoint waypoint(String name, double lat, double lon, int type) {
        // Only the name, the position and the type are set; every other field keeps the default of
        // a new CustomWaypoint.
        CustomWaypoint w = new CustomWaypoint();
        w.name = name;
        w.latitude = lat;
        w.longitude = lon;
        w.type = (short) type;
        return w;
    }

    // ------------------------------------------------------------------ traces

    @Test
    public void positionsAreRecordedIntoATraceShownLive() throws Exception {
        AppSettings.getInstance().prefsEditor.putInt("STROKE_LINELIVETRACE", 3).commit();
        MainActivity main = start();
        // The trace open at the start is the one the fixes must go into.
        int trace = UserDatabase.getInstance().getOpenTraceId();
        // Twenty-one fixes 0.01° of latitude apart (about 1.1 km), each accurate to 5 m, are all
        // kept.
        for (int i = 0; i < 21; i++) fix(48.60 + i * 0.01, 2.10, 5f);
        assertEquals(21, count("SELECT COUNT(*) FROM TracesPoints WHERE trace_id = ?", trace));
        MapFragment map = main.getMapFragment();
        assertNotNull(map.liveTraceWideVectorB);
        assertFalse(map.liveTracePoints.isEmpty());
        // The next fetch adds only the rows it has not read yet.
        map.lastTraceFetch = 0;
        fix(48.81, 2.10, 5f);
        // 21 earlier points plus the new one: the fetch appended a single row and duplicated none.
        assertEquals(22, map.liveTracePoints.size());
        // The traces panel lists it as the trace in progress; the user closes it there.
        TracesListView list = tapFirstTrace(main);
        // Tapping the trace in progress asks whether to close it; the positive button closes it.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(1, list.adapter.getCount());
        TraceExporter closed = (TraceExporter) list.adapter.getItem(0);
        assertTrue(closed.finished);
        assertEquals(trace, closed.traceId);
        // Closing opens a new trace, whose id is greater than the closed one's.
        assertTrue(UserDatabase.getInstance().getOpenTraceId() > trace);
    }

    @Test
    public void recorderKeepsOnlyUsefulPointsAndClosesATraceAfterAJump() throws Exception {
        start();
        int trace = UserDatabase.getInstance().getOpenTraceId();
        fix(48.60, 2.10, 50f);             // first point too imprecise: dropped
        assertEquals(0, count("SELECT COUNT(*) FROM TracesPoints WHERE trace_id = ?", trace));
        for (int i = 0; i < 21; i++) fix(48.60 + i * 0.01, 2.10, 5f);
        fix(48.60 + 20 * 0.01 + 0.0001, 2.10, 5f);   // 11 m away: not kept
        assertEquals(21, count("SELECT COUNT(*) FROM TracesPoints WHERE trace_id = ?", trace));
        fix(49.50, 3.50, 5f);              // a jump over 50 km closes the trace and opens a new one
        // The closed trace has an end time set.
        assertEquals(1, count("SELECT COUNT(*) FROM Traces WHERE id = ? AND endtime IS NOT NULL", trace));
        assertTrue(UserDatabase.getInstance().getOpenTraceId() > trace);
    }

    @Test
    public void tracesAreListedAndShownOnTheMap() throws Exception {
        // A finished 20-minute flight, so the panel has one trace to show.
        storeFlight(20);
        MainActivity main = start();
        TracesListView list = tapFirstTrace(main);
        assertEquals(1, list.adapter.getCount());
        choose(0);   // "Afficher la trace sur la carte"
        assertNotNull(main.getMapFragment().trackWideVectorA);
        // Showing the trace on the map hides the panel.
        assertEquals(View.INVISIBLE, list.getVisibility());
        // The panel's "Masquer" button clears the shown trace.
        main.displayTracesView(main.findViewById(R.id.btn_traces));
        // show_traces is the panel's "Masquer" button.
        list.findViewById(R.id.show_traces).performClick();
        assertNull(main.getMapFragment().trackWideVectorA);
    }

    @Test
    public void tracesAreExportedAsKmlAndGpxAndMailed() throws Exception {
        storeFlight(20);
        AppSettings.getInstance().prefsEditor.putString("NAV_EMAIL", LOGIN).commit();
        MainActivity main = start();
        tapFirstTrace(main);
        choose(1);   // KML
        choose(1);   // PERSO folder
        File[] kml = AppSettings.getInstance().persoDir.listFiles((d, n) -> n.endsWith(".kml"));
        assertEquals(1, kml.length);
        // The first two points in KML order are longitude,latitude,altitude with eight decimals.
        // The longitude steps from 2.10 to 2.18, which is 0.08° for a 20-minute flight.
        assertTrue(read(kml[0]).contains("2.10000000,48.75000000,300 2.18000000,48.75000000,300"));
        assertTrue(read(kml[0]).contains("00H05"));
        tapFirstTrace(main);
        choose(2);   // GPX
        choose(1);
        File[] gpx = AppSettings.getInstance().persoDir.listFiles((d, n) -> n.endsWith(".gpx"));
        assertEquals(1, gpx.length);
        // 25 track points make the text split into 26 pieces: the part before the first point,
        // then one piece per point.
        assertEquals(26, read(gpx[0]).split("<trkpt").length);
        tapFirstTrace(main);
        choose(2);
        choose(0);   // by mail
        waitFor("the mail", () -> outbox(".gpx").length == 1);
        assertTrue(read(outbox(".gpx")[0]).contains("<trkpt"));
    }

    @Test
    public void traceIsUploadedAndDownloadedOnAnotherInstall() throws Exception {
        // The fixture's account list: one line holding the login and password separated by a
        // colon.
        Files.write(new File(root, "accounts.txt").toPath(), (LOGIN + ":motdepasse\n").getBytes(StandardCharsets.UTF_8));
        storeFlight(20);
        MainActivity main = start();
        logIn(main, "motdepasse");
        assertTrue(EncryptedStore.getInstance().loaded);
        TracesListView list = tapFirstTrace(main);
        choose(3);   // "Synchroniser sur mon compte"
        File store = new File(root, "store/" + LOGIN + "/traces.json");
        // The upload is complete once the trace has a crc stored locally.
        waitFor("the upload", () -> count("SELECT COUNT(*) FROM Traces WHERE crc IS NOT NULL") == 1);
        String crc;
        try (Cursor c = UserDatabase.getInstance().database.rawQuery("SELECT crc FROM Traces WHERE crc IS NOT NULL", null)) {
            c.moveToFirst();
            crc = c.getString(0);
        }
        // The server's traces.json for this account contains the same crc.
        assertTrue(read(store).contains(crc));
        // Recovering on this install downloads nothing: the trace is known by its CRC.
        list.findViewById(R.id.show_docs).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog is taken right after confirming; the recovery is complete once it is
        // no longer showing.
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor("the recovery", () -> !progress.isShowing());
        // Still a single trace with a crc: the known trace was not downloaded a second time.
        assertEquals(1, count("SELECT COUNT(*) FROM Traces WHERE crc IS NOT NULL"));

        // Another install: fresh app data, same account.
        freshInstall();
        main = start();
        // The fresh install starts with no synced trace.
        assertEquals(0, count("SELECT COUNT(*) FROM Traces WHERE crc IS NOT NULL"));
        logIn(main, "motdepasse");
        main.displayTracesView(main.findViewById(R.id.btn_traces));
        TracesListView list2 = main.findViewById(R.id.list_traces);
        list2.findViewById(R.id.show_docs).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the downloaded trace listed", () -> list2.adapter.getCount() == 1);
        // The downloaded trace is listed under its crc as its name.
        assertEquals(crc, ((TraceExporter) list2.adapter.getItem(0)).traceName);
        // All 25 points of the flight came back with it.
        assertEquals(25, count("SELECT COUNT(*) FROM TracesPoints p JOIN Traces t ON t.id = p.trace_id WHERE t.crc = ?", crc));
    }

    @Test
    public void uploadRefusesFlightsUnderTenMinutes() throws Exception {
        Files.write(new File(root, "accounts.txt").toPath(), (LOGIN + ":motdepasse\n").getBytes(StandardCharsets.UTF_8));
        // An 8-minute flight, which ends 480 s after its start.
        storeFlight(8);
        MainActivity main = start();
        logIn(main, "motdepasse");
        tapFirstTrace(main);
        choose(3);
        // The message is also the failure text, so a wrong message shows in the report.
        assertTrue(message(), message().contains("plus de 10 minutes"));
        // The refusal leaves nothing on the server side.
        assertFalse(new File(root, "store/" + LOGIN + "/traces.json").exists());
    }

    /** Clears the app's data as a new install has it (server settings kept) and its singletons. */
    private void freshInstall() throws Exception {
        // The main activity is ended first, and the user database closed before its file is
        // deleted.
        endMain();
        UserDatabase.getInstance().close();
        Context app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("USR.s3db");
        new File(app.getFilesDir(), "zlog").delete();
        android.content.SharedPreferences prefs = app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor e = prefs.edit();
        // Keys ending in _URL survive, so the app still points at the fixture; every other key,
        // such as NAV_EMAIL, is removed.
        for (String key : prefs.getAll().keySet()) if (!key.endsWith("_URL")) e.remove(key);
        e.commit();
        // The singletons are reset so that the next start rebuilds them from the wiped data
        // instead of the cached data.
        ServerFixture.resetSingletons();
    }
}
