/*
 * Robolectric tests of the route tools on the main map and in the navigation log. A helper builds
 * a three-point route by searching for an airfield, flying direct to it and long-pressing the map.
 * The tests then edit a point with the coordinate keypad, reverse, save, clear and reload the
 * route, recalculate it over a flat terrain tile with stored winds, and drag leg altitudes on the
 * profile. They also export to PDF, GPX, PLN and FPL (to PERSO or by mail) and load an exported
 * GPX back as the route. Tests that need terrain or winds write those fixtures before the route is
 * built. Every check reads the shared navigation held by AppState.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mousebird.maply.Point2d;
import com.veltedex.gpx.GpxType;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Route building and editing, recalculation, navigation log, route profile, exports and GPX import. */
public class RouteTest extends AppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** srtm500.s3db from assets/schema/srtm500.sql, one tile N48 E002 of flat 300 m ground, where SrtmDatabase opens it. */
    private static void buildSrtm() throws Exception {
        // The tile is one srtm_main row naming table T_N48E002, covering 48–49 N and 2–3 E. The
        // table gets 500 rows of 500 columns, every cell 300.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(app().getDir("srtm", Context.MODE_PRIVATE), "srtm500.s3db"), null);
        for (String s : ServerFixture.script("schema/srtm500.sql")) db.execSQL(s);
        db.execSQL("INSERT INTO srtm_main VALUES (?, 48, 49, 2, 3, 0.002)", new Object[]{"T_N48E002"});
        // Produces "id INTEGER PRIMARY KEY, col1 INTEGER … col500 INTEGER" and a values list of
        // one placeholder for the id followed by 500 copies of 300.
        StringBuilder cols = new StringBuilder("id INTEGER PRIMARY KEY"), vals = new StringBuilder("?");
        for (int c = 1; c <= 500; c++) {
            cols.append(", col").append(c).append(" INTEGER");
            vals.append(", 300");
        }
        db.execSQL("CREATE TABLE T_N48E002 (" + cols + ")");
        // The 500 inserts run in one transaction, which is committed only after
        // setTransactionSuccessful.
        db.beginTransaction();
        for (int r = 1; r <= 500; r++) db.execSQL("INSERT INTO T_N48E002 VALUES (" + vals + ")", new Object[]{r});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /** Wintems of now, served and already downloaded: 942 hPa (~2000 ft) 270°/20 kt and 700 hPa (~9900 ft) 270°/50 kt. */
    private void wintems() throws Exception {
        // The timestamp is now in seconds, so the wind data counts as current.
        long now = System.currentTimeMillis() / 1000;
        // The same four grid cells serve both levels; each %d is replaced by the level's speed, 20
        // or 50.
        String grid = "[277,4,5,270,%d],[278,4,5,270,%d],[277,5,5,270,%d],[278,5,5,270,%d]";
        String json = "[[\"FL020\",\"942\",\"s\",\"n\"," + now + ",[" + grid.replace("%d", "20") + "]],"
                + "[\"FL100\",\"700\",\"s\",\"n\"," + now + ",[" + grid.replace("%d", "50") + "]]]";
        // The same file is written to the served data folder and to the app's private wintems
        // folder, so the app finds it whether it downloads the winds or reads its local copy.
        for (File dir : new File[]{new File(root, "data/wintems"), app().getDir("wintems", Context.MODE_PRIVATE)}) {
            dir.mkdirs();
            Files.write(new File(dir, "XXZ.TXT").toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private MainActivity startNear(double lat, double lon) throws Exception {
        // The default position puts the start near the chosen point, and the mail address allows
        // exports by mail; commit writes the preferences before start reads them.
        app().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().putFloat("DEFAULT_LATITUDE", (float) lat)
                .putFloat("DEFAULT_LONGITUDE", (float) lon).putString("NAV_EMAIL", "pilote@example.org").commit();
        MainActivity main = start();
        settle(300);
        return main;
    }

    /**
     * Polls in 50 ms settles until the condition holds or the time runs out, then asserts it, so a
     * timeout fails the test.
     */
    private static void waitFor(BooleanSupplier ok, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!ok.getAsBoolean() && System.currentTimeMillis() < end) settle(50);
        assertTrue(ok.getAsBoolean());
    }

    /**
     * Advances the main looper's clock by ms, so delayed tasks such as long-press timers run
     * without real waiting.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends a down event, lets holdMs of looper time pass, moves only if the target y differs,
     * then sends the up event. With a 1000 ms hold and no move, this makes a long press.
     */
    private static void touch(View v, float x, float y, float toY, long holdMs) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        later(holdMs);
        if (toY != y) v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_MOVE, x, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void yes() throws InterruptedException {
        // Confirms the latest alert by clicking its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    private static String alertText() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static Navigation nav() {
        return AppState.getInstance().navigation;
    }

    /** From the start near Toussus: search LFPL and fly direct to it, then a long press on the map appends a third point. */
    private MainActivity route() throws Exception {
        // The route is built from the current position: search LFPL, wait for exactly one result,
        // pick it, then take the first choice in the dialog that follows. That gives two points,
        // the start and LFPL.
        MainActivity main = startNear(48.75, 2.10);
        main.displayDirectPopup(null);
        settle(100);
        SearchFilterDialogFragment search = (SearchFilterDialogFragment) main.getSupportFragmentManager().findFragmentByTag("InfoWindowDirect");
        search.searchField.setText("LFPL");
        waitFor(() -> search.resultList.getAdapter().getCount() == 1, 3000);
        search.resultList.performItemClick(search.resultList.getAdapter().getView(0, null, search.resultList), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> nav().points.size() == 2, 3000);
        View map = MapFragment.controllerOf(main.getMapFragment()).getContentView();
        // A long press 50 px right of and 80 px above the map's centre adds a third point. The
        // wait also needs the latest dialog to be closed, so the route is final when this returns.
        touch(map, map.getWidth() / 2f + 50, map.getHeight() / 2f - 80, map.getHeight() / 2f - 80, 1000);
        waitFor(() -> nav().points.size() == 3 && !ShadowDialog.getLatestDialog().isShowing(), 5000);
        return main;
    }

    private static LogDeNavActivity openLog(MainActivity main) throws Exception {
        main.displayLogDeNavView(null);
        LogDeNavActivity log = nextActivity(main, LogDeNavActivity.class);
        settle(100);
        return log;
    }

    /** The log's actions dialog (FlightSettingsDialog), and a click on one of its buttons. */
    private static void action(LogDeNavActivity log, int button) throws InterruptedException {
        log.displayLogDeNavActions(null);
        settle(100);
        log.actionsDialog.getView().findViewById(button).performClick();
        settle(100);
    }

    /** Exports through the actions dialog: button uplink (PERSO folder) or vacs (mail), format 0 PDF .. 3 FPL. */
    private static void export(LogDeNavActivity log, int button, int format) throws InterruptedException {
        action(log, button);
        // format is the item index in the format list: 0 PDF, 1 GPX, 2 PLN, 3 FPL.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(format);
        settle(200);
    }

    private static File exported(File dir, String ext) {
        // Returns the first listed file with that extension, or null when there is none or the
        // folder cannot be listed.
        File[] files = dir.listFiles((d, n) -> n.endsWith("." + ext));
        return files == null || files.length == 0 ? null : files[0];
    }

    private static Element xml(File f) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the wildcard-namespace tag lookups and for the
        // namespace check on the GPX root.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(f).getDocumentElement();
    }

    /**
     * Checks that the points read back match the current route in count and order, each within the
     * given tolerance.
     */
    private static void samePoints(List<double[]> read, double tolerance) {
        assertEquals(nav().points.size(), read.size());
        for (int i = 0; i < read.size(); i++) {
            assertEquals(nav().points.get(i).latitude, read.get(i)[0], tolerance);
            assertEquals(nav().points.get(i).longitude, read.get(i)[1], tolerance);
        }
    }

    private static List<double[]> attributes(Element root, String tag) {
        List<double[]> out = new ArrayList<>();
        // The "*" namespace matches the tag whether or not the file declares a namespace.
        NodeList l = root.getElementsByTagNameNS("*", tag);
        for (int i = 0; i < l.getLength(); i++) {
            Element e = (Element) l.item(i);
            out.add(new double[]{Double.parseDouble(e.getAttribute("lat")), Double.parseDouble(e.getAttribute("lon"))});
        }
        return out;
    }

    /** The first row of a log table holding that cell: the first leg or point. */
    private static View firstRow(TableLayout table, int cell) {
        // Rows are scanned top to bottom, so the first row holding the cell is the first leg or
        // point; null if no row has it.
        for (int i = 0; i < table.getChildCount(); i++) if (table.getChildAt(i).findViewById(cell) != null) return table.getChildAt(i);
        return null;
    }

    @Test
    public void buildRouteBySearchMapAndKeypad() throws Exception {
        MainActivity main = route();
        assertEquals("Point de déroutement", nav().points.get(0).name);
        // LFPL's stored latitude, 48.8231.
        assertEquals(48.8231, nav().points.get(1).latitude, 1e-9);
        // a tap on the new point's marker, its callout, the point dialog's coordinates tab
        MapFragment map = main.getMapFragment();
        MapScreenMarker marker = map.waypointMarkers.get(2);
        Point2d at = MapFragment.controllerOf(map).screenPointFromGeo(marker.loc);
        // The marker is drawn shifted by its offset, so the tap is moved by that offset to land on
        // the icon rather than on the raw geographic point.
        float y = (float) (at.getY() - marker.offset.getY());
        touch(MapFragment.controllerOf(map).getContentView(), (float) at.getX(), y, y, 50);
        later(400);
        // On a route point the first button deletes it, and its word says so.
        assertEquals("SUPPR.", map.pendingTask.firstButton.getContentDescription().toString());
        // The third button of the callout opens the point dialog, and its third tab shows the
        // coordinate keypad.
        map.pendingTask.thirdButton.performClick();
        settle(100);
        NearbyHost host = (NearbyHost) main.getSupportFragmentManager().findFragmentByTag("infoWindowNavPoint");
        host.tabButton3.performClick();
        later(400);
        CoordinateInputFragment keypad = null;
        for (androidx.fragment.app.Fragment f : host.getChildFragmentManager().getFragments())
            if (f instanceof CoordinateInputFragment) keypad = (CoordinateInputFragment) f;
        View v = keypad.getView();
        double lon = nav().points.get(2).longitude;
        // 95° is refused, then 48° 50.5' is taken
        for (int[] keys : new int[][]{{R.id.kbd_num_9, R.id.kbd_num_5}, {R.id.kbd_num_4, R.id.kbd_num_8, R.id.kbd_num_blank, R.id.kbd_num_5, R.id.kbd_num_0, R.id.kbd_num_dot, R.id.kbd_num_5}}) {
            v.findViewById(R.id.btn_altcorrection_add).performClick();
            for (int id : keys) v.findViewById(id).performClick();
            v.findViewById(R.id.btn_altcorrection_add).performClick();
            settle(200);
            if (keys.length == 2) {
                assertTrue(alertText().contains("pas valide"));
                yes();
            }
        }
        // 48° 50.5' is 48 + 50.5/60 = 48.841666… degrees. Only the latitude changes; the longitude
        // must stay the same.
        waitFor(() -> Math.abs(nav().points.get(2).latitude - (48 + 50.5 / 60)) < 1e-9, 3000);
        assertEquals(lon, nav().points.get(2).longitude, 1e-9);
    }

    @Test
    public void reverseResetSaveAndReload() throws Exception {
        LogDeNavActivity log = openLog(route());
        String first = nav().points.get(0).name, last = nav().points.get(2).name;
        // The actions dialog's aircrafts button, once confirmed, swaps the first and last points.
        action(log, R.id.aircrafts);
        yes();
        assertEquals(last, nav().points.get(0).name);
        assertEquals(first, nav().points.get(2).name);
        // saved once; a second save under the same title is refused
        action(log, R.id.action_saveNav);
        NavigationListFragment list = (NavigationListFragment) log.getSupportFragmentManager().findFragmentByTag("LogDeNavSaveLoad");
        // The same button on the save list is clicked twice: the first click saves, the second is
        // refused because the title already exists.
        list.getView().findViewById(2131296446).performClick();
        list.getView().findViewById(2131296446).performClick();
        assertTrue(alertText().contains("même titre"));
        assertEquals(2, UserDatabase.getInstance().getNavigations(false).size()); // with the seeded demonstration route
        list.dismiss();
        // timerefresh clears the route once confirmed, and timeaddBtn then opens the list of saved
        // routes.
        action(log, R.id.timerefresh);
        yes();
        assertEquals(0, nav().points.size());
        action(log, R.id.timeaddBtn);
        NavigationListFragment load = (NavigationListFragment) log.getSupportFragmentManager().findFragmentByTag("LogDeNavSaveLoad");
        int index = -1;
        // Finds the entry saved above by its label, "Déroutement".
        for (int i = 0; i < load.entries.size(); i++) if ("Déroutement".equals(((RouteEntry) load.entries.get(i)).label)) index = i;
        load.listView.performItemClick(load.listView.getAdapter().getView(index, null, load.listView), index, 0);
        yes();
        waitFor(() -> nav().points.size() == 3, 5000);
        // The reloaded route is still reversed, so the save stored the reversed order.
        assertEquals(last, nav().points.get(0).name);
        assertEquals(first, nav().points.get(2).name);
    }

    @Test
    public void recalculateGivesDistancesHeadingsSafetyAltitudesWindsAndTimes() throws Exception {
        buildSrtm();
        wintems();
        route();
        NavPoint a = nav().points.get(0), b = nav().points.get(1);
        // the route profile's drag sets an altitude the same way: climb on the first leg, descent on the second
        a.setAltitude(4500);
        // refresh recalculates every leg after the altitude change. The assertions below pin the
        // values it gives over the flat 300 m tile and the stored winds.
        nav().refresh();
        assertEquals(21.2, a.altitudeDelta, 0.2);
        assertEquals(a.altitudeDelta, b.lastDistance, 1e-9);
        assertEquals(nav().distanceNm, a.windDirection, 1e-9);
        assertEquals(77, a.heading, 3);
        assertEquals(1500, a.speedAverage, 0);
        assertEquals(984, a.distanceAccum, 1);
        assertEquals(2000, b.altitudeFt, 0);
        assertTrue(a.useMagnetic && !a.isReversed);
        assertTrue(b.isReversed);
        assertFalse(nav().missingLayers);
        assertEquals(270, a.legSpeed, 0);
        assertEquals(20, a.legTime, 0);
        assertTrue(a.legDistance > 15 && b.legDistance < -15);
        assertTrue(a.timeAccum < a.xtkAccum && b.timeAccum > b.xtkAccum);
        // The route total must equal the sum of the two points' xtkAccum values.
        assertEquals(a.xtkAccum + b.xtkAccum, nav().totalDuration, 1e-9);
    }

    @Test
    @Config(shadows = AircraftTest.PdfPages.class)
    public void logShowsTheLegsAndExportsPdf() throws Exception {
        buildSrtm();
        wintems();
        LogDeNavActivity log = openLog(route());
        NavPoint a = nav().points.get(0);
        TableLayout legs = log.findViewById(R.id.actionTable);
        View row = firstRow(legs, R.id.qdrTitle);
        // The expected heading is rounded and padded to three digits, for example 77.4 becomes
        // "077°".
        assertEquals(String.format(Locale.US, "%03.0f°", a.getHeading()), ((TextView) row.findViewById(R.id.headingTitle)).getText().toString());
        assertEquals("1500", ((TextView) row.findViewById(R.id.qdrTitle)).getText().toString());
        assertEquals("21", ((TextView) row.findViewById(R.id.rowLegDistance)).getText().toString());
        assertEquals("2000", ((TextView) row.findViewById(R.id.altitudeTitle)).getText().toString());
        View point = firstRow(log.findViewById(R.id.summaryTable), R.id.cvValue);
        assertEquals("270° / 20 kts", ((TextView) point.findViewById(R.id.cvValue)).getText().toString());
        export(log, R.id.uplink, 0);
        File pdf = exported(AppSettings.getInstance().persoDir, "pdf");
        assertNotNull(pdf);
        // ISO-8859-1 turns each byte into one character, so the binary PDF can be searched as
        // text. "/Count 1 " means the document has one page.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF") && text.contains("/Count 1 "));
    }

    @Test
    public void profileShowsTheLegsAndADragSetsALegAltitude() throws Exception {
        buildSrtm();
        LogDeNavActivity log = openLog(route());
        log.displayProfilNavActivity(null);
        ProfilNavActivity profile = nextActivity(log, ProfilNavActivity.class);
        ProfilNavView view = profile.profileView;
        waitFor(() -> view.dataReady && !view.terrainProfile.isEmpty() && !ShadowDialog.getLatestDialog().isShowing(), 5000);
        // The bitmap is at least 1×1, since createBitmap rejects a zero width or height before the
        // view is laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Drawing fills hitAreas with one segment per leg: two for the three-point route.
        assertEquals(2, view.hitAreas.size());
        ProfileSegment leg = view.hitAreas.get(1);
        RectF bounds = new RectF();
        leg.path.computeBounds(bounds, true);
        double before = nav().points.get(leg.index).altitudeFt;
        long t = SystemClock.uptimeMillis();
        // Presses the second leg at its drawn altitude and drags up by a quarter of the view's
        // height. Screen y grows downward, so the leg's altitude must rise.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bounds.centerX(), leg.altitude, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bounds.centerX(), leg.altitude - view.getHeight() / 4f, 0));
        view.draw(canvas);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, bounds.centerX(), leg.altitude - view.getHeight() / 4f, 0));
        double after = nav().points.get(leg.index).altitudeFt;
        assertTrue(after > before);
        // The dragged altitude is rounded to a whole 100 ft.
        assertEquals(0, after % 100, 0);
    }

    @Test
    public void exportsGpxPlnAndFplToPersoAndByMail() throws Exception {
        LogDeNavActivity log = openLog(route());
        File perso = AppSettings.getInstance().persoDir;
        // Formats 1 to 3 write the GPX, PLN and FPL files to PERSO.
        for (int format = 1; format <= 3; format++) export(log, R.id.uplink, format);
        Element gpx = xml(exported(perso, "gpx"));
        assertEquals("http://www.topografix.com/GPX/1/1", gpx.getNamespaceURI());
        samePoints(attributes(gpx, "wpt"), 1e-7);
        samePoints(attributes(gpx, "rtept"), 1e-7);
        List<double[]> fsx = new ArrayList<>();
        Element pln = xml(exported(perso, "pln"));
        // The departure is LFPN, at its elevation (AdRefAltFt 538 ft).
        assertTrue(pln.getElementsByTagName("DepartureLLA").item(0).getTextContent().endsWith(",+000538.00"));
        NodeList positions = pln.getElementsByTagName("WorldPosition");
        // Reads each position as degree, minute and second groups. For example N48° 49' 23.16"
        // gives 48 + 49/60 + 23.16/3600 = 48.8231; S and W make the value negative. The text keeps
        // seconds to a limited precision, hence the looser 1e-5 tolerance.
        Pattern dms = Pattern.compile("([NSEW])(\\d+)° (\\d+)' ([\\d.]+)\"");
        for (int i = 0; i < positions.getLength(); i++) {
            Matcher m = dms.matcher(positions.item(i).getTextContent());
            double[] p = new double[2];
            for (int k = 0; k < 2 && m.find(); k++)
                p[k] = ("SW".contains(m.group(1)) ? -1 : 1) * (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(3)) / 60.0 + Double.parseDouble(m.group(4)) / 3600);
            fsx.add(p);
        }
        samePoints(fsx, 1e-5);
        List<double[]> fpl = new ArrayList<>();
        NodeList wpts = xml(exported(perso, "fpl")).getElementsByTagNameNS("*", "waypoint");
        for (int i = 0; i < wpts.getLength(); i++) {
            Element w = (Element) wpts.item(i);
            fpl.add(new double[]{Double.parseDouble(w.getElementsByTagNameNS("*", "lat").item(0).getTextContent()),
                    Double.parseDouble(w.getElementsByTagNameNS("*", "lon").item(0).getTextContent())});
        }
        samePoints(fpl, 1e-6);
        // A mail export sends the GPX; the test checks the success alert and the outbox, which
        // must hold one entry with the GPX inside.
        export(log, R.id.vacs, 1);
        File outbox = new File(root, "outbox");
        waitFor(() -> alertText().contains("envoyée avec succès"), 10000);
        assertEquals(1, outbox.listFiles().length);
        samePoints(attributes(xml(exported(outbox.listFiles()[0], "gpx")), "wpt"), 1e-7);
    }

    @Test
    public void aGpxRouteFileIsImportedAsTheRouteAndATrackFileIsNotOffered() throws Exception {
        LogDeNavActivity log = openLog(route());
        // Keeps the route's coordinates before it is cleared, to compare with the reloaded route
        // at the end.
        List<double[]> points = new ArrayList<>();
        for (NavPoint p : nav().points) points.add(new double[]{p.latitude, p.longitude});
        export(log, R.id.uplink, 1);
        // A GPS receiver's fix type is read and written back.
        IBindingFactory gpx = BindingDirectory.getFactory(GpxType.class);
        // Reads a waypoint with a fix element and writes it back, checking that the GPX binding
        // keeps the value in both directions.
        Object fix = gpx.createUnmarshallingContext().unmarshalDocument(new StringReader(
                "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"x\"><wpt lat=\"48\" lon=\"2\"><fix>3d</fix></wpt></gpx>"));
        IMarshallingContext out = gpx.createMarshallingContext();
        StringWriter written = new StringWriter();
        out.setOutput(written);
        out.marshalDocument(fix);
        assertTrue(written.toString(), written.toString().contains("<fix>3d</fix>"));
        // A track-only GPX is placed in PERSO next to the exported route.
        Files.write(new File(AppSettings.getInstance().persoDir, "track.gpx").toPath(),
                "<gpx><trk><trkseg><trkpt lat=\"48\" lon=\"2\"/></trkseg></trk></gpx>".getBytes(StandardCharsets.UTF_8));
        action(log, R.id.timerefresh);
        yes();
        export(log, R.id.uplink, 2);
        // With the route cleared, exporting to PLN is refused because a route needs at least two
        // points.
        assertTrue(alertText().contains("au moins 2 points"));
        action(log, R.id.timeaddBtn);
        NavigationListFragment load = (NavigationListFragment) log.getSupportFragmentManager().findFragmentByTag("LogDeNavSaveLoad");
        int index = -1, files = 0;
        for (int i = 0; i < load.entries.size(); i++) {
            RouteEntry e = (RouteEntry) load.entries.get(i);
            // Level 2 entries are the files offered for loading. Exactly one must be offered: the
            // exported route, not the track file.
            if (e.level == 2) {
                files++;
                index = i;
            }
        }
        assertEquals(1, files);
        load.listView.performItemClick(load.listView.getAdapter().getView(index, null, load.listView), index, 0);
        yes();
        waitFor(() -> nav().points.size() == 3, 5000);
        samePoints(points, 1e-7);
    }
}
