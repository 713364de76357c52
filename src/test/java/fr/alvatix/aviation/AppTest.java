package fr.alvatix.aviation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Base of the tests that run the app as a user does: a replacement server on a free local port with
 * a fresh root folder, the app's server settings pointed at it, fresh singletons, and start() which
 * runs LoadingScreenActivity's start sequence up to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ServerFixture fixture;
    protected File root;
    protected ServiceController<SdvfrService> service;
    private org.robolectric.android.controller.ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("server-root").toFile();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        fixture = new ServerFixture(root, port);
        String base = "http://127.0.0.1:" + port + "/";
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit();
        e.putString("API_BASE_URL", base + "api/").putString("DATA_BASE_URL", base + "data/")
                .putString("SITE_URL", base + "site").putString("WEBSITE_URL", base + "site")
                .putString("DOWNLOADS_URL", base + "downloads/uploads/data/").putString("MAIL_URL", base + "mail")
                .putString("SEARCH_URL", base + "search").putString("ULM_DOC_URL", base + "data/ulm/").commit();
        // FileProvider keeps the folders of the app it first served in a static cache.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        ServerFixture.mountStorage();
        // After the settings are written: a thread left from an earlier test that builds the settings
        // again must read these, not the defaults.
        ServerFixture.resetSingletons();
    }

    @After
    public void stopServer() throws Exception {
        fixture.stop();
        endMain();
        ServerFixture.resetSingletons();
    }

    /** Runs the start from LoadingScreenActivity and returns the MainActivity it opens. */
    protected MainActivity start() throws Exception {
        endMain();
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        return awaitMain();
    }

    /** Ends the main screen and the service as Android would, so their threads don't run on into later tests. */
    protected void endMain() throws InterruptedException {
        if (mainController != null) mainController.pause().stop().destroy().get().gpsThread.join(30_000);
        if (service != null) service.destroy();
        mainController = null;
        service = null;
    }

    /** Waits for the MainActivity that the loading screen opens, and starts it. */
    protected MainActivity awaitMain() throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                service = ServerFixture.hostService();
                mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
                MainActivity main = mainController.get();
                shadowOf(Looper.getMainLooper()).idle();
                return main;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the start did not reach MainActivity");
    }

    /** Lets the main looper and the app's threads run for a while. */
    protected static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until the activity started last by the given one (or the app) is of that class. */
    protected static <T extends Activity> T nextActivity(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
