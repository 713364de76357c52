/*
 * Drives the app's weather, NOTAM, SUP AIP, satellite and widget screens end to end under
 * Robolectric. Each test first writes the files the test server serves under root/data, then
 * starts the main activity with the terms of use already accepted, and polls until the background
 * refresh has filled AppState. It then acts as the user would, through clicks, map taps and
 * dialogs, and checks what the map, pages and widget show. The main looper runs paused, so the
 * helpers later and settle must run between steps for posted work and fragment changes to happen.
 * All timestamps are epoch seconds derived from NOW, so the served data is always current relative
 * to the test run.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mousebird.maply.MapController;
import com.mousebird.maply.Point2d;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** Weather, NOTAM, Météo-France, satellite and the widget, from the start with served data files. */
public class WeatherTest extends AppTest {

    /**
     * Epoch seconds at class load. The served METAR, TAF, wind, NOTAM and zone dates are offsets
     * from it, so their validity windows include the moment the tests run.
     */
    static final long NOW = System.currentTimeMillis() / 1000L;
    /**
     * One pipe-separated METAR line for LFPN, observed at NOW, whose raw text the aerodrome page
     * is expected to show from its start.
     */
    static final String METARS = "LFPN|" + NOW + "|0|1|LFPN 161200Z 27010KT CAVOK 08/02 Q1020|VFR|0\n";
    /**
     * One TAF line for LFPN. Its "##" joins two parts of the forecast, and the aerodrome page test
     * expects them shown as ".\nBECMG". The fourth field is NOW.
     */
    static final String TAFS = "LFPN|LFPN 161100Z|0|" + NOW + "|1|TAF LFPN 161100Z 1612/1712 27010KT##BECMG 1618/1620 BKN008|VFR|IFR|1\n";

    /** Puts a data file where the server serves it (root/data/folder/XXZ.TXT). */
    void serve(String folder, String text) throws Exception {
        // Every served feed is a single XXZ.TXT file inside its own folder, so calling serve twice
        // for the same folder replaces the first text.
        File f = new File(root, "data/" + folder + "/XXZ.TXT");
        // Creates the folder chain on first use. The return value is ignored, since the folder may
        // already exist.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static void waitFor(String what, BooleanSupplier done) throws Exception {
        // The deadline is 30 seconds of wall-clock time, not looper time, because the background
        // worker runs on real threads.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            // Fails with the name of the awaited thing, so a stuck load reports which data never
            // came.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Polls every 50 ms. Calling settle rather than sleeping also lets the main thread
            // process what the worker posted meanwhile.
            settle(50);
        }
    }

    /** A user who has accepted the terms of use already (the terms dialog has its own test). */
    @Override
    protected MainActivity start() throws Exception {
        // commit() writes synchronously, so the stored value 2 is already on disk when
        // super.start() creates the activity.
        App.context.getSharedPreferences("fr.alvatix.sdvfr", 0).edit().putInt("CGU_SDVFR", 2).commit();
        return super.start();
    }

    /** Starts and waits until the background worker's refresh has loaded the served data. */
    MainActivity startLoaded(BooleanSupplier loaded) throws Exception {
        // start() goes through the override above, so the terms dialog does not appear here.
        MainActivity main = start();
        // The user stops the map following the own-ship position, to look around.
        if (AppSettings.getInstance().autoCenter) main.findViewById(R.id.btn_centre_auto).performClick();
        // The supplier is usually a size check on an AppState list. It is polled by waitFor until
        // the worker's refresh makes it true.
        waitFor("the served data", loaded);
        return main;
    }

    /** A finger tap (two for a double tap) on the map at a place, through the activity as the screen sends it. */
    static void tapMap(MainActivity main, double lat, double lon, int taps) throws Exception {
        // Works in the window coordinates that dispatchTouchEvent expects, converting through the
        // map's own controller.
        MapController mc = MapFragment.controllerOf(main.getMapFragment());
        // A single tap first centres the place at the current height (Z), so it is on screen. A
        // double tap relies on the view already shown.
        if (taps == 1) { // the user first pans the place into view
            mc.animatePositionGeo(Math.toRadians(lon), Math.toRadians(lat), mc.getPositionGeo().getZ(), 0);
            // Lets the posted animation run so that screenPointFromGeo below sees the new
            // position.
            later(200);
        }
        // Converts the geographic point to map-view pixels. Adding the view's window offset then
        // turns them into window pixels.
        Point2d p = mc.screenPointFromGeo(Point2d.FromDegrees(lon, lat));
        int[] at = new int[2];
        mc.getContentView().getLocationInWindow(at);
        // For a double tap, y starts 100 px below the target, so the warm-up tap lands off the
        // place.
        float x = at[0] + (float) p.getX(), y = at[1] + (float) p.getY() + (taps == 2 ? 100 : 0);
        // With taps == 2 the loop runs i = -1, 0, 1: the offset tap first, then two taps on the
        // place. For example, a target at (300, 400) gets taps at (300, 500), (300, 400), (300,
        // 400).
        for (int i = taps == 2 ? -1 : 0; i < taps; i++) { // (a first tap aside warms the slow first touch up)
            // Moves y back onto the target before the two real taps.
            if (i == 0 && taps == 2) y -= 100;
            long t = SystemClock.uptimeMillis();
            // Each tap is a DOWN and an UP with the same start time and an event time 40 ms apart,
            // which is short enough to count as a tap.
            main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Advances the looper clock so the gesture detector's delayed tap and double-tap callbacks
        // fire before the test checks the result.
        later(600);
    }

    /** How many markers of the map hold that kind of object (the stand-in keeps what the app adds). */
    static java.util.List<String> labels(MainActivity main) throws Exception {
        // visibleObjects is not public, so reflection opens it. The list it returns is read only
        // for its ScreenLabel texts.
        java.lang.reflect.Method m = com.mousebird.maply.MaplyBaseController.class.getDeclaredMethod("visibleObjects");
        m.setAccessible(true);
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (Object o : (java.util.List<?>) m.invoke(MapFragment.controllerOf(main.getMapFragment())))
            if (o instanceof com.mousebird.maply.ScreenLabel) texts.add(((com.mousebird.maply.ScreenLabel) o).text);
        return texts;
    }

    /**
     * Counts the screen markers whose userObject is an instance of kind. For example,
     * markers(main, MetarData.class) counts the METAR markers.
     */
    static int markers(MainActivity main, Class<?> kind) throws Exception {
        // Uses the same reflective access as labels, but filters on ScreenMarker.
        java.lang.reflect.Method m = com.mousebird.maply.MaplyBaseController.class.getDeclaredMethod("visibleObjects");
        m.setAccessible(true);
        int n = 0;
        for (Object o : (java.util.List<?>) m.invoke(MapFragment.controllerOf(main.getMapFragment())))
            if (o instanceof com.mousebird.maply.ScreenMarker && kind.isInstance(((com.mousebird.maply.ScreenMarker) o).userObject)) n++;
        return n;
    }

    /** Runs the main looper's tasks due in the next ms (the app's postDelayed), as time passes. */
    static void later(long ms) throws Exception {
        // Robolectric's paused main looper only runs delayed tasks once its clock advances.
        // idleFor moves the clock by ms and runs everything due by then.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        settle(50);
    }

    static <T extends Fragment> T shown(MainActivity main, String tag) {
        // Fragments shown with show() are committed asynchronously. Executing pending transactions
        // first makes findFragmentByTag see them.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag in the message when no fragment is registered under it.
        assertNotNull(tag + " not shown", f);
        // The cast is unchecked. A wrong T only fails where the caller first uses the result.
        return (T) f;
    }

    /** Clicks the view showing that text inside a view group. */
    static void clickText(View group, String label) {
        // findViewsWithText matches by case-insensitive containment. The exact equality check
        // below picks the view whose whole text is the label, so "TAF" does not click a longer
        // text that merely contains it.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        group.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks only the first exact match and stops there.
        for (View v : found) if (((TextView) v).getText().toString().equals(label)) { v.performClick(); return; }
        // Reaching here means no view's text equals the label exactly.
        throw new AssertionError("no view " + label);
    }

    /**
     * Assumes the view with that id is a TextView. Any other view fails with a ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Checks both METAR and TAF feeds from marker to page, plus the fallback to the nearest
     * station for an aerodrome without one.
     */
    @Test
    public void metarTafMarkersAndTheAerodromeWeatherPage() throws Exception {
        serve("metars", METARS);
        serve("tafs", TAFS);
        // Waits on the TAF list, then checks that the METAR list has been filled by the same
        // refresh.
        MainActivity main = startLoaded(() -> AppState.getInstance().tafs.size() == 1);
        assertEquals(1, AppState.getInstance().metars.size());
        main.findViewById(R.id.btn_meteo).performClick();
        clickText(main.findViewById(R.id.source_linear), "METAR");
        // With the METAR source chosen, the single served station gives exactly one METAR marker.
        assertEquals(1, markers(main, MetarData.class));
        // A tap on the METAR marker opens its callout; its button opens the METAR page.
        tapMap(main, 48.7519, 2.1061, 1);
        assertTrue(AppState.getInstance().selectedItem instanceof MetarData);
        // The callout's third button leads to the METAR page, which is registered under the tag
        // "InfoWindow".
        main.getMapFragment().pendingTask.thirdButton.performClick();
        AerodromeFragment page = shown(main, "InfoWindow");
        assertTrue(text(page.rootView, R.id.text_metar_data).startsWith("LFPN 161200Z 27010KT"));
        page.dismiss();
        // The meteo button is pressed twice before picking the TAF source from the source list
        // again.
        main.findViewById(R.id.btn_meteo).performClick();
        main.findViewById(R.id.btn_meteo).performClick();
        clickText(main.findViewById(R.id.source_linear), "TAF");
        // Switching to TAF must remove the METAR marker and leave one TAF marker of type
        // WeatherInfo.
        assertEquals(0, markers(main, MetarData.class));
        assertEquals(1, markers(main, WeatherInfo.class));
        // The aerodrome LFPL has no station: its weather page gives LFPN's, about 21 NM away.
        AppState.getInstance().selectedItem = AppState.getInstance().aerodromes.stream().filter(a -> a.icao.equals("LFPL")).findFirst().get();
        new AerodromeFragment().show(main.getSupportFragmentManager(), "Ad");
        page = shown(main, "Ad");
        // Lets the page's posted setup run before its weather tab is chosen.
        later(300);
        page.rootView.findViewById(R.id.button_aero_tab_1).performClick();
        settle(300);
        assertEquals("LFPN", text(page.rootView, R.id.value_metar_station));
        // The title starts with the distance to LFPN, rounded to 21. The message shows the real
        // title on failure.
        assertTrue(text(page.rootView, R.id.text_metar_title), text(page.rootView, R.id.text_metar_title).startsWith("METAR à 21 "));
        // The TAF station value is the second field of the served TAF line, the station with its
        // issue time.
        assertEquals("LFPN 161100Z", text(page.rootView, R.id.value_taf_station));
        // The "##" in the served TAF must come out as a sentence end and a new line before BECMG.
        assertTrue(text(page.rootView, R.id.text_taf_data).contains(".\nBECMG"));
    }

    /**
     * Two SIGMETs are served. The first has a four-corner area of latitude 47..50 and longitude
     * 1..4 around 48.5, 2.5; the second is a triangle near 45..46, 5..6.
     */
    @Test
    public void sigmetAreasShowAndATapOpensTheText() throws Exception {
        serve("sigmetsv2", "[[\"SIGMET 1\",\"TS\",\"48.5\",\"2.5\",0,0,[\"47,1\",\"50,1\",\"50,4\",\"47,4\"],\"LFFF SIGMET 1 VALID 161200/161600 EMBD TS\",\"S1\",\"161200\"],"
                + "[\"SIGMET 2\",\"TURB\",\"45.5\",\"5.5\",0,0,[\"45,5\",\"46,5\",\"46,6\"],\"LFMM SIGMET 2 SEV TURB\",\"S2\",\"161300\"]]");
        MainActivity main = startLoaded(() -> AppState.getInstance().sigmets.size() == 2);
        main.findViewById(R.id.btn_meteo).performClick();
        clickText(main.findViewById(R.id.source_linear), "SIGMET");
        assertEquals(2, main.getMapFragment().sigmetAreas.size());
        // A double tap inside the first area opens the SIGMET page.
        tapMap(main, 48.5, 2.5, 2);
        SigmetFragment f = shown(main, "InfoWindowSigmet");
        // The tapped area selects SIGMET 1, yet the page text lists both SIGMETs, as the "2
        // Sigmets" label counts.
        assertEquals("SIGMET 1", f.selectedSigmet.title);
        assertEquals("2 Sigmets", text(f.rootView, R.id.info_label));
        assertTrue(text(f.rootView, R.id.text_view).contains("EMBD TS"));
        assertTrue(text(f.rootView, R.id.text_view).contains("SEV TURB"));
    }

    /**
     * Three wind layers are served. Two of them share FL050 at different times (NOW and NOW + 6
     * h), so the list groups them under one level.
     */
    @Test
    public void wintemsListTheLayersAndTheChosenOneDrawsWindBarbs() throws Exception {
        serve("wintems", "[[\"FL050\",\"850\",\"16/12 12h\",\"prévision\"," + NOW + ",[[277,4,5,270,25],[277,6,-4,280,30]]],"
                + "[\"FL050\",\"850\",\"16/12 18h\",\"prévision\"," + (NOW + 21600) + ",[[277,4,3,250,15]]],"
                + "[\"FL100\",\"700\",\"16/12 12h\",\"prévision\"," + NOW + ",[[277,4,-5,270,40]]]]");
        MainActivity main = startLoaded(() -> AppState.getInstance().winds.size() == 3);
        main.findViewById(R.id.btn_wintems).performClick();
        WintemsActivity w = nextActivity(main, WintemsActivity.class);
        android.widget.ExpandableListView list = w.findViewById(R.id.wintems_list);
        // Grouping by level gives two groups: FL050, holding two times, and FL100.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        // The group label joins the flight level and the pressure, with the unit upper-cased as
        // HPA.
        assertEquals("FL050 - 850 HPA", ((TextView) group.findViewById(R.id.drawerActiveNavigationTextView)).getText().toString());
        View child = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("16/12 12h - prévision", ((TextView) child.findViewById(R.id.drawerActiveNavigationTextView)).getText().toString());
        // Choosing a time sets a result and finishes the wintems screen.
        child.performClick();
        assertTrue(w.isFinishing());
        org.robolectric.shadows.ShadowActivity sw = org.robolectric.Shadows.shadowOf(w);
        MapController mc = MapFragment.controllerOf(main.getMapFragment());
        // Centres the map near the first layer's two points at a low height (0.05), so their barbs
        // are on screen.
        mc.animatePositionGeo(Math.toRadians(2.1), Math.toRadians(48.6), 0.05, 0);
        later(200);
        // Robolectric does not hand a finished activity's result back on its own. The result is
        // delivered to the main activity explicitly here.
        org.robolectric.Shadows.shadowOf(main).receiveResult(w.getIntent(), sw.getResultCode(), sw.getResultIntent());
        // Identity comparison: the chosen layer is the very first object of winds, not an equal
        // copy.
        assertTrue(AppState.getInstance().latestWind == AppState.getInstance().winds.get(0));
        waitFor("wind barbs", () -> {
            // markers throws checked exceptions, which a BooleanSupplier cannot, so they are
            // rethrown unchecked.
            try { return markers(main, WindInfo.class) == 2; } catch (Exception e) { throw new RuntimeException(e); }
        });
        // The first layer's points carry 5 and -4 as third values, and they appear as the labels
        // "+5" and "-4", the positive one with its sign.
        assertTrue(labels(main).containsAll(java.util.Arrays.asList("+5", "-4")));
    }

    @Test
    public void meteoFranceProductsListConfigureSyncAndOpen() throws Exception {
        // Ten minutes before NOW, used both in the product list and in the PDF's file name so the
        // two match.
        String date = String.valueOf(NOW - 600);
        serve("meteofrance", "TEMSI|TEMSI|FRANCE|FR|temsi|" + date + "|Carte TEMSI\nWINTEM|WINTEM|FL050|FR|wintem|" + date + "|Vents\n");
        // The served PDF path is built from the TEMSI line's fields and date, joined by
        // underscores, under the product's folder.
        File pdf = new File(root, "data/meteofrance/temsi/TEMSI_TEMSI_FRANCE_FR_" + date + ".PDF");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4 temsi".getBytes(StandardCharsets.UTF_8));
        // Waits for the product list to be copied into the local folder, rather than for an
        // AppState list.
        MainActivity main = startLoaded(() -> new File(AppSettings.getInstance().docMeteoFranceDir, "XXZ.TXT").exists());
        main.displayMeteoFranceView(null);
        MeteoFranceActivity mf = nextActivity(main, MeteoFranceActivity.class);
        mf.btnConfigMFTouched(null);
        later(100);
        ListDialogFragment config = (ListDialogFragment) mf.getSupportFragmentManager().findFragmentByTag("MeteoFranceConfig");
        android.widget.ListView options = config.rootView.findViewById(R.id.mf_config_list);
        // Both served products appear as configuration options, and the first is TEMSI.
        assertEquals(2, options.getAdapter().getCount());
        android.widget.Switch on = options.getAdapter().getView(0, null, options).findViewById(R.id.route_on);
        assertEquals("TEMSI", ((RouteOption) on.getTag()).identifier);
        on.performClick();
        // Turning TEMSI on writes its name, area and country fields as one line to CONFIG.TXT.
        assertEquals("TEMSI|FRANCE|FR\n", FileUtils.readTextFileIfExists(AppSettings.getInstance().docMeteoFranceDir + "/CONFIG.TXT"));
        config.dismiss();
        // Dismissing the configuration starts a sync. The list is checked only once syncing reads
        // false.
        waitFor("the sync", () -> !mf.syncing);
        // Only the enabled product is listed after the sync.
        assertEquals(1, mf.listView.getAdapter().getCount());
        mf.listView.performItemClick(null, 0, 0);
        // Clicking the product starts a viewer intent for the downloaded PDF rather than opening
        // an app screen.
        android.content.Intent open = org.robolectric.Shadows.shadowOf(mf).getNextStartedActivity();
        assertTrue(open.getData().getPath().endsWith("TEMSI_TEMSI_FRANCE_FR_" + date + ".PDF"));
    }

    @Test
    public void satelliteImagesDownloadAndStep() throws Exception {
        // The satellite feed is a zip of JPEG frames.
        File zip = new File(root, "data/sat24/SAT24_RAINTMC.zip");
        zip.getParentFile().mkdirs();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            // Three frames 4, 8 and 12 px wide, each 4 px high. Their widths tell which frame is
            // shown.
            for (int i = 1; i <= 3; i++) {
                z.putNextEntry(new java.util.zip.ZipEntry("sat_202612161" + i + "00.jpg"));
                android.graphics.Bitmap.createBitmap(4 * i, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, z);
            }
        }
        MainActivity main = start();
        main.displayMeteoFranceView(null);
        MeteoFranceActivity mf = nextActivity(main, MeteoFranceActivity.class);
        mf.btnOpenSatTouched(null);
        SatActivity sat = nextActivity(mf, SatActivity.class);
        // The seek bar is enabled only once the frames are loaded.
        waitFor("the images", () -> sat.seekBar.isEnabled());
        assertEquals(3, sat.satellites.size());
        // After loading, the widest, third frame (12 px) is shown.
        assertEquals(12, sat.photoView.getDrawable().getIntrinsicWidth());
        sat.seekBar.setProgressWithValue(0);
        // Moving the bar to 0 shows the first frame, 4 px wide.
        assertEquals(4, sat.photoView.getDrawable().getIntrinsicWidth());
        // WHEN.TXT is written by the download, and the 15-minute check below depends on it.
        assertTrue(new File(AppSettings.getInstance().satRainDir, "WHEN.TXT").exists());
        // A new zip of 1 image: not fetched again within 15 minutes, unless the user refreshes.
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            z.putNextEntry(new java.util.zip.ZipEntry("sat_202612161400.jpg"));
            android.graphics.Bitmap.createBitmap(8, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, z);
        }
        // A load without refresh keeps the three cached frames, although the served zip now holds
        // one.
        sat.loadImages(false);
        waitFor("the images", () -> sat.seekBar.isEnabled() && sat.satellites.size() == 3);
        // The refresh button forces a new download, which replaces the frames with the single new
        // one.
        sat.findViewById(R.id.satRefreshButton).performClick();
        waitFor("the new images", () -> sat.satellites.size() == 1);
    }

    @Test
    public void theWidgetShowsTheStationsMetarTafOrNil() throws Exception {
        serve("metars", METARS);
        serve("tafs", TAFS);
        // commit() stores both stations before the widget is created and first updated.
        App.context.getSharedPreferences("fr.alvatix.sdvfr", 0).edit().putString("MA_STATION_METAR", "LFPN").putString("MA_STATION_TAF", "LFPL").commit();
        org.robolectric.shadows.ShadowAppWidgetManager widgets = org.robolectric.Shadows.shadowOf(android.appwidget.AppWidgetManager.getInstance(App.context));
        int id = widgets.createWidget(SDVfrAppWidgetProvider.class, R.layout.widget_metar_taf);
        // The widget updates asynchronously, so the test polls its METAR text until it shows the
        // station name.
        waitFor("the widget", () -> text(widgets.getViewFor(id), R.id.metar).equals("LFPN"));
        // LFPL has no TAF in the served data, so the TAF field shows the string for a missing TAF
        // station.
        assertEquals(App.context.getString(R.string.no_taf_station), text(widgets.getViewFor(id), R.id.taf));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.metarActive).getVisibility());
    }

    /**
     * Builds one GeoJSON zone feature, with start and end dates fromDay and toDay days after NOW,
     * formatted as yyyy-MM-dd in UTC. For example, fromDay = -1 gives yesterday's UTC date.
     */
    static String zrt(String nnn, int fromDay, int toDay, String lower, String upper) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.FRANCE);
        // UTC keeps the date independent of the machine's time zone.
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // The same triangle near 48.5..48.9, 2.0..2.5 is used for every zone, and the reference is
        // built from nnn and yy.
        return "{\"properties\":{\"yy\":\"26\",\"nnn\":\"" + nnn + "\",\"start_date\":\"" + f.format(new java.util.Date((NOW + fromDay * 86400L) * 1000))
                + "\",\"end_date\":\"" + f.format(new java.util.Date((NOW + toDay * 86400L) * 1000)) + "\",\"lower_limit\":\"" + lower + "\",\"upper_limit\":\"" + upper
                + "\"},\"geometry\":{\"coordinates\":[[[2.0,48.5],[2.5,48.5],[2.5,48.9],[2.0,48.5]]]}}";
    }

    @Test
    public void supAipZonesShowForTheChosenPeriodAndCeiling() throws Exception {
        serve("supaip_zrt", "{\"features\":[" + zrt("101", -1, 2, "SFC", "FL065") + "," + zrt("102", 0, 2, "FL095", "FL115") + ","
                + zrt("103", 10, 12, "SFC", "FL015") + "]}");
        MainActivity main = startLoaded(() -> AppState.getInstance().zrtZones.size() == 3);
        main.findViewById(R.id.btn_supaip).performClick();
        DateRangeDialogFragment d = shown(main, "InfoWindowSupAip");
        ((android.widget.Spinner) d.rootView.findViewById(R.id.filter_supaff_spinner)).setSelection(5); // FL030
        settle(100);
        // Spinner entry 5 stands for FL030, and it is stored in the preferences as 3000 ft.
        assertEquals(3000, AppSettings.getInstance().prefs.getInt("SUPAIP_CEILING_FILTER", 0));
        // Pressing the picker applies the chosen period and ceiling to the map.
        d.rootView.findViewById(R.id.supaip_icao_filter_picker).performClick();
        settle(100);
        // Today below 3000 ft: the SFC-FL065 zone only.
        assertEquals(1, main.getMapFragment().supAipAreas.size());
        assertEquals("101/26", ((SupAipExporter) main.getMapFragment().supAipAreas.get(0).data).getReference());
        // Shown as the database's airspaces are: floor (Plancher), then ceiling (Plafond).
        assertEquals("SUPAIP 101/26 [SFC] [FL065]", ((SupAipExporter) main.getMapFragment().supAipAreas.get(0).data).exportData.describe());
        // The SUP AIP button is pressed twice to reopen the dialog for a new period.
        main.findViewById(R.id.btn_supaip).performClick();
        main.findViewById(R.id.btn_supaip).performClick();
        d = shown(main, "InfoWindowSupAip");
        // The period moves to day +10 .. +11: the end first, then the start (the date picker).
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        for (int id : new int[]{R.id.supaip_date_to_label, R.id.supaip_date_from_label}) {
            // Sets the end date to day +11 and the start date to day +10.
            c.setTimeInMillis((NOW + (id == R.id.supaip_date_to_label ? 11 : 10) * 86400L) * 1000);
            d.rootView.findViewById(id).performClick();
            // The click opens a date picker, which is the latest dialog shown.
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            picker.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            settle(50);
        }
        // With period +10..+11 and ceiling 3000 ft, only zone 103 remains.
        d.rootView.findViewById(R.id.supaip_icao_filter_picker).performClick();
        settle(100);
        assertEquals(1, main.getMapFragment().supAipAreas.size());
        assertEquals("103/26", ((SupAipExporter) main.getMapFragment().supAipAreas.get(0).data).getReference());
    }

    @Test
    public void anAerodromesNotamsListWithWorkingLinks() throws Exception {
        File sup = new File(root, "data/supaip/docs/lf_sup_2026_123_fr.pdf");
        sup.getParentFile().mkdirs();
        Files.write(sup.toPath(), "%PDF-1.4 sup".getBytes(StandardCharsets.UTF_8));
        // Pre-writes the SUP AIP list as if an earlier run had fetched it. The same line is also
        // served.
        File list = new File(AppSettings.getInstance().supAipDir, "XXZ.TXT"); // the SUP AIP list of an earlier run
        // The list line holds the document URL, the reference 123/26 and a validity window from a
        // day before NOW to a day after.
        String supList = AppSettings.getInstance().dataBaseUrl + "supaip/docs/lf_sup_2026_123_fr.pdf|123/26|Diffusion|" + (NOW - 86400) + "|" + (NOW + 86400) + "\n";
        Files.write(list.toPath(), supList.getBytes(StandardCharsets.UTF_8));
        serve("supaip", supList);
        // Two aerodrome NOTAMs for LFPN, checked two minutes before NOW. The first quotes SUP AIP
        // 123/26.
        serve("notamsad", "[[\"LFPN\",\"" + (NOW - 120) + "\",\"2\",[\"LFFA-A1234/26 Q) LFFF/QMRLC E) RWY 07/25 CLOSED SEE SUP AIP 123/26\",\"LFFA-A1235/26 Q) LFFF/QFALC E) AD CLOSED\"]]]");
        MainActivity main = startLoaded(() -> AppState.getInstance().notamsAd.size() == 1);
        AppState.getInstance().selectedItem = AppState.getInstance().aerodromes.stream().filter(a -> a.icao.equals("LFPN")).findFirst().get();
        new AerodromeFragment().show(main.getSupportFragmentManager(), "Ad");
        AerodromeFragment page = shown(main, "Ad");
        later(300);
        page.rootView.findViewById(R.id.button_aero_tab_2).performClick();
        settle(300);
        // The count line reports both NOTAMs and when they were checked.
        assertTrue(text(page.rootView, R.id.notam_ad_count).startsWith("2 notam(s) vérifiés il y a"));
        TextView notams = page.rootView.findViewById(R.id.notam_ad_text);
        assertTrue(notams.getText().toString().contains("AD CLOSED"));
        android.text.Spannable sp = (android.text.Spannable) notams.getText();
        android.text.style.URLSpan[] links = sp.getSpans(0, sp.length(), android.text.style.URLSpan.class);
        // The reference 123/26 in the NOTAM becomes a link whose URL is the document's file name
        // from the list.
        assertEquals("lf_sup_2026_123_fr.pdf", links[0].getURL());
        // The link's page opens it as NotamLinkMethod hands it a touched link (the host lays no text
        // out to touch): the SUP AIP is downloaded and opened.
        assertTrue(notams.getMovementMethod() instanceof NotamLinkMethod);
        page.openUrl(links[0].getURL());
        // Opening the link downloads the document into the SUP AIP documents folder.
        waitFor("the SUP AIP", () -> new File(AppSettings.getInstance().supAipDocDir, "lf_sup_2026_123_fr.pdf").exists());
        // The first activity started for a view: a permission request of the main screen may come before it.
        android.content.Intent[] viewer = new android.content.Intent[1];
        waitFor("the viewer", () -> {
            // Each call consumes one started intent. Intents that are not ACTION_VIEW are skipped
            // until a viewer arrives.
            android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            if (next != null && android.content.Intent.ACTION_VIEW.equals(next.getAction())) viewer[0] = next;
            return viewer[0] != null;
        });
        assertTrue(viewer[0].getData().toString().endsWith("lf_sup_2026_123_fr.pdf"));
    }

    /**
     * Builds one FIR NOTAM in JSON. It is valid from start for one day (86400 s), with levels
     * min..max, a position, radius 1 and subject QOBCE, which callers may replace.
     */
    static String notam(String text, double lat, double lon, int min, int max, long start) {
        return "{\"dat\":\"" + text + "\",\"sub\":\"QOBCE\",\"sta\":" + start + ",\"end\":" + (start + 86400) + ",\"per\":0,\"min\":" + min
                + ",\"max\":" + max + ",\"lat\":" + lat + ",\"lon\":" + lon + ",\"rad\":1}";
    }

    /** Serves those FIR NOTAMs over a FIR PARIS, starts, makes the route LFPN-LFPL and opens the dossier's NOTAM page. */
    DossierActivity notamPage(String notams) throws Exception {
        // Adds a FIR named PARIS to the aeronautical database, covering latitude 47..50 and
        // longitude 1..4 from SFC to FL195, so the LFFF NOTAMs have an area.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(root + "/data/sqlite/SQL/SIA.s3db", null, 0);
        db.execSQL("INSERT INTO EspaceS (Espace_pk, TypeEspace, Nom) VALUES (1, 'FIR', ?)", new Object[]{"PARIS"});
        // The geometry is a closed ring: its last point repeats the first.
        db.execSQL("INSERT INTO PartieS (Partie_pk, Espace_pk, NomPartie, Geometrie) VALUES (1, 1, 'PARIS', ?)", new Object[]{"47,1;50,1;50,4;47,4;47,1"});
        db.execSQL("INSERT INTO VolumeS (Partie_pk, Classe, PlafondRefUnite, Plafond, PlancherRefUnite, Plancher) VALUES (1, 'G', 'FL', 195, 'SFC', 0)");
        db.close();
        serve("notamsfirv3", "[{\"icao\":\"LFFF\",\"notams\":[" + notams + "]}]");
        MainActivity main = startLoaded(() -> AppState.getInstance().notamsFir.size() == 1);
        // The served FIR code LFFF labels the new FIR space.
        assertEquals("LFFF", AppState.getInstance().firSpaces.get(0).label);
        // The route runs from LFPN to LFPL, both inside the FIR.
        AppState.getInstance().navigation.addPoint(48.7519, 2.1061, "LFPN", -1, false);
        AppState.getInstance().navigation.addPoint(48.8231, 2.6239, "LFPL", -1, false);
        main.displayLogDeNavView(null);
        LogDeNavActivity log = nextActivity(main, LogDeNavActivity.class);
        log.displayDossierActivity(null);
        DossierActivity dossier = nextActivity(log, DossierActivity.class);
        // Page 1 of the dossier's pager is the NOTAM page.
        dossier.pager.setCurrentItem(1);
        settle(300);
        return dossier;
    }

    static String shown(DossierActivity dossier) {
        // Reads the text of the NOTAM page at pager index 1.
        return text(((NotamTabFragment) dossier.pagerAdapter.pages.get(1)).rootView, R.id.layoutNotamTextDossier);
    }

    static NotamFilterDialog filter(DossierActivity dossier) throws Exception {
        dossier.btnNotamFilteringTouch(null);
        // Lets the dialog show before it is looked up by its tag.
        later(100);
        return (NotamFilterDialog) dossier.getSupportFragmentManager().findFragmentByTag("DossierNotamFiltering");
    }

    @Test
    public void routeNotamsAreKeptOrFilteredByCorridorLevelAndDate() throws Exception {
        // NOTAM 1 lies near the route at low level. NOTAM 2 is far off route, NOTAM 3 is high,
        // NOTAM 4 starts in six days, and NOTAM 5 has no position.
        DossierActivity dossier = notamPage(notam("LFFA-A0001/26 E) GRUE", 48.79, 2.36, 0, 10, NOW - 3600) + ","
                + notam("LFFA-A0002/26 E) TIR LOIN", 45.0, 5.0, 0, 10, NOW - 3600) + "," + notam("LFFA-A0003/26 E) VOLTIGE", 48.8, 2.4, 80, 120, NOW - 3600) + ","
                + notam("LFFA-A0004/26 E) MEETING", 48.8, 2.4, 0, 10, NOW + 6 * 86400) + ",{\"dat\":\"LFFA-A0005/26 E) INFO\"}");
        String shown = shown(dossier);
        // The NOTAM far from the route, TIR LOIN, is dropped entirely, while the others are
        // listed.
        assertTrue(shown.contains("GRUE") && shown.contains("VOLTIGE") && shown.contains("INFO") && !shown.contains("TIR LOIN"));
        // By default, VOLTIGE is kept with the route NOTAMs, INFO follows among the unpositioned
        // ones, and MEETING comes last as filtered by date.
        assertTrue(shown.indexOf("VOLTIGE") < shown.indexOf("INFO") && shown.indexOf("INFO") < shown.indexOf("MEETING")); // kept, unpositioned, filtered
        // The filter: levels up to FL050 only.
        NotamFilterDialog filter = filter(dossier);
        // Bar value 10 gives a maximum level of FL050.
        filter.maxLevelBar.setProgressWithValue(10);
        assertEquals("FL050", filter.maxLevelText.getText().toString());
        filter.dismiss();
        settle(300);
        shown = shown(dossier);
        // With the FL050 limit, VOLTIGE (min 80) moves after INFO into the filtered part, while
        // GRUE stays kept.
        assertTrue(shown.indexOf("GRUE") < shown.indexOf("INFO") && shown.indexOf("INFO") < shown.indexOf("VOLTIGE"));
    }

    @Test
    public void obstacleNotamsUnder500FtAboveTheTerrainAreFilteredWhenAsked() throws Exception {
        // The terrain: one tile N48 E002, all of it at 300 m (984 ft).
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(App.context.getDir("srtm", 0), "srtm500.s3db"), null);
        for (String s : ServerFixture.script("schema/srtm500.sql")) db.execSQL(s);
        db.execSQL("INSERT INTO srtm_main VALUES ('T_N48E002', 48, 49, 2, 3, 0.002)");
        StringBuilder cols = new StringBuilder("id INTEGER PRIMARY KEY"), row = new StringBuilder("?");
        // Each row has an id followed by 500 columns set to 300. The id is bound as the first
        // argument.
        for (int c = 1; c <= 500; c++) { cols.append(", col").append(c).append(" INTEGER"); row.append(", 300"); }
        db.execSQL("CREATE TABLE T_N48E002 (" + cols + ")");
        // A transaction around the 500 inserts keeps the setup fast.
        db.beginTransaction();
        for (int r = 1; r <= 500; r++) db.execSQL("INSERT INTO T_N48E002 VALUES (" + row + ")", new Object[]{r});
        db.setTransactionSuccessful(); db.endTransaction(); db.close();
        // Obstacles (subject OB) topping at 1200 ft and 2000 ft AMSL, and a restricted area (RT) at 1200 ft.
        DossierActivity dossier = notamPage(notam("LFFA-A0006/26 E) GRUE", 48.79, 2.36, 0, 12, NOW - 3600).replace("QOBCE", "OB") + ","
                + notam("LFFA-A0007/26 E) PYLONE", 48.8, 2.4, 0, 20, NOW - 3600).replace("QOBCE", "OB") + "," + notam("LFFA-A0008/26 E) ZONE", 48.8, 2.4, 0, 12, NOW - 3600).replace("QOBCE", "RT"));
        // Without the obstacle switch, nothing is marked as filtered.
        assertTrue(!shown(dossier).contains("Filtré"));
        NotamFilterDialog filter = filter(dossier);
        // Turns on the filter for obstacles less than 500 ft above the terrain.
        filter.getView().findViewById(R.id.notam_filter_obstacles_switch).performClick();
        filter.dismiss();
        settle(300);
        String shown = shown(dossier);
        // GRUE moves after ZONE and PYLONE into the filtered part.
        assertTrue(shown, shown.indexOf("ZONE") < shown.indexOf("GRUE") && shown.indexOf("PYLONE") < shown.indexOf("GRUE"));
        // 1200 ft minus the 984 ft ground gives 216 ft, under 500, so GRUE is filtered. PYLONE's
        // 2000 ft gives 1016 ft and stays, and the RT zone is not an obstacle.
        assertTrue(shown, shown.contains("Filtré (obstacle, sol 984 ft, hauteur calculée 216 ft)"));
    }
}
