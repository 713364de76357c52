/*
 * Holds the app's in-memory aeronautical data as a lazily built singleton and keeps the
 * downloadable weather and notice files in step with it. The constructor first fills lists from
 * the aeronautical SQLite database: aerodromes, ULM fields, helistations, VFR points, airspaces,
 * FIRs, charts and navaids. It then calls the load* methods to parse the locally cached files, and
 * last builds the documentation manager, the default navigation and the trace recorder. Each
 * cached product lives in its own directory as XXZ.TXT, with a WHEN.TXT holding the download time
 * in epoch seconds. refreshData reads that time, calls downloadDataFile when the product is older
 * than its period or a refresh is forced, and on success re-runs the matching loader. loadMetars,
 * loadTafs and loadNotamsFir merge into their existing lists, while the other loaders clear and
 * rebuild theirs.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.database.Cursor;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;


public final class AppState {

    public Aircraft aircraft;
    public WaypointInfo latestWind;
    public Aircraft selectedAircraft;
    /**
     * Set once by getInstance under the class lock; volatile so that a thread seeing it non-null
     * also sees the fully constructed object.
     */
    public static volatile AppState instance;
    public boolean busy = false;
    public boolean ready = false;
    public Object lock;
    /**
     * Default reference position, filled by the constructor from the DEFAULT_LATITUDE and
     * DEFAULT_LONGITUDE preferences with built-in fallbacks, and with speed, distance, track and
     * time zeroed.
     */
    public final GeoPoint origin = new GeoPoint();
    /**
     * The loaders below fill them with AirportInfo (aerodromes), UlmField (ULM), Heliport
     * (helistations), ChartTile, PathLocation (VFR points), MetarData, WeatherInfo (tafs), NoticeItem
     * (sigmets), WaypointInfo (winds), TextHolder (azba), FlightPlanEntry (notamsAd), Route (notamsFir),
     * AirspaceZone, NamedEntry (FIR), Navaid and SupAipExporter (zrtZones).
     */
    public final ArrayList<AirportInfo> aerodromes = new ArrayList<>();
    public final ArrayList<UlmField> ulmBases = new ArrayList<>();
    public final ArrayList<Heliport> helistations = new ArrayList<>();
    public final ArrayList<ChartTile> charts = new ArrayList<>();
    public final ArrayList<PathLocation> vfrPoints = new ArrayList<>();
    public final ArrayList<MetarData> metars = new ArrayList<>();
    public final ArrayList<WeatherInfo> tafs = new ArrayList<>();
    public final ArrayList<NoticeItem> sigmets = new ArrayList<>();
    public final ArrayList<WaypointInfo> winds = new ArrayList<>();
    public final ArrayList<TextHolder> azba = new ArrayList<>();
    public final ArrayList<FlightPlanEntry> notamsAd = new ArrayList<>();
    public final ArrayList<Route> notamsFir = new ArrayList<>();
    public final ArrayList<AirspaceZone> airspaces = new ArrayList<>();
    public final ArrayList<NamedEntry> firSpaces = new ArrayList<>();
    public final ArrayList<Navaid> navaids = new ArrayList<>();
    /**
     * Filled by UserDatabase.loadWaypoints during construction, from the user database rather than
     * the aeronautical one.
     */
    public final ArrayList<CustomWaypoint> waypoints = new ArrayList<>();
    /**
     * Rebuilt by loadZrt, which also appends each entry's polygon to airspaces, so the two lists
     * change together.
     */
    public final ArrayList<SupAipExporter> zrtZones = new ArrayList<>();
    public final ArrayList extras = new ArrayList();
    public final ArrayList spare = new ArrayList();
    public final ArrayList<FondInfo> fonds = new ArrayList<>();
    public Object selectedItem;
    public Object selectedPoint;
    public final ArrayList<AirspaceZone> selectedAirspaces = new ArrayList<>();
    /**
     * Assigned once in the constructor before the navigation is built, because the navigation's
     * default aircraft is looked up from it.
     */
    public final DocumentationManager documentation;
    public Navigation navigation;
    public final TraceRecorder recorder; // Boite noire

    /**
     * Maps dataFileId to a local directory and a remote folder name, fetches dataBaseUrl + folder
     * + "/XXZ.TXT", and writes the current epoch seconds to WHEN.TXT only after the full copy has
     * been renamed into place. Returns true only when both files were written. No network, an id
     * outside 0 to 10, an HTTP or I/O error, a failed rename or a failed WHEN.TXT write all give
     * false. Example: id 2 fetches dataBaseUrl + "sigmetsv2/XXZ.TXT" into sigmetsDir.
     */
    public static boolean downloadDataFile(Context context, int dataFileId) {
        // Retourne vrai si succès, faux dans le cas contraire
        if (!FileUtils.isNetworkAvailable(context)) return false;
        String dataFileName = "";
        File dataFile = null;
        File dataFile2 = null;
        // Each branch sets the file pair in the product's own directory. refreshData repeats the
        // same id-to-directory table for WHEN.TXT, so the two tables must be changed together.
        if (dataFileId == 0) {
            dataFile = new File(AppSettings.getInstance().metarsDir, "XXZ.TXT");
            dataFile2 = new File(AppSettings.getInstance().metarsDir, "WHEN.TXT");
            dataFileName = "metars";
        }
        if (dataFileId == 1) {
            dataFile = new File(AppSettings.getInstance().tafsDir, "XXZ.TXT");
            dataFile2 = new File(AppSettings.getInstance().tafsDir, "WHEN.TXT");
            dataFileName = "tafs";
        }
        if (dataFileId == 2) {
            dataFile = new File(AppSettings.getInstance().sigmetsDir, "XXZ.TXT");
            dataFile2 = new File(AppSettings.getInstance().sigmetsDir, "WHEN.TXT");
            dataFileName = "sigmetsv2";
        }
        if (dataFileId == 3) {
            dataFile = new File(AppSettings.getInstance().wintemsDir, "XXZ.TXT");
            dataFile2 = new File(AppSettings.getInstance().wintemsDir, "WHEN.TXT");
            dataFileName = "wintems";
        }
        if (dataFileId == 4) {
            dataFile = new File(AppSettings.getInstance().notamsAdDir, "XXZ.TXT");
            dataFile2 = new File(AppSettings.getInstance().notamsAdDir, "WHEN.TXT");
            dataFileName = "notamsad";
        }
        if (dataFileId == 5) {
            dataFile = new File(AppSettings.getInstance().notamsFirDir, "XXZ.TXT");
            dataFile2 = new File(AppSettings.getInstance().notamsFirDir, "WHEN.TXT");
            dataFileName = "notamsfirv3";
        }
        if (dataFileId == 6) {
            dataFile = new File(AppSettings.getInstance().azbaDir, "XXZ.TXT");
            dataFile2 = new File(AppSettings.getInstance().azbaDir, "WHEN.TXT");
            dataFileName = "azba";
        }
        if (dataFileId == 7) {
            dataFile = new File(AppSettings.getInstance().supAipDir, "XXZ.TXT");
            dataFile2 = new File(AppSettings.getInstance().supAipDir, "WHEN.TXT");
            dataFileName = "supaip";
        }
        if (dataFileId == 8) {
            dataFile = new File(AppSettings.getInstance().notamsSdvfrDir, "XXZ.TXT");
            dataFile2 = new File(AppSettings.getInstance().notamsSdvfrDir, "WHEN.TXT");
            dataFileName = "notamssdvfr_android";
        }
        if (dataFileId == 9) {
            dataFile = new File(AppSettings.getInstance().docMeteoFranceDir, "XXZ.TXT");
            dataFile2 = new File(AppSettings.getInstance().docMeteoFranceDir, "WHEN.TXT");
            dataFileName = "meteofrance";
        }
        if (dataFileId == 10) { // ZRT
            dataFile = new File(AppSettings.getInstance().supAipZrtDir, "XXZ.TXT");
            dataFile2 = new File(AppSettings.getInstance().supAipZrtDir, "WHEN.TXT");
            dataFileName = "supaip_zrt";
        }
        // dataFile is still null here only when no branch matched the id.
        if (dataFile == null) return false;
        // The body is written first to XXZ.TXT.tmp beside the target, so a loader reading XXZ.TXT
        // never sees a half-written download; an interrupted transfer leaves only the .tmp file
        // behind.
        File tmpFile = new File(dataFile.getPath() + ".tmp");

        InputStream is = null;
        FileOutputStream output = null;
        try {
            URL url = new URL(AppSettings.getInstance().dataBaseUrl + dataFileName + "/" + "XXZ.TXT");
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 30 s between reads. Past either
            // one the call throws, the catch logs it and the method returns false.
            connection.setConnectTimeout(15*1000);
            connection.setReadTimeout(30*1000);

            is = connection.getInputStream(); // Exception en cas d'erreur
            output = new FileOutputStream(tmpFile);
            byte data[] = new byte[1024];
            int count;
            // Copies in 1024-byte chunks until read signals the end of the stream.
            while ((count = is.read(data)) > 0) {
                output.write(data, 0, count);
            }
            // Closed before the rename so every written byte is in the file when it takes its
            // final name. The finally block closes it again, which a closed stream ignores.
            output.close();
            // On a failed rename the previous XXZ.TXT and WHEN.TXT are left untouched, so the
            // product still counts as stale on the next refreshData; the finally block still
            // closes the connection stream.
            if (!tmpFile.renameTo(dataFile)) return false;

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(dataFile2);
                // Written only after the new data is in place, so the timestamp never records a
                // download that did not land. refreshData parses it back with Long.parseLong and
                // subtracts it from its own epoch seconds.
                fos.write(String.valueOf(System.currentTimeMillis() / 1000).getBytes()); // Horodatage en secondes
                fos.close();
                return true; // Terminé
            } catch (Exception e) {
                Log.e("Data", "Unable to write WHEN.TXT file: " + e.getMessage());
                try {
                    if (fos != null) fos.close();
                } catch (Exception ef) {}
                // The data file is already replaced at this point, but false keeps refreshData
                // from reloading it. With WHEN.TXT stale or absent, the next refresh downloads
                // again.
                return false;
            }
        } catch (Exception e) { // Plantage du téléchargement
            Log.e("Data", "Unable to download data file: " + e.getMessage());
        } finally {
            // Libération
            try {
                // This finally runs on every exit, including the returns inside the try, so the
                // connection stream is closed whether the copy succeeded or not.
                if (is != null) is.close();
                if (output != null) output.close();
            } catch (Exception e) {}
        }
        return false; // Inachevé
    }

    /**
     * Double-checked lazy creation: the unsynchronised first test keeps later calls lock-free, and
     * the second test inside the class lock lets only one thread run the constructor. The first
     * caller waits for the whole constructor, which queries the database and parses every cached
     * file.
     */
    public static AppState getInstance() {
        if (instance == null) {
            //initialization is done only when it's really needed
            synchronized (AppState.class) {
            if (instance == null) {
            Log.d("Data", "=====> Recreate Data singleton object !");
            instance = new AppState(); // Recréer
            }
            }
        }
        return instance;
    }

    /**
     * Fills everything in a fixed order: database queries first, then the file loaders, and last
     * the documentation, navigation and recorder. loadZrt edits airspaces, so it must run after
     * the airspace query has filled that list. The navigation takes its aircraft from
     * documentation, so documentation must be built first. An exception from a query or a number
     * parse here escapes the constructor, and getInstance then leaves instance unset.
     */
    public AppState() {
        // Preferences store the default position as floats; the literals apply only when none was
        // saved.
        origin.latitude  = AppSettings.getInstance().prefs.getFloat("DEFAULT_LATITUDE", 46.76306f);
        origin.longitude = AppSettings.getInstance().prefs.getFloat("DEFAULT_LONGITUDE", 2.42472f);
        origin.speed = 0;
        origin.distance = 0;
        origin.track = 0;
        origin.time = 0;

        Log.d("Data", "=====> Chargement des aérodromes");
        aerodromes.clear();
        // Returns one row per runway joined to its aerodrome, ordered by Ad_lk so that all runways
        // of one aerodrome come together; the WHERE on S.Ad_pk drops aerodromes with no runway.
        // Column 6 is 0 for 'non revêtue' or 'gazon' surfaces and 1 otherwise, and a null length
        // or heading becomes 0. Column 1 is AdRefAltFt, or -9999 when missing.
        Cursor cursor = AeroDatabase.getInstance().db.rawQuery("SELECT A.Ad_lk, IFNULL(A.AdRefAltFt, -9999), A.AdNomComplet, A.ArpLat, A.ArpLong, A.AdStatut, (CASE WHEN S.EstRevetue IS NULL THEN 0 ELSE S.EstRevetue END) AS EstRevetue, (CASE WHEN S.Longueur IS NULL THEN 0 ELSE S.Longueur END) AS Longueur, (CASE WHEN S.OrientationGeo IS NULL THEN 0 ELSE S.OrientationGeo END) AS OrientationGeo FROM AdS A LEFT JOIN (SELECT Ad_pk, (CASE WHEN Revetement = 'non rev\u00eatue' OR Revetement = 'gazon' THEN 0 ELSE 1 END) AS EstRevetue, Longueur, OrientationGeo FROM RwyS) S ON A.Ad_pk = S.Ad_pk WHERE S.Ad_pk IS NOT NULL ORDER BY A.Ad_lk ASC",
                null);
        AirportInfo aerodrome = new AirportInfo();
        // Tracks the current aerodrome code. A row with a different code starts a new AirportInfo
        // and resets the three runway trackers below.
        String lastCode = "";
        boolean hasPavedRunway = false;
        int longestPaved = 0;
        int longestUnpaved = 0;
        // Une ligne par piste : on retient la plus longue piste revêtue, sinon la plus longue non revêtue
        while (cursor.moveToNext()) {
            // Because rows are sorted by code, a change of code means the previous aerodrome is
            // complete. The new object is added to the list at once, so later rows for the same
            // code update it in place.
            if (!cursor.getString(0).equals(lastCode)) {
                aerodrome = new AirportInfo();
                aerodrome.icao = cursor.getString(0);
                // type receives column 1 (the altitude or -9999) and city receives column 5
                // (AdStatut), following the query's column order.
                aerodrome.type = cursor.getInt(1);
                aerodrome.name = cursor.getString(2);
                aerodrome.latitude = cursor.getDouble(3);
                aerodrome.longitude = cursor.getDouble(4);
                aerodrome.city = cursor.getString(5);
                aerodromes.add(aerodrome);
                lastCode = aerodrome.icao;
                hasPavedRunway = false;
                longestPaved = 0;
                longestUnpaved = 0;
            }
            // A paved runway marks the aerodrome paved and wins over every unpaved one, and >=
            // lets a later runway of equal length replace the heading. Example: grass 800 then
            // asphalt 1200 gives 800 and then 1200; asphalt 1200 then grass 1500 keeps 1200,
            // because the unpaved branch is skipped once hasPavedRunway is set.
            if (cursor.getString(6).equals("1")) {
                aerodrome.paved = true;
                if (cursor.getInt(7) >= longestPaved) {
                    longestPaved = cursor.getInt(7);
                    aerodrome.runwayLength = longestPaved;
                    aerodrome.runwayHeading = Math.round(cursor.getFloat(8));
                }
                hasPavedRunway = true;
                continue;
            }
            // Unpaved runways count only until a paved one is seen. If a paved row comes later,
            // longestPaved starts at 0, so that first paved row overwrites the unpaved length and
            // heading.
            if (!hasPavedRunway && cursor.getInt(7) >= longestUnpaved) {
                longestUnpaved = cursor.getInt(7);
                aerodrome.runwayLength = longestUnpaved;
                aerodrome.runwayHeading = Math.round(cursor.getFloat(8));
            }
        }
        cursor.close();

        Log.d("Data", "=====> Chargement des bases ULM");
        ulmBases.clear();
        // Loads only rows whose obsolete column is empty. Columns are read by index, so the SELECT
        // list and the getString indices below must change together.
        Cursor ulmCursor = AeroDatabase.getInstance().db.rawQuery("SELECT code_terrain, toponyme, type, date_creation, derniere_modification, date_validation, position, latitude, longitude, altitude, consignes, nombre_de_pistes, nature_premiere_piste, axe_preferentiel_premiere_piste, largeur_premiere_piste, longueur_premiere_piste, orientation_premiere_piste, nature_deuxieme_piste, axe_preferentiel_deuxieme_piste, largeur_deuxieme_piste, longueur_deuxieme_piste, orientation_deuxieme_piste, radio, carburant, facilites_en_clair, email_de_contact, telephone, informations_complementaires FROM ULM WHERE obsolete = ''",
                null);
        while (ulmCursor.moveToNext()) {
            UlmField ulmBase = new UlmField();
            ulmBase.distance = 0.0;
            ulmBase.code = ulmCursor.getString(0);
            ulmBase.name = ulmCursor.getString(1);
            ulmBase.type = !ulmCursor.getString(2).equals("") ? ulmCursor.getString(2) : "";
            ulmBase.altitude = !ulmCursor.getString(9).equals("") ? ulmCursor.getString(9) : "";
            ulmBase.remarks = !ulmCursor.getString(10).equals("") ? ulmCursor.getString(10) : "";
            ulmBase.runway1Surface = !ulmCursor.getString(12).equals("") ? ulmCursor.getString(12) : "";
            ulmBase.runway1Preferred = !ulmCursor.getString(13).equals("") ? ulmCursor.getString(13) : "";
            ulmBase.runway1Width = !ulmCursor.getString(14).equals("") ? ulmCursor.getString(14) : "";
            ulmBase.runway1Length = !ulmCursor.getString(15).equals("") ? ulmCursor.getString(15) : "";
            ulmBase.runway1Designation = !ulmCursor.getString(16).equals("") ? ulmCursor.getString(16) : "";
            ulmBase.runway2Surface = !ulmCursor.getString(17).equals("") ? ulmCursor.getString(17) : "";
            ulmBase.runway2Preferred = !ulmCursor.getString(18).equals("") ? ulmCursor.getString(18) : "";
            ulmBase.runway2Width = !ulmCursor.getString(19).equals("") ? ulmCursor.getString(19) : "";
            ulmBase.runway2Length = !ulmCursor.getString(20).equals("") ? ulmCursor.getString(20) : "";
            ulmBase.runway2Designation = !ulmCursor.getString(21).equals("") ? ulmCursor.getString(21) : "";
            ulmBase.radio = !ulmCursor.getString(22).equals("") ? ulmCursor.getString(22) : "";
            ulmBase.notes = !ulmCursor.getString(24).equals("") ? ulmCursor.getString(24) : "";
            ulmBase.contactEmail = !ulmCursor.getString(25).equals("") ? ulmCursor.getString(25) : "";
            ulmBase.phone = !ulmCursor.getString(26).equals("") ? ulmCursor.getString(26) : "";
            ulmBase.additionalRemarks = !ulmCursor.getString(27).equals("") ? ulmCursor.getString(27) : "";
            // position holds the text "latitude, longitude". Splitting with limit -1 keeps empty
            // parts, so anything but exactly one comma leaves the coordinates at their defaults
            // while the field is still added. Example: "45.1, 5.2" gives 45.1 and 5.2 after trim.
            String[] position = ulmCursor.getString(6).split(",", -1); // "latitude, longitude"
            if (position.length == 2) {
                ulmBase.latitude = Double.parseDouble(position[0].trim());
                ulmBase.longitude = Double.parseDouble(position[1].trim());
            }
            ulmBases.add(ulmBase);
        }
        ulmCursor.close();

        Log.d("Data", "=====> Chargement des hélisations");
        helistations.clear();
        // The LEFT JOIN matches a helistation to its SIA document by full name. The WHERE keeps
        // rows whose document is a HELI product or that have no document, so an unmatched
        // helistation still loads, with an empty code. A helistation matching several HELI
        // documents yields one row per match.
        Cursor heliCursor = AeroDatabase.getInstance().db.rawQuery("SELECT D.vaerosoussection, H.Nom, H.Statut, H.Ifr, H.Nuit, H.Latitude, H.Longitude, H.AltitudeFt, H.DimFato, H.DimTlof, H.ClassePerf, H.HelRef, H.EnTerrasse, H.ZoneHabitee, H.Revetement, H.HorTxt, H.Sslia, H.Balisage, H.Exploitant, H.Remarque FROM HelistationS H LEFT JOIN DOC_SIA D ON H.Nom = D.vaeroportlong WHERE (D.vaeroproduit LIKE '%HELI%' OR D.vaeroproduit IS NULL)",
                null);
        while (heliCursor.moveToNext()) {
            Heliport helistation = new Heliport();
            // Text columns may be null, and the outer join makes that certain for column 0 on
            // unmatched rows, so each is turned into "" before it is stored.
            helistation.code = heliCursor.getString(0) == null ? "" : heliCursor.getString(0);
            helistation.name = heliCursor.getString(1) == null ? "" : heliCursor.getString(1);
            helistation.latitude = heliCursor.getDouble(5);
            helistation.longitude = heliCursor.getDouble(6);
            helistation.altitude = heliCursor.getInt(7);
            helistation.status = heliCursor.getString(2) == null ? "" : heliCursor.getString(2);
            helistation.ifr = heliCursor.getString(3) == null ? "" : heliCursor.getString(3);
            helistation.night = heliCursor.getString(4) == null ? "" : heliCursor.getString(4);
            helistation.fato = heliCursor.getString(8) == null ? "" : heliCursor.getString(8);
            helistation.tlof = heliCursor.getString(9) == null ? "" : heliCursor.getString(9);
            helistation.performanceClass = heliCursor.getString(10) == null ? "" : heliCursor.getString(10);
            helistation.referenceHelicopter = heliCursor.getString(11) == null ? "" : heliCursor.getString(11);
            helistation.rooftop = heliCursor.getString(12) == null ? "" : heliCursor.getString(12);
            helistation.inhabitedArea = heliCursor.getString(13) == null ? "" : heliCursor.getString(13);
            helistation.surface = heliCursor.getString(14) == null ? "" : heliCursor.getString(14);
            helistation.openingHours = heliCursor.getString(15) == null ? "" : heliCursor.getString(15);
            helistation.rescueService = heliCursor.getString(16) == null ? "" : heliCursor.getString(16);
            helistation.lighting = heliCursor.getString(17) == null ? "" : heliCursor.getString(17);
            helistation.operator = heliCursor.getString(18) == null ? "" : heliCursor.getString(18);
            helistation.remark = heliCursor.getString(19) == null ? "" : heliCursor.getString(19);
            helistations.add(helistation);
        }
        heliCursor.close();

        Log.d("Data", "=====> Chargement des points personnalisés");
        // Fills the waypoints field directly, since the final list itself is passed to the loader.
        UserDatabase.getInstance().loadWaypoints(waypoints);

        Log.d("Data", "=====> Chargement des points VFR");
        vfrPoints.clear();
        // Ident is split on '-', and rows without any '-' are skipped. The last part becomes
        // fileName; folder is the territory code without its square brackets followed by the first
        // part. Example: territory "[T]" and ident "AB-C" give folder "TAB" and fileName "C".
        Cursor vfrCursor = AeroDatabase.getInstance().db.rawQuery("SELECT Territoire_lk, Ident, Description, Situation, Latitude, Longitude FROM NavFixS WHERE NavType = 'VFR'",
                null);
        while (vfrCursor.moveToNext()) {
            String[] identParts = vfrCursor.getString(1).split("-", -1);
            if (identParts.length >= 2) {
                PathLocation vfrPoint = new PathLocation();
                vfrPoint.altitude = 0.0;
                vfrPoint.fileName = identParts[identParts.length - 1];
                vfrPoint.folder = vfrCursor.getString(0).replace("[", "").replace("]", "") + identParts[0];
                vfrPoint.latitude = Double.parseDouble(vfrCursor.getString(4));
                vfrPoint.longitude = Double.parseDouble(vfrCursor.getString(5));
                // Description and situation are joined by a space and trimmed, so a missing half
                // leaves no stray space.
                vfrPoint.label = ((vfrCursor.getString(2) == null ? "" : vfrCursor.getString(2)) + " "
                        + (vfrCursor.getString(3) == null ? "" : vfrCursor.getString(3))).trim();
                vfrPoints.add(vfrPoint);
            }
        }
        vfrCursor.close();

        Log.d("Data", "=====> Chargement des espaces");
        airspaces.clear();
        // Keeps eleven airspace types and, among floors given as a flight level, only those below
        // 115. The ORDER BY fixes the list order: SIV first, then TMA, R, D, RMZ, TMZ, CTR, P, and
        // the remaining types last. Each row is one volume of one part, so one airspace can yield
        // several zones.
        Cursor spaceCursor = AeroDatabase.getInstance().db.rawQuery("SELECT E.TypeEspace, E.Nom, A.Ad_lk, P.NomPartie, P.Geometrie, V.Classe, V.PlafondRefUnite, V.Plafond, V.Plafond2, V.PlancherRefUnite, V.Plancher, V.Plancher2, V.HorTxt, V.Activite, V.Remarque, V.Rtba FROM EspaceS E INNER JOIN PartieS P ON E.Espace_pk = P.Espace_pk INNER JOIN VolumeS V ON P.Partie_pk = V.Partie_pk LEFT JOIN AdS A ON E.AdAssocie_pk = A.Ad_pk WHERE UPPER(E.TypeEspace) IN ('CTR', 'D', 'P', 'R', 'SIV', 'TMA', 'CTA', 'ZIT', 'CBA', 'RMZ', 'TMZ') AND (V.PlancherRefUnite <> 'FL' OR (V.PlancherRefUnite = 'FL' AND V.Plancher < 115)) ORDER BY CASE E.TypeEspace WHEN 'SIV' THEN 0 WHEN 'TMA' THEN 1 WHEN 'R' THEN 2 WHEN 'D' THEN 3 WHEN 'RMZ' THEN 4 WHEN 'TMZ' THEN 5 WHEN 'CTR' THEN 6 WHEN 'P' THEN 7 ELSE 8 END",
                null);
        while (spaceCursor.moveToNext()) {
            // parse builds the polygon from the stored geometry text; a row it returns null for is
            // skipped.
            AirspaceZone zone = AirspaceZone.parse(spaceCursor.getString(4));
            if (zone == null) {
                continue;
            }
            zone.name = spaceCursor.getString(0) == null ? "" : spaceCursor.getString(0);
            zone.subName = spaceCursor.getString(1) == null ? "" : spaceCursor.getString(1);
            zone.adCode = spaceCursor.getString(2) == null ? "" : spaceCursor.getString(2);
            zone.unitSymbol = spaceCursor.getString(3) == null ? "" : spaceCursor.getString(3);
            zone.prefix = spaceCursor.getString(5) == null ? "" : spaceCursor.getString(5);
            // The lower* fields take the Plafond columns and the upper* fields the Plancher ones,
            // the same arrangement fillExport follows for ZRT zones.
            zone.lowerUnit = spaceCursor.getString(6) == null ? "" : spaceCursor.getString(6);
            zone.lowerValue = spaceCursor.getInt(7);
            zone.lowerAglValue = spaceCursor.getInt(8);
            zone.upperUnit = spaceCursor.getString(9) == null ? "" : spaceCursor.getString(9);
            zone.upperValue = spaceCursor.getInt(10);
            zone.upperAglValue = spaceCursor.getInt(11);
            // '#' in the stored hours, activity and remark texts becomes a space before trimming.
            zone.label = (spaceCursor.getString(12) == null ? "" : spaceCursor.getString(12)).replace("#", " ").trim();
            zone.frequencyFilter = (spaceCursor.getString(13) == null ? "" : spaceCursor.getString(13)).replace("#", " ").trim();
            zone.details = (spaceCursor.getString(14) == null ? "" : spaceCursor.getString(14)).replace("#", " ").trim();
            zone.rtbaFlag = spaceCursor.getString(15) == null ? "" : spaceCursor.getString(15);
            airspaces.add(zone);
        }
        spaceCursor.close();

        Log.d("Data", "=====> Chargement des espaces FIR");
        firSpaces.clear();
        // Uses the same columns as the airspace query, restricted to FIR and sorted by name. Each
        // parsed polygon is handed to a NamedEntry by sharing zone.points, not by copying it, and
        // the zone itself is then dropped.
        Cursor firCursor = AeroDatabase.getInstance().db.rawQuery("SELECT E.TypeEspace, E.Nom, A.Ad_lk, P.NomPartie, P.Geometrie, V.Classe, V.PlafondRefUnite, V.Plafond, V.Plafond2, V.PlancherRefUnite, V.Plancher, V.Plancher2, V.HorTxt, V.Activite, V.Remarque, V.Rtba FROM EspaceS E INNER JOIN PartieS P ON E.Espace_pk = P.Espace_pk INNER JOIN VolumeS V ON P.Partie_pk = V.Partie_pk LEFT JOIN AdS A ON E.AdAssocie_pk = A.Ad_pk WHERE UPPER(E.TypeEspace) IN ('FIR') ORDER BY E.Nom ASC",
                null);
        while (firCursor.moveToNext()) {
            AirspaceZone zone = AirspaceZone.parse(firCursor.getString(4));
            if (zone == null) {
                continue;
            }
            NamedEntry fir = new NamedEntry();
            // Starts empty and receives an ICAO code below when the name matches. The first match
            // in the chain wins, and an unmatched FIR keeps "".
            fir.label = "";
            fir.points = zone.points;
            fir.name = firCursor.getString(0) == null ? "" : firCursor.getString(0);
            fir.subName = firCursor.getString(1) == null ? "" : firCursor.getString(1);
            fir.adCode = firCursor.getString(2) == null ? "" : firCursor.getString(2);
            fir.unitSymbol = firCursor.getString(3) == null ? "" : firCursor.getString(3);
            fir.prefix = firCursor.getString(5) == null ? "" : firCursor.getString(5);
            fir.lowerUnit = firCursor.getString(6) == null ? "" : firCursor.getString(6);
            fir.lowerValue = firCursor.getInt(7);
            fir.lowerAglValue = firCursor.getInt(8);
            fir.upperUnit = firCursor.getString(9) == null ? "" : firCursor.getString(9);
            fir.upperValue = firCursor.getInt(10);
            fir.upperAglValue = firCursor.getInt(11);
            ((AirspaceZone) fir).label = (firCursor.getString(12) == null ? "" : firCursor.getString(12)).replace("#", " ").trim();
            fir.frequencyFilter = (firCursor.getString(13) == null ? "" : firCursor.getString(13)).replace("#", " ").trim();
            fir.details = (firCursor.getString(14) == null ? "" : firCursor.getString(14)).replace("#", " ").trim();
            fir.rtbaFlag = firCursor.getString(15) == null ? "" : firCursor.getString(15);
            // Indicatif OACI de la FIR d'après son nom
            if (fir.subName.contains("BORDEAUX")) {
                fir.label = "LFBB";
            } else if (fir.subName.contains("REIMS")) {
                fir.label = "LFEE";
            } else if (fir.subName.contains("BREST")) {
                fir.label = "LFRR";
            } else if (fir.subName.contains("MARSEILLE")) {
                fir.label = "LFMM";
            } else if (fir.subName.contains("PARIS")) {
                fir.label = "LFFF";
            } else if (fir.subName.contains("CAYENNE")) {
                fir.label = "SOOO";
            } else if (fir.subName.contains("TAHITI")) {
                fir.label = "NTTT";
            } else if (fir.subName.contains("PIARCO")) {
                fir.label = "TTZP";
            } else if (fir.subName.contains("GANDER DOMESTIC")) {
                fir.label = "CZQX";
            } else if (fir.subName.contains("ANTANANARIVO")) {
                fir.label = "FMMM";
            }
            firSpaces.add(fir);
        }
        firCursor.close();

        Log.d("Data", "=====> Chargement des VAC géo-référencées");
        charts.clear();
        // Merges two tables with UNION ALL. GEO_VAC rows keep their page and a rotation of 0;
        // GEO_VAC_GND rows get page "page.order" (page 2, order 1 gives "2.1") and their stored
        // rotation. ismetro is 1 when DOC_SIA lists a VAC document for the same code, and it sets
        // primary.
        Cursor chartCursor = AeroDatabase.getInstance().db.rawQuery("SELECT carte_oaci, carte_type, carte_page, carte_min_lat, carte_max_lat, carte_min_lon, carte_max_lon, 0 AS carte_rotation, (CASE WHEN vaerosoussection IS NULL THEN 0 ELSE 1 END) AS ismetro FROM GEO_VAC LEFT JOIN (SELECT vaerosoussection FROM DOC_SIA WHERE vaeroproduit = 'VAC') ON carte_oaci = vaerosoussection UNION ALL SELECT carte_oaci, carte_type, (carte_page || '.' || carte_ordre) AS carte_page, carte_min_lat, carte_max_lat, carte_min_lon, carte_max_lon, carte_rotation, (CASE WHEN vaerosoussection IS NULL THEN 0 ELSE 1 END) AS ismetro FROM GEO_VAC_GND LEFT JOIN (SELECT vaerosoussection FROM DOC_SIA WHERE vaeroproduit = 'VAC') ON carte_oaci = vaerosoussection",
                null);
        while (chartCursor.moveToNext()) {
            ChartTile chart = new ChartTile();
            chart.mapName = chartCursor.getString(0);
            chart.layerType = chartCursor.getString(1);
            // dateStamp receives the page text from column 2.
            chart.dateStamp = chartCursor.getString(2);
            chart.minLat = chartCursor.getFloat(3);
            chart.maxLat = chartCursor.getFloat(4);
            chart.minLon = chartCursor.getFloat(5);
            chart.maxLon = chartCursor.getFloat(6);
            chart.rotation = chartCursor.getFloat(7);
            chart.primary = chartCursor.getInt(8) == 1;
            charts.add(chart);
        }
        chartCursor.close();

        Log.d("Data", "=====> Chargement des balises de radio-navigation");
        navaids.clear();
        // Implicit inner join: only fixes of the four listed types that have a radio entry are
        // kept, one row per radio entry.
        Cursor navaidCursor = AeroDatabase.getInstance().db.rawQuery("SELECT N.NavFix_lk, N.NavType, N.Ident, N.Latitude, N.Longitude, R.Frequence, R.NomPhraseo, R.Station FROM NavFixS N, RadioNavS R WHERE N.NavFix_pk = R.NavFix_pk AND N.NavType IN ('VOR-DME', 'VORTAC', 'VOR', 'NDB')",
                null);
        while (navaidCursor.moveToNext()) {
            Navaid navaid = new Navaid();
            navaid.distance = 0.0;
            navaid.code = navaidCursor.getString(0) == null ? "" : navaidCursor.getString(0);
            // "VOR-DME" is shortened to "VORD"; the other types are stored as they are.
            navaid.type = (navaidCursor.getString(1) == null ? "" : navaidCursor.getString(1)).replace("VOR-DME", "VORD");
            navaid.ident = navaidCursor.getString(2) == null ? "" : navaidCursor.getString(2);
            navaid.latitude = navaidCursor.getDouble(3);
            navaid.longitude = navaidCursor.getDouble(4);
            // The frequency is stored as text produced by FileUtils.formatDecimal.
            navaid.frequency = FileUtils.formatDecimal(navaidCursor.getDouble(5));
            navaid.name = navaidCursor.getString(6) == null ? "" : navaidCursor.getString(6);
            navaid.fallbackName = navaidCursor.getString(7) == null ? "" : navaidCursor.getString(7);
            navaids.add(navaid);
        }
        navaidCursor.close();

        Log.d("Data", "=====> Chargement des metars");
        // Each loader reads only the local XXZ.TXT left by an earlier download and fetches
        // nothing. Until a download has succeeded, the weather and notice lists stay empty.
        loadMetars();
        Log.d("Data", "=====> Chargement des tafs");
        loadTafs();
        Log.d("Data", "=====> Chargement des sigmets");
        loadSigmets();
        Log.d("Data", "=====> Chargement des wintems");
        loadWinds();
        Log.d("Data", "=====> Chargement des notams AD");
        loadNotamsAd();
        Log.d("Data", "=====> Chargement des notams FIR");
        loadNotamsFir();
        Log.d("Data", "=====> Chargement des AZBA");
        loadAzba();
        Log.d("Data", "=====> Chargement des ZRT");
        // Must follow the airspace query, since it removes zones from airspaces and appends new
        // ones.
        loadZrt();
        Log.d("Data", "=====> Initialisation des appareils");
        // The item list is created before loadAircraftFromStore fills it, and the manager reaches
        // the documentation field only once loaded.
        DocumentationManager manager = new DocumentationManager();
        manager.items = new ArrayList();
        manager.loadAircraftFromStore();
        documentation = manager;
        Log.d("Data", "=====> Initialisation de la navigation");
        Aircraft defaultAircraft = documentation.findDefaultAircraft();
        // The navigation gets its aircraft and is refreshed before it is stored in the field.
        Navigation newNavigation = new Navigation(0);
        newNavigation.aircraft = defaultAircraft;
        newNavigation.refresh();
        navigation = newNavigation;
        Log.d("Data", "=====> Initialisation de la boite noire");
        recorder = new TraceRecorder();
        // getOpenTraceId gives -1 when no trace is open; one is then inserted, so an open trace
        // exists once construction ends.
        if (UserDatabase.getInstance().getOpenTraceId() == -1) {
            UserDatabase.getInstance().insertTrace(false);
        }
    }

    /**
     * Rebuilds azba from the cached file, one zone per line with exactly three '|'-separated
     * fields: name, description, type. Lines with another count, such as a trailing empty line,
     * are skipped. The list is cleared only after the read returns text, so a missing file keeps
     * the current list. Example: "A|B|C" gives name A, description B and type C.
     */
    public final void loadAzba() {
        String line;
        line = FileUtils.readTextFileIfExists(AppSettings.getInstance().azbaDir.getPath() + "/" + "XXZ.TXT");
        if (line == null) return;
        azba.clear();
        String[] lines = line.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split("\\|", -1);
            if (parts.length == 3) {
                String par1 = parts[0];
                String par2 = parts[1];
                String par3 = parts[2];
                TextHolder zone = new TextHolder();
                zone.name = par1;
                zone.description = par2;
                zone.type = par3;
                azba.add(zone);
            }
        }
    }

    /**
     * Merges the cached METAR file into metars instead of rebuilding it. Each line with exactly
     * seven '|'-separated fields is keyed by its first field against each entry's station. An
     * existing entry is updated in place by parseRecord; a new one also gets a position from the
     * database. Stations absent from the new file keep their old data, and a missing file leaves
     * the list unchanged. The lookup is a linear scan, so each line costs one pass over the list.
     */
    public final void loadMetars() {
        BufferedReader fileR = null;
        ArrayList metarList = this.metars;
    	File file = new File(AppSettings.getInstance().metarsDir.getAbsolutePath() + "/" + "XXZ.TXT");
    	if (file.exists()) {
    		InputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				fileR = new BufferedReader(new InputStreamReader(in)); // Ligne à ligne
        		String line;
        		String[] parts;
        		while ((line = fileR.readLine()) != null) {
            		parts = line.split("\\|", -1);
                    if (parts.length != 7) continue;
                    int i = 0;
                    for (i = 0; i < metarList.size(); i++) {
                        MetarData data = (MetarData) metarList.get(i);
                        if (data.station.equals(parts[0])) break; // Déjà présent en mémoire
                    }
                    if (i != metarList.size()) { // Déjà présent en mémoire, mise à jour
                        ((MetarData) metarList.get(i)).parseRecord(line);
                    } else {
                        MetarData data = new MetarData(); // Nouveau
                        data.altitude = 0;
                        data.parseRecord(line);
                        // Rechercher la position de la station
    	                data.latitude = 0;
    	                data.longitude = 0;
                        // findPosition is tried first. A result at (0, 0) counts as not found, and
                        // the fallback's answer is then stored even if it is (0, 0) too.
                        Coordinates position = AeroDatabase.getInstance().findPosition(data.station);
                        if (position.latitude == 0 && position.longitude == 0) {
                            position = AeroDatabase.getInstance().findPositionFallback(data.station);
                        }
                        data.latitude = position.latitude;
                        data.longitude = position.longitude;
                        metarList.add(data);
                    }
                }
            } catch (Exception e) {
                // Any error stops reading at that line; stations handled before it keep their
                // updates.
                e.printStackTrace();
            } finally {
                try { // Libération
                    if (in != null) in.close();
                    if (fileR != null) fileR.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Streams the cached JSON into notamsAd. The file is an array of items; each item is an array
     * that holds, in any order, a nested array of strings collected into items and three
     * consecutive scalars: title, count and index. The list is cleared first, so a missing or
     * malformed file leaves it empty or holding only the items read before the error.
     */
    public final void loadNotamsAd() {
    	InputStream in = null;
    	JsonReader jsonReader = null;
    	notamsAd.clear();
        File file = new File(AppSettings.getInstance().notamsAdDir.getAbsolutePath() + "/" + "XXZ.TXT");
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            jsonReader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                jsonReader.beginArray();
                // On traite l'item
                FlightPlanEntry flightPlanEntry = new FlightPlanEntry();
                flightPlanEntry.items = new ArrayList();
                while (jsonReader.hasNext()) {
                    if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            flightPlanEntry.items.add(jsonReader.nextString());
                        }
                        jsonReader.endArray();
                    } else {
                        flightPlanEntry.title = jsonReader.nextString();
                        // count and index arrive as JSON strings, so Integer.parseInt converts
                        // them; a non-numeric value throws and ends the load.
                        flightPlanEntry.count = Integer.parseInt(jsonReader.nextString());
                        flightPlanEntry.index = Integer.parseInt(jsonReader.nextString());
                    }
                }
                jsonReader.endArray(); // END-ARRAY
                // On mémorise l'item
                notamsAd.add(flightPlanEntry);
            }
            jsonReader.endArray(); // END-DOCUMENT
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { // Libération
                if (jsonReader != null) jsonReader.close();
                if (in != null) in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Merges the cached FIR NOTAM file into notamsFir. The file is a JSON array of objects, each
     * with an icao code and a notams array. A Route with the same title has its items cleared and
     * refilled, a new code gets a new Route, and Routes absent from the file are kept. Any error
     * is caught and logged, leaving the list as updated up to that point, possibly with one Route
     * emptied and partly refilled.
     */
    public final void loadNotamsFir() {
        Route notamsRoute = null;
        String jsonInput;
        try {
            jsonInput = FileUtils.readTextFileIfExists(AppSettings.getInstance().notamsFirDir.getAbsolutePath() + "/" + "XXZ.TXT");
            JSONArray jsonArray = new JSONArray(jsonInput);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray jsonDetails = jsonObject.getJSONArray("notams");
                String jsonIcao = jsonObject.getString("icao");
                // Si déjà présent on actualise la liste, sinon on la rajoute
                boolean present = false;
                for (Object candidatItem : notamsFir) {
                    Route candidat = (Route) candidatItem;
                    if (jsonIcao.equals(candidat.title)) {
                        present = true;
                        notamsRoute = candidat;
                        notamsRoute.items.clear(); // Liste vidée pour être reconstruite
                        break;
                    }
                }
                if (present == false) {
                    notamsRoute = new Route();
                    notamsRoute.items = new ArrayList();
                    notamsRoute.title = jsonIcao;
                    notamsFir.add(notamsRoute);
                }
                for (int k = 0; k < jsonDetails.length(); k++) {
                    JSONObject jsonDetail = jsonDetails.getJSONObject(k);
                    NotamFormatter notamFormatter = new NotamFormatter();
                    // Entries with a sub key carry validity and position: sta and end are longs,
                    // per 1 means permanent, min, max and rad are narrowed to short, and lat and
                    // lon to float. A value above 32767 wraps to a negative short. Entries without
                    // sub keep only their text and are marked inactive.
                    if (jsonDetail.has("sub")) { // NOTAM avec détails de validité et de position
                        notamFormatter.text = jsonDetail.getString("dat");
                        notamFormatter.active = true;
                        notamFormatter.startTime = jsonDetail.getLong("sta");
                        notamFormatter.endTime = jsonDetail.getLong("end");
                        notamFormatter.permanent = jsonDetail.getInt("per") == 1;
                        notamFormatter.lowerLimit = (short) jsonDetail.getInt("min");
                        notamFormatter.upperLimit = (short) jsonDetail.getInt("max");
                        notamFormatter.latitude = (float) jsonDetail.getDouble("lat");
                        notamFormatter.longitude = (float) jsonDetail.getDouble("lon");
                        notamFormatter.radius = (short) jsonDetail.getInt("rad");
                        notamFormatter.reference = jsonDetail.getString("sub");
                    } else {
                        notamFormatter.text = jsonDetail.getString("dat");
                        notamFormatter.active = false;
                    }
                    notamsRoute.items.add(notamFormatter);
                }
            }
        } catch (Exception e) { // Depuis le fichier local uniquement
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds sigmets from a JSON array of positional arrays. Each holds title, type, label
     * latitude and label longitude strings, then two values skipped whatever their type, then an
     * array of "lat,lon" outline strings, then text, code and date strings. The list is cleared
     * first, so a malformed item stops the load and keeps only the items before it.
     */
    public final void loadSigmets() {
        InputStream in = null;
        JsonReader jsonReader = null;
        sigmets.clear();
        File file = new File(AppSettings.getInstance().sigmetsDir.getAbsolutePath() + "/" + "XXZ.TXT");
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            jsonReader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                jsonReader.beginArray(); // BEGIN
                // On traite l'item
                NoticeItem noticeItem = new NoticeItem();
                noticeItem.items = new ArrayList();
                noticeItem.title = jsonReader.nextString();
                noticeItem.type = jsonReader.nextString();
                noticeItem.labelLatitude = jsonReader.nextString();
                noticeItem.labelLongitude = jsonReader.nextString();
                jsonReader.skipValue();
                jsonReader.skipValue();
                jsonReader.beginArray(); // Liste des points
                while (jsonReader.hasNext()) {
                    // The first number of each "lat,lon" string is passed to ScreenPoint first, in
                    // the same order loadZrt uses. A point without a comma throws
                    // ArrayIndexOutOfBoundsException, which the catch below logs.
                    String latLon = jsonReader.nextString();
                    String[] latLonValues = latLon.split(",", -1);
                    noticeItem.items.add(new ScreenPoint(Float.parseFloat(latLonValues[0]), Float.parseFloat(latLonValues[1])));
                }
                jsonReader.endArray();
                noticeItem.text = jsonReader.nextString(); // Texte
                noticeItem.code = jsonReader.nextString();
                noticeItem.date = jsonReader.nextString();
                jsonReader.endArray(); // END-ARRAY
                // On mémorise l'item
                sigmets.add(noticeItem);
            }
            jsonReader.endArray(); // END-DOCUMENT
        } catch (Exception e) { // Plantage
            e.printStackTrace();
        }
        finally {
            try { // Libération
                if (jsonReader != null) jsonReader.close();
                if (in != null) in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Same merge as loadMetars, for lines of exactly nine '|'-separated fields keyed by their
     * first field against each entry's id. Stations missing from the new file are kept, and a
     * missing file changes nothing.
     */
    public final void loadTafs() {
        BufferedReader fileR = null;
        ArrayList tafList = this.tafs;
    	File file = new File(AppSettings.getInstance().tafsDir.getAbsolutePath() + "/" + "XXZ.TXT");
    	if (file.exists()) {
    		InputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				fileR = new BufferedReader(new InputStreamReader(in)); // Ligne à ligne
        		String line;
        		String[] parts;
        		while ((line = fileR.readLine()) != null) {
            		parts = line.split("\\|", -1);
                    if (parts.length != 9) continue;
                    int i = 0;
                    for (i = 0; i < tafList.size(); i++) {
                        WeatherInfo data = (WeatherInfo) tafList.get(i);
                        if (data.id.equals(parts[0])) break; // Déjà présent en mémoire
                    }
                    if (i != tafList.size()) { // Déjà présent en mémoire, mise à jour
                        ((WeatherInfo) tafList.get(i)).parseRecord(line);
                    } else {
                        WeatherInfo data = new WeatherInfo(); // Nouveau
                        data.altitude = 0;
                        data.parseRecord(line);
                        // Rechercher la position de la station
    	                data.latitude = 0;
    	                data.longitude = 0;
                        Coordinates position = AeroDatabase.getInstance().findPosition(data.id);
                        if (position.latitude == 0 && position.longitude == 0) {
                            position = AeroDatabase.getInstance().findPositionFallback(data.id);
                        }
                        data.latitude = position.latitude;
                        data.longitude = position.longitude;
                        tafList.add(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try { // Libération
                    if (in != null) in.close();
                    if (fileR != null) fileR.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds winds from a JSON array of levels. Inside a level, nested arrays hold wind points,
     * each an array of integers; scalar tokens form the header. A level is added to the list
     * before its closing bracket is read, so a malformed ending keeps that level but stops the
     * rest of the load. The list is cleared first, so a missing file leaves it empty.
     */
    public final void loadWinds() {
    	InputStream in = null;
    	JsonReader jsonReader = null;
    	winds.clear();
        File file = new File(AppSettings.getInstance().wintemsDir.getAbsolutePath() + "/" + "XXZ.TXT");
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            jsonReader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                jsonReader.beginArray();
                // On traite l'item
                WaypointInfo productLine = new WaypointInfo();
                productLine.items = new ArrayList();
                while (jsonReader.hasNext()) {
                    if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            jsonReader.beginArray();
                            WindInfo data = new WindInfo();
                            // The values are read five at a time, in the order latCode, lonCode,
                            // temperature, heading, speed. Extra values overwrite the first five,
                            // and a count that is not a multiple of five throws.
                            while (jsonReader.hasNext()) {
                                data.latCode = (short) jsonReader.nextInt();
                                data.lonCode = (short) jsonReader.nextInt();
                                data.temperature = (short) jsonReader.nextInt();
                                data.heading = (short) jsonReader.nextInt();
                                data.speed = (short) jsonReader.nextInt();
                            }
                            productLine.items.add(data);
                            jsonReader.endArray();
                        }
                        jsonReader.endArray();
                    } else {
                        // The header is read as five values in a row as soon as a non-array token
                        // appears: level name, pressure in hPa, sub-label, note and an integer
                        // timestamp.
                        String levelName = jsonReader.nextString();
                        String pressure = jsonReader.nextString();
                        productLine.label = levelName + " - " + pressure + " HPA";
                        // Altitude ISA en pieds correspondant à la pression
                        double g = Double.parseDouble(pressure) / 1013.25d;
                        double pT1 = Math.pow(g, 0.19029495718363465);
                        double at1 = pT1 * 288.15d;
                        double h = (at1 - 288.15d) / -0.0065 / 0.3048;
                        productLine.altitude = (int) Math.round(h);
                        productLine.subLabel = jsonReader.nextString();
                        productLine.note = jsonReader.nextString();
                        productLine.timestamp = jsonReader.nextInt();
                    }
                }
                // On mémorise l'item
                winds.add(productLine);
                jsonReader.endArray(); // END-ARRAY
            }
            jsonReader.endArray(); // END-DOCUMENT
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { // Libération
                if (jsonReader != null) jsonReader.close();
                if (in != null) in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads a cached GeoJSON FeatureCollection. It first removes every zone named "SUPAIP" from
     * airspaces, then builds one SupAipExporter and one AirspaceZone per feature. The new zones
     * are appended to airspaces only after every feature has parsed. If parsing fails part way,
     * the removal has already happened and none of the new zones are appended, while zrtZones
     * keeps the exporters created before the error.
     */
    public final void loadZrt() {
        AirspaceZone zrtZone;
        zrtZones.clear();
        SimpleDateFormat frDateFormater;
        // Dates are parsed as yyyy-MM-dd at midnight UTC, so the start and end times do not shift
        // with the device time zone.
        frDateFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
        frDateFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        String jsonInput;
        try { // Contenu déjà relu dans fichier JSON
            jsonInput = FileUtils.readTextFileIfExists(AppSettings.getInstance().supAipZrtDir.getAbsolutePath() + "/" + "XXZ.TXT");
            JSONObject jsonObject = new JSONObject(jsonInput);
            JSONArray jsonDetails = jsonObject.getJSONArray("features");

            // Ne conserver que les espaces non SUP
            ArrayList spaces = airspaces;
            ArrayList sup = new ArrayList();
            // Matches are collected first and removed afterwards with removeAll, because removing
            // through the list while iterating over it would throw
            // ConcurrentModificationException.
            for (Iterator<AirspaceZone> iterator = spaces.iterator(); iterator.hasNext();) {
                AirspaceZone zone1 = iterator.next();
                if (zone1.name.equals("SUPAIP")) sup.add(zone1);
            }
            spaces.removeAll(sup);
            sup.clear(); // Pour récupérer les espaces SUP ZRT à ajouter

            for (int k = 0; k < jsonDetails.length(); k++) {
                JSONObject jsonDetail = jsonDetails.getJSONObject(k);
                JSONObject jsonProperties = jsonDetail.getJSONObject("properties");
                // Créer la ZRT
                SupAipExporter zrt = new SupAipExporter();
                // getReference gives "nnn/yy", as findDocumentByYearCode reads it
                zrt.areaCode = jsonProperties.getString("nnn");
                zrt.prefix = jsonProperties.getString("yy");
                zrt.startTime = frDateFormater.parse(jsonProperties.getString("start_date")).getTime();
                // 86 399 000 ms is one second short of a day, so a zone whose start and end dates
                // are equal stays active for that whole UTC day.
                zrt.endTime = frDateFormater.parse(jsonProperties.getString("end_date")).getTime() + 86399000L; // 23:59:59
                // Limites
                // ceilingText holds the base and floorText the top, which fillExport puts in the
                // zone's upper* (Plancher) and lower* (Plafond), as for the database's airspaces
                zrt.ceilingText = jsonProperties.getString("lower_limit");
                zrt.floorText = jsonProperties.getString("upper_limit");
                // Créer l'espace aérien associé
                JSONArray coordinates = jsonDetail.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0);
                zrtZone = new AirspaceZone();
                for (int i = 0; i < coordinates.length(); i ++) {
                    JSONArray latLon = coordinates.getJSONArray(i);
                    zrtZone.addPoint(new ScreenPoint(Float.parseFloat(latLon.getString(1)), Float.parseFloat(latLon.getString(0)))); // Lon, Lat
                }

                // fillExport fills the zone from the exporter. The zone is held in sup for the
                // final addAll, and the exporter goes to zrtZones in the same order.
                zrt.fillExport(zrtZone);
                sup.add(zrtZone);
                zrtZones.add(zrt);
            }
            airspaces.addAll(sup); // Mise à jour commune
        } catch (Exception e) { // Depuis le fichier local uniquement
            e.printStackTrace();
        }
    }

    /**
     * Decides whether a product's cached copy is stale from the epoch seconds in its WHEN.TXT. It
     * downloads when the copy is stale or reCinematic is true, and reloads only when
     * downloadDataFile returned true. Periods in seconds: metars 240, tafs 600, sigmets 900, winds
     * 7200, AD notams 1800, FIR notams 2400, azba 1800, SUP AIP 14400, SDVFR notams 21600,
     * Météo-France 900, ZRT 21600. An id outside 0 to 10 does nothing.
     */
    public final void refreshData(Context context, int dataFileId, boolean reCinematic) {
        // Télécharge et recharge les données si elles sont trop anciennes ou si demandé explicitement
        File when = null; // Fichier WHEN.TXT contenant l'horodatage du dernier téléchargement
        if (dataFileId == 0) when = new File(AppSettings.getInstance().metarsDir, "WHEN.TXT");
        if (dataFileId == 1) when = new File(AppSettings.getInstance().tafsDir, "WHEN.TXT");
        if (dataFileId == 2) when = new File(AppSettings.getInstance().sigmetsDir, "WHEN.TXT");
        if (dataFileId == 3) when = new File(AppSettings.getInstance().wintemsDir, "WHEN.TXT");
        if (dataFileId == 4) when = new File(AppSettings.getInstance().notamsAdDir, "WHEN.TXT");
        if (dataFileId == 5) when = new File(AppSettings.getInstance().notamsFirDir, "WHEN.TXT");
        if (dataFileId == 6) when = new File(AppSettings.getInstance().azbaDir, "WHEN.TXT");
        if (dataFileId == 7) when = new File(AppSettings.getInstance().supAipDir, "WHEN.TXT");
        if (dataFileId == 8) when = new File(AppSettings.getInstance().notamsSdvfrDir, "WHEN.TXT");
        if (dataFileId == 9) when = new File(AppSettings.getInstance().docMeteoFranceDir, "WHEN.TXT");
        if (dataFileId == 10) when = new File(AppSettings.getInstance().supAipZrtDir, "WHEN.TXT");

        // A missing or unreadable WHEN.TXT leaves old at 0, so now − old is the whole epoch time
        // and the product counts as stale. Example: WHEN.TXT holding t and a call at t + 300
        // refreshes metars (300 > 240) but not tafs (300 ≤ 600).
        long old = 0;
        if (when != null && when.exists()) {
	        try {
	            String content = FileUtils.readTextFileIfExists(when.getPath()); // Timestamp en secondes
	            old = Long.parseLong(content.trim());
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	old = 0;
	        }
        }

        // Epoch seconds, the unit downloadDataFile writes to WHEN.TXT, so the two can be
        // subtracted directly.
        long now = System.currentTimeMillis()/1000; // UTC

        if (dataFileId == 0 && (now-old > 4*60 || reCinematic)) {
            if (downloadDataFile(context, dataFileId)) loadMetars(); // Si téléchargement validé
        } else if (dataFileId == 1 && (now-old > 10*60 || reCinematic)) {
            if (downloadDataFile(context, dataFileId)) loadTafs(); // Si téléchargement validé
        } else if (dataFileId == 2 && (now-old > 15*60 || reCinematic)) {
            if (downloadDataFile(context, dataFileId)) loadSigmets(); // Si téléchargement validé
        } else if (dataFileId == 3 && (now-old > 120*60 || reCinematic)) {
            if (downloadDataFile(context, dataFileId)) loadWinds(); // Si téléchargement validé
        } else if (dataFileId == 4 && (now-old > 1800 || reCinematic)) {
            if (downloadDataFile(context, dataFileId)) loadNotamsAd(); // Si téléchargement validé
        } else if (dataFileId == 5 && (now-old > 2400 || reCinematic)) {
            if (downloadDataFile(context, dataFileId)) loadNotamsFir(); // Si téléchargement validé
        } else if (dataFileId == 6 && (now-old > 30*60 || reCinematic)) {
            if (downloadDataFile(context, dataFileId)) loadAzba(); // Si téléchargement validé
        } else if (dataFileId == 7 && (now-old > 4*3600 || reCinematic)) {
            // SUP AIP is only downloaded; no loader runs for it here.
            downloadDataFile(context, dataFileId);
        } else if (dataFileId == 8 && (now-old > 6*3600 || reCinematic)) {
        	// After a successful download, the text is compared with the copy in the NOTAMS_SDVFR
        	// preference (default "NIL"); a missing file or one reading exactly "NIL" is ignored.
        	// A changed text is saved and the alert flag set only when CGU_SDVFR is 2. Otherwise
        	// the preference stays as it was, so the same text counts as changed again on the next
        	// download.
        	if (!downloadDataFile(context, dataFileId)) return; // Si téléchargement validé
        	String notamsSdvfr = FileUtils.readTextFileIfExists(AppSettings.getInstance().notamsSdvfrDir.getPath() + "/" + "XXZ.TXT");
        	if (notamsSdvfr != null && notamsSdvfr.equals("NIL") == false) {
                boolean differentSDVFR = AppSettings.getInstance().prefs.getString("NOTAMS_SDVFR", "NIL").equals(notamsSdvfr) == false;
                if (differentSDVFR == true && AppSettings.getInstance().prefs.getInt("CGU_SDVFR", -1) == 2) { // Contenu différent, afficher l'alerte
                	AppSettings.getInstance().prefsEditor.putString("NOTAMS_SDVFR", notamsSdvfr); // Nouveau contenu
                	AppSettings.getInstance().prefsEditor.putBoolean("NOTAMS_SDVFR_SHOWALERT", true);
                	AppSettings.getInstance().prefsEditor.commit();
                }
        	}
        } else if (dataFileId == 9 && (now-old > 15*60 || reCinematic)) {
            // This product is parsed by a new MeteoFranceData instance instead of a loader in this
            // class.
            if (downloadDataFile(context, dataFileId)) new MeteoFranceData().load(); // Si téléchargement validé
        } else if (dataFileId == 10 && (now-old > 6*3600 || reCinematic)) {
            if (downloadDataFile(context, dataFileId)) loadZrt(); // Si téléchargement validé
        }
    }

}
