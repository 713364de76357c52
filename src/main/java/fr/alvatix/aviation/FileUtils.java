package fr.alvatix.aviation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the app: geodesy (distances, bearings, destination points, cross-track,
 * segment orientation), unit labels and formats, files and assets, network state, install id,
 * alerts and progress dialogs, and mail sending through the mail endpoint of AppSettings.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";
    /** Mean earth radius in nautical miles and in kilometres. */
    private static final double EARTH_RADIUS_NM = 3440.065;
    private static final double EARTH_RADIUS_KM = 6371.0;

    private FileUtils() {
    }

    // ---------------------------------------------------------------- geodesy

    /** "NM" or "KM"; null means the unit chosen by the user (UNIT_DISTANCE). */
    private static double earthRadius(String unit) {
        if (unit == null) {
            unit = AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM");
        }
        return unit.equalsIgnoreCase("NM") ? EARTH_RADIUS_NM : EARTH_RADIUS_KM;
    }

    /** Great-circle distance between two points (degrees), in unit ("NM", "KM", null = user unit). */
    public static double haversineDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * earthRadius(unit);
    }

    /**
     * Initial great-circle bearing from point 1 to point 2, in [0, 360). With magnetic, the local
     * magnetic declination is removed (true bearing minus east declination).
     */
    public static double bearing(double lat1, double lon1, double lat2, double lon2, boolean magnetic) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
        double result = Math.toDegrees(Math.atan2(y, x));
        if (magnetic) {
            result -= magneticDeclination(lat1, lon1, 0.0);
        }
        return (result % 360 + 360) % 360;
    }

    /** Magnetic declination (degrees, east positive) at a point, altitude in metres, today. */
    public static double magneticDeclination(double latitude, double longitude, double altitude) {
        return new GeomagneticField((float) latitude, (float) longitude, (float) altitude,
                System.currentTimeMillis()).getDeclination();
    }

    /** Point reached from (lat, lon) along bearing (degrees) after distance NM. */
    public static LatLon destinationLatLon(double latitude, double longitude, double bearing, double distanceNm) {
        double delta = distanceNm / EARTH_RADIUS_NM;
        double theta = Math.toRadians(bearing);
        double phi1 = Math.toRadians(latitude);
        double lambda1 = Math.toRadians(longitude);
        double phi2 = Math.asin(Math.sin(phi1) * Math.cos(delta) + Math.cos(phi1) * Math.sin(delta) * Math.cos(theta));
        double lambda2 = lambda1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(phi1),
                Math.cos(delta) - Math.sin(phi1) * Math.sin(phi2));
        double lon = (Math.toDegrees(lambda2) + 540) % 360 - 180;
        return new LatLon(Math.toDegrees(phi2), lon);
    }

    /** Same as destinationLatLon, as a GeoPoint. */
    public static GeoPoint destinationPoint(double latitude, double longitude, float bearing, double distanceNm) {
        LatLon ll = destinationLatLon(latitude, longitude, bearing, distanceNm);
        GeoPoint point = new GeoPoint();
        point.latitude = ll.latitude;
        point.longitude = ll.longitude;
        return point;
    }

    /** Great-circle midpoint of two points. */
    public static LatLon midpoint(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double lambda1 = Math.toRadians(lon1);
        double dLon = Math.toRadians(lon2 - lon1);
        double bx = Math.cos(phi2) * Math.cos(dLon);
        double by = Math.cos(phi2) * Math.sin(dLon);
        double phi3 = Math.atan2(Math.sin(phi1) + Math.sin(phi2), Math.sqrt((Math.cos(phi1) + bx) * (Math.cos(phi1) + bx) + by * by));
        double lambda3 = lambda1 + Math.atan2(by, Math.cos(phi1) + bx);
        return new LatLon(Math.toDegrees(phi3), (Math.toDegrees(lambda3) + 540) % 360 - 180);
    }

    /**
     * Signed cross-track distance (NM) of point 3 from the great circle through 1 and 2: negative
     * on the left of the route, positive on the right.
     */
    public static double crossTrackDistance(double lat1, double lon1, double lat2, double lon2, double lat3, double lon3) {
        double d13 = haversineDistance(lat1, lon1, lat3, lon3, "NM") / EARTH_RADIUS_NM;
        double theta13 = Math.toRadians(bearing(lat1, lon1, lat3, lon3, false));
        double theta12 = Math.toRadians(bearing(lat1, lon1, lat2, lon2, false));
        return Math.asin(Math.sin(d13) * Math.sin(theta13 - theta12)) * EARTH_RADIUS_NM;
    }

    /** Along-track part of a distance whose direction is angleDeg off the track. */
    public static double projectedDistance(double angleDeg, double distance) {
        return distance * Math.cos(Math.toRadians(angleDeg));
    }

    /**
     * Intersection of segment 1-2 with segment 3-4 (plane coordinates). result[0] = 1 when the
     * segments cross (result[1], result[2] = crossing point), 0 otherwise.
     */
    public static void computeOrientation(double x1, double y1, double x2, double y2,
                                          double x3, double y3, double x4, double y4, double[] result) {
        result[0] = 0;
        double denom = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (denom == 0) {
            return;
        }
        double t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4)) / denom;
        double u = -((x1 - x2) * (y1 - y3) - (y1 - y2) * (x1 - x3)) / denom;
        if (t >= 0 && t <= 1 && u >= 0 && u <= 1) {
            result[0] = 1;
            result[1] = x1 + t * (x2 - x1);
            result[2] = y1 + t * (y2 - y1);
        }
    }

    /**
     * Screen angle in radians, counter-clockwise from the x axis (east), of a compass direction in
     * degrees (clockwise from north): 90 - direction, in (-pi, pi]. With keepReadable, an angle
     * that would show text upside down is turned by half a turn.
     */
    public static double computeAngle(double direction, boolean keepReadable) {
        double angle = 90.0 - direction;
        angle = ((angle % 360) + 540) % 360 - 180;
        if (keepReadable && Math.abs(angle) > 90) {
            angle = angle > 0 ? angle - 180 : angle + 180;
        }
        return Math.toRadians(angle);
    }

    /** The aerodrome nearest to a point, or null when there is none within 10 NM. */
    public static AirportInfo findNearestNavPoint(double latitude, double longitude) {
        AirportInfo nearest = null;
        double best = 10.0;
        for (AirportInfo airport : AppState.getInstance().aerodromes) {
            double d = haversineDistance(latitude, longitude, airport.latitude, airport.longitude, "NM");
            if (d <= best) {
                best = d;
                nearest = airport;
            }
        }
        return nearest;
    }

    // ---------------------------------------------------------------- units and formats

    public static String getDistanceUnit() {
        return AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("NM") ? "NM" : "km";
    }

    public static String getAltitudeUnit() {
        return AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT") ? "ft" : "m";
    }

    public static String getSpeedUnit() {
        return AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("NM") ? "kts" : "kmh";
    }

    /** Up to 2 decimals, without trailing zeros ("12.5", "3"). */
    public static String formatDecimal(double value) {
        String s = String.format(Locale.US, "%.2f", value);
        if (s.contains(".")) {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }

    private static String hemisphere(double value, boolean isLatitude) {
        return isLatitude ? (value < 0 ? "S" : "N") : (value < 0 ? "W" : "E");
    }

    /** Degrees and decimal minutes: "N 45 30.500" (the form CoordinateInputFragment reads back). */
    public static String formatCoordinateMinutes(double value, boolean isLatitude) {
        double abs = Math.abs(value);
        int deg = (int) abs;
        double min = (abs - deg) * 60;
        if (Math.round(min * 1000) >= 60000) {
            deg++;
            min = 0;
        }
        return String.format(Locale.US, "%s %d %06.3f", hemisphere(value, isLatitude), deg, min);
    }

    /** Degrees, minutes and seconds: "N 45 30 30.0" (the form CoordinateInputFragment reads back). */
    public static String formatLatitudeDms(double value, boolean isLatitude) {
        long tenths = Math.round(Math.abs(value) * 36000);
        long deg = tenths / 36000;
        long min = (tenths % 36000) / 600;
        double sec = (tenths % 600) / 10.0;
        return String.format(Locale.US, "%s %d %02d %04.1f", hemisphere(value, isLatitude), deg, min, sec);
    }

    /** Position in the FSX flight plan form: N48° 51' 24.00". */
    public static String formatDms(double value, boolean isLatitude) {
        long hundredths = Math.round(Math.abs(value) * 360000);
        long deg = hundredths / 360000;
        long min = (hundredths % 360000) / 6000;
        double sec = (hundredths % 6000) / 100.0;
        return String.format(Locale.US, "%s%d° %d' %.2f\"", hemisphere(value, isLatitude), deg, min, sec);
    }

    /** Elapsed time since a time given in seconds since the epoch: "12 min", "3 h 05", "2 j". */
    public static String formatElapsedTime(long epochSeconds) {
        long elapsed = Math.max(0, System.currentTimeMillis() / 1000 - epochSeconds);
        if (elapsed < 60) {
            return elapsed + " s";
        } else if (elapsed < 3600) {
            return (elapsed / 60) + " min";
        } else if (elapsed < 86400) {
            return String.format(Locale.US, "%d h %02d", elapsed / 3600, (elapsed % 3600) / 60);
        }
        return (elapsed / 86400) + " j";
    }

    /** Date and time of a time given in seconds since the epoch. */
    public static String formatTimestamp(long epochSeconds) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(new Date(epochSeconds * 1000));
    }

    /**
     * Start or end of a trace, as used in its title and file name: the code of the aerodrome
     * within 10 NM, otherwise its coordinates.
     */
    public static String describePosition(GeoPoint point) {
        if (point == null) {
            return "";
        }
        AirportInfo airport = findNearestNavPoint(point.latitude, point.longitude);
        return airport != null ? airport.icao : String.format(Locale.US, "%.3f %.3f", point.latitude, point.longitude);
    }

    /** Escapes the characters that are special in HTML/XML text. */
    public static String sanitizeHtml(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Removes diacritics: "Orléans" gives "Orleans". */
    public static String stripAccents(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static double parseDoubleOrZero(String text) {
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0.0;
        }
    }

    public static int parseIntOrZero(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** True when a colour is dark (perceived luminance under one half). */
    public static boolean isDarkColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // ---------------------------------------------------------------- files

    /** Extension of a file name or path, without the dot ("" when there is none). */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Last component of a path or URL. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The whole text of a file, or null when it doesn't exist or can't be read. */
    public static String readTextFileIfExists(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            try (InputStream in = new FileInputStream(file)) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Log.e(TAG, "readTextFileIfExists " + path, e);
            return null;
        }
    }

    /** The whole content of a file, or null when it can't be read. */
    public static byte[] readFileBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            Log.e(TAG, "readFileBytes " + file, e);
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Text of an asset (UTF-8), or "" when it can't be read. */
    public static String readAssetText(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readAssetText " + name, e);
            return "";
        }
    }

    /** Deletes a folder's content, and the folder itself with deleteRoot. */
    public static void deleteRecursive(File file, boolean deleteRoot) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child, true);
            }
        }
        if (deleteRoot && file.exists() && !file.delete()) {
            Log.e(TAG, "Unable to delete " + file.getAbsolutePath());
        }
    }

    /** Paths of the sub folders of a folder. */
    public static ArrayList<String> listSubdirectories(String path) {
        ArrayList<String> result = new ArrayList<>();
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    result.add(child.getAbsolutePath());
                }
            }
        }
        return result;
    }

    /**
     * Removes what interrupted map installs left under a map root: the downloaded archives
     * (*.zip, *.tmp, *.part) of every product folder that its WHEN.TXT doesn't mark installed.
     */
    public static void cleanArchiveCaches(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        boolean installed = new File(dir, "WHEN.TXT").exists();
        for (File f : files) {
            if (f.isDirectory()) {
                cleanArchiveCaches(f.getPath());
                continue;
            }
            String ext = getFileExtension(f.getName()).toLowerCase(Locale.US);
            if (!installed && (ext.equals("zip") || ext.equals("tmp") || ext.equals("part")) && !f.delete()) {
                Log.e(TAG, "Unable to delete " + f.getAbsolutePath());
            }
        }
    }

    /** Content URI (through the app's FileProvider) for a file URI; other URIs as they are. */
    private static Uri shareable(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(uri.getPath()));
        }
        return uri;
    }

    private static Intent viewIntent(Context context, Uri uri) {
        Uri content = shareable(context, uri);
        String ext = getFileExtension(uri.toString()).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(content, mime != null ? mime : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Opens a local file in another app; throws when no app can open it. */
    public static void openLocalFile(Context context, String path) {
        context.startActivity(viewIntent(context, Uri.fromFile(new File(path))));
    }

    /** Opens a file in another app, or tells that none is found. */
    public static void openFile(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            context.startActivity(viewIntent(context, uri));
        } catch (ActivityNotFoundException e) {
            showAlert(R.string.error, context, context.getResources().getString(R.string.no_app_found));
        }
    }

    public static void openFile(Context context, String path) {
        if (path != null) {
            openFile(context, Uri.fromFile(new File(path)));
        }
    }

    public static void openDocument(Activity activity, Uri uri) {
        openFile(activity, uri);
    }

    public static void openDocument(Activity activity, Document document) {
        runWithProgress(activity, document);
    }

    /** Fetches a document (download when needed) under a progress dialog, then opens it. */
    public static void runWithProgress(final Activity activity, final Document document) {
        if (document == null) {
            return;
        }
        // MapTask 5 fetches it off the UI thread, then DispatchRunnable 9 opens it or tells it failed.
        new Thread(new MapTask(document, new Handler(Looper.getMainLooper()), activity, showLoadingDialog(activity))).start();
    }

    // ---------------------------------------------------------------- device and app

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppVersionName() {
        try {
            PackageInfo info = App.context.getPackageManager().getPackageInfo(App.context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Maker and model of the device, e.g. "Google Pixel 7". */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /** A random id made once per install (Base64), kept in the preferences. */
    public static synchronized String getInstallId(Context context) {
        AppSettings settings = AppSettings.getInstance();
        String id = settings.prefs.getString("INSTALL_ID", null);
        if (id == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.NO_WRAP);
            settings.prefsEditor.putString("INSTALL_ID", id);
            settings.prefsEditor.commit();
        }
        return id;
    }

    /** Hex MD5 of a text (UTF-8). */
    public static String md5Hex(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }

    /**
     * Forgets what the account brought to this device (logout, device limit): every installed map
     * product, free or paid (the user is warned of it), the list of installed maps and the
     * "custom maps" option.
     */
    public static void resetUserData() {
        AppSettings settings = AppSettings.getInstance();
        File[] mapDirs = {settings.ign500Dir, settings.cartabossyDir, settings.editerraDir, settings.sia250RpDir,
                settings.sia250SDir, settings.sia250LDir, settings.sia250TDir, settings.sia250DrDir,
                settings.sia250NDir, settings.paidMapsDir};
        for (File dir : mapDirs) {
            deleteRecursive(dir, false);
        }
        settings.prefsEditor.remove("FONDS_LIST_VIEW");
        settings.prefsEditor.remove("MLOG");
        settings.prefsEditor.commit();
    }

    // ---------------------------------------------------------------- dialogs

    /** A simple message dialog with an OK button, shown on the UI thread. */
    public static void showAlert(final int titleId, final Context context, final String message) {
        Runnable show = () -> new AlertDialog.Builder(context)
                .setTitle(context.getResources().getText(titleId))
                .setMessage(message)
                .setPositiveButton(context.getResources().getText(R.string.ok), null)
                .show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** An indeterminate, non-cancellable "please wait" dialog, shown. */
    public static ProgressDialog showLoadingDialog(Context context) {
        ProgressDialog dialog = createProgressDialog(context);
        dialog.show();
        return dialog;
    }

    /** The same dialog as showLoadingDialog, not yet shown. */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getText(R.string.dig_please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    /** The dialog shown when a mail could not be sent. */
    public static AlertDialog buildEmailErrorDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(context.getResources().getText(R.string.error))
                .setMessage("L'envoi du courriel a échoué. Vérifiez votre connexion Internet et l'adresse e-mail saisie dans les paramètres.")
                .setPositiveButton(context.getResources().getText(R.string.ok), null)
                .create();
    }

    /**
     * True when a mail can be sent: the network is available and an address is set (NAV_EMAIL);
     * otherwise tells the user why.
     */
    public static boolean canSendMail(Context context) {
        if (!isNetworkAvailable(context)) {
            showAlert(R.string.error, context, "Aucune connexion détectée. Veuillez-vous connecter à Internet pour envoyer un courriel.");
            return false;
        }
        if (AppSettings.getInstance().prefs.getString("NAV_EMAIL", "").trim().isEmpty()) {
            showAlert(R.string.error, context, "Veuillez saisir votre adresse e-mail dans les paramètres.");
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- mail

    /**
     * Sends a mail with one attachment through the mail endpoint (AppSettings.mailUrl): a
     * multipart/form-data POST with the fields to, subject and the file. Runs synchronously (call
     * it from a worker thread). Returns "OK" on success, otherwise an error text.
     */
    public static String sendMailWithAttachment(byte[] data, String subject, String to, String fileName) {
        String boundary = "----sdvfr" + Long.toHexString(System.nanoTime());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(AppSettings.getInstance().mailUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = conn.getOutputStream()) {
                writeField(out, boundary, "to", to);
                writeField(out, boundary, "subject", subject);
                String ext = getFileExtension(fileName).toLowerCase(Locale.US);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + fileName + "\"\r\nContent-Type: " + (mime != null ? mime : "application/octet-stream")
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(data);
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                return "HTTP " + code;
            }
            try (InputStream in = conn.getInputStream()) {
                String body = new String(readAll(in), StandardCharsets.UTF_8).trim();
                return body.isEmpty() ? "OK" : body;
            }
        } catch (Exception e) {
            Log.e(TAG, "sendMailWithAttachment", e);
            return e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeField(OutputStream out, String boundary, String name, String value) throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + (value == null ? "" : value) + "\r\n")
                .getBytes(StandardCharsets.UTF_8));
    }
}
