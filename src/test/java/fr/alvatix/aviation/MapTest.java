/*
 * Drives MapFragment inside a running MainActivity under Robolectric. Each test first seeds saved
 * preferences, rows of the served SIA database, files on external storage or a local TCP device.
 * It then calls open() and acts through touches, keys and clicks. touch() turns points relative to
 * the map view into screen-coordinate MotionEvents sent to the activity, and run() moves both the
 * wall clock and the main looper forward, because the map's delayed work needs both. Assertions
 * read fragment fields (marker objects, stickers, areas), AppState and the saved preferences. The
 * fields main, map and ctl are set only by open(), so every helper that uses them must run after
 * it.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mousebird.maply.MapController;
import com.mousebird.maply.Point2d;
import com.mousebird.maply.ScreenMarker;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The map, through MapFragment as MainActivity creates it. */
public class MapTest extends AppTest {

    /**
     * Stays null until open() runs; the gesture, key and list helpers all read these three fields.
     */
    private MainActivity main;
    private MapFragment map;
    private MapController ctl;

    /**
     * This is the preferences file the app itself reads, so edits committed before open() are seen
     * at startup.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Adds rows to the served SIA.s3db before the start downloads it. */
    private void sia(String sql, Object... args) {
        // Each call opens and closes its own connection, so the rows are on disk before the app
        // reads the file. Arguments bind to the ? placeholders, which is how the airspace geometry
        // strings are passed in.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(root, "data/sqlite/SQL/SIA.s3db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
    }

    /**
     * The controller is taken from the fragment before the wait, and run(1000) lets the map's
     * posted startup work finish before any assertion or gesture.
     */
    private void open() throws Exception {
        main = start();
        map = main.getMapFragment();
        ctl = MapFragment.controllerOf(map);
        run(1000);
    }

    /** A folder of the app on the external storage, mounted. */
    private static File external(String name) {
        // The folder is created if it is absent and then reported as mounted, so the app can read
        // files placed there.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(name);
        dir.mkdirs();
        ShadowEnvironment.setExternalStorageState(dir, android.os.Environment.MEDIA_MOUNTED);
        return dir;
    }

    /**
     * The file gets the metadata and tiles tables but no rows. The fond tests only need the file
     * to exist with its name (OACI.mbtiles shows as "OACI").
     */
    private static void mbtiles(File f) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.close();
    }

    /** Lets real and looper time pass, so posted and delayed work (camera stops, callouts) runs. */
    private static void run(long millis) throws InterruptedException {
        // The do-while always makes at least one pass, even when millis is 0. Each pass moves the
        // paused looper 50 ms but sleeps only 10 ms, so looper time runs ahead of wall-clock time.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** A finger event at a point of the map view, sent as the screen delivers it. */
    private void touch(long down, int action, double x, double y) {
        // getLocationOnScreen gives the view's offset, which turns view-relative x and y into
        // screen coordinates. The event uses the caller's down time and the current uptime as
        // event time. It is recycled after dispatch because obtain() takes it from a shared pool.
        int[] at = new int[2];
        ctl.getContentView().getLocationOnScreen(at);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, (float) (at[0] + x), (float) (at[1] + y), 0);
        main.dispatchTouchEvent(e);
        e.recycle();
    }

    private void tap(Point2d p) throws Exception {
        // The 450 ms pause is longer than the 400 ms double-tap window, so this tap is not paired
        // with an earlier one. Down and up share one down time, and run(800) lets the callout
        // appear.
        Thread.sleep(450);
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, p.getX(), p.getY());
        touch(t, MotionEvent.ACTION_UP, p.getX(), p.getY());
        run(800);
    }

    /**
     * The looper moves 800 ms while the finger is still down, long enough for a long press to be
     * detected before the up event arrives.
     */
    private void longPress(Point2d p) throws Exception {
        Thread.sleep(450);
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, p.getX(), p.getY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(t, MotionEvent.ACTION_UP, p.getX(), p.getY());
        run(1500);
    }

    private Point2d screen(double lat, double lon) {
        // FromDegrees takes longitude first (x) and latitude second (y).
        return ctl.screenPointFromGeo(Point2d.FromDegrees(lon, lat));
    }

    private Point2d centre() {
        // Half the content view's width and height, in pixels.
        return new Point2d(ctl.getContentView().getWidth() / 2.0, ctl.getContentView().getHeight() / 2.0);
    }

    private void key(int code) throws Exception {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Waits so the zoom step has settled before the caller reads the camera height or zoom.
        run(800);
    }

    private List<String> fondNames() {
        ListView list = ((FondsListView) main.findViewById(R.id.list_fonds)).fondList;
        List<String> names = new ArrayList<>();
        // Names come back in adapter order, which is the order the assertions compare.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FondInfo) list.getAdapter().getItem(i)).name);
        return names;
    }

    private void clickFond(String name) throws Exception {
        ListView list = ((FondsListView) main.findViewById(R.id.list_fonds)).fondList;
        // The name must be in the list. A fresh item view is built for the click, and its position
        // and id are both the index.
        int i = fondNames().indexOf(name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        run(300);
    }

    @Test
    public void baseMapsAreListedChosenAddedRemovedAndSaved() throws Exception {
        // Setup: one local mbtiles file, a zooms.json that gives Google Terrain a range of 0 to
        // 100000, an INSTALL_ID equal to MLOG, and an extra "Carte perso" entry pointing at the
        // files directory.
        Context app = RuntimeEnvironment.getApplication();
        File maps = external("maps");
        mbtiles(new File(maps, "OACI.mbtiles"));
        Files.writeString(new File(maps, "zooms.json").toPath(), "[{\"map\":\"Google Terrain\",\"zmin\":\"0\",\"zmax\":\"100000\"}]");
        prefs().edit().putString("INSTALL_ID", "install-1").putString("MLOG", "install-1")
                .putString("FONDS_LIST_VIEW", "Carte perso;" + app.getFilesDir()).commit();
        open();
        assertEquals(List.of("OACI", "Carte perso", "Google Plan", "Google Satellite", "Google Hybride", "Google Terrain",
                "OpenStreet Map Online", "OpenTopo Map Online", "Automatique"), fondNames());
        // With no FONDS saved before startup, the first listed entry, OACI, is stored.
        assertEquals("OACI", prefs().getString("FONDS", null));

        // Clicking a fond that is not shown opens a dialog. Its item 1 adds the fond, so FONDS
        // becomes the semicolon-joined "OACI;Google Satellite". Clicking OACI again then leaves
        // only Google Satellite.
        clickFond("Google Satellite");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Ajouter
        run(300);
        assertEquals("OACI;Google Satellite", prefs().getString("FONDS", null));
        clickFond("OACI");
        assertEquals("Google Satellite", prefs().getString("FONDS", null));
        clickFond("Automatique");
        assertEquals("Automatique", prefs().getString("FONDS", null));
        // After one zoom step in Automatique mode, only Google Terrain is displayed, the one fond
        // whose zooms.json range covers this view.
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("[Google Terrain]", map.displayedFonds.keySet().stream().map(f -> f.name).toList().toString());
    }

    @Test
    public void localMapsNeedTheCustomMapsOptionOfThisInstall() throws Exception {
        File maps = external("maps");
        mbtiles(new File(maps, "OACI.mbtiles"));
        // MLOG differs from INSTALL_ID, so the local OACI file is left out and FONDS falls back to
        // Google Plan.
        prefs().edit().putString("INSTALL_ID", "install-1").putString("MLOG", "install-2").commit();
        open();
        assertFalse(fondNames().contains("OACI"));
        assertEquals("Google Plan", prefs().getString("FONDS", null));
    }

    @Test
    public void thePointLayerButtonsShowAndHideTheirMarkersFromZoom11() throws Exception {
        // One ULM field, one helistation and one VFR fix, all within a few hundredths of a degree
        // of 46.77, 2.43.
        sia("INSERT INTO ULM (code_terrain, toponyme, latitude, longitude, position, longueur_premiere_piste, orientation_premiere_piste) VALUES ('LF7721', 'BASE TEST', '46.77', '2.43', '46.77, 2.43', '400', '09-27')");
        sia("INSERT INTO HelistationS (Nom, Statut, Latitude, Longitude) VALUES ('HELI TEST', 'ADM', 46.75, 2.41)");
        sia("INSERT INTO NavFixS (NavFix_pk, NavType, Ident, Territoire_lk, Latitude, Longitude) VALUES (1, 'VFR', 'LFPN-N', 'LF', 46.76, 2.44)");
        open();
        int[] buttons = {R.id.btn_ad, R.id.btn_ulm, R.id.btn_heliports, R.id.btn_vfr, R.id.btn_uw};
        // The last button clicked opens a choice dialog, and its item 0 is picked.
        for (int id : buttons) main.findViewById(id).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // user points: all of them
        run(300);
        // Below zoom 11 the aerodrome marker object is still null, while the single seeded ULM is
        // already in ulmMarkers. Two volume-up steps bring the zoom to 11 or above.
        assertTrue(ctl.currentMapZoom(null) < 11);
        assertNull(map.adMarkerObject);
        assertEquals(1, map.ulmMarkers.size());
        key(KeyEvent.KEYCODE_VOLUME_UP);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(ctl.currentMapZoom(null) >= 11);
        assertNotNull(map.adMarkerObject);
        assertNotNull(map.ulmMarkerObject);
        assertNotNull(map.heliMarkerObject);
        assertNotNull(map.vfrMarkerObject);
        assertNotNull(map.uwObject);
        // A second click on each button removes its layer's marker object.
        for (int id : buttons) main.findViewById(id).performClick();
        assertNull(map.adMarkerObject);
        assertNull(map.ulmMarkerObject);
        assertNull(map.heliMarkerObject);
        assertNull(map.vfrMarkerObject);
        assertNull(map.uwObject);
        assertEquals(2, prefs().getInt("ANNO_AD", 0));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "ldpi")
    public void aerodromeIconsAreDrawnOnALowDensityScreen() throws Exception {
        open();
        main.findViewById(R.id.btn_ad).performClick();
        key(KeyEvent.KEYCODE_VOLUME_UP);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertNotNull(map.adMarkerObject);
    }

    @Test
    public void aTapOnAMarkerOpensItsCalloutWithWorkingButtons() throws Exception {
        // ANNO_AD is set to 1 before startup, so aerodromes are shown without clicking the button.
        // The camera is moved to LFPN at a low height so its marker sits under the tap point.
        prefs().edit().putInt("ANNO_AD", 1).commit();
        open();
        map.animateTo(48.7519, 2.1061, 0.0077 / 4);
        run(800);
        tap(screen(48.7519, 2.1061));
        View callout = main.findViewById(R.id.content).findViewWithTag("CALLOUT");
        assertNotNull(callout);
        assertEquals("LFPN", ((TextView) callout.findViewById(R.id.callout_data)).getText().toString());
        assertEquals("TOUSSUS LE NOBLE", ((TextView) callout.findViewById(R.id.callout_data_2)).getText().toString());
        assertEquals("+ NAV", map.pendingTask.firstButton.getContentDescription().toString());
        // Adding the point needs the dialog's positive button. The new route point must be at
        // LFPN's latitude within 1e-4.
        map.pendingTask.firstButton.performClick(); // add to the route
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        run(500);
        assertEquals(1, AppState.getInstance().navigation.points.size());
        assertEquals(48.7519, AppState.getInstance().navigation.points.get(0).latitude, 1e-4);
        map.pendingTask.thirdButton.performClick(); // details
        run(500);
        assertNotNull(main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AerodromeFragment).findFirst().orElse(null));
    }

    @Test
    public void tapsOnOverlappingMarkersCycleThroughThem() throws Exception {
        // Adds a second aerodrome, LFXX, at exactly LFPN's coordinates, with a runway, so both
        // markers overlap.
        sia("INSERT INTO AdS (Ad_pk, Ad_lk, AdNomComplet, ArpLat, ArpLong, AdStatut) VALUES (3, 'LFXX', 'VOISIN', 48.7519, 2.1061, 'PRV')");
        sia("INSERT INTO RwyS (Ad_pk, Rwy, Revetement, Longueur, OrientationGeo) VALUES (3, '10/28', 'gazon', 500, 100)");
        prefs().edit().putInt("ANNO_AD", 1).commit();
        open();
        map.animateTo(48.7519, 2.1061, 0.0077 / 4);
        run(800);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            tap(screen(48.7519, 2.1061));
            shown.add(map.pendingTask.titleText.getText().toString());
        }
        // The cycle starts on LFXX, moves to LFPN, then wraps back to LFXX on the third tap.
        assertEquals(List.of("LFXX", "LFPN", "LFXX"), shown);
    }

    @Test
    public void longPressesAreIgnoredInFlightUnlessTheSettingAllowsThem() throws Exception {
        // The permission lets simulated fixes reach the app. A fix at 50 speed puts it in flight,
        // where a long press adds nothing until DISABLE_LONGPRESS is set to 2.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        fix(46.76, 2.42, 50);
        run(1000);
        longPress(new Point2d(100, 100));
        assertTrue(AppState.getInstance().navigation.points.isEmpty());
        prefs().edit().putInt("DISABLE_LONGPRESS", 2).commit();
        longPress(new Point2d(100, 100));
        assertEquals(1, AppState.getInstance().navigation.points.size());
    }

    @Test
    public void aChartButtonOfTheCalloutTogglesItsSticker() throws Exception {
        // The chart's bounds, 48.70 to 48.80 latitude and 2.05 to 2.15 longitude, contain LFPN's
        // point. An 8 by 8 JPEG stands in the chart file at the path the app looks for.
        sia("INSERT INTO GEO_VAC (carte_oaci, carte_type, carte_page, carte_min_lat, carte_max_lat, carte_min_lon, carte_max_lon) VALUES ('LFPN', 'ATT', '1', 48.70, 48.80, 2.05, 2.15)");
        sia("INSERT INTO DOC_SIA (vaerosoussection, vaeroproduit, vaeroportlong, vaerourl) VALUES ('LFPN', 'VAC', 'TOUSSUS LE NOBLE', 'AD-2.LFPN.pdf')");
        File chart = new File(root, "data/sia/FINAL/LFPN_ATT_1.jpg");
        chart.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(chart)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        prefs().edit().putInt("ANNO_AD", 1).commit();
        open();
        map.animateTo(48.7519, 2.1061, 0.0077 / 4);
        run(800);
        tap(screen(48.7519, 2.1061));
        // The button is found by using the first entry of AppState charts as its tag.
        android.widget.Button button = (android.widget.Button) map.pendingTask.buttonRow.findViewWithTag(AppState.getInstance().charts.get(0));
        // Polls in 100 ms steps until the button is enabled or 10 s pass; the assertion after the
        // loop reports a timeout.
        for (long end = System.currentTimeMillis() + 10_000; !button.isEnabled() && System.currentTimeMillis() < end; ) run(100);
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(1, map.stickers.size());
        // An active sticker turns the button text #00AA00.
        assertEquals(android.graphics.Color.parseColor("#00AA00"), button.getCurrentTextColor());
        button.performClick();
        assertTrue(map.stickers.isEmpty());
        // Automatic mode has to add the same downloaded chart by itself, within 5 s, and clicking
        // again clears it.
        main.findViewById(R.id.btn_vac_auto).performClick(); // automatic: downloaded ATT charts of a close view
        for (long end = System.currentTimeMillis() + 5_000; map.stickers.isEmpty() && System.currentTimeMillis() < end; ) run(100);
        assertEquals(1, map.stickers.size());
        main.findViewById(R.id.btn_vac_auto).performClick();
        assertTrue(map.stickers.isEmpty());
    }

    @Test
    public void aDoubleTapListsTheAirspacesAtThePointWithTheirProfile() throws Exception {
        // Geometry is "lat,lon" pairs. The first TMA covers 46.5 to 47.0 latitude and 2.0 to 3.0
        // longitude; the second part lies far off at 45.0 to 45.5 and 0.0 to 0.5. Only one
        // airspace is expected, so the opening view's centre must fall inside the first and not
        // the second.
        sia("INSERT INTO EspaceS (Espace_pk, TypeEspace, Nom) VALUES (1, 'TMA', 'BOURGES')");
        sia("INSERT INTO PartieS (Partie_pk, Espace_pk, NomPartie, Geometrie) VALUES (1, 1, '1', ?)", "46.5,2.0;47.0,2.0;47.0,3.0;46.5,3.0;46.5,2.0");
        sia("INSERT INTO VolumeS (Partie_pk, Classe, PlafondRefUnite, Plafond, PlancherRefUnite, Plancher) VALUES (1, 'D', 'FL', 65, 'ft AMSL', 1500)");
        sia("INSERT INTO EspaceS (Espace_pk, TypeEspace, Nom) VALUES (2, 'CTR', 'AILLEURS')");
        sia("INSERT INTO PartieS (Partie_pk, Espace_pk, NomPartie, Geometrie) VALUES (2, 2, '1', ?)", "45.0,0.0;45.5,0.0;45.5,0.5;45.0,0.5;45.0,0.0");
        sia("INSERT INTO VolumeS (Partie_pk, Classe, PlafondRefUnite, Plafond, PlancherRefUnite, Plancher) VALUES (2, 'D', 'ft AMSL', 2000, 'SFC', 0)");
        open();
        Point2d c = centre();
        // two taps within 400 ms; a busy machine may space them further, so the gesture is tried again
        for (int attempt = 0; attempt < 4 && AppState.getInstance().selectedPoint == null; attempt++) {
            Thread.sleep(450);
            for (int i = 0; i < 2; i++) {
                long t = SystemClock.uptimeMillis();
                touch(t, MotionEvent.ACTION_DOWN, c.getX(), c.getY());
                touch(t, MotionEvent.ACTION_UP, c.getX(), c.getY());
            }
            run(500);
        }
        // geoPointFromScreen gives radians with no conversion, and the selected point must match
        // it within 1e-6.
        Point2d tapped = ctl.geoPointFromScreen(c), selected = (Point2d) AppState.getInstance().selectedPoint;
        assertEquals(tapped.getX(), selected.getX(), 1e-6);
        assertEquals(tapped.getY(), selected.getY(), 1e-6);
        assertEquals(1, AppState.getInstance().selectedAirspaces.size());
        AirspaceListFragment list = (AirspaceListFragment) main.getSupportFragmentManager().findFragmentByTag("InfoWindowEspaces");
        assertNotNull(list);
        View profile = list.getDialog().findViewById(R.id.infoWindowEspacesView);
        assertEquals(View.VISIBLE, profile.getVisibility());
        // Drawing into a 400 by 400 bitmap runs the profile's drawing code. The load button then
        // adds one area to espaceAreas.
        profile.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        list.getDialog().findViewById(R.id.loadDocButton).performClick();
        run(500);
        assertEquals(1, map.espaceAreas.size());
    }

    /** The dragged marker rides two marker heights above the finger; the point lands under it. */
    private int lift() {
        // The icon is decoded with the activity's resources, so the height is in pixels for the
        // current screen density.
        return 2 * android.graphics.BitmapFactory.decodeResource(main.getResources(), R.drawable.ic_waypoint_smallest).getHeight();
    }

    /** Long press on a route pin, then the finger moves and lifts. */
    private void drag(Point2d pin, Point2d to) throws Exception {
        // The same 450 ms gap keeps this press from pairing with an earlier tap. After an 800 ms
        // hold the map must be selecting the point; one MOVE to the target and an UP must end the
        // selection.
        Thread.sleep(450);
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, pin.getX(), pin.getY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(map.selectingPoint);
        touch(t, MotionEvent.ACTION_MOVE, to.getX(), to.getY());
        touch(t, MotionEvent.ACTION_UP, to.getX(), to.getY());
        run(1000);
        assertFalse(map.selectingPoint);
    }

    @Test
    public void aPointDroppedNearAnAerodromeSnapsToTheOneChosen() throws Exception {
        // LFZZ is expected near the opening view's centre. The finger drops 10 px right of the
        // centre and one lift below it, so the point lands 10 px from the centre, and the picker
        // offers that single aerodrome.
        sia("INSERT INTO AdS (Ad_pk, Ad_lk, AdNomComplet, ArpLat, ArpLong, AdStatut) VALUES (3, 'LFZZ', 'CENTRE', 46.76306, 2.42472, 'CAP')");
        sia("INSERT INTO RwyS (Ad_pk, Rwy, Revetement, Longueur, OrientationGeo) VALUES (3, '10/28', 'gazon', 700, 100)");
        open();
        Point2d c = centre();
        longPress(new Point2d(c.getX() - 100, c.getY()));
        NavPoint point = AppState.getInstance().navigation.points.get(0);
        drag(screen(point.latitude, point.longitude), new Point2d(c.getX() + 10, c.getY() + lift()));
        ListPickerFragment picker = (ListPickerFragment) main.getSupportFragmentManager().findFragmentByTag("InfoWindowAimant");
        assertEquals(1, picker.items.size());
        // Picking the item moves the point onto LFZZ's coordinates and gives it a name starting
        // with LFZZ.
        picker.listView.performItemClick(picker.listView.getAdapter().getView(0, null, picker.listView), 0, 0);
        run(1000);
        point = AppState.getInstance().navigation.points.get(0);
        assertEquals(46.76306, point.latitude, 1e-4);
        assertEquals(2.42472, point.longitude, 1e-4);
        assertTrue(point.name, point.name.startsWith("LFZZ"));
    }

    @Test
    public void longPressesAddInsertAndDragRoutePoints() throws Exception {
        open();
        Point2d c = centre();
        // Two points, 100 px left and right of the centre, make one leg. A long press 10 px below
        // the centre is near that leg, so it inserts a point at index 1 instead of appending, and
        // the east point shifts to index 2 unchanged.
        longPress(new Point2d(c.getX() - 100, c.getY()));
        longPress(new Point2d(c.getX() + 100, c.getY()));
        List<NavPoint> points = AppState.getInstance().navigation.points;
        assertEquals(2, points.size());
        assertEquals(2, map.waypointMarkers.size());
        double east = points.get(1).longitude;
        longPress(new Point2d(c.getX(), c.getY() + 10)); // near the leg
        assertEquals(3, points.size());
        // Math.toDegrees converts the radians returned by geoPointFromScreen; the inserted point
        // is within 0.01 degree of the centre's longitude.
        assertEquals(Math.toDegrees(ctl.geoPointFromScreen(c).getX()), points.get(1).longitude, 0.01);
        assertEquals(east, points.get(2).longitude, 1e-9);

        Point2d pin = screen(points.get(2).latitude, points.get(2).longitude);
        drag(pin, new Point2d(pin.getX(), pin.getY() - 60));
        assertEquals(3, points.size());
        int lift = lift();
        // The finger rose 60 px and the point lands one lift higher still, so the expected
        // position is the geo point at pin.y - 60 - lift, in degrees.
        Point2d drop = ctl.geoPointFromScreen(new Point2d(pin.getX(), pin.getY() - 60 - lift)).toDegrees();
        assertEquals(drop.getY(), points.get(2).latitude, 1e-3);
        assertEquals(drop.getX(), points.get(2).longitude, 1e-3);
    }

    @Test
    public void theOwnShipMarkerAndSpeedVectorFollowPositions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        // Each fix heads east at bearing 90. The own-ship marker must sit on the fix within 1e-4,
        // and each heading mark keeps its latitude within 0.01 while lying more than 0.01 degree
        // east.
        for (double[] p : new double[][]{{46.9, 2.6}, {46.95, 2.7}}) {
            fix(p[0], p[1], 50); // flying east
            run(1500);
            Point2d at = map.locationMarker.loc.toDegrees();
            assertEquals(p[0], at.getY(), 1e-4);
            assertEquals(p[1], at.getX(), 1e-4);
            assertNotNull(map.headingLineA);
            for (ScreenMarker mark : map.headingMarkerList) { // the 2 to 15 minute marks, ahead on the track
                assertEquals(p[0], mark.loc.toDegrees().getY(), 0.01);
                assertTrue(mark.loc.toDegrees().getX() > p[1] + 0.01);
            }
        }
    }

    /** The label the scale bar draws. */
    private static String scaleLabel(ScaleView scale) {
        // The one-element array is a mutable slot the anonymous Canvas can write to. It keeps the
        // last text drawn and stays null if none is drawn.
        String[] label = new String[1];
        scale.draw(new Canvas(Bitmap.createBitmap(scale.getWidth(), scale.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                label[0] = text;
            }
        });
        return label[0];
    }

    @Test
    public void theVolumeKeysZoomAndTheScaleBarFollows() throws Exception {
        // One volume-up halves the camera height, from h to h/2. Two volume-downs from there
        // double it twice, to 2h.
        prefs().edit().putInt("SCALE_VIEW_VISIBLE", 1).commit();
        open();
        double h = ctl.getPositionGeo().getZ();
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(h / 2, ctl.getPositionGeo().getZ(), 1e-9);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(h * 2, ctl.getPositionGeo().getZ(), 1e-9);
        ScaleView scale = main.findViewById(R.id.scale_view);
        assertTrue(scale.enabled);
        String wide = scaleLabel(scale);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        String narrow = scaleLabel(scale);
        // Zooming in from 2h to h must shorten the distance on the label; both labels end in NM.
        assertTrue(wide + " / " + narrow, wide.endsWith(" NM") && narrow.endsWith(" NM"));
        assertTrue(wide + " / " + narrow, Double.parseDouble(wide.split(" ")[0]) > Double.parseDouble(narrow.split(" ")[0]));
        scale.performClick();
        // The dialog shows the starting height times 100000, rounded; for h = 0.05 it would read
        // "Zoom = 5000".
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Zoom = " + Math.round(h * 100000)));
    }

    private static void fix(double lat, double lon, float speed) {
        // The bearing of 90 points east. Time and elapsed real time are set to now so the fix is
        // current, and simulateLocation hands it to the registered listeners.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setSpeed(speed);
        fix.setBearing(90);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static String nmea(String body) {
        // The NMEA checksum XORs every character between $ and *; it is written as two upper-case
        // hex digits, and the sentence ends in CR LF.
        int sum = 0;
        for (char ch : body.toCharArray()) sum ^= ch;
        return String.format("$%s*%02X\r\n", body, sum);
    }

    @Test
    public void trafficFromTheExternalDeviceIsDrawnWhereItFlies() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Port 0 picks a free port, which the preferences then point the app to on 127.0.0.1. A
        // stationary fix at 46.76, 2.42 gives the own position that relative traffic is placed
        // from.
        try (java.net.ServerSocket device = new java.net.ServerSocket(0)) {
            prefs().edit().putString("EXTERNAL_SOURCE", "EXTERNAL_SOURCE_TCP").putString("EXTERNAL_SOURCE_TCP_IP", "127.0.0.1")
                    .putInt("EXTERNAL_SOURCE_TCP_PORT", device.getLocalPort()).commit();
            open();
            fix(46.76, 2.42, 0);
            run(500);
            // accept() waits up to 20 s for the app to connect.
            device.setSoTimeout(20_000);
            try (java.net.Socket link = device.accept()) {
                // Both sentences place traffic 1852 m north. The first has 0 east and 150 m
                // vertical; the second has 1852 m east and 9000 m vertical. 1852 m is one nautical
                // mile, one minute of latitude, hence the expected 46.76 + 1/60 with the longitude
                // unchanged.
                link.getOutputStream().write((nmea("PFLAA,0,1852,0,150,2,3A1B2C!FGABC,90,,50,1.5,8")
                        + nmea("PFLAA,0,1852,1852,9000,2,3A1B2D!FGXYZ,90,,50,1.5,8")).getBytes());
                link.getOutputStream().flush();
                // Waits up to 10 s for the first marker, then 500 ms more so the second sentence
                // has been handled before the count is checked.
                for (long end = System.currentTimeMillis() + 10_000; map.externalMarkers.isEmpty() && System.currentTimeMillis() < end; ) run(100);
                run(500);
            }
        }
        assertEquals(1, map.externalMarkers.size()); // the second one flies 9000 m above: filtered out
        Point2d at = map.externalMarkers.get(0).loc.toDegrees();
        assertEquals(46.76 + 1.0 / 60, at.getY(), 1e-3);
        assertEquals(2.42, at.getX(), 1e-3);
        assertTrue(map.externalLabels.get(0).text, map.externalLabels.get(0).text.contains("FGABC"));
    }

    @Test
    public void customKmlLayersAppearAsAreasOrLines() throws Exception {
        // KML coordinates are lon,lat, with an optional altitude, as in the third placemark, whose
        // coordinates also carry newlines and tabs. Each of the polygon and two lines adds one
        // entry to customAreas.
        File layers = external("layers");
        Files.writeString(new File(layers, "zones.kml").toPath(), "<kml><Document>"
                + "<Placemark><Polygon><outerBoundaryIs><LinearRing><coordinates>2.0,46.5 3.0,46.5 3.0,47.0 2.0,46.5</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
                + "<Placemark><LineString><coordinates>2.0,46.0 3.0,46.2</coordinates></LineString></Placemark>"
                + "<Placemark><LineString><coordinates>\n\t4.0,45.0,0\n\t4.5,45.2,0\n</coordinates></LineString></Placemark></Document></kml>");
        open();
        assertNotNull(map.customVectors);
        assertEquals(3, map.customAreas.size());
        // The triangle (2.0,46.5), (3.0,46.5), (3.0,47.0) holds (2.8,46.6): on its slanted edge,
        // longitude 2.8 is at latitude 46.9, above 46.6. The point (2.5,46.1) lies on the first
        // line, which must not count as inside.
        assertTrue(map.customAreas.get(0).pointInside(Point2d.FromDegrees(2.8, 46.6)));
        assertFalse(map.customAreas.get(1).pointInside(Point2d.FromDegrees(2.5, 46.1)));
    }
}
