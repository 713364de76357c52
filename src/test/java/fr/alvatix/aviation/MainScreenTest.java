/*
 * Robolectric tests of the main screen: navigation labels computed from simulated GPS positions,
 * waypoint sequencing, the chronometers and their survival across recreation, the vertical
 * profile, direct-to search, permission answers, map layer toggles, the SUP AIP dates dialog, the
 * main menu, quitting and AIRAC cycle alerts. Positions go through the shadowed location service
 * via fix. Touches are dispatched to the activity at a view's centre via tap. Routes are written
 * straight into AppState's navigation. Files the app reads under root are written before start,
 * and most waits poll with settle up to a deadline while background loading finishes.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen as the start opens it. */
public class MainScreenTest extends AppTest {

    /** A GPS fix delivered as the device does, through the location service to SdvfrService. */
    private static void fix(double lat, double lon, float speedMs) throws Exception {
        // The elapsed-realtime stamp comes from SystemClock, which Robolectric drives. Speed is in
        // m/s: 51.44 / 0.514444 ≈ 100 kt, or 51.44 × 3.6 ≈ 185 km/h, which are the values the
        // label tests expect.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(300);
        l.setSpeed(speedMs);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The service asks for at most one fix a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The position is fed through the shadow LocationManager, the path a device position
        // takes, and 100 ms of settle lets the listeners update the labels.
        shadowOf((LocationManager) App.context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        settle(100);
    }

    /**
     * Looks up id under either a view or an activity and returns its text; any other root type
     * fails the Activity cast.
     */
    private static String text(Object root, int id) {
        View v = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The labelled button of the main screen's button column. */
    private static View button(MainActivity main, String label) {
        // Only direct children of main_buttons are searched, and the label must match exactly; no
        // match fails the test through AssertionError.
        ViewGroup column = main.findViewById(R.id.main_buttons);
        for (int i = 0; i < column.getChildCount(); i++) {
            View v = column.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v;
        }
        throw new AssertionError("no button " + label);
    }

    /** A finger on the middle of the view, given to the screen as Android does; holdMs before lifting it. */
    private static void tap(View v, long holdMs) throws InterruptedException {
        settle(450); // a touch within 400 ms of the last one would be a double tap on the map
        // The coordinates are the view's centre on screen, and both events go to the activity, so
        // the touch reaches whatever view lies there. The looper clock advances by holdMs between
        // DOWN and UP: 50 ms acts as a tap in the mode test, and 800 ms as a long press on the
        // modes bar.
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MainActivity main = (MainActivity) v.getContext();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        main.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void route(double... latLon) {
        Navigation nav = AppState.getInstance().navigation;
        // Point names come from the pair index: coordinates (a, b, c, d) add "P0" at (a, b) and
        // "P1" at (c, d).
        for (int i = 0; i < latLon.length; i += 2) nav.addPoint(latLon[i], latLon[i + 1], "P" + (i / 2), -1, true);
    }

    private static DialogFragment dialog(MainActivity main, String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static AlertDialog latestAlert() throws InterruptedException {
        // The 100 ms settle lets a dialog posted by the last action appear before the latest one
        // is taken.
        settle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void navLabelsFollowPositionsAndCycleModes() throws Exception {
        // One wind layer (925 hPa, now) with one grid point at 48.5N 2E: 315° / 20 kt.
        File wintems = new File(root, "data/wintems/XXZ.TXT");
        // The wind file is written before start, with its time field set to now in epoch seconds.
        wintems.getParentFile().mkdirs();
        Files.write(wintems.toPath(), ("[[\"FL025\",\"925\",\"\",\"\"," + System.currentTimeMillis() / 1000
                + ",[[277,4,5,315,20]]]]").getBytes(StandardCharsets.UTF_8));
        MainActivity main = start();
        // Waits up to 10 s for the winds to load and for the app to stop being busy, so the wind
        // mode has data.
        long end = System.currentTimeMillis() + 10000;
        while ((AppState.getInstance().winds.isEmpty() || AppState.getInstance().busy) && System.currentTimeMillis() < end) settle(100);
        route(48.7519, 2.1061);
        // Distance to P0: 48.7519 - 48.60 = 0.1519° of latitude, about 9.1 NM at 60 NM a degree.
        // At 100 kt that takes about 5.5 minutes, shown as "00:05".
        fix(48.60, 2.10, 51.44f);
        assertEquals("P0\n9.1 NM 00:05", text(main, R.id.nav_info));
        assertTrue(text(main, R.id.gps_speed_altitude), text(main, R.id.gps_speed_altitude).matches("100 kts\n\\d+ ft"));
        // From 48.70 the gap is 0.0519°, about 3.1 NM.
        fix(48.70, 2.10, 51.44f);
        assertTrue(text(main, R.id.nav_info), text(main, R.id.nav_info).startsWith("P0\n3.1 NM"));
        // Each tap moves nav_info to the next mode, and five taps bring it back to the point mode.
        // "N 48 42 00.0" is latitude 48.70, since 0.70 × 60 = 42 minutes.
        String[] heads = {"315° / 20 kts\n8°D / 14 kts H", "ETA P0", "Hauteur", "N 48 42 00.0", "P0"};
        for (String head : heads) {
            tap(main.findViewById(R.id.label_mode_point), 50);
            assertTrue(text(main, R.id.nav_info), text(main, R.id.nav_info).startsWith(head));
        }
    }

    @Test
    public void navLabelsUseTheUnitsOfTheSettings() throws Exception {
        // The units are committed before start, so the labels show kilometres and metres from the
        // first position.
        AppSettings.getInstance().prefsEditor.putString("UNIT_DISTANCE", "KM").putString("UNIT_ALTITUDE", "M").commit();
        MainActivity main = start();
        route(48.7519, 2.1061);
        // The geoid loads in the background; its correction must be there before the fix.
        for (int i = 0; i < 600 && !Egm9615Singleton.getInstance().ready; i++) settle(50);
        // The geoid wait allows up to 600 rounds of 50 ms, about 30 s.
        fix(48.60, 2.10, 51.44f);
        // 9.1 NM × 1.852 ≈ 16.9, shown as "17 km"; the speed 51.44 m/s × 3.6 ≈ 185 km/h.
        assertEquals("P0\n17 km 00:05", text(main, R.id.nav_info));
        assertTrue(text(main, R.id.gps_speed_altitude), text(main, R.id.gps_speed_altitude).matches("185 kmh\n2\\d\\d m"));
    }

    @Test
    public void reachingAWaypointGivesTheReminderAndTheNextLeg() throws Exception {
        MainActivity main = start();
        route(48.60, 2.10, 48.70, 2.10, 48.80, 2.20);
        // activeIndex 1 makes P1, at 48.70, the current target.
        AppState.getInstance().navigation.activeIndex = 1;
        // At 48.65, P1 is 0.05°, or 3 NM, away: the target stays P1 and no reminder appears.
        fix(48.65, 2.10, 51.44f);
        assertTrue(text(main, R.id.nav_info).startsWith("P1"));
        assertNull(dialog(main, "InfoWindowNavReminder"));
        // At 48.69, P1 is 0.01°, or 0.6 NM, away, which the test expects to count as reached. The
        // index moves to 2, the reminder names P2 and the label follows.
        fix(48.69, 2.10, 51.44f);
        assertEquals(2, AppState.getInstance().navigation.activeIndex);
        DialogFragment reminder = dialog(main, "InfoWindowNavReminder");
        assertNotNull(reminder);
        assertEquals("P2", text(reminder.getView(), R.id.point_name));
        assertTrue(text(main, R.id.nav_info).startsWith("P2"));
    }

    @Test
    public void chronometersStartPauseAndReset() throws Exception {
        MainActivity main = start();
        // The chrono button shows the chronometer row.
        main.findViewById(R.id.btn_chrono).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_chronos).getVisibility());
        String zero = main.getString(R.string.default_chrono);
        for (int[] ids : new int[][]{{R.id.chrono1_title, R.id.chrono1_display, R.id.chrono1_button},
                {R.id.chrono2_title, R.id.chrono2_display, R.id.chrono2_button}}) {
            // The title starts and stops its chrono. While it runs, the title reads stop_chrono
            // and the reset button is not clickable. The loop waits up to 5 s for the display to
            // pass "00:00:01", so the paused value lies between 2 and 5 s. Another 1.2 s shows it
            // frozen, and reset brings back default_chrono.
            main.findViewById(ids[0]).performClick();
            assertEquals(main.getString(R.string.stop_chrono), text(main, ids[0]));
            assertFalse(main.findViewById(ids[2]).isClickable());
            long end = System.currentTimeMillis() + 5000;
            while (text(main, ids[1]).matches("00:00:0[01]|" + zero) && System.currentTimeMillis() < end) settle(100);
            main.findViewById(ids[0]).performClick();
            String paused = text(main, ids[1]);
            assertTrue(paused, paused.matches("00:00:0[2-5]"));
            settle(1200);
            assertEquals(paused, text(main, ids[1]));
            assertTrue(main.findViewById(ids[2]).performClick());
            assertEquals(zero, text(main, ids[1]));
        }
        // After both runs, chrono 1's timer is cleared and chrono 2's start time is 0, so reset
        // leaves no running state.
        assertNull(main.chrono1Timer);
        assertEquals(0, main.chrono2Start);
    }

    @Test
    public void aRecreatedScreenKeepsItsChronosProfileAndRoute() throws Exception {
        MainActivity main = start();
        route(48.60, 2.10, 48.70, 2.10);
        // Chrono 1 is left running, and chrono 2 runs about 1.1 s before it is paused. An 800 ms
        // hold then opens the vertical profile before the state is saved.
        main.findViewById(R.id.btn_chrono).performClick();
        main.findViewById(R.id.chrono1_title).performClick();
        main.findViewById(R.id.chrono2_title).performClick();
        settle(1100);
        main.findViewById(R.id.chrono2_title).performClick();
        tap(main.findViewById(R.id.gps_speed_altitude), 800);
        android.os.Bundle state = new android.os.Bundle();
        main.onSaveInstanceState(state);
        // The first instance's timer is cancelled so that only the recreated screen's timer ticks;
        // setup(state) passes the saved bundle into creation.
        main.chrono1Timer.cancel();
        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        assertNotNull(again.chrono1Timer);
        assertEquals(main.getString(R.string.stop_chrono), text(again, R.id.chrono1_title));
        assertEquals(text(main, R.id.chrono2_display), text(again, R.id.chrono2_display));
        assertTrue(again.findViewById(R.id.chrono2_button).isClickable());
        assertEquals(View.VISIBLE, again.findViewById(R.id.linear_chronos).getVisibility());
        assertNotNull(again.profileView.refreshTimer);
        // The saved bundle carries the route as NAVIGATION_XML, with P1 in it.
        assertTrue(state.getString("NAVIGATION_XML").contains("P1"));
        // The new timer and GPS thread are stopped so they do not run past the test.
        again.chrono1Timer.cancel();
        again.gpsThread.interrupt();
    }

    @Test
    public void longPressOnTheModesBarOpensTheVerticalProfile() throws Exception {
        MainActivity main = start();
        // open counts down from 1 to 0. The first long press opens the profile at 150 dp with a
        // refresh timer; the second closes it to height 0 with no timer.
        for (int open = 1; open >= 0; open--) {
            tap(main.findViewById(R.id.gps_speed_altitude), 800);
            assertEquals(open == 1 ? (int) FileUtils.dpToPx(150f, main) : 0, main.profileView.getLayoutParams().height);
            assertEquals(open == 1, main.profileView.refreshTimer != null);
        }
    }

    @Test
    public void searchAPointAndGoDirectToIt() throws Exception {
        // places.txt lists one place as name;latitude;longitude.
        Files.write(new File(root, "places.txt").toPath(), "Chartres;48.4469;1.4892\n".getBytes(StandardCharsets.UTF_8));
        MainActivity main = start();
        // Speed 0 at 48.70, 2.10; the direct route starts from this position.
        fix(48.70, 2.10, 0f);
        String[] queries = {"LOGNES", "Chartres"};
        String[] names = {"LOGNES EMERAINVILLE", "Chartres"};
        for (int i = 0; i < 2; i++) {
            button(main, "DCT").performClick();
            settle(200);
            SearchFilterDialogFragment search = (SearchFilterDialogFragment) dialog(main, "InfoWindowDirect");
            // The second query runs with the expand toggle pressed.
            if (i == 1) search.getView().findViewById(R.id.buttonToggleExpandSearchPoint).performClick();
            search.searchField.setText(queries[i]);
            long end = System.currentTimeMillis() + 10000;
            while ((search.resultAdapter == null || search.resultAdapter.getCount() != 1) && System.currentTimeMillis() < end) settle(100);
            assertEquals(1, search.resultAdapter.getCount());
            // The single result is chosen, then item 0 of the menu that follows. The route becomes
            // "Déroutement", with the current position as point 0 and the target as the active
            // point 1.
            search.resultList.performItemClick(search.resultList.getAdapter().getView(0, null, search.resultList), 0, 0);
            shadowOf(latestAlert()).clickOnItem(0);
            settle(200);
            Navigation nav = AppState.getInstance().navigation;
            assertEquals("Déroutement", nav.title);
            assertEquals(2, nav.points.size());
            assertEquals(1, nav.activeIndex);
            assertEquals(48.70, nav.points.get(0).latitude, 1e-6);
            assertTrue(nav.points.get(1).name.contains(names[i]));
        }
        button(main, "DCT").performClick();
        settle(200);
        SearchFilterDialogFragment search = (SearchFilterDialogFragment) dialog(main, "InfoWindowDirect");
        search.getView().findViewById(R.id.buttonToggleExpandSearchPoint).performClick();
        // An unknown name turns the search field red, which is the sign the wait polls for, and
        // leaves the result list empty.
        search.searchField.setText("Nulle part");
        long end = System.currentTimeMillis() + 10000;
        while (search.searchField.getCurrentTextColor() != android.graphics.Color.RED && System.currentTimeMillis() < end) settle(100);
        assertEquals(0, search.resultAdapter.getCount());
    }

    @Test
    public void permissionAnswersStartTheServiceOrExplainWhy() throws Exception {
        MainActivity main = start();
        // The start asks for location and notification permissions with request code 1.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, ask.requestCode);
        assertTrue(java.util.Arrays.asList(ask.requestedPermissions).containsAll(java.util.Arrays.asList(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS)));
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedService() != null) continue;
        // A grantResults array of zeros reads as PERMISSION_GRANTED, yet no service starts until
        // the shadow application grants the permissions. The answer therefore depends on the
        // permissions actually held, and the alert explains why notifications are needed.
        main.onRequestPermissionsResult(1, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        assertNull(app.getNextStartedService());
        assertTrue(shadowOf(latestAlert()).getMessage().toString().contains("notifications"));
        app.grantPermissions(ask.requestedPermissions);
        main.onRequestPermissionsResult(1, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        // Once the permissions are granted, the same answer starts SdvfrService, and after 100 ms
        // of settle the activity is bound to it.
        assertEquals(SdvfrService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        settle(100);
        assertNotNull(main.boundService);
    }

    @Test
    public void eachLayerToggles() throws Exception {
        MainActivity main = start();
        MapFragment map = main.getMapFragment();
        assertNotNull(map);
        // btn_more shows the extra icons.
        main.findViewById(R.id.btn_more).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_more_icons).getVisibility());
        int[] buttons = {R.id.btn_ad, R.id.btn_ulm, R.id.btn_heliports, R.id.btn_vfr, R.id.btn_uw, R.id.btn_vac_auto};
        String[] prefs = {"ANNO_AD", "ANNO_ULM", "ANNO_HELI", "ANNO_VFR", "ANNO_UW", "VAC_AUTO"};
        // Each button turns its preference from the default 2 to 1; the user-waypoint button asks
        // first, and item 0 is chosen. With aerodromes on, the map holds two markers. The second
        // pass turns each preference back to 2.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            if (buttons[i] == R.id.btn_uw) shadowOf(latestAlert()).clickOnItem(0);
            assertEquals(prefs[i], 1, AppSettings.getInstance().prefs.getInt(prefs[i], 2));
        }
        assertEquals(2, map.adMarkers.size());
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(prefs[i], 2, AppSettings.getInstance().prefs.getInt(prefs[i], 2));
        }
        // The orientation and centring buttons each flip their setting. The weather button toggles
        // its source row between visible and invisible, and btn_fonds shows the background list.
        boolean north = AppSettings.getInstance().northUp, centre = AppSettings.getInstance().autoCenter;
        main.findViewById(R.id.btn_sens_map).performClick();
        main.findViewById(R.id.btn_centre_auto).performClick();
        assertNotEquals(north, AppSettings.getInstance().northUp);
        assertNotEquals(centre, AppSettings.getInstance().autoCenter);
        main.findViewById(R.id.btn_meteo).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.source_linear).getVisibility());
        main.findViewById(R.id.btn_meteo).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.source_linear).getVisibility());
        main.findViewById(R.id.btn_fonds).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_fonds).getVisibility());
    }

    @Test
    public void supAipStaysOnWhenItsDateDialogCloses() throws Exception {
        // Both dates are today in yyyy-MM-dd, so the zone applies now; its ring ends on its first
        // point.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        File zrt = new File(root, "data/supaip_zrt/XXZ.TXT");
        zrt.getParentFile().mkdirs();
        Files.write(zrt.toPath(), ("{\"features\":[{\"properties\":{\"yy\":\"26\",\"nnn\":\"101\",\"start_date\":\"" + today
                + "\",\"end_date\":\"" + today + "\",\"lower_limit\":\"SFC\",\"upper_limit\":\"FL065\"},\"geometry\":{\"coordinates\":"
                + "[[[2.0,48.5],[2.3,48.5],[2.3,48.8],[2.0,48.5]]]}}]}").getBytes(StandardCharsets.UTF_8));
        MainActivity main = start();
        // Waits up to 10 s for the zones to load before the button is used.
        long end = System.currentTimeMillis() + 10000;
        while (AppState.getInstance().zrtZones.isEmpty() && System.currentTimeMillis() < end) settle(100);
        View btn = main.findViewById(R.id.btn_supaip);
        btn.performClick();
        settle(200);
        DialogFragment dates = dialog(main, "InfoWindowSupAip");
        assertNotNull(dates);
        // Cancelling the dates dialog leaves the button tagged "ON" with one area drawn; a second
        // click clears the tag.
        dates.getDialog().cancel();
        settle(200);
        assertEquals("ON", btn.getTag());
        assertEquals(1, main.getMapFragment().supAipAreas.size());
        btn.performClick();
        assertNull(btn.getTag());
    }

    @Test
    public void eachScreenOfTheMainMenuOpens() throws Exception {
        MainActivity main = start();
        // Each label opens its activity, which must not be finishing.
        Object[][] screens = {{"LOG", LogDeNavActivity.class}, {"PTS", ManageUWActivity.class},
                {"DOC", ExploDocActivity.class}, {"MF", MeteoFranceActivity.class}, {"RÉG", SettingsActivity.class}};
        for (Object[] s : screens) {
            button(main, (String) s[0]).performClick();
            assertFalse(nextActivity(main, (Class<? extends android.app.Activity>) s[1]).isFinishing());
        }
        // The wind button opens its own screen, and the traces button shows the traces list in
        // place.
        main.findViewById(R.id.btn_wintems).performClick();
        assertNotNull(nextActivity(main, WintemsActivity.class));
        main.findViewById(R.id.btn_traces).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_traces).getVisibility());
    }

    @Test
    public void quitSavesTheRouteAndEnds() throws Exception {
        MainActivity main = start();
        route(48.60, 2.10, 48.70, 2.10);
        // Back asks "Quitter SDVFR ?".
        main.onBackPressed();
        AlertDialog ask = latestAlert();
        assertEquals("Quitter SDVFR ?", shadowOf(ask).getMessage().toString());
        SecurityManager old = System.getSecurityManager();
        // This manager turns System.exit into a SecurityException that carries the status, so the
        // test keeps running through the app's exit and reads "exit 0". checkPermission allows
        // everything else, including restoring the old manager in finally. Reaching the
        // AssertionError means exit was not called.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            throw new AssertionError("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(main.isFinishing());
        // The route with P1 is saved to NAVIGATION_XML before the exit.
        assertTrue(AppSettings.getInstance().prefs.getString("NAVIGATION_XML", "").contains("P1"));
    }

    @Test
    public void newCycleIsAnnouncedOnceAndAnExpiredBaseIsReported() throws Exception {
        // Setting CYCLE_JUSTDL to 1 in the served base makes the start announce a new cycle.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(root, "data/sqlite/SQL/SIA.s3db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE CONFIG SET CYCLE_JUSTDL = ?", new Object[]{1});
        db.close();
        MainActivity first = start();
        // The GPS thread is stopped right after start.
        first.gpsThread.interrupt();
        Dialog cycle = latestAlert();
        assertEquals("Nouveau cycle AIRAC", shadowOf(cycle).getTitle().toString());
        assertTrue(shadowOf((AlertDialog) cycle).getMessage().toString().endsWith("Cycle AIRAC : 2613"));
        // The announcement clears the flag, so the app's base reads CYCLE_JUSTDL 0 afterwards.
        try (android.database.Cursor c = AeroDatabase.getInstance().db.rawQuery("SELECT CYCLE_JUSTDL FROM CONFIG", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
        // The next start: the base expired and the server can't give a new one.
        ServerFixture.resetSingletons();
        // The local base is rebuilt with a time one hour before now, and the served base is
        // deleted so no replacement can be downloaded. Resetting ShadowAlertDialog makes the next
        // latest alert the one from this start.
        File local = RuntimeEnvironment.getApplication().getDatabasePath("SIA.s3db");
        ServerFixture.buildSia(local, System.currentTimeMillis() / 1000L - 3600L);
        new File(root, "data/sqlite/SQL/SIA.s3db").delete();
        ShadowAlertDialog.reset();
        start();
        AlertDialog expired = latestAlert();
        assertTrue(shadowOf(expired).getMessage().toString().startsWith("La base de données est périmée."));
    }
}
