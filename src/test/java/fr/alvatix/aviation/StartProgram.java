/*
 * Drives the app through its start sequence for display rather than for assertions. It calls
 * ServerFixture.mountStorage, starts the fixture on port 8765 over the directory named by the
 * server.root property, optionally opens the app with a file, then follows each started activity
 * until MainActivity. Screens are found by idling the main looper and polling the started-activity
 * queues every 50 ms for up to 60 s. Each activity found is built with its intent and passed to
 * show, which prints its visible texts and writes a numbered PNG. The fixture is stopped in
 * finally, so the port is released even when a step throws.
 */
package fr.alvatix.aviation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start"), not a test of its own: runs the replacement server on
 * 127.0.0.1:8765 with server-root/, launches LoadingScreenActivity, lets the start sequence run and,
 * for each screen reached, prints its visible texts and saves its picture under target/screens/.
 * With -Dopen.with=FILE the app is first opened with that file ("open with"), as a device does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        ServerFixture.mountStorage();
        // Without -Dserver.root the served directory is server-root, resolved against the working
        // directory.
        ServerFixture fixture = new ServerFixture(new File(System.getProperty("server.root", "server-root")), 8765);
        try {
            String openWith = System.getProperty("open.with");
            if (openWith != null) {
                // "Open with" this file first: the app imports it and says where it went; the start follows.
                Robolectric.buildActivity(LoadingScreenActivity.class,
                        new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(new File(openWith).getAbsoluteFile()))).setup();
                // The app answers the import through an alert dialog. This polls at most 100
                // times, idling the looper and sleeping 50 ms each time, so the wait ends at the
                // first dialog or after roughly 5 s.
                for (int i = 0; i < 100 && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
                android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                // A missing dialog is printed as "no answer" instead of failing, so the start
                // still runs.
                System.out.println("== Open with " + openWith + ": " + (dialog == null ? "no answer" : shadowOf(dialog).getMessage()));
            }
            // The normal start is a second, separate launch of LoadingScreenActivity, built after
            // any open-with launch has finished.
            Activity activity = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
            show(activity, 1);
            int screens = 1;
            long end = System.currentTimeMillis() + 60_000;
            // The loop ends on MainActivity or after 60 s. On timeout, the last screen reached is
            // still settled and shown below.
            while (System.currentTimeMillis() < end && !(activity instanceof MainActivity)) {
                shadowOf(Looper.getMainLooper()).idle();
                // A started intent may be recorded on the application or on the current activity,
                // so both queues are checked, the application first.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    // asSubclass throws if the named class is not an Activity, which stops the
                    // run.
                    Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // ServerFixture.hostService is called only for MainActivity, and before it is
                    // built.
                    if (c == MainActivity.class) ServerFixture.hostService();
                    activity = Robolectric.buildActivity(c, next).setup().get();
                    // MainActivity is not shown inside the loop; it is shown once, after the
                    // settling rounds below.
                    if (c == MainActivity.class) break;
                    show(activity, ++screens);
                }
                Thread.sleep(50);
            }
            // Twenty rounds of idle plus 50 ms let the last activity run its posted work before
            // its picture is taken.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            show(activity, ++screens);
        } finally {
            fixture.stop();
        }
    }

    /**
     * Measures and lays out the decor view at exactly 1080×1920 before drawing, so every picture
     * has the same size whatever the window had. n only numbers the output.
     */
    static void show(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== Screen " + n + ": " + activity.getClass().getSimpleName());
        for (String t : texts) System.out.println("   " + t);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, screen 3 as MainActivity becomes target/screens/03-MainActivity.png. A file
        // of the same name from an earlier run is overwritten.
        File png = new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + png.getPath() + ")");
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE (INVISIBLE or GONE) is
     * skipped with its whole subtree. Every TextView counts, buttons included, and each text is
     * trimmed, with blank texts dropped.
     */
    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }
}
