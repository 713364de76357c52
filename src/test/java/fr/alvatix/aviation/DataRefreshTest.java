/*
 * Drives the data refresh end to end: each test writes files into the fixture's data folder,
 * starts the app through AppTest, and waits until the cycle MainActivity launches has written the
 * WHEN.TXT marker of a chosen id in the app's private folder and AppState is no longer busy. The
 * parsed lists in AppState, the documents screen's lists and the saved preferences are then
 * checked. FOLDERS and DIRS are parallel tables: index i is the server folder and the local folder
 * of refresh id i. The tests cover well-formed data, broken or empty files, and how refreshData
 * treats fresh data and a failed download.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The background refresh MainActivity starts downloads the 11 data files and reloads their lists. */
public class DataRefreshTest extends AppTest {

    /**
     * Server folder names indexed by refresh id, 0 to 10.
     */
    private static final String[] FOLDERS = {"metars", "tafs", "sigmetsv2", "wintems", "notamsad", "notamsfirv3",
            "azba", "supaip", "notamssdvfr_android", "meteofrance", "supaip_zrt"};
    /**
     * Local folder names for the same ids; several differ from the server's, such as sigmetsv2
     * against sigmets.
     */
    private static final String[] DIRS = {"metars", "tafs", "sigmets", "wintems", "notamsad", "notamsfir",
            "azba", "supaip", "notamssdvfr", "meteofrance", "supaip_zrt"};
    /**
     * Seconds since the epoch, taken once at class load, so every served timestamp is recent
     * relative to the run.
     */
    private static final long NOW = System.currentTimeMillis() / 1000L;

    private MainActivity main;

    @After
    public void stopRefresh() {
        // JUnit runs this subclass @After before AppTest's, so the thread is already interrupted
        // when endMain joins it, which keeps that join short.
        if (main != null && main.gpsThread != null) main.gpsThread.interrupt();
    }

    private void serve(int id, String content) throws Exception {
        // Every file is named XXZ.TXT and sits under root/data, beneath the DATA_BASE_URL that
        // AppTest points at the fixture.
        File f = new File(root, "data/" + FOLDERS[id] + "/XXZ.TXT");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static File local(int id, String name) {
        // getDir creates the private folder if needed, so local() can also be used to write files
        // before the app starts.
        return new File(RuntimeEnvironment.getApplication().getDir(DIRS[id], Context.MODE_PRIVATE), name);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Starts the app and waits until the refresh cycle MainActivity started has fetched file lastId and ended. */
    private MainActivity startAndRefresh(int lastId) throws Exception {
        main = start();
        long end = System.currentTimeMillis() + 30_000;
        while (!(local(lastId, "WHEN.TXT").isFile() && !AppState.getInstance().busy) && System.currentTimeMillis() < end) settle(50);
        // A short extra run lets work posted to the main looper at the end of the cycle, such as
        // the notice dialog, happen.
        settle(200);
        return main;
    }

    @Test
    public void theRefreshFillsEveryList() throws Exception {
        serve(0, "LFPN|" + NOW + "|0|1|METAR LFPN 161200Z 24010KT CAVOK 08/02 Q1020=|VFR|1\n");
        serve(1, "LFPL|TAF LFPL 161100Z|0|3|1|TAF LFPL 161100Z 1612/1712 24010KT 9999 FEW030##BECMG 1618/1620 BKN012|VFR|MVFR|0\n");
        serve(2, "[[\"SIGMET 1\",\"TS\",\"46.0\",\"2.0\",0,0,[\"45.0,1.0\",\"46.0,2.0\",\"45.0,3.0\"],\"LFFF SIGMET 1 VALID 161200/161600\",\"1\",\"161200\"]]");
        serve(3, "[[\"FL050\",\"850\",\"Prévision 12 h\",\"Réseau 06 h\"," + NOW + ",[[277,4,5,270,20],[278,6,3,260,25]]]]");
        serve(4, "[[\"LFPN\",\"" + NOW + "\",\"2\",[\"A0001/26 PISTE 07/25 FERMEE\",\"A0002/26 VOR HS\"]]]");
        serve(5, "[{\"icao\":\"LFFF\",\"notams\":[{\"dat\":\"W0001/26 ZONE ACTIVE\",\"sub\":\"RT\",\"sta\":" + NOW + ",\"end\":" + (NOW + 3600)
                + ",\"per\":0,\"min\":0,\"max\":50,\"lat\":48.5,\"lon\":2.1,\"rad\":5},{\"dat\":\"W0002/26 INFO\"}]}]");
        // The zone's window runs from ten minutes ago to an hour ahead, so it is active during the
        // test; the second line is a document entry.
        serve(6, "R45A|" + (NOW - 600) + "|" + (NOW + 3600) + "\nhttp://127.0.0.1/azba/azba.pdf|AZBA|Carte|" + NOW + "\n");
        serve(7, "http://127.0.0.1/supaip/sup_042_26.pdf|042/26|LFFF|" + (NOW - 86400) + "|253402214400\n");
        serve(8, "Nouvelle version des cartes disponible");
        serve(9, "TEMSI France|TEMSI|CARTE|FRANCE|temsi|" + NOW + "|Basse couche\n");
        serve(10, "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{\"yy\":\"26\",\"nnn\":\"042\","
                + "\"start_date\":\"2026-12-01\",\"end_date\":\"2026-12-31\",\"lower_limit\":\"SFC\",\"upper_limit\":\"FL065\"},"
                + "\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[2.0,48.0],[2.5,48.0],[2.5,48.5],[2.0,48.0]]]}}]}");
        // The PDF's name joins the product fields of the served line with its timestamp NOW.
        File pdf = new File(root, "data/meteofrance/temsi/TEMSI France_TEMSI_CARTE_FRANCE_" + NOW + ".PDF");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4 temsi".getBytes(StandardCharsets.UTF_8));
        // Written locally before start so the refresh finds this product chosen and downloads its
        // PDF.
        Files.write(local(9, "CONFIG.TXT").toPath(), "TEMSI|CARTE|FRANCE\n".getBytes(StandardCharsets.UTF_8));
        prefs().edit().putInt("CGU_SDVFR", 2).commit();

        // Id 10 is the last in the tables, so waiting on its marker covers the whole cycle.
        startAndRefresh(10);
        AppState s = AppState.getInstance();
        assertEquals(1, s.metars.size());
        assertEquals("VFR", s.metars.get(0).flightCategory);
        // The served line carries no coordinate, so this checks the position the app attaches to
        // the station code.
        assertEquals(48.7519, s.metars.get(0).latitude, 1e-6);
        assertEquals(1, s.tafs.size());
        assertEquals("MVFR", s.tafs.get(0).forecastCategory);
        assertEquals(2.6239, s.tafs.get(0).longitude, 1e-6);
        assertEquals(1, s.sigmets.size());
        assertEquals(3, s.sigmets.get(0).items.size());
        assertEquals(1, s.winds.size());
        assertEquals(2, s.winds.get(0).items.size());
        // The label joins the first two fields with " - " and adds " HPA": "FL050" and "850" give
        // "FL050 - 850 HPA".
        assertEquals("FL050 - 850 HPA", s.winds.get(0).label);
        assertEquals(1, s.notamsAd.size());
        assertEquals(2, s.notamsAd.get(0).items.size());
        assertEquals(1, s.notamsFir.size());
        assertEquals(2, s.notamsFir.get(0).items.size());
        assertEquals(1, s.azba.size());
        assertEquals("R45A", s.azba.get(0).name);
        assertEquals(1, s.zrtZones.size());
        // The ZRT feature collection adds an airspace named SUPAIP to the airspace list.
        assertTrue(s.airspaces.stream().anyMatch(a -> "SUPAIP".equals(a.name)));
        // SUP AIP and AZBA documents: the lists the documents screen builds from the downloaded files.
        DocumentationManager.getInstance().populateCategories();
        // Entries 0 and 1 are the two document lists, each holding the one document line served
        // for it.
        assertEquals(1, ((DocumentListLoader) DocumentationManager.getInstance().items.get(0)).items.size());
        assertEquals(1, ((DocumentListLoader) DocumentationManager.getInstance().items.get(1)).items.size());
        // The SDVFR notice is kept and announced; the chosen Météo-France product is downloaded.
        assertEquals("Nouvelle version des cartes disponible", prefs().getString("NOTAMS_SDVFR", "NIL"));
        // The latest alert dialog is the one announcing the notice.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("nouveaux notams SDVFR"));
        assertEquals(1, new MeteoFranceData().items.size());
        // The folder name is the failure message, so a missing marker names its id.
        for (int id = 0; id < 11; id++) assertTrue(FOLDERS[id], local(id, "WHEN.TXT").isFile());
    }

    @Test
    public void emptyAndMalformedFilesAreSkipped() throws Exception {
        // The first record is whole; the truncated line and the blank line must be dropped,
        // leaving one METAR.
        serve(0, "LFPN|" + NOW + "|0|1|METAR LFPN 161200Z CAVOK=|VFR|1\nLFPL|truncated\n\n");
        // This TAF line has fewer fields than a valid one, so no TAF is kept.
        serve(1, "LFPL|TAF LFPL|0|3|1|TAF LFPL 161100Z|VFR\n");
        // The second SIGMET is cut off mid-array; the first, complete one is still expected to be
        // kept.
        serve(2, "[[\"SIGMET 1\",\"TS\",\"46.0\",\"2.0\",0,0,[\"45.0,1.0\"],\"TEXT\",\"1\",\"161200\"],[\"SIGMET 2\",\"TS\",\"46.0\"");
        serve(3, "");
        serve(4, "not json");
        // A NOTAM with no time fields leaves the FIR entry but no item in it.
        serve(5, "[{\"icao\":\"LFFF\",\"notams\":[{\"dat\":\"W0001/26\",\"sub\":\"RT\"}]}]");
        // An AZBA line with a start but no end yields no zone.
        serve(6, "R45A|" + NOW + "\n");
        // A feature with no geometry yields no ZRT zone.
        serve(10, "{\"features\":[{\"properties\":{\"yy\":\"26\"}}]}");
        // Ids 7 to 9 are not served, so their downloads fail while the wait still ends on id 10.
        startAndRefresh(10);
        AppState s = AppState.getInstance();
        assertEquals(1, s.metars.size());
        assertEquals(0, s.tafs.size());
        assertEquals(1, s.sigmets.size());
        assertEquals(0, s.winds.size());
        assertEquals(0, s.notamsAd.size());
        assertEquals(1, s.notamsFir.size());
        assertEquals(0, s.notamsFir.get(0).items.size());
        assertEquals(0, s.azba.size());
        assertEquals(0, s.zrtZones.size());
        // Broken files must not close the main screen.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aFailedDownloadKeepsTheDataAndFreshDataIsNotFetchedAgain() throws Exception {
        serve(0, "LFPN|" + NOW + "|0|1|METAR LFPN 161200Z CAVOK=|VFR|1\n");
        // Only id 0 is served, so only its marker is awaited.
        startAndRefresh(0);
        String first = new String(Files.readAllBytes(local(0, "XXZ.TXT").toPath()), StandardCharsets.UTF_8);
        // Fresh (under 4 min): the next cycle does not fetch it again.
        serve(0, "LFPN|" + NOW + "|0|1|METAR LFPN 161230Z CAVOK=|MVFR|1\n");
        // Not forced: the file fetched moments ago is fresh, so the new MVFR content on the server
        // is not read.
        AppState.getInstance().refreshData(main, 0, false);
        assertEquals("VFR", AppState.getInstance().metars.get(0).flightCategory);
        // A forced refresh the server cannot answer (file gone) leaves the local file and the list as they were.
        new File(root, "data/metars/XXZ.TXT").delete();
        AppState.getInstance().refreshData(main, 0, true);
        // The failed forced download must leave the previously fetched file unchanged byte for
        // byte.
        assertEquals(first, new String(Files.readAllBytes(local(0, "XXZ.TXT").toPath()), StandardCharsets.UTF_8));
        assertEquals("VFR", AppState.getInstance().metars.get(0).flightCategory);
    }
}
