/*
 * Checks the shared helpers directly, without starting a screen or a fixture: the app singleton
 * and settings, the geodesy and text formatters, file reading and the install id, the encrypted
 * store's save and load cycle, and the multipart mail post. The mail test stands up its own
 * loopback HttpServer and points the settings singleton's mailUrl at it, so no other test state is
 * needed. Each test relies only on what Robolectric sets up for the application before the test
 * body runs.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared core: App, AppSettings, FileUtils, StringFormat, EncryptedStore. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

    @Test
    public void appAndSettingsAreSetUp() {
        assertNotNull(App.instance);
        assertTrue(App.context == App.instance);
        AppSettings s = AppSettings.getInstance();
        // No preference is written by this class, so these URLs are whatever AppSettings builds
        // without AppTest's fixture port.
        assertEquals("http://127.0.0.1:8765/data/", s.dataBaseUrl);
        assertEquals("http://127.0.0.1:8765/api/", s.apiBaseUrl);
        assertTrue(s.metarsDir.isDirectory());
        assertTrue(s.persoDir.isDirectory());
        assertTrue(s.siaDocDir.isDirectory());
        assertTrue(s.density > 0);
        assertEquals(14, s.markerColors.size());
        // Settings are preferences of the file "fr.alvatix.sdvfr".
        s.prefsEditor.putInt("CGU_SDVFR", 2).commit();
        // Reading back through a raw SharedPreferences with -1 as the default proves prefsEditor
        // writes to that file rather than to some other store.
        assertEquals(2, App.context.getSharedPreferences("fr.alvatix.sdvfr", 0).getInt("CGU_SDVFR", -1));
    }

    @Test
    public void geodesyAndFormats() {
        double d = FileUtils.haversineDistance(49.0097, 2.5479, 51.4700, -0.4543, "NM");
        assertEquals(187.3, d, 0.5);
        // The "KM" unit only scales the "NM" result by 1.852, so the two calls agree within the
        // same tolerance.
        assertEquals(d * 1.852, FileUtils.haversineDistance(49.0097, 2.5479, 51.4700, -0.4543, "KM"), 0.5);
        LatLon p = FileUtils.destinationLatLon(45, 1, 90, 30);
        // Going 30 out on bearing 90 and measuring back in NM returns 30, so destinationLatLon
        // takes its distance in NM and both functions share one earth model.
        assertEquals(30, FileUtils.haversineDistance(45, 1, p.latitude, p.longitude, "NM"), 1e-6);
        assertEquals(90, FileUtils.bearing(45, 1, 45, 1.0001, false), 0.01);
        assertTrue(FileUtils.crossTrackDistance(45, 0, 46, 0, 45.5, 0.1) > 0);
        // The sign tells the side: on a northbound track, a point east gives a positive distance
        // and a point west a negative one.
        assertTrue(FileUtils.crossTrackDistance(45, 0, 46, 0, 45.5, -0.1) < 0);
        double[] r = new double[3];
        // The result is written into the caller's three-slot array; only the first slot is checked
        // here.
        FileUtils.computeOrientation(0, 0, 2, 2, 0, 2, 2, 0, r);
        assertEquals(1, r[0], 0);
        // 0.508333 degrees times 60 is 30.5 minutes, printed with three decimals after the "N"
        // letter for a positive value.
        assertEquals("N 45 30.500", FileUtils.formatCoordinateMinutes(45.508333, true));
        // 0.341667 degrees is 20.5 minutes, that is 20 minutes 30.0 seconds; with the flag false a
        // negative value takes "W".
        assertEquals("W 2 20 30.0", FileUtils.formatLatitudeDms(-2.341667, false));
        assertEquals("12.5", FileUtils.formatDecimal(12.5));
        // The dot in the folder "b.c" is ignored: the extension comes from the last dot of the
        // file name.
        assertEquals("gpx", FileUtils.getFileExtension("/a/b.c/x.gpx"));
        assertEquals("x", FileUtils.getFileNameWithoutExtension("/a/b/x.gpx"));
        assertEquals("a - b", StringFormat.concat("a", " - ", "b"));
        assertEquals("UW_FILTRE_3", StringFormat.prefKey(3, "UW_FILTRE_"));
        // -10 times cos 60 degrees gives -5.
        assertEquals(-5, StringFormat.windComponent(60, -10), 1e-9);
    }

    @Test
    public void filesAndInstallId() throws Exception {
        File dir = new File(App.context.getCacheDir(), "t");
        new File(dir, "sub").mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "sub/a.txt"))) {
            out.write("bonjour".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("bonjour", FileUtils.readTextFileIfExists(dir + "/sub/a.txt"));
        // A missing file yields null rather than an exception.
        assertNull(FileUtils.readTextFileIfExists(dir + "/none.txt"));
        FileUtils.deleteRecursive(dir, true);
        assertFalse(dir.exists());
        String id = FileUtils.getInstallId(App.context);
        // A second call returns the same id, so it is kept rather than made anew each time.
        assertEquals(id, FileUtils.getInstallId(App.context));
    }

    @Test
    public void encryptedStoreRoundTrip() throws Exception {
        EncryptedStore store = EncryptedStore.getInstance();
        store.username = "pilote@example.org";
        store.deviceId = "secret";
        store.accessToken = "tok";
        store.expiry = 1234;
        store.save();
        // Clearing a field before load shows load restores it from the file, not from memory.
        store.username = null;
        store.load();
        assertTrue(store.loaded);
        assertEquals("pilote@example.org", store.username);
        assertEquals(1234, store.expiry);
        store.clear();
        assertFalse(store.storeFile.exists());
    }

    @Test
    public void mailIsPostedWithItsAttachment() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mail", ex -> {
            // ISO_8859_1 maps each byte to one char, so the text searches below work on a
            // multipart body with raw attachment bytes.
            body.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] ok = "OK".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        server.start();
        try {
            AppSettings.getInstance().mailUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/mail";
            String result = FileUtils.sendMailWithAttachment("PDFDATA".getBytes(StandardCharsets.UTF_8),
                    "Devis carburant : test", "pilote@example.org", "devis.pdf");
            assertEquals("OK", result);
            assertTrue(body.get().contains("pilote@example.org"));
            assertTrue(body.get().contains("filename=\"devis.pdf\""));
            assertTrue(body.get().contains("PDFDATA"));
        } finally {
            server.stop(0);
        }
    }
}
