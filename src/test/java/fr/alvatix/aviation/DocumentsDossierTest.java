/*
 * Robolectric tests that drive the document explorer, the document library, the flight dossier,
 * the aerodrome and site info windows, the route-point detail window and the terms dialog through
 * their real views. Each test first writes the files the app downloads under root with serve, or
 * rows into the served SIA database with addSiaRows, then starts the app and clicks views. It
 * polls with waitFor while background downloads finish. Helpers find and click views by text, tap
 * list rows through freshly built row views, flatten views to text for assertions, and detect a
 * PDF viewer launch from the next started intent. Served files are written before start, and the
 * tests wait for the app's copies before acting on them.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Documents, flight dossier, aerodrome info, route-point detail, terms and notices. */
public class DocumentsDossierTest extends AppTest {

    /**
     * Writes text as UTF-8 to path under root, creating parent folders first. Files.write
     * overwrites an existing file, so a test can serve a list and its documents in any order
     * before the app asks for them.
     */
    private void serve(String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due in that span, so
     * posted UI work and short delays run without real waiting.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls cond every 50 ms of settle for up to 20 s of wall time and returns false on timeout.
     * Callers wrap it in assertTrue, so a stalled background task fails the test instead of
     * hanging it. A condition that is already true returns at once without settling.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            settle(50);
        }
        return true;
    }

    /**
     * The app's own preference file, opened under the name AppSettings uses, so values written
     * here are the ones the app reads.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The start of a user who accepted the terms in an earlier session. */
    private MainActivity startAccepted() throws Exception {
        // 2 is the value the terms dialog stores once the user accepts, as the terms test checks.
        // commit writes it synchronously, so it is on disk before start runs.
        prefs().edit().putInt("CGU_SDVFR", 2).commit();
        return start();
    }

    /**
     * The base URL stored in preferences; list lines built on it point at the files serve writes
     * under data/.
     */
    private static String dataUrl() {
        return prefs().getString("DATA_BASE_URL", null);
    }

    /** The SUP AIP list once downloaded, then the document explorer opened from the main screen. */
    private static ExploDocActivity explorer(MainActivity main) throws InterruptedException {
        // The explorer is opened only after the SUP AIP list file has landed in supAipDir, so
        // tests can count its rows right after a filter click.
        assertTrue(waitFor(() -> new File(AppSettings.getInstance().supAipDir, "XXZ.TXT").isFile()));
        assertTrue(clickText(main.getWindow().getDecorView(), "DOC"));
        return nextActivity(main, ExploDocActivity.class);
    }

    /**
     * Builds one list line of five pipe-separated fields: URL, reference, a label, the current
     * time in epoch seconds, and end. For "SUP_101_26.pdf", substring(4, 7) is "101", which gives
     * "<url>docs/SUP_101_26.pdf|101/26|AIRAC|<now>|<end>". Tests edit the result with replace to
     * change the reference, the label or a field.
     */
    private static String supAip(String name, long end) {
        return dataUrl() + "docs/" + name + "|" + name.substring(4, 7) + "/26|AIRAC|" + System.currentTimeMillis() / 1000L + "|" + end + "\n";
    }

    /** Clicks the first view under root whose text is the given one. */
    private static boolean clickText(View root, String text) {
        // A view matches on its shown text or on its content description; String.valueOf turns a
        // missing description into "null", which only matches that literal text. The first match
        // in depth-first order is clicked and its performClick result returned. A match with no
        // click listener therefore gives false, and the parent's loop goes on to the next sibling.
        if ((root instanceof TextView && text.equals(((TextView) root).getText().toString()))
                || text.equals(String.valueOf(root.getContentDescription()))) return root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Presses the positive button of the most recent dialog, then gives the main looper 100 ms for
     * the work the click posts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each poll consumes one started
     * activity. The check passes only for a VIEW intent with the PDF MIME type; any other intent
     * seen first is dropped.
     */
    private static boolean pdfViewerStarted(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null && Intent.ACTION_VIEW.equals(next.getAction()) && "application/pdf".equals(next.getType());
    }

    /** Clicks row i of a list as the user's tap does. */
    private static void tapRow(ListView list, int i, boolean longTap) {
        // Builds a fresh row view from the adapter and passes the position as the row id too. A
        // long tap calls the long-click listener directly, so one must be set; a short tap goes
        // through performItemClick and the item-click listener.
        View row = list.getAdapter().getView(i, null, list);
        if (longTap) list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
        else list.performItemClick(row, i, i);
    }

    @Test
    public void exploDocListsSearchesOpensDeletesAndSyncs() throws Exception {
        // SUP_102's line is edited so that its reference reads "102/26 LYON" and its label "Zone
        // réglementée". Both documents are served under data/docs, so their downloads can succeed.
        serve("data/supaip/XXZ.TXT", supAip("SUP_101_26.pdf", 1L << 33) + supAip("SUP_102_26.pdf", 253370764800L).replace("/26|", "/26 LYON|").replace("|AIRAC|", "|Zone réglementée|"));
        serve("data/docs/SUP_101_26.pdf", "%PDF-1.4 sup 101");
        serve("data/docs/SUP_102_26.pdf", "%PDF-1.4 sup 102");
        ExploDocActivity explo = explorer(startAccepted());
        explo.findViewById(R.id.exploDocFiltreSection).performClick();
        // The section filter alone lists no row here, while the section-and-table filter lists
        // both served documents.
        assertEquals(0, explo.resultList.getAdapter().getCount());
        explo.findViewById(R.id.exploDocFiltreSectionAndTable).performClick();
        assertEquals(2, explo.resultList.getAdapter().getCount());
        explo.searchField.setText("lyon");
        // The search runs asynchronously, hence waitFor. "lyon" matches only SUP_102's reference,
        // which is in another case.
        assertTrue(waitFor(() -> explo.resultList.getAdapter().getCount() == 1));
        explo.searchField.setText("");
        assertTrue(waitFor(() -> explo.resultList.getAdapter().getCount() == 2));
        // "reglementee" has to find "Zone réglementée", so the match must ignore both accents and
        // case.
        explo.searchField.setText("reglementee");
        assertTrue(waitFor(() -> explo.resultList.getAdapter().getCount() == 1));
        File local = new File(AppSettings.getInstance().supAipDocDir, "SUP_102_26.pdf");
        // After the last search, the one row left is SUP_102. Tapping it downloads the file into
        // supAipDocDir and opens it in a PDF viewer, and the local copy must hold exactly the
        // served bytes.
        tapRow(explo.resultList, 0, false);
        assertTrue(waitFor(() -> local.isFile()));
        assertTrue(waitFor(() -> pdfViewerStarted(explo)));
        assertEquals("%PDF-1.4 sup 102", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // A long tap asks to delete the local copy, and confirming removes the file.
        tapRow(explo.resultList, 0, true);
        confirm();
        assertFalse(local.exists());
        // Sync: the chosen source (SUP AIP) is downloaded whole.
        explo.searchField.setText("");
        // The sources dialog is added through the fragment manager, so waitFor polls for its tag
        // instead of expecting it right after the click.
        explo.findViewById(R.id.exploDocSyncIcon).performClick();
        assertTrue(waitFor(() -> explo.getSupportFragmentManager().findFragmentByTag("ExploDocSync") != null));
        // Row 0 of the sources dialog is the SUP AIP source. Its switch is toggled through a
        // freshly built row view before the sync button is pressed.
        DocFilterDialog sources = (DocFilterDialog) explo.getSupportFragmentManager().findFragmentByTag("ExploDocSync");
        View row = sources.listView.getAdapter().getView(0, null, sources.listView);
        ((Switch) row.findViewById(R.id.doc_onoff)).performClick();
        sources.rootView.findViewById(R.id.docFilterSync).performClick();
        // The progress dialog is captured right after the sync starts, before any later dialog can
        // become the latest, so its closing can be checked at the end. The sync brings back
        // SUP_102, deleted above, as well as SUP_101, which was never opened.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(waitFor(() -> new File(AppSettings.getInstance().supAipDocDir, "SUP_101_26.pdf").isFile() && local.isFile()));
        // The sync ends by closing its progress dialog.
        assertTrue(waitFor(() -> !progress.isShowing()));
    }

    @Test
    public void libraryDownloadsAListedFile() throws Exception {
        // The library list names two URLs, but only Carte_aero.pdf is served. The test touches
        // only row 1, so the missing Guide_VFR file is never requested.
        serve("data/documents/XXZ.TXT", dataUrl() + "library/Guide_VFR.pdf\n" + dataUrl() + "library/Carte_aero.pdf\n");
        serve("data/library/Carte_aero.pdf", "%PDF-1.4 carte");
        MainActivity main = startAccepted();
        assertTrue(clickText(main.getWindow().getDecorView(), "DOC"));
        ExploDocActivity explo = nextActivity(main, ExploDocActivity.class);
        // The library opens from the view labelled documents_title. After a short idle its
        // fragment is found under "InfoWindowLibrary", and its adapter is set once the list has
        // been read.
        assertTrue(clickText(explo.getWindow().getDecorView(), explo.getString(R.string.documents_title)));
        idleFor(10);
        DocumentsFragment library = (DocumentsFragment) explo.getSupportFragmentManager().findFragmentByTag("InfoWindowLibrary");
        assertTrue(waitFor(() -> library.listView.getAdapter() != null));
        // Row 1 shows the file name with "_" as a space and without ".pdf": "Carte_aero.pdf"
        // becomes "Carte aero".
        assertEquals("Carte aero", ((TextView) library.listView.getAdapter().getView(1, null, library.listView).findViewById(R.id.pdfName)).getText().toString());
        // Tapping the row and confirming downloads the file into persoDir. The length check waits
        // for all 14 bytes of "%PDF-1.4 carte", not just for the file to appear.
        tapRow(library.listView, 1, false);
        confirm();
        File local = new File(AppSettings.getInstance().persoDir, "Carte_aero.pdf");
        assertTrue(waitFor(() -> local.isFile() && local.length() == 14));
        // The row of a file already in the user folder turns green.
        idleFor(10);
        // The row view is rebuilt from the adapter, so its colour reflects the list after the
        // download.
        TextView name = library.listView.getAdapter().getView(1, null, library.listView).findViewById(R.id.pdfName);
        assertEquals(explo.getColor(R.color.dark_green), name.getCurrentTextColor());
    }

    @Test
    public void documentsMoveFromTheCardToInternalStorage() throws Exception {
        // A card chosen in an earlier session (Robolectric offers no second storage to choose).
        File card = Files.createTempDirectory("sdcard").toFile();
        // With DOC_ON_SDCARD at 1 and a card path, supAipDocDir resolves to docSupAip under that
        // path, as the check after start shows.
        prefs().edit().putInt("DOC_ON_SDCARD", 1).putString("DOC_ON_SDCARD_PATH", card.getPath()).commit();
        serve("data/supaip/XXZ.TXT", supAip("SUP_101_26.pdf", 1L << 33));
        MainActivity main = startAccepted();
        File onCard = new File(card, "docSupAip/SUP_101_26.pdf");
        assertEquals(onCard.getParentFile(), AppSettings.getInstance().supAipDocDir);
        // The document is written straight onto the card, so the move has a file to carry.
        Files.write(onCard.toPath(), "%PDF-1.4 sup 101".getBytes(StandardCharsets.UTF_8));
        ExploDocActivity explo = explorer(main);
        // Clicking the doc_storage label and confirming starts the move. The getInt default of 1
        // means the wait ends only once the app has written 2 and the internal copy exists.
        assertTrue(clickText(explo.getWindow().getDecorView(), explo.getString(R.string.doc_storage)));
        confirm();
        File internal = new File(explo.getDir("docSupAip", Context.MODE_PRIVATE), "SUP_101_26.pdf");
        assertTrue(waitFor(() -> AppSettings.getInstance().prefs.getInt("DOC_ON_SDCARD", 1) == 2 && internal.isFile()));
        // The extra settle gives the move time to delete the card copy after the internal copy
        // appears.
        settle(100);
        assertFalse(onCard.exists());
        assertEquals(internal.getParentFile(), AppSettings.getInstance().supAipDocDir);
        explo.findViewById(R.id.exploDocFiltreSectionAndTable).performClick();
        // After the move the row reports "OFFLINE OK", so the document is found in the new
        // internal folder.
        assertEquals("OFFLINE OK", ((TextView) explo.resultList.getAdapter().getView(0, null, explo.resultList).findViewById(R.id.status)).getText().toString());
    }

    /** Text of every TextView under root, one per line. */
    private static String texts(View root) {
        // A TextView, Buttons included, adds its text and a newline, and the walk stops there. A
        // group is walked child by child in order, and any other view adds nothing.
        if (root instanceof TextView) return ((TextView) root).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) b.append(texts(((ViewGroup) root).getChildAt(i)));
        return b.toString();
    }

    /** Rows shown by a list: the text of each row view. */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // A "--" line follows each row's texts, so row boundaries can be counted in the result;
        // the frequency tap in the route-point test does this.
        for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(texts(list.getAdapter().getView(i, null, list))).append("--\n");
        return b.toString();
    }

    private static void ins(SQLiteDatabase db, String table, Object... values) {
        // table carries its column list, and the statement gets one placeholder per value: six
        // values give "VALUES (?, ?, ?, ?, ?, ?)". With no values, repeat receives -1 and throws
        // IllegalArgumentException.
        db.execSQL("INSERT INTO " + table + " VALUES (?" + ", ?".repeat(values.length - 1) + ")", values);
    }

    /** Served SIA rows: a ULM field and a heliport between LFPN and LFPL, the Paris FIR, a VOR, LFPN's tower and VAC. */
    private void addSiaRows() throws Exception {
        // The VAC PDF is served where its DOC_SIA row points, and the ULM PDF is served under the
        // field's code.
        serve("data/sia/LFPN.pdf", "%PDF-1.4 VAC LFPN");
        serve("data/ulm/LF7801.pdf", "%PDF-1.4 ULM");
        // The rows go into the served database file under root; each caller runs this before
        // start.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(root, "data/sqlite/SQL/SIA.s3db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ins(db, "ULM (code_terrain, toponyme, position, nature_premiere_piste, longueur_premiere_piste, orientation_premiere_piste)", "LF7801", "MAISONS ULM", "48.79, 2.35", "herbe", "400", "09/27");
        ins(db, "HelistationS (Nom, Statut, Latitude, Longitude, AltitudeFt, DimFato, HorTxt)", "PARIS ISSY", "CAP", 48.833, 2.2736, 110, "30x30", "HJ");
        // Keys link rows across tables. Espace_pk 1 ties the FIR to its part, Partie_pk 1 ties the
        // part to its class G volume, and NavFix_pk 1 ties the VOR to 114.7. Service_pk 1 ties the
        // tower to 119.3 with remark "H24", which the aerodrome tab shows as "TOUSSUS Tour / H24".
        // Geometrie is a ring of points that ends on its first.
        ins(db, "EspaceS (Espace_pk, TypeEspace, Nom)", 1, "FIR", "PARIS");
        ins(db, "PartieS (Partie_pk, Espace_pk, NomPartie, Geometrie)", 1, 1, "PARIS", "47,0;50,0;50,5;47,5;47,0");
        ins(db, "VolumeS (Partie_pk, Classe, PlafondRefUnite, Plafond, PlancherRefUnite, Plancher)", 1, "G", "FL", 195, "SFC", 0);
        ins(db, "NavFixS (NavFix_pk, NavFix_lk, NavType, Ident, Description, Latitude, Longitude)", 1, "RBT", "VOR", "RBT", "RAMBOUILLET", 48.6535, 1.9953);
        ins(db, "RadioNavS (NavFix_pk, Frequence, NomPhraseo, Station)", 1, 114.7, "RAMBOUILLET", "RBT");
        ins(db, "ServiceS (Service_pk, Ad_pk, Service, IndicService)", 1, 1, "TWR", "TOUSSUS Tour");
        ins(db, "DOC_SIA (vaerosoussection, vaeroproduit, vaeroportlong, vaerourl)", "LFPN", "VAC", "TOUSSUS LE NOBLE", dataUrl() + "sia/LFPN.pdf");
        ins(db, "FrequenceS (Service_pk, Frequence, Remarque)", 1, 119.3, "H24");
        db.close();
    }

    /** Weather and NOTAM files for LFPN and LFPL. */
    private void serveWeather() throws Exception {
        // Every time is in epoch seconds taken now, so each report carries a current time. The FIR
        // NOTAM runs from an hour before now to a day after. The METAR and TAF lines are
        // pipe-separated, with the station first.
        long now = System.currentTimeMillis() / 1000L;
        serve("data/metars/XXZ.TXT", "LFPN|" + now + "|0|1|LFPN 161200Z 24008KT CAVOK 12/05 Q1018|VFR|0\nLFPL|" + now + "|0|1|LFPL 161200Z 25010KT 9999 BKN030 11/06 Q1017|VFR|0\n");
        serve("data/tafs/XXZ.TXT", "LFPN|LFPN|0|" + now + "|1|TAF LFPN 161100Z 1612/1621 24010KT CAVOK|VFR|VFR|0\n");
        serve("data/notamsfirv3/XXZ.TXT", "[{\"icao\":\"LFFF\",\"notams\":[{\"dat\":\"LFFF-A1234/26 GRUE 350FT AMSL\",\"sub\":\"OBST\",\"sta\":" + (now - 3600)
                + ",\"end\":" + (now + 86400) + ",\"per\":0,\"min\":0,\"max\":10,\"lat\":48.79,\"lon\":2.36,\"rad\":1}]}]");
        serve("data/notamsad/XXZ.TXT", "[[\"LFPN\",\"" + now + "\",\"1\",[\"LFPN-A0001/26 TWY B FERME\"]]]");
    }

    /**
     * Adds LFPN and then LFPL as the route's two points. The route lives in AppState, where the
     * log and dossier opened later read it.
     */
    private static MainActivity withRoute(MainActivity main) {
        Navigation nav = AppState.getInstance().navigation;
        nav.addPoint(48.7519, 2.1061, "LFPN", -1, false);
        nav.addPoint(48.8231, 2.6239, "LFPL", -1, false);
        return main;
    }

    @Test
    public void dossierShowsWeatherNotamsAndTerrainsAlongTheRoute() throws Exception {
        addSiaRows();
        serveWeather();
        MainActivity main = withRoute(startAccepted());
        // Waiting for both METARs and the FIR NOTAM means the weather and NOTAM tabs have data
        // when the dossier opens.
        assertTrue(waitFor(() -> AppState.getInstance().metars.size() == 2 && AppState.getInstance().notamsFir.size() == 1));
        assertTrue(clickText(main.getWindow().getDecorView(), "LOG"));
        LogDeNavActivity log = nextActivity(main, LogDeNavActivity.class);
        // The route's altitudes start from the departure aerodrome's elevation (AdRefAltFt 538 ft).
        assertEquals(538, AppState.getInstance().navigation.points.get(0).qdmValue, 0);
        assertTrue(clickText(log.getWindow().getDecorView(), "Dossier"));
        DossierActivity dossier = nextActivity(log, DossierActivity.class);
        idleFor(10);
        // Weather lists the route's aerodromes in route order, so LFPN's text comes before LFPL's.
        String weather = texts(dossier.findViewById(R.id.main_content));
        assertTrue(weather, weather.contains("METAR : LFPN 161200Z 24008KT CAVOK") && weather.contains("TAF COURT : TAF LFPN")
                && weather.contains("METAR : LFPL") && weather.indexOf("LFPN") < weather.indexOf("LFPL"));
        ((Button) dossier.tabButtons.get(1)).performClick();
        idleFor(10);
        String notams = texts(dossier.findViewById(R.id.layoutNotamTextDossier));
        assertTrue(notams, notams.contains("GRUE 350FT"));
        ((Button) dossier.tabButtons.get(2)).performClick();
        idleFor(10);
        ListView terrains = dossier.findViewById(R.id.tab_dossier_terrains_list);
        // Before the tools are changed, the terrain list holds only the route's two aerodromes;
        // rows(terrains) serves as the failure message.
        assertEquals(rows(terrains), 2, terrains.getAdapter().getCount());
        // Tools: ULM fields and heliports are added to the terrains.
        assertTrue(clickText(dossier.getWindow().getDecorView(), dossier.getString(R.string.dossier_tools)));
        idleFor(10);
        RouteFilterDialog filter = (RouteFilterDialog) dossier.getSupportFragmentManager().findFragmentByTag("DossierOptions");
        // Turning on the ULM and heliport switches and then dismissing the dialog adds MAISONS ULM
        // and PARIS ISSY, for four rows.
        filter.getView().findViewById(R.id.ulmswitch).performClick();
        filter.getView().findViewById(R.id.heliswitch).performClick();
        filter.dismiss();
        idleFor(10);
        terrains = dossier.findViewById(R.id.tab_dossier_terrains_list);
        String list = rows(terrains);
        assertEquals(list, 4, terrains.getAdapter().getCount());
        // The expected order follows rising longitude from departure to arrival: 2.1061 (TOUSSUS),
        // 2.2736 (PARIS ISSY), 2.35 (MAISONS ULM), then LFPL's row at 2.6239 (LOGNES).
        assertTrue(list, list.indexOf("TOUSSUS") < list.indexOf("PARIS ISSY") && list.indexOf("PARIS ISSY") < list.indexOf("MAISONS ULM")
                && list.indexOf("MAISONS ULM") < list.indexOf("LOGNES"));
    }

    /** Opens a dossier terrain's info (and its VAC if any); returns the text after each tab click. */
    private static String infoTabs(DossierActivity dossier, ListView terrains, int row, int docButton, int... tabs) throws InterruptedException {
        // The 400 ms idle lets the info window open before it is looked up under "InfoWindow". The
        // pager item recorded first shows which tab the window opened on.
        tapRow(terrains, row, false);
        idleFor(400);
        AerodromeFragment info = (AerodromeFragment) dossier.getSupportFragmentManager().findFragmentByTag("InfoWindow");
        StringBuilder b = new StringBuilder("tab " + info.pager.getCurrentItem() + "\n");
        View vac = info.rootView.findViewById(docButton);
        // A docButton of 0 means the site has no document to open. Otherwise the button is usable
        // once it has a tag and is enabled, which waitFor allows for, and its click must launch a
        // PDF viewer.
        if (docButton != 0) {
            assertTrue(waitFor(() -> vac.getTag() != null && vac.isEnabled()));
            vac.performClick();
            assertTrue(waitFor(() -> pdfViewerStarted(dossier)));
            b.append("document opened\n");
        }
        // Each listed tab is clicked in turn, and the whole window's text is appended with "=="
        // after it. The window is then dismissed so that the next row can open its own.
        for (int tab : tabs) {
            info.rootView.findViewById(tab).performClick();
            idleFor(10);
            b.append(texts(info.rootView)).append("==\n");
        }
        info.dismiss();
        idleFor(10);
        return b.toString();
    }

    @Test
    public void aerodromeUlmFieldAndHeliportOpenTheirInfoTabs() throws Exception {
        addSiaRows();
        serveWeather();
        // DOS_ULM and DOS_HELI at 1 make the dossier list ULM fields and heliports from the start,
        // as the tool switches did in the dossier test. The rows are then TOUSSUS, PARIS ISSY,
        // MAISONS ULM and LOGNES.
        prefs().edit().putInt("DOS_ULM", 1).putInt("DOS_HELI", 1).commit();
        MainActivity main = withRoute(startAccepted());
        assertTrue(waitFor(() -> AppState.getInstance().metars.size() == 2 && AppState.getInstance().notamsAd.size() == 1));
        assertTrue(clickText(main.getWindow().getDecorView(), "LOG"));
        assertTrue(clickText(nextActivity(main, LogDeNavActivity.class).getWindow().getDecorView(), "Dossier"));
        DossierActivity dossier = nextActivity(main, DossierActivity.class);
        ((Button) dossier.tabButtons.get(2)).performClick();
        idleFor(10);
        ListView terrains = dossier.findViewById(R.id.tab_dossier_terrains_list);
        // Row 0 is the aerodrome, opened through its VAC button and then all four tabs.
        String ad = infoTabs(dossier, terrains, 0, R.id.button_aero_sia, R.id.button_aero_tab_0, R.id.button_aero_tab_1, R.id.button_aero_tab_2, R.id.button_aero_tab_3);
        // Opened from the dossier, the aerodrome shows its NOTAM tab first.
        assertTrue(ad, ad.startsWith("tab 2") && ad.contains("07/25") && ad.contains("1100 x 30 (m)") && ad.contains("TOUSSUS Tour / H24")
                && ad.contains("119.3") && ad.contains("LFPN 161200Z 24008KT CAVOK") && ad.contains("TAF LFPN 161100Z")
                && ad.contains("LFPN-A0001/26 TWY B FERME") && ad.contains("48.751900° / 2.106100°") && ad.contains("document opened"));
        // A NOTAM's E) text is bold, between its highlighted item letters.
        assertTrue(NotamFormatter.formatText("LFPN-A0001/26\nE) TWY B FERME\nF) SFC").contains("<b>TWY B FERME</b>"));
        // Row 1 is the heliport, opened without a document.
        String heli = infoTabs(dossier, terrains, 1, 0, R.id.button_site_tab_0, R.id.button_site_tab_1, R.id.button_site_tab_2);
        assertTrue(heli, heli.contains("PARIS ISSY") && heli.contains("FATO : 30x30") && heli.contains("METAR à 8 NM") && heli.contains("48.833000° / 2.273600°"));
        // Row 2 is the ULM field; its complete-PDF button opens the served ULM document.
        // Coordinates show six decimals, so 48.79 appears as "48.790000°".
        String ulm = infoTabs(dossier, terrains, 2, R.id.button_site_pdf_complete, R.id.button_heli_tab_0, R.id.button_heli_tab_1, R.id.button_heli_tab_2);
        assertTrue(ulm, ulm.contains("document opened") && ulm.contains("MAISONS ULM") && ulm.contains("Piste n°1 : 09/27 / herbe / 400") && ulm.contains("TAF à 10 NM") && ulm.contains("48.790000° / 2.350000°"));
    }

    /**
     * Sends DOWN, UP, DOWN, UP at (5, 5). Event times are t-200, t-150, t-100 and t-50; down times
     * are t-200 for the first pair and t-100 for the second. All four lie 50 ms apart and in the
     * past, so the view sees two quick taps.
     */
    private static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t - 200 + (i / 2) * 100, t - 200 + i * 50, actions[i], 5, 5, 0));
        }
        idleFor(10);
    }

    @Test
    public void routePointDetailListsNavaidsAndFrequenciesAndEditsCoordinates() throws Exception {
        addSiaRows();
        MainActivity main = withRoute(startAccepted());
        assertTrue(clickText(main.getWindow().getDecorView(), "LOG"));
        LogDeNavActivity log = nextActivity(main, LogDeNavActivity.class);
        // The double tap on the editable label opens a menu. Its item 1 opens the route-point
        // detail for point 0 under "infoWindowNavPoint".
        doubleTap(log.findViewById(R.id.editableLabel));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        idleFor(10);
        NearbyHost detail = (NearbyHost) log.getSupportFragmentManager().findFragmentByTag("infoWindowNavPoint");
        NavPoint point = AppState.getInstance().navigation.points.get(0);
        assertEquals(point, detail.point);
        // Tab 1: the nearest navaids; choosing one gives the bearings from it.
        ListView navaids = detail.rootView.findViewById(R.id.nearbyPoints);
        String list = rows(navaids);
        assertTrue(list, list.startsWith("RBT - VOR") && list.contains("114.7"));
        // Choosing the nearest navaid, RBT, makes it the point's waypoint. The first coordinate
        // field then shows point.qdm as three digits: a bearing of 45.3 gives "045°".
        tapRow(navaids, 0, false);
        assertEquals(AppState.getInstance().navaids.get(0), point.waypoint);
        assertTrue(detail.title.getText().toString(), detail.title.getText().toString().contains("RAMBOUILLET"));
        assertEquals(String.format(java.util.Locale.US, "%03.0f°", point.qdm), detail.latitude.getText().toString());
        // Tab 2: the frequencies around the point; choosing one sets the point's frequency.
        detail.tabButton2.performClick();
        idleFor(10);
        ListView frequencies = detail.rootView.findViewById(R.id.nearby_list);
        String freqs = rows(frequencies);
        assertTrue(freqs, freqs.contains("119.3") && freqs.contains("123.5"));
        // Counts the "--" separators before "123.5" to find its row. With 123.5 in row 2, the
        // prefix is "row0--\nrow1--\nrow2 text", which splits into 3 pieces and gives index 2. In
        // row 0 the prefix has no separator and gives 0.
        int club = freqs.substring(0, freqs.indexOf("123.5")).split("--").length - 1;
        tapRow(frequencies, club, false);
        assertTrue(point.comment, point.comment.contains("123.5"));
        // Tab 3: new latitude typed on the keypad moves the point.
        detail.tabButton3.performClick();
        idleFor(10);
        View coords = detail.rootView;
        // Two presses of the add button bracket the keypad entry. Typing 4, 8, ., 9 between them
        // moves the latitude to 48.9, while the longitude must stay 2.1061.
        coords.findViewById(R.id.btn_altcorrection_add).performClick();
        for (int key : new int[]{R.id.kbd_num_4, R.id.kbd_num_8, R.id.kbd_num_dot, R.id.kbd_num_9}) coords.findViewById(key).performClick();
        coords.findViewById(R.id.btn_altcorrection_add).performClick();
        assertTrue(waitFor(() -> point.latitude == 48.9));
        assertEquals(2.1061, point.longitude, 1e-9);
    }

    /**
     * String.valueOf gives "null" when the latest dialog has no message, so a contains check fails
     * instead of throwing.
     */
    private static String latestAlert() {
        return String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
    }

    /**
     * The served list has three lines. SUP_103 is complete; SUP_104 loses its last field through
     * replace("|1\n", "\n"); and SUP_105's fourth field becomes "demain" followed by digits, which
     * is not a number. Only SUP_103 is expected to be listed.
     */
    @Test
    public void badListLinesStrayFilesAndFailedDownloadsAreDropped() throws Exception {
        // A line short of a field and one with a date that is no number are left out.
        serve("data/supaip/XXZ.TXT", supAip("SUP_103_26.pdf", 253370764800L) + supAip("SUP_104_26.pdf", 1).replace("|1\n", "\n")
                + supAip("SUP_105_26.pdf", 1).replace("AIRAC|", "AIRAC|demain"));
        MainActivity main = startAccepted();
        // A PDF that no list line names is placed in the document folder before the explorer
        // opens; it is expected to be gone once the list has loaded.
        File stray = new File(AppSettings.getInstance().supAipDocDir, "SUP_099_25.pdf");
        Files.write(stray.toPath(), "%PDF old".getBytes(StandardCharsets.UTF_8));
        ExploDocActivity explo = explorer(main);
        explo.findViewById(R.id.exploDocFiltreSectionAndTable).performClick();
        assertEquals(1, explo.resultList.getAdapter().getCount());
        // The kept row's title ends with "jusqu'à l'émission d'un NOTAM", the text the app shows
        // for SUP_103's end value.
        assertTrue(((Document) explo.resultList.getAdapter().getItem(0)).title.endsWith("jusqu'à l'émission d'un NOTAM"));
        assertFalse(stray.exists());
        // The server does not have the file: the user is told and no partial file is left.
        tapRow(explo.resultList, 0, false);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && latestAlert().contains("Impossible de charger ce document")));
        assertEquals(0, AppSettings.getInstance().supAipDocDir.list().length);
        // No library list on the server.
        assertTrue(clickText(explo.getWindow().getDecorView(), explo.getString(R.string.documents_title)));
        assertTrue(waitFor(() -> latestAlert().contains("Impossible de récupérer la bibliothèque")));
    }

    @Test
    public void termsMustBeAcceptedAndNoticesShowTheServedText() throws Exception {
        // The notices file is served before start. Without startAccepted no acceptance is stored,
        // so the dialog opens under "infoWindowAbout" on page 1, the terms.
        serve("data/notamssdvfr_android/XXZ.TXT", "Avis SDVFR : maintenance le 12");
        MainActivity main = start();
        NotamDialogFragment dialog = (NotamDialogFragment) main.getSupportFragmentManager().findFragmentByTag("infoWindowAbout");
        assertNotNull(dialog);
        idleFor(400);
        assertEquals(1, dialog.viewPager.getCurrentItem());
        // Back is refused until the terms are accepted.
        dialog.getDialog().onBackPressed();
        assertTrue(dialog.getDialog().isShowing());
        // The notices file has to land in notamsSdvfrDir before the first tab can show its text.
        assertTrue(waitFor(() -> new File(AppSettings.getInstance().notamsSdvfrDir, "XXZ.TXT").isFile()));
        dialog.tabFirst.performClick();
        idleFor(100);
        assertEquals("Avis SDVFR : maintenance le 12", ((TextView) dialog.rootView.findViewById(R.id.message)).getText().toString());
        dialog.tabSecond.performClick();
        idleFor(100);
        // Answering no leaves the terms unaccepted.
        dialog.rootView.findViewById(R.id.dialog_text_gotoweb).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative answer leaves no CGU_SDVFR value, so it reads back as the default -1. The
        // positive answer then stores 2, after which back closes the dialog.
        assertEquals(-1, AppSettings.getInstance().prefs.getInt("CGU_SDVFR", -1));
        dialog.rootView.findViewById(R.id.dialog_text_gotoweb).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals(2, AppSettings.getInstance().prefs.getInt("CGU_SDVFR", -1));
        dialog.getDialog().onBackPressed();
        idleFor(100);
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }
}
