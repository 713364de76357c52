/*
 * Drives the settings screen, the account and the server exchanges against the replacement server
 * that AppTest runs on a root folder. Helpers write the server's side as files under root:
 * accounts.txt, the products folders, and each account's store, where sync.json and devices.json
 * live. The test is then checked by reading those files back, together with the app's preferences,
 * its user database and its installed maps. A test usually opens settings(), logs in through
 * loggedIn, and runs sync. Where the data must outlive the app, it then calls restart to end the
 * app, clear the singletons and open settings on a new instance. nearExpiry and the edits to
 * sync.json change the stored state between these steps, to reproduce token renewal and changes
 * made on another device.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.messaging.RemoteMessage;

/** Settings tabs, account, sync, download centre, push messages. */
public class SettingsAccountTest extends AppTest {

    static View text(View root, String text) {
        // Reuses the text-lookup helper of AircraftTest, so both test classes find views by their
        // text in the same way.
        return AircraftTest.text(root, text);
    }

    static void click(View v) throws InterruptedException {
        // Failing here names a missing view at once, before the call would fail with a
        // NullPointerException.
        assertNotNull(v);
        v.performClick();
        settle(50);
    }

    /** Yes on the latest alert dialog. */
    static void confirm() throws InterruptedException {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the app 50 ms to act on the confirmation before the test goes on.
        settle(50);
    }

    /** Lets the app run until the condition holds (20 s at most). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Allows 20 s of wall-clock time, checking the condition again after each 50 ms of app run
        // time.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            settle(50);
        }
    }

    static String read(File f) {
        try {
            // A missing file reads as "", so contains() checks on it fail without an exception; an
            // I/O error fails the test.
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the account into the settings' login form and presses the login button. */
    static void login(SettingsActivity s, String login, String password) throws InterruptedException {
        ((EditText) s.findViewById(R.id.login_login)).setText(login);
        ((EditText) s.findViewById(R.id.login_password)).setText(password);
        // Through click, a missing login button fails at once.
        click(s.findViewById(R.id.login_button));
    }

    /** The server's account pilot@example.org (password "secret"), for so many devices. */
    void account(int devices) throws java.io.IOException {
        // Each line of accounts.txt reads login:password:devices, and the last field is the number
        // of devices the account may use. For example, account(2) lets this device sign in while
        // another one is recorded.
        Files.write(new File(root, "accounts.txt").toPath(), ("pilot@example.org:secret:" + devices + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Ends the app as Android does when its process goes, then starts it again (fresh data: a new install). */
    SettingsActivity restart(boolean freshData) throws Exception {
        // Lets pending main-looper work run for one more second before the app is ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ends the main activity as the system would when the process dies.
        endMain();
        // Drops the sync runs that are still queued on the old instance's handler, so they cannot
        // fire while the new instance is being tested.
        SDVfrApiSyncHelper.getInstance().handler.removeCallbacksAndMessages(null);
        Application app = RuntimeEnvironment.getApplication();
        if (freshData) {
            SharedPreferences prefs = app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
            // prefs.getAll() is read after clear() was queued but before commit. It still returns
            // the old values, so the keys ending in _URL are written back and keep the server
            // addresses that point at the fixture.
            SharedPreferences.Editor e = prefs.edit().clear();
            for (Map.Entry<String, ?> kv : prefs.getAll().entrySet())
                if (kv.getKey().endsWith("_URL")) e.putString(kv.getKey(), (String) kv.getValue());
            e.commit();
            // The user database is closed before its folder is deleted, so the new instance opens
            // a new file instead of the old handle.
            UserDatabase.getInstance().close();
            FileUtils.deleteRecursive(app.getFilesDir(), false);
            FileUtils.deleteRecursive(app.getDatabasePath("USR.s3db").getParentFile(), false);
        }
        // Without this, the static singletons would keep the old instance's state into the
        // restarted app.
        ServerFixture.resetSingletons();
        // Goes through start() again, the way a new launch does.
        return settings();
    }

    /** Logs in from the settings' account box and waits for the logged-in panel. */
    static void loggedIn(SettingsActivity s) throws InterruptedException {
        login(s, "pilot@example.org", "secret");
        // The button alone is not enough: EncryptedStore must also have loaded the stored
        // credentials before later steps use the token.
        waitFor("the logged-in panel", () -> s.findViewById(R.id.account_sync_button) != null && EncryptedStore.getInstance().loaded);
    }

    /** An aircraft F-GSYN saved as its screen does, and the navigation flown with it saved. */
    static void keepAircraftAndNavigation() {
        Aircraft aircraft = new Aircraft(null, "<Aircraft><immatriculation>F-GSYN</immatriculation><modele>DR400</modele></Aircraft>");
        // The aircraft is saved before the navigation refers to it, and the documentation is
        // reloaded after the save.
        aircraft.save();
        AppState.getInstance().documentation.reload();
        Navigation navigation = AppState.getInstance().navigation;
        navigation.aircraft = aircraft;
        // The navigation stored in the user database carries the aircraft, so the sync sends the
        // link between the two.
        navigation.insertInDb();
    }

    /** A sync forced from the logged-in panel, as far as its end. */
    static void sync(SettingsActivity s) throws InterruptedException {
        // Reading the old value first lets the wait tell this sync apart from any earlier one. It
        // works from zero as well, on a device that has never synced.
        long last = AppSettings.getInstance().prefs.getLong("LAST_SYNC_OK", 0);
        click(s.findViewById(R.id.account_sync_button));
        confirm();
        // LAST_SYNC_OK only grows on a sync that succeeded, so a failed sync ends in a timeout.
        waitFor("the sync", () -> AppSettings.getInstance().prefs.getLong("LAST_SYNC_OK", 0) > last);
    }

    static Aircraft aircraft(String registration) {
        // Returns the first aircraft with that registration, or null when none matches.
        for (Object a : UserDatabase.getInstance().getAircrafts(false))
            if (registration.equals(((Aircraft) a).registration)) return (Aircraft) a;
        return null;
    }

    /** The settings screen as the user opens it from the main screen's RÉG button. */
    SettingsActivity settings() throws Exception {
        // Android creates the manifest's providers with the process; Robolectric leaves them to the test.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "fr.alvatix.aviation.com.squareup.picasso");
        // The settings are reached from a newly started main screen.
        MainActivity main = start();
        click(text(main.getWindow().getDecorView(), "RÉG"));
        SettingsActivity s = nextActivity(main, SettingsActivity.class);
        settle(100);
        return s;
    }

    @Test
    public void theFourTabsOpenAndKeepWhatTheUserSets() throws Exception {
        SettingsActivity s = settings();
        // Tab 0: a long press on the subscription date forces a new database download at the next start.
        s.findViewById(R.id.subscriptionEndText).performLongClick();
        confirm();
        assertTrue(AeroDatabase.getInstance().isExpired());
        click(s.findViewById(R.id.btnConnexion));
        waitFor("the about box", () -> s.getSupportFragmentManager().findFragmentByTag("infoWindowAbout") != null);
        // Tab 1: kilometres, then read back by the units the screens show.
        click(s.findViewById(R.id.tabTwo_btn));
        click(s.findViewById(R.id.btnUniteDistanceKm));
        assertEquals("km", FileUtils.getDistanceUnit());
        click(s.findViewById(R.id.lblColorNavLigne));
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((SeekBar) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(2)).setProgress(255);
        confirm();
        assertEquals("#FFFF0000", AppSettings.getInstance().prefs.getString("COLOR_LINENAV", null));
        click(s.findViewById(R.id.btnSimuZ));
        assertTrue(AppSettings.getInstance().simulatorMode);
        // Tab 2: the download centre lists the served products (none here: an empty list).
        click(s.findViewById(R.id.tabThree_btn));
        assertNotNull(s.findViewById(R.id.lstProducts));
        // Tab 3: the profile's altitude margin and an airspace class.
        click(s.findViewById(R.id.tabFourth_btn));
        click(s.findViewById(R.id.btnProfAltitudePlus));
        // One press on the plus button is expected to bring the altitude margin to 1500 feet.
        assertTrue(((TextView) s.findViewById(R.id.lblProfAltitude)).getText().toString().contains("1500 pieds"));
        click(s.findViewById(R.id.swProfSiv));
        // A bare zone named SIV with an empty prefix and an empty RTBA flag: after the SIV switch,
        // the profile reports that class as off.
        AirspaceZone siv = new AirspaceZone();
        siv.name = "SIV";
        siv.prefix = "";
        siv.rtbaFlag = "";
        assertFalse(ProfilDeVol.isProfileEnabled(siv));
    }

    @Test
    public void aUserLogsInSyncsSeesTheLogsLogsOutAndGetsTheDataBackOnASecondInstall() throws Exception {
        account(2);
        // The server keeps each account's synced data at store/<login>/sync.json; the test reads
        // that file to check what was uploaded.
        File stored = new File(root, "store/pilot@example.org/sync.json");
        SettingsActivity s = settings();
        keepAircraftAndNavigation();
        loggedIn(s);
        sync(s);
        assertTrue(read(stored).contains("F-GSYN"));
        assertTrue(read(stored).contains("localAircraftId"));
        waitFor("the sync logs", () -> ((TextView) s.findViewById(R.id.account_msg_recent)).getText().toString().contains("Synchronisation terminée"));
        // Logging out must leave the stored credentials unloaded, checked after the login form is
        // back.
        click(s.findViewById(R.id.logout_button));
        confirm();
        waitFor("the login form", () -> s.findViewById(R.id.login_button) != null);
        assertFalse(EncryptedStore.getInstance().loaded);

        // A fresh restart wipes local data, so logging in again can only bring the aircraft back
        // from the server.
        loggedIn(restart(true));
        // Moves the clock on by 11 s so that the sync after login runs. It is then waited on
        // through LAST_SYNC_OK, which starts at zero after the wipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor("the sync", () -> AppSettings.getInstance().prefs.getLong("LAST_SYNC_OK", 0) > 0);
        Aircraft back = aircraft("F-GSYN");
        assertNotNull(back);
        boolean navigationBack = false;
        for (Object n : UserDatabase.getInstance().getNavigations(false))
            navigationBack |= back.getLocalId().equals(((Navigation) n).aircraft.getLocalId());
        assertTrue(navigationBack);
    }

    @Test
    public void aWrongPasswordAndTheDeviceLimitGiveTheirMessages() throws Exception {
        account(1);
        SettingsActivity s = settings();
        login(s, "pilot@example.org", "wrong");
        // After a refused password the form must stay and its password field must be cleared.
        waitFor("the refusal", () -> alert().contains("mot de passe incorrect"));
        assertEquals("", ((EditText) s.findViewById(R.id.login_password)).getText().toString());
        File devices = new File(root, "store/pilot@example.org/devices.json");
        devices.getParentFile().mkdirs();
        // Records one other device for an account that allows one, so this device is turned away
        // even with the right password.
        Files.write(devices.toPath(), "{\"another phone\": 1}".getBytes(StandardCharsets.UTF_8));
        login(s, "pilot@example.org", "secret");
        waitFor("the device limit", () -> alert().contains("nombre maximum d'appareils"));
        assertFalse(EncryptedStore.getInstance().loaded);
        assertNotNull(s.findViewById(R.id.login_button));
    }

    /** The message of the latest alert dialog, "" when none. */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the latest alert dialog's message through its shadow, and gives "" when no dialog
        // has been shown.
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void theTokenIsRenewedNearItsExpiryAndARefusedRenewalLogsOutWithItsReason() throws Exception {
        account(2);
        loggedIn(settings());
        String token = EncryptedStore.getInstance().accessToken;
        nearExpiry();
        restart(false);
        // Restarting with an hour left on the token makes the new instance renew it; the test
        // waits for the token string to change.
        waitFor("the renewed token", () -> !token.equals(EncryptedStore.getInstance().accessToken));
        // The renewed expiry must be more than 20 hours away, in epoch seconds.
        assertTrue(EncryptedStore.getInstance().expiry > System.currentTimeMillis() / 1000 + 20 * 3600);
        // A new EncryptedStore reads the stored copy, which shows that the renewed token was saved
        // and not only kept in memory.
        assertEquals(EncryptedStore.getInstance().accessToken, new EncryptedStore().accessToken);
        // The password was changed on the site meanwhile: the next renewal logs out and says why.
        Files.write(new File(root, "accounts.txt").toPath(), "pilot@example.org:changed:2\n".getBytes(StandardCharsets.UTF_8));
        nearExpiry();
        SettingsActivity s = restart(false);
        // The test takes the removal of the zlog file in the app's files folder as the sign that
        // the app has logged out.
        waitFor("the logout", () -> !new File(RuntimeEnvironment.getApplication().getFilesDir(), "zlog").exists());
        // Switching to another tab and back rebuilds the account tab, so it shows the login form.
        click(s.findViewById(R.id.tabTwo_btn));
        click(s.findViewById(R.id.tabOne_btn));
        assertNotNull(s.findViewById(R.id.login_button));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("mot de passe incorrect"));
    }

    /** The stored token as it stands a day later: an hour left. */
    static void nearExpiry() throws Exception {
        // Expiry is in epoch seconds; one hour from now is within the renewal window the previous
        // restart triggered.
        EncryptedStore.getInstance().expiry = System.currentTimeMillis() / 1000 + 3600;
        // Saved so that the next instance reads the shortened expiry from storage.
        EncryptedStore.getInstance().save();
    }

    /** A product the server lists and serves: a zip holding carte.txt, installed under paidMaps/<folder>. */
    void product(String folder, String title, String price) throws java.io.IOException {
        File d = new File(root, "products/" + folder);
        d.mkdirs();
        // A price of "0" makes the product free; any other price makes it paid, and the account
        // here owns none. localFolder sets where the app installs it, under paidMaps.
        Files.write(new File(d, "product.properties").toPath(), ("title=" + title + "\ndescription=Carte de test\nsku=2026-" + folder
                + "\nlocalFolder=paidMaps/" + folder + "\nremoteFilename=carte.zip\nthumbnail=" + folder + ".png\nprice=" + price + "\n").getBytes(StandardCharsets.UTF_8));
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(d, "carte.zip")))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("carte.txt"));
            // The entry holds the title, so after install the test can tell which product's file
            // it is reading.
            zip.write(title.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The download centre's row showing this title. */
    static View row(SettingsActivity s, String title) {
        ViewGroup list = s.findViewById(R.id.lstProducts);
        for (int i = 0; i < list.getChildCount(); i++)
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.productActionProgressTitle)).getText())) return list.getChildAt(i);
        return null;
    }

    @Test
    public void theDownloadCentreInstallsProductsAndTheCheckerRemovesTheOnesTheAccountDoesNotOwn() throws Exception {
        account(2);
        product("free", "Carte gratuite", "0");
        product("paid", "Carte payante", "25");
        SettingsActivity s = settings();
        click(s.findViewById(R.id.tabThree_btn));
        File maps = AppSettings.getInstance().paidMapsDir;
        // Waits for the row and for its download button to be enabled before clicking.
        waitFor("the products", () -> row(s, "Carte gratuite") != null && row(s, "Carte gratuite").findViewById(R.id.btnDownload).isEnabled());
        click(row(s, "Carte gratuite").findViewById(R.id.btnDownload));
        // WHEN.TXT appearing marks a finished install. carte.txt must hold the title and the zip
        // must be gone.
        waitFor("the install", () -> new File(maps, "free/WHEN.TXT").isFile());
        assertEquals("Carte gratuite", read(new File(maps, "free/carte.txt")));
        assertFalse(new File(maps, "free/carte.zip").exists());
        // A paid product (not owned) and a file the server no longer has: the error is shown and
        // nothing is left installed.
        product("lost", "Carte perdue", "0");
        // The product stays listed but its archive is deleted, so the server has nothing to send
        // for it.
        new File(root, "products/lost/carte.zip").delete();
        click(s.findViewById(R.id.tabOne_btn));
        // Leaving the tab and coming back reloads the list, so the new product shows.
        click(s.findViewById(R.id.tabThree_btn));
        for (String[] p : new String[][]{{"Carte payante", "paid", "HTTP 403"}, {"Carte perdue", "lost", "HTTP 404"}}) {
            waitFor("the products", () -> row(s, p[0]) != null && row(s, p[0]).findViewById(R.id.btnDownload).isEnabled());
            click(row(s, p[0]).findViewById(R.id.btnDownload));
            // Each failure must show its HTTP status in a toast and leave no folder for the
            // product.
            waitFor("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(p[2]));
            assertFalse(new File(maps, p[1]).exists());
        }
        // A paid product on the device (put there by this test): logged in, the sync is followed
        // by the check against the account's products, which removes it.
        new File(maps, "paid").mkdirs();
        Files.write(new File(maps, "paid/WHEN.TXT").toPath(), "2026".getBytes(StandardCharsets.UTF_8));
        click(s.findViewById(R.id.tabOne_btn));
        loggedIn(s);
        click(s.findViewById(R.id.account_sync_button));
        confirm();
        // The check after the sync must remove the product the account does not own and keep the
        // free one.
        waitFor("the check", () -> !new File(maps, "paid").exists());
        assertTrue(new File(maps, "free/WHEN.TXT").isFile());
    }

    @Test
    public void aPushSyncRunsASyncAndAPushNewsPostsANotification() throws Exception {
        account(2);
        loggedIn(settings());
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A data message whose sdsAction is "sync" must start a sync on its own, without the
        // settings button.
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("sdsAction", "sync"), null));
        waitFor("the sync", () -> AppSettings.getInstance().prefs.getLong("LAST_SYNC_OK", 0) > 0);
        // After the push-started sync, the server's store is expected to hold an F-ZZZZ aircraft;
        // this test never adds one itself.
        assertTrue(read(new File(root, "store/pilot@example.org/sync.json")).contains("F-ZZZZ"));
        // A "news" message carries a notification part, and its title must end up in the posted
        // notification.
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("sdsAction", "news"),
                new RemoteMessage.Notification("Nouvelle carte", "La carte 2026 est disponible")));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; the list is empty if nothing was posted, and get(0)
        // then throws.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Nouvelle carte", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("CHANNEL_NOTIFICATIONS_ID", posted.getChannelId());
    }

    @Test
    public void anEditAndARemovalMadeOnAnotherDeviceReachThisOne() throws Exception {
        account(2);
        SettingsActivity s = settings();
        keepAircraftAndNavigation();
        loggedIn(s);
        sync(s);
        // Another device changed the aircraft's model and removed the navigation.
        File stored = new File(root, "store/pilot@example.org/sync.json");
        JsonObject store = JsonParser.parseString(read(stored)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : store.getAsJsonObject("aircrafts").entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            a.addProperty("xml", a.get("xml").getAsString().replace("<modele>DR400</modele>", "<modele>DR400-180</modele>"));
            // Raising the version makes the server's copy newer than the device's, so the next
            // sync takes the edited model.
            a.addProperty("version", a.get("version").getAsInt() + 1);
        }
        // An empty navigations object on the server must remove the navigation on this device at
        // the next sync.
        store.add("navigations", new JsonObject());
        Files.write(stored.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
        sync(s);
        assertEquals("DR400-180", aircraft("F-GSYN").model);
        assertTrue(UserDatabase.getInstance().getNavigations(true).isEmpty());
    }
}
