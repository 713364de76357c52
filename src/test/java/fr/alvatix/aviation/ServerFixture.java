package fr.alvatix.aviation;

import android.app.Application;
import android.content.ComponentName;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import replacement.ReplacementServer;

/**
 * Test and start-command helper: runs the replacement server on this machine with a root folder,
 * builds SIA.s3db from the shipped schema when the folder has none, and clears the app's singletons
 * (Robolectric keeps static fields between tests of one sandbox).
 */
public final class ServerFixture {

    public final File root;
    public final ReplacementServer server;

    public ServerFixture(File root, int port) throws IOException {
        this.root = root;
        File sia = new File(root, "data/sqlite/SQL/SIA.s3db");
        if (!sia.isFile()) buildSia(sia, System.currentTimeMillis() / 1000L + 30L * 86400L);
        server = new ReplacementServer(root, null);
        server.start(port);
    }

    /** SIA.s3db from assets/schema/SIA.sql, with its CONFIG row and two aerodromes with a runway each. */
    public static void buildSia(File target, long finDate) throws IOException {
        target.getParentFile().mkdirs();
        target.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(target, null);
        for (String statement : script("schema/SIA.sql")) db.execSQL(statement);
        db.execSQL("INSERT INTO CONFIG (FIN_DATE, CYCLE, CYCLE_JUSTDL) VALUES (?, ?, 0)", new Object[]{finDate, "2613"});
        db.execSQL("INSERT INTO AdS (Ad_pk, Ad_lk, AdNomComplet, AdRefAltFt, ArpLat, ArpLong, AdStatut) VALUES (1, 'LFPN', 'TOUSSUS LE NOBLE', 538, 48.7519, 2.1061, 'CAP')");
        db.execSQL("INSERT INTO AdS (Ad_pk, Ad_lk, AdNomComplet, AdRefAltFt, ArpLat, ArpLong, AdStatut) VALUES (2, 'LFPL', 'LOGNES EMERAINVILLE', 354, 48.8231, 2.6239, 'CAP')");
        db.execSQL("INSERT INTO RwyS (Ad_pk, Rwy, Revetement, Longueur, Largeur, OrientationGeo, Principale) VALUES (1, '07/25', 'revêtue', 1100, 30, 70, 1)");
        db.execSQL("INSERT INTO RwyS (Ad_pk, Rwy, Revetement, Longueur, Largeur, OrientationGeo, Principale) VALUES (2, '08/26', 'gazon', 800, 60, 80, 1)");
        db.close();
    }

    /** The statements of an SQL file of src/main/assets, comments left out. */
    public static String[] script(String asset) throws IOException {
        File f = new File("src/main/assets/" + asset);
        StringBuilder sql = new StringBuilder();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            int comment = line.indexOf("--");
            sql.append(comment >= 0 ? line.substring(0, comment) : line).append('\n');
        }
        return java.util.Arrays.stream(sql.toString().split(";")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    /**
     * What Android does for the app's service: creates SdvfrService and hands its binder to the
     * activities that bind it (Robolectric records bindService and startService only).
     */
    public static ServiceController<SdvfrService> hostService() {
        ServiceController<SdvfrService> service = Robolectric.buildService(SdvfrService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SdvfrService.class), service.get().onBind(null));
        return service;
    }

    /** The app's shared storage, mounted as a device has it (Robolectric reports it removed). */
    public static void mountStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(
                RuntimeEnvironment.getApplication().getExternalFilesDir(null), android.os.Environment.MEDIA_MOUNTED);
    }

    public void stop() {
        server.stop();
    }

    /** Clears every static singleton field of the app's classes, so a test starts as a fresh process. */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{AppSettings.class, AppState.class, AeroDatabase.class, SrtmDatabase.class,
                UserDatabase.class, DocumentationManager.class, Egm9615Singleton.class, EncryptedStore.class, SDVfrApiBuilder.class,
                SDVfrApiSyncHelper.class, SDVfrApiShopProductsChecker.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
