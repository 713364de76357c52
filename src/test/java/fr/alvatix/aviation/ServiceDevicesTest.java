/*
 * Exercises the app's background service under Robolectric: its foreground start, device GPS
 * fixes, NMEA and FLARM sentences over a local TCP socket, GDL90 frames over UDP, simulator lines,
 * and the ADS-B screen that lists traffic. Each test first writes saved settings or drives the
 * screens, then starts the app through start(). It feeds data through DeviceStandIn or the shadow
 * LocationManager. It then polls with waitFor until the result shows in AppState's own position,
 * the recorded trace, the map markers or the ADS-B table. The TCP device socket is kept in a field
 * so that the @After method can close it.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import device.DeviceStandIn;

/** The background service, positions, external devices, traffic and the ADS-B screen. */
public class ServiceDevicesTest extends AppTest {

    /**
     * Set by tcpDevice, or by a test that opens its own listener; null when the test used no TCP
     * device.
     */
    private ServerSocket device;

    @After
    public void stopDevice() throws Exception {
        // Closing the listener frees its port, so a later test that asks for a free port is not
        // blocked by it.
        if (device != null) device.close();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The 15 s limit is wall-clock time, and each round of the loop lets the app run another
        // 50 ms through settle. A condition that never holds ends in an AssertionError naming what
        // was awaited, instead of a hung test.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            settle(50);
        }
    }

    private static GeoPoint own() {
        return AppState.getInstance().origin;
    }

    private static boolean at(double lat, double lon) {
        // The own position matches when both coordinates are within 1e-4 degrees. This absorbs
        // rounding, such as NMEA minutes turned into degrees or GDL90 fixed-point steps.
        return Math.abs(own().latitude - lat) < 1e-4 && Math.abs(own().longitude - lon) < 1e-4;
    }

    /** Whether the trace being recorded holds a point at that latitude. */
    private static boolean recorded(double lat) {
        // Uses the same 1e-4 tolerance as at. The try-with-resources closes the cursor even when
        // the assertion that follows fails.
        try (Cursor c = UserDatabase.getInstance().database.rawQuery("SELECT COUNT(*) FROM TracesPoints WHERE abs(lat - ?) < 1e-4",
                new String[]{String.valueOf(lat)})) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    /** A sentence with its NMEA checksum (XOR of the characters between '$' and '*', upper-case hex). */
    static String nmea(String body) {
        // The checksum XORs the character codes of the body only; the '$' and the '*' are left
        // out. For example, a body of just "A" gives 0x41, so the result is "$A*41".
        int cs = 0;
        for (char c : body.toCharArray()) cs ^= c;
        // %02X pads with a zero to two upper-case hex digits, so a checksum below 16 still takes
        // two characters.
        return "$" + body + String.format("*%02X", cs);
    }

    /** Serves the lines as the device does on a local TCP port; returns the port. */
    private int tcpDevice(String pincode, String... lines) throws Exception {
        device = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
        DeviceStandIn.serveTcp(device, Arrays.asList(lines), pincode, 50);
        return device.getLocalPort();
    }

    private static int freeUdpPort() throws Exception {
        // The socket is closed before the port is returned, so the port is only known to be free
        // at that moment. The app binds to it later.
        try (DatagramSocket s = new DatagramSocket()) {
            return s.getLocalPort();
        }
    }

    /** Settings kept from an earlier session: the external source and its address. */
    private static void source(String source, int port, boolean gps) {
        // Takes the part after the last '_'. For example, "EXTERNAL_SOURCE_UDP" gives "UDP", so
        // the keys written are EXTERNAL_SOURCE_UDP_PORT and EXTERNAL_SOURCE_UDP_GPS.
        String kind = source.substring(source.lastIndexOf('_') + 1);
        // commit writes the preferences synchronously. They are therefore in place before start()
        // lets the app read them.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("EXTERNAL_SOURCE", source).putString("EXTERNAL_SOURCE_TCP_IP", "127.0.0.1")
                .putInt("EXTERNAL_SOURCE_" + kind + "_PORT", port).putBoolean("EXTERNAL_SOURCE_" + kind + "_GPS", gps).commit();
    }

    /** A GDL90 ownship (10) or traffic (20) report: address, position, altitude (ft), callsign. */
    static byte[] report(int id, int address, double lat, double lon, int feet, String callsign) {
        // Builds a 28-byte report; the bytes not set below stay zero.
        byte[] m = new byte[28];
        m[0] = (byte) id;
        put24(m, 2, address);
        // Latitude and longitude are written as signed fixed-point numbers in steps of
        // 2.1457672e-05 degrees. put24 then keeps the low 24 bits, so a negative value ends up in
        // two's complement.
        put24(m, 5, (int) Math.round(lat / 2.1457672e-05));
        put24(m, 8, (int) Math.round(lon / 2.1457672e-05));
        // Altitude is stored in 25 ft steps after adding 1000 ft. For example, 3000 ft gives 4000
        // / 25 = 160, which is split so that byte 11 holds 160 >> 4 = 10 and the high nibble of
        // byte 12 holds 0.
        int alt = (feet + 1000) / 25;
        m[11] = (byte) (alt >> 4);
        m[12] = (byte) ((alt & 0xf) << 4 | 0x9);
        m[14] = (byte) (100 >> 4);
        m[15] = (byte) ((100 & 0xf) << 4);
        m[17] = (byte) 64;
        // The callsign is left-aligned and space-padded to 8 characters, so "" becomes eight
        // spaces. Only the first 8 bytes are copied, which cuts off a longer callsign.
        byte[] cs = String.format("%-8s", callsign).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(cs, 0, m, 19, 8);
        return m;
    }

    private static void put24(byte[] m, int at, int v) {
        // Writes the value big-endian: the most significant of the three bytes comes first, and
        // any higher bits are dropped.
        m[at] = (byte) (v >> 16);
        m[at + 1] = (byte) (v >> 8);
        m[at + 2] = (byte) v;
    }

    private static void sendFrame(int port, byte[] frame) throws Exception {
        DeviceStandIn.sendUdp("127.0.0.1", port, frame);
    }

    /** A device GPS fix through the location service. */
    private static void fix(double lat, double lon, double alt) throws Exception {
        // Accuracy, speed, time and elapsed realtime are set as well as the position, so the fix
        // looks like a complete GPS fix.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        l.setAccuracy(5);
        l.setSpeed(50);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Idles the main looper for 1.1 s before each fix. Queued main-thread work runs, and the
        // clock moves on between consecutive fixes. The settle after the fix gives the app time to
        // handle it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf((LocationManager) App.context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        settle(100);
    }

    private static View withText(View v, String text) {
        // Depth-first search in child order; it returns the first view whose text equals the
        // string exactly, or null when none does.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private SettingsActivity settings(MainActivity main) throws Exception {
        main.displaySettingsView(null);
        SettingsActivity s = nextActivity(main, SettingsActivity.class);
        settle(100);
        return s;
    }

    /** The ADS-B screen as the user reaches it: settings, then "Source externe (ADS-B, FLARM)". */
    private AdsbActivity adsbScreen(MainActivity main) throws Exception {
        SettingsActivity s = settings(main);
        withText(s.getWindow().getDecorView(), "Source externe (ADS-B, FLARM)").performClick();
        AdsbActivity a = nextActivity(s, AdsbActivity.class);
        // The screen binds to the service without waiting, so tests that read boundService must
        // wait for the binding.
        waitFor("the ADS-B screen bound", () -> a.boundService != null);
        return a;
    }

    private static List<String> rows(AdsbActivity a) {
        LinearLayout table = a.findViewById(R.id.adsb_table);
        String[] rows = new String[table.getChildCount()];
        // Returns the ads_hexcode text of each row in table order. The tests match the callsigns
        // they sent against it.
        for (int i = 0; i < rows.length; i++) rows[i] = ((TextView) table.getChildAt(i).findViewById(R.id.ads_hexcode)).getText().toString();
        return Arrays.asList(rows);
    }

    private static boolean onMap(MainActivity main, String callsign) {
        // Compares the description held in each marker's RecordInfo with the callsign, so the
        // markers must carry RecordInfo user objects.
        for (MapScreenMarker m : main.getMapFragment().externalMarkers) {
            if (((RecordInfo) m.userObject).description.equals(callsign)) return true;
        }
        return false;
    }

    /** Makes every target of a traffic cache older by ms, as if nothing had been heard since. */
    private static void age(ProductsCallback cache, long ms) {
        // Holds the cache object's lock while it rewrites the timestamps. Subtracting ms makes
        // each target look as if it had last been heard that much earlier.
        synchronized (cache) {
            for (Object r : ((HashMap<?, ?>) cache.target).values()) ((RecordInfo) r).timestamp -= ms;
        }
    }

    private static boolean recentOnMap(MainActivity main) {
        for (MapScreenMarker m : main.getMapFragment().externalMarkers) if (m.recent) return true;
        return false;
    }

    @Test
    public void theServiceRunsInTheForegroundAndServesTheMainScreen() throws Exception {
        MainActivity main = start();
        // The first started service must be SdvfrService; getNextStartedService returns null if
        // nothing was started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SdvfrService.class.getName(), started.getComponent().getClassName());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals(513246, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("Suivi de position actif", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertSame(service.get(), main.boundService);
        assertSame(main, service.get().callback);
    }

    @Test
    public void gpsFixesMoveTheOwnShipAndAreRecordedWithTheGeoidCorrection() throws Exception {
        MainActivity main = start();
        // The geoid is loaded in the background; a fix taken before it is ready would not be
        // corrected.
        waitFor("the geoid", () -> Egm9615Singleton.getInstance().ready);
        fix(48.75, 2.10, 1000);
        assertTrue(at(48.75, 2.10));
        assertEquals(48.75, Math.toDegrees(main.getMapFragment().locationMarker.loc.getY()), 1e-6);
        // EGM96 puts the geoid about 45 m above the ellipsoid around Paris.
        assertTrue("altitude " + own().altitude, own().altitude > 950 && own().altitude < 960);
        fix(48.76, 2.10, 1000);
        try (Cursor c = UserDatabase.getInstance().database.rawQuery("SELECT lat, alt FROM TracesPoints ORDER BY id", null)) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals(48.76, c.getDouble(0), 1e-9);
            assertEquals(own().altitude, c.getDouble(1), 1e-9);
        }
        // Turning the geoid correction off in settings makes the next fix keep its 1000 m altitude
        // unchanged.
        settings(main).findViewById(R.id.btnCorrGUNDNon).performClick();
        fix(48.77, 2.10, 1000);
        assertEquals(1000, own().altitude, 1e-9);
    }

    @Test
    public void nmeaOverTcpMovesTheAircraftWhenTheExternalGpsIsOn() throws Exception {
        // 4845.000 N is 48° 45' = 48.75, and 00212.000 E is 2° 12' = 2.20. These are the values
        // at() is checked against; the GGA sentence also carries 610.0 m of altitude.
        int port = tcpDevice("12345", nmea("GPGGA,120000,4845.000,N,00212.000,E,1,08,0.9,610.0,M,46.9,M,,"),
                nmea("GPRMC,120000,A,4845.000,N,00212.000,E,100.0,090.0,160126,,"));
        AdsbActivity a = adsbScreen(start());
        ((EditText) a.findViewById(R.id.txtAdsbTcpIp)).setText("127.0.0.1");
        ((EditText) a.findViewById(R.id.txtAdsbTcpPort)).setText(String.valueOf(port));
        ((EditText) a.findViewById(R.id.txtAdsbTcpPincode)).setText("12345");
        // The GPS box is ticked before TCP is chosen, so the position from the device is used from
        // the moment the connection opens.
        a.findViewById(R.id.chkAdsbTcpGps).performClick();
        a.findViewById(R.id.rdbAdsbTcp).performClick();
        waitFor("the NMEA position", () -> at(48.75, 2.20));
        assertEquals(610.0, own().altitude, 1e-9);
        assertTrue(recorded(48.75));
        // The RMC speed of 100.0 knots, at 0.5144444 m/s per knot, gives 51.44444 m/s.
        assertEquals(100 * 0.5144444, own().speed, 1e-3);
        assertEquals("Connecté", ((TextView) a.findViewById(R.id.adsb_connect)).getText().toString());
        // The device's own GPS is left out while the external one supplies the position.
        assertNull(service.get().locationHelper);
    }

    @Test
    public void gdl90OwnshipOverUdpMovesTheAircraftAndItsTrafficShowsOnTheMap() throws Exception {
        int port = freeUdpPort();
        // Saved before start(), so the service opens the UDP client at launch without going
        // through the ADS-B screen.
        source("EXTERNAL_SOURCE_UDP", port, true);
        MainActivity main = start();
        // Frames sent before the client listens would be lost, so each UDP test waits for
        // listening first.
        waitFor("the UDP client", () -> service.get().udpClient != null && service.get().udpClient.listening);
        sendFrame(port, DeviceStandIn.frame(report(10, 0xABCDEF, 48.70, 2.30, 3000, "")));
        waitFor("the GDL90 position", () -> at(48.70, 2.30));
        assertEquals(51, own().speed, 1e-9);
        assertEquals(90, own().track, 1e-9);
        waitFor("the GDL90 position recorded", () -> recorded(48.70));
        sendFrame(port, DeviceStandIn.frame(report(20, 0x3C6544, 48.72, 2.30, 2500, "AFR123")));
        waitFor("the GDL90 traffic on the map", () -> onMap(main, "AFR123"));
    }

    @Test
    public void flarmAndGdl90TrafficShowOnTheMapAndInTheAdsbTableThenAgeAndGo() throws Exception {
        // The device sends a FLARM PFLAA target. The external GPS is off, so the own position
        // comes from the device fix given next.
        source("EXTERNAL_SOURCE_TCP", tcpDevice(null, nmea("PFLAA,0,1852,0,150,1,DD1234!F-ABCD,90,,30,1.0,1")), false);
        MainActivity main = start();
        fix(48.75, 2.10, 300);
        waitFor("the FLARM target on the map", () -> onMap(main, "F-ABCD"));
        AdsbActivity a = adsbScreen(main);
        waitFor("the FLARM target in the table", () -> rows(a).contains("F-ABCD"));
        View row = ((LinearLayout) a.findViewById(R.id.adsb_table)).getChildAt(0);
        // 1852 m north of the own fix, 150 m above, heading 90, 30 m/s, climbing 1 m/s.
        assertEquals("48.766655 2.100000", ((TextView) row.findViewById(R.id.ads_coord)).getText().toString());
        // The values are turned into feet, knots and ft/min: 150 m is about 492 ft, 30 m/s is
        // about 58 kts, and 1 m/s is about 197 ft/min.
        assertEquals("+492 ft 90° 58 kts 197 ft/min", ((TextView) row.findViewById(R.id.ads_param)).getText().toString());
        int udp = freeUdpPort();
        ((EditText) a.findViewById(R.id.txtAdsbUdpPort)).setText(String.valueOf(udp));
        a.findViewById(R.id.rdbAdsbUdp).performClick();
        waitFor("the UDP client", () -> service.get().udpClient != null && service.get().udpClient.listening);
        sendFrame(udp, DeviceStandIn.frame(report(20, 0x3C6544, 48.80, 2.20, 2500, "AFR123")));
        waitFor("the GDL90 target in the table", () -> rows(a).contains("AFR123"));
        // After 11 s of silence, the FLARM target stays on the map but no longer counts as recent.
        age(main.getMapFragment().externalSourceCache, 11_000);
        waitFor("the map target to show as older", () -> !recentOnMap(main) && onMap(main, "F-ABCD"));
        // With 61 s in all, the map drops the target.
        age(main.getMapFragment().externalSourceCache, 50_000);
        waitFor("the map target to go", () -> !onMap(main, "F-ABCD"));
        // The ADS-B screen keeps its own cache, a.traffic, so it is aged separately before the
        // table empties.
        age(a.traffic, 61_000);
        waitFor("the table to empty", () -> rows(a).isEmpty());
    }

    @Test
    public void simulatorLinesMoveTheAircraft() throws Exception {
        SettingsActivity s = settings(start());
        waitFor("the settings bound", () -> s.sdvfrService != null);
        // Turning on the simulator mode makes the service open its simulator socket; the test
        // waits for that socket before sending.
        s.findViewById(R.id.btnSimuZ).performClick();
        waitFor("the simulator socket", () -> service.get().simulatorHelper != null && service.get().simulatorHelper.resource != null);
        // The XGPS line gives longitude before latitude: 2.35 then 48.85, followed by an altitude
        // of 1200 and a track of 270. at(48.85, 2.35) checks that order.
        DeviceStandIn.sendUdp("127.0.0.1", 49002, "XGPS,2.35,48.85,1200,270,60".getBytes(StandardCharsets.US_ASCII));
        waitFor("the simulated position", () -> at(48.85, 2.35));
        assertEquals(1200, own().altitude, 1e-9);
        assertEquals(270, own().track, 1e-9);
    }

    /** Whether the aircraft ever stood at lat/lon in the last fixes. */
    private static boolean wasAt(double lat, double lon) {
        // Also checks the current position after the history, so a point that is held only as the
        // origin still counts.
        for (Object p : own().history) {
            if (Math.abs(((GeoPoint) p).latitude - lat) < 1e-4 && Math.abs(((GeoPoint) p).longitude - lon) < 1e-4) return true;
        }
        return at(lat, lon);
    }

    @Test
    public void aBadChecksumOrCrcIsDropped() throws Exception {
        String bad = nmea("GPRMC,120000,A,4700.000,N,00100.000,E,100.0,090.0,160126,,");
        // The last hex digit of the checksum is replaced by a different one ('0' becomes '1', any
        // other digit becomes '0'). The sentence therefore fails its checksum while its body stays
        // valid.
        int port = tcpDevice(null, bad.substring(0, bad.length() - 1) + (bad.endsWith("0") ? "1" : "0"),
                nmea("GPRMC,120000,A,4800.000,N,00200.000,E,100.0,090.0,160126,,"));
        source("EXTERNAL_SOURCE_TCP", port, true);
        start();
        // The history filling up while the position sits at 48.0, 2.0 shows that good sentences
        // kept arriving. wasAt then confirms that the corrupt one was never taken as a position.
        waitFor("eight NMEA positions", () -> own().history.size() == 8 && at(48.0, 2.0));
        assertFalse(wasAt(47.0, 1.0));

        int udp = freeUdpPort();
        source("EXTERNAL_SOURCE_UDP", udp, true);
        // Stopping and restarting the GPS makes the service read the UDP source saved just before,
        // in place of the TCP one.
        service.get().stopGps();
        service.get().startGps();
        waitFor("the UDP client", () -> service.get().udpClient != null && service.get().udpClient.listening);
        byte[] frame = DeviceStandIn.frame(report(10, 0xABCDEF, 46.0, 3.0, 3000, ""));
        // Flips one bit near the end of the framed report. The report that follows is intact, and
        // the test then expects only its position.
        frame[frame.length - 2] ^= 0x01;
        sendFrame(udp, frame);
        sendFrame(udp, DeviceStandIn.frame(report(10, 0xABCDEF, 45.0, 4.0, 3000, "")));
        waitFor("the good frame after the bad one", () -> at(45.0, 4.0));
        assertFalse(wasAt(46.0, 3.0));
    }

    @Test
    public void farOrHighTrafficStaysOffTheMapAndARangeOnlyTargetIsARing() throws Exception {
        // FAR-01 is 370400 m north, HIGH-01 is 2000 m above, NEAR-01 is 1852 m north and 150 m
        // below, and RING-01 has no east offset, only a distance.
        source("EXTERNAL_SOURCE_TCP", tcpDevice(null, nmea("PFLAA,0,370400,0,150,1,AAAAAA!FAR-01,90,,30,1.0,1"),
                nmea("PFLAA,0,1852,0,2000,1,BBBBBB!HIGH-01,90,,30,1.0,1"), nmea("PFLAA,0,1852,0,-150,1,CCCCCC!NEAR-01,90,,30,1.0,1"),
                nmea("PFLAA,0,3704,,0,1,DDDDDD!RING-01,,,,0.0,1")), false);
        MainActivity main = start();
        fix(48.75, 2.10, 300);
        MapFragment map = main.getMapFragment();
        // A single external track, the ring, is expected beside the NEAR-01 marker. FAR-01 and
        // HIGH-01 are expected on neither the map nor the list of tracks.
        waitFor("the range-only target", () -> map.externalTracks.size() == 1 && onMap(main, "NEAR-01"));
        assertEquals("RING-01", map.externalTracks.get(0).style.description);
        assertFalse(onMap(main, "FAR-01"));
        assertFalse(onMap(main, "HIGH-01"));
    }

    @Test
    public void theExternalClientConnectsWhenTheDeviceComesUpLater() throws Exception {
        int port;
        // Opening and closing a socket yields a port on which nothing is listening when the app
        // starts.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        source("EXTERNAL_SOURCE_TCP", port, true);
        start();
        // Lets the app try to reach the absent device for a while before the device appears.
        settle(300);
        // Listens on the same port the app was told to use, this time on loopback. The app must
        // then connect to it on a later attempt.
        device = new ServerSocket(port, 5, java.net.InetAddress.getLoopbackAddress());
        DeviceStandIn.serveTcp(device, Arrays.asList(nmea("GPRMC,120000,A,4800.000,N,00200.000,E,100.0,090.0,160126,,")), null, 50);
        waitFor("the position from the late device", () -> at(48.0, 2.0));
    }

    @Test
    public void withNoTargetForThirtySecondsTheAdsbScreenSaysSo() throws Exception {
        AdsbActivity a = adsbScreen(start());
        TextView info = a.findViewById(R.id.label_extra_info);
        // At 29 s the info label is still empty; two more seconds pass the 30 s mark, and the
        // message appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("", info.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Aucune cible trouvée", info.getText().toString());
        // With no external source saved, the device's own location helper stays in use.
        assertNotNull(service.get().locationHelper);
    }
}
