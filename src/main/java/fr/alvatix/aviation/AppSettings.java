package fr.alvatix.aviation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's settings singleton: the preferences file "fr.alvatix.sdvfr" and its editor, the
 * screen density, the marker colours, every data/document/map directory, the runtime flags and
 * the server addresses (read from the preferences, defaulting to the local replacement server).
 */
public class AppSettings {

    private static AppSettings instance;

    public static final String PREFS_NAME = "fr.alvatix.sdvfr";
    /** Default root of the replacement server run on this machine (stubs/ README). */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765/";

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor prefsEditor;

    public float density;

    // Server addresses (settings, read from the preferences).
    public String apiBaseUrl;
    public String dataBaseUrl;
    public String siteUrl;
    public String websiteUrl;
    public String downloadsUrl;
    public String mailUrl;
    public String searchUrl;
    public String buildHash;

    // Colours of the own-ship marker, indexed by LOCATION_MARKER - 1 (tags 1-7, both icon types).
    public final List<Integer> markerColors;
    public final List<Integer> locationColors;

    // Runtime flags.
    public boolean northUp;
    public boolean autoCenter;
    public boolean autoActivePoint = true;
    public boolean positionValid;
    public boolean pendingRecenter;
    public boolean pendingSync;
    public boolean simulatorMode;
    public boolean localServerEnabled;
    public boolean gpsEnabled = true;
    /** True while the flight is active (the aircraft is moving). */
    public boolean flagX;

    // Data files downloaded from dataBaseUrl.
    public File metarsDir, tafsDir, sigmetsDir, wintemsDir, notamsAdDir, notamsFirDir, azbaDir, supAipDir,
            notamsSdvfrDir, docMeteoFranceDir, supAipZrtDir;
    // User and app files.
    public File srtmDir, userFilesDir, persoDir, navigationDir, vacsDir, satRainDir, satVisualDir, satInfraDir;
    // Map products.
    public File ign500Dir, cartabossyDir, editerraDir, sia250RpDir, sia250SDir, sia250LDir, sia250TDir,
            sia250DrDir, sia250NDir, paidMapsDir;
    // Documents (internal storage or SD card, see prepareDocDirs).
    public File supAipDocDir, azbaDocDir, siaDocDir, ulmDocDir, siaAipDocDir, siaVacHeliDocDir;

    /** The application the settings were read for (a new one, as in tests, reads them again). */
    private final Context context;

    public static synchronized AppSettings getInstance() {
        if (instance == null || instance.context != App.context) {
            instance = new AppSettings(App.context);
        }
        return instance;
    }

    private AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        density = context.getResources().getDisplayMetrics().density;

        apiBaseUrl = prefs.getString("API_BASE_URL", DEFAULT_SERVER + "api/");
        dataBaseUrl = prefs.getString("DATA_BASE_URL", DEFAULT_SERVER + "data/");
        siteUrl = prefs.getString("SITE_URL", DEFAULT_SERVER + "site");
        websiteUrl = prefs.getString("WEBSITE_URL", DEFAULT_SERVER + "site");
        downloadsUrl = prefs.getString("DOWNLOADS_URL", DEFAULT_SERVER + "downloads/uploads/data/");
        mailUrl = prefs.getString("MAIL_URL", DEFAULT_SERVER + "mail");
        searchUrl = prefs.getString("SEARCH_URL", DEFAULT_SERVER + "search");
        buildHash = prefs.getString("BUILD_HASH", "sdvfr-local");

        Integer[] colors = {Color.BLACK, Color.RED, Color.rgb(0xFF, 0x00, 0xFF), Color.rgb(0xFF, 0x8C, 0x00),
                Color.BLUE, Color.rgb(0x00, 0xC0, 0x00), Color.rgb(0x00, 0xFF, 0xFF)};
        markerColors = new ArrayList<>(Arrays.asList(colors));
        markerColors.addAll(Arrays.asList(colors));
        locationColors = markerColors;

        northUp = prefs.getString("LOCATION_ORIENTATION", "NORD_VRAI").equals("NORD_VRAI");
        autoCenter = prefs.getString("LOCATION_AUTOCENTRAGE", "NO").equals("YES");

        metarsDir = context.getDir("metars", Context.MODE_PRIVATE);
        tafsDir = context.getDir("tafs", Context.MODE_PRIVATE);
        sigmetsDir = context.getDir("sigmets", Context.MODE_PRIVATE);
        wintemsDir = context.getDir("wintems", Context.MODE_PRIVATE);
        notamsAdDir = context.getDir("notamsad", Context.MODE_PRIVATE);
        notamsFirDir = context.getDir("notamsfir", Context.MODE_PRIVATE);
        azbaDir = context.getDir("azba", Context.MODE_PRIVATE);
        supAipDir = context.getDir("supaip", Context.MODE_PRIVATE);
        notamsSdvfrDir = context.getDir("notamssdvfr", Context.MODE_PRIVATE);
        docMeteoFranceDir = context.getDir("meteofrance", Context.MODE_PRIVATE);
        supAipZrtDir = context.getDir("supaip_zrt", Context.MODE_PRIVATE);

        srtmDir = context.getDir("srtm", Context.MODE_PRIVATE);
        navigationDir = context.getDir("navigations", Context.MODE_PRIVATE);
        vacsDir = context.getDir("vacs", Context.MODE_PRIVATE);
        satRainDir = context.getDir("satRain", Context.MODE_PRIVATE);
        satVisualDir = context.getDir("satVisual", Context.MODE_PRIVATE);
        satInfraDir = context.getDir("satInfra", Context.MODE_PRIVATE);
        ArrayList<File> perso = listExternalDirs(context, "perso", true);
        persoDir = perso.isEmpty() ? context.getDir("perso", Context.MODE_PRIVATE) : perso.get(0);
        userFilesDir = persoDir;

        ign500Dir = context.getDir("ign500", Context.MODE_PRIVATE);
        cartabossyDir = context.getDir("cartabossy", Context.MODE_PRIVATE);
        editerraDir = context.getDir("editerra", Context.MODE_PRIVATE);
        sia250RpDir = context.getDir("sia250Rp", Context.MODE_PRIVATE);
        sia250SDir = context.getDir("sia250S", Context.MODE_PRIVATE);
        sia250LDir = context.getDir("sia250L", Context.MODE_PRIVATE);
        sia250TDir = context.getDir("sia250T", Context.MODE_PRIVATE);
        sia250DrDir = context.getDir("sia250Dr", Context.MODE_PRIVATE);
        sia250NDir = context.getDir("sia250N", Context.MODE_PRIVATE);
        paidMapsDir = context.getDir("paidMaps", Context.MODE_PRIVATE);

        prepareDocDirs(context);
    }

    /**
     * Points the six document folders at the app's internal storage, or at the SD card folder
     * chosen by the user (DOC_ON_SDCARD == 1, DOC_ON_SDCARD_PATH), creating them when missing.
     */
    public void prepareDocDirs(Context context) {
        String sdPath = prefs.getInt("DOC_ON_SDCARD", 2) == 1 ? prefs.getString("DOC_ON_SDCARD_PATH", null) : null;
        supAipDocDir = docDir(context, sdPath, "docSupAip");
        azbaDocDir = docDir(context, sdPath, "docAzba");
        siaDocDir = docDir(context, sdPath, "docSia");
        ulmDocDir = docDir(context, sdPath, "docUlm");
        siaAipDocDir = docDir(context, sdPath, "docSiaAip");
        siaVacHeliDocDir = docDir(context, sdPath, "docSiaVacHeli");
    }

    private static File docDir(Context context, String sdPath, String name) {
        if (sdPath == null) {
            return context.getDir(name, Context.MODE_PRIVATE);
        }
        File dir = new File(sdPath + File.separator + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The app's folders on the external storages (mounted ones only), with the sub folder
     * {@code sub} created in each. {@code includePrimary} keeps the primary (built-in) external
     * storage; without it only removable storages (SD cards) are listed.
     */
    public static ArrayList<File> listExternalDirs(Context context, String sub, boolean includePrimary) {
        ArrayList<File> result = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(sub);
        for (int i = 0; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null || (i == 0 && !includePrimary)
                    || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            if (!dir.exists() && !dir.mkdirs()) {
                continue;
            }
            result.add(dir);
        }
        return result;
    }
}
