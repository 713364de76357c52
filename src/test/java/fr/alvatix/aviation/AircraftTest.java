/*
 * Robolectric tests that drive the real aircraft, weight and balance and fuel estimate screens the
 * way a user does: log() opens the navigation log from the main screen, click() finds a view by
 * its exact visible text and presses it, and settle() lets posted work run. Results are checked in
 * the Aircrafts table through rows(), in the app singletons and in generated files. PdfPages and
 * PrintSpooler replace PdfDocument and PrintManager so saving, printing and mailing the estimate
 * can produce real PDF bytes. start, nextActivity, settle, root and fixture are inherited from
 * AppTest.
 */
package fr.alvatix.aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Aircraft profiles, weight and balance, fuel estimate with its PDF, print and mail. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AircraftTest.PdfPages.class, AircraftTest.PrintSpooler.class})
public class AircraftTest extends AppTest {

    /** The first view under root that shows this text. */
    static View text(View root, String text) {
        // Depth-first: a matching TextView (buttons included) is returned before its children are
        // searched; contentEquals also matches spanned text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = text(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void click(View root, String label) throws InterruptedException {
        View v = text(root, label);
        // A missing label fails with its text in the message rather than a NullPointerException on
        // performClick.
        assertNotNull("no view " + label, v);
        v.performClick();
        settle(50);
    }

    // setText fires the field's text watchers, so screens react as to typing.
    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Yes on the latest alert dialog. */
    static void confirm() throws InterruptedException {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
    }

    /** The navigation log, as the user opens it from the main screen's LOG button. */
    LogDeNavActivity log() throws Exception {
        // The log is reached as a user would, so it is launched by the main screen with its real
        // intent.
        MainActivity main = start();
        click(main.getWindow().getDecorView(), "LOG");
        return nextActivity(main, LogDeNavActivity.class);
    }

    /** The flight settings dialog of the log ("Actions"), then one of its aircraft buttons. */
    AircraftActivity aircraftScreen(LogDeNavActivity log, String button) throws Exception {
        // actionsDialog stays null until the dialog is first opened; later calls reuse it without
        // clicking Actions again.
        if (log.actionsDialog == null) click(log.getWindow().getDecorView(), "Actions");
        click(log.actionsDialog.rootView, button);
        return nextActivity(log, AircraftActivity.class);
    }

    /** Rows of Aircrafts: "id registration tag points stations". */
    static List<String> rows() {
        List<String> out = new ArrayList<>();
        // Points and stations are counted by parsing each row's xml, so the string checks what was
        // really stored; try-with-resources closes the cursor.
        try (Cursor c = UserDatabase.getInstance().database.rawQuery("SELECT id, tag, xml FROM Aircrafts ORDER BY id", null)) {
            while (c.moveToNext()) {
                Aircraft a = new Aircraft(c.getInt(0), c.getString(2));
                out.add(c.getInt(0) + " " + a.registration + " " + c.getString(1) + " " + a.points.size() + " " + a.stations.size());
            }
        }
        return out;
    }

    /** The example aircraft the app seeds, marked as already synced with the account (server id 7). */
    static void seededIsSynced() {
        // No WHERE clause: every row is marked, which relies on the seeded example being the only
        // row.
        UserDatabase.getInstance().database.execSQL("UPDATE Aircrafts SET server_id = ?, version = ?, tag = ?", new Object[]{7, 1, "PULL"});
    }

    /** The aircraft screen's save button; the screen closes and the log hears back, as Android does. */
    static void save(LogDeNavActivity log, AircraftActivity a) throws InterruptedException {
        click(a.getWindow().getDecorView(), "Enregistrer");
        // Robolectric does not return a finished activity's result by itself; handing it back runs
        // the log's result handling. A refused save leaves the screen open and nothing is
        // delivered.
        if (a.isFinishing()) shadowOf(log).receiveResult(a.getIntent(), Activity.RESULT_CANCELED, null);
        settle(50);
    }

    static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void createAnAircraftWithEnvelopeAndStations() throws Exception {
        LogDeNavActivity log = log();
        AircraftActivity a = aircraftScreen(log, "Nouveau");
        type(a, R.id.edImmat, "F-GABC");
        type(a, R.id.edType, "DR400-180");
        int[] ids = {R.id.edPoidsVide, R.id.edPoidsMax, R.id.edLevier, R.id.edMoment, R.id.edCarburant, R.id.edConso, R.id.edReserve};
        String[] values = {"120", "80", "110", "600", "500", "35", "0.72"};
        // A save is tried before each of the seven fields is filled, so each incomplete state is
        // refused; the values line up with ids by index.
        for (int i = 0; i < ids.length; i++) {
            // Saving is refused until every value is there.
            save(log, a);
            assertFalse(a.isFinishing());
            assertTrue(latestMessage().startsWith("Vous devez saisir"));
            type(a, ids[i], values[i]);
        }
        // Four corners of a rectangle from 0.2 to 0.6 m and 600 to 1000 kg, hence the 4 points in
        // the saved row.
        String[][] envelope = {{"0.2", "600"}, {"0.2", "1000"}, {"0.6", "1000"}, {"0.6", "600"}};
        for (String[] p : envelope) {
            type(a, R.id.envelopeArm, p[0]);
            type(a, R.id.envelopeMass, p[1]);
            click(a.getWindow().getDecorView(), "Ajouter");
        }
        click(a.getWindow().getDecorView(), "Ajouter une station");
        PointEditFragment station = (PointEditFragment) a.getSupportFragmentManager().findFragmentByTag("AircraftAddStation");
        ((EditText) station.rootView.findViewById(R.id.point_name)).setText("Réservoir");
        ((EditText) station.rootView.findViewById(R.id.latitude)).setText("1.1");
        ((EditText) station.rootView.findViewById(R.id.longitude)).setText("110");
        station.rootView.findViewById(R.id.tank).performClick();
        station.rootView.findViewById(R.id.ok).performClick();
        settle(50);
        // The tank station counts in the fuel unit.
        assertNotNull(text(a.findViewById(R.id.stationsList), "1. Réservoir (l)"));
        ((android.widget.Spinner) a.findViewById(R.id.spinUnitConso)).setSelection(1);
        assertNotNull(text(a.findViewById(R.id.stationsList), "1. Réservoir (gal.US)"));
        save(log, a);
        assertTrue(a.isFinishing());
        List<String> rows = rows();
        assertEquals(2, rows.size());
        // Row 0 is the seeded example; the new one is tagged NEW with 4 envelope points and 1
        // station.
        assertTrue(rows.get(1), rows.get(1).endsWith(" F-GABC NEW 4 1"));
        // The log's aircraft list now offers it.
        assertEquals(2, log.actionsDialog.adapter.getCount());
    }

    @Test
    public void editAnAircraft() throws Exception {
        LogDeNavActivity log = log();
        // Marked as synced so an edit turns the tag from PULL to PUSH and a delete into REMOVE.
        seededIsSynced();
        AircraftActivity a = aircraftScreen(log, "Modifier");
        assertEquals("F-ZZZZ", ((EditText) a.findViewById(R.id.edImmat)).getText().toString());
        type(a, R.id.edPoidsVide, "200");
        // The first envelope point is removed.
        click(a.findViewById(R.id.envelopeList), "X");
        confirm();
        // Row 1 may now take 250 kg.
        click(a.findViewById(R.id.stationsList), "2. Rang 1 (kg)");
        confirm();
        PointEditFragment station = (PointEditFragment) a.getSupportFragmentManager().findFragmentByTag("AircraftAddStation");
        ((EditText) station.rootView.findViewById(R.id.longitude)).setText("250");
        station.rootView.findViewById(R.id.ok).performClick();
        settle(50);
        save(log, a);
        // The example starts with 5 points and 5 stations: one point removed gives 4, the stations
        // stay 5, and the synced row becomes PUSH.
        assertEquals("[1 F-ZZZZ PUSH 4 5]", rows().toString());
        Aircraft saved = AppState.getInstance().navigation.aircraft;
        // The value typed into edPoidsVide is read back as cruiseSpeed.
        assertEquals(200, saved.cruiseSpeed, 0);
        // Stations are stored as Waypoint objects whose longitude holds the maximum mass set in
        // the station form.
        assertEquals(250, ((Waypoint) saved.stations.get(1)).longitude, 0);
    }

    @Test
    public void cloneAnAircraft() throws Exception {
        LogDeNavActivity log = log();
        seededIsSynced();
        AircraftActivity a = aircraftScreen(log, "Copier");
        // A copy starts with an empty registration, and the same registration as an existing
        // aircraft is refused.
        assertEquals("", ((EditText) a.findViewById(R.id.edImmat)).getText().toString());
        type(a, R.id.edImmat, "F-ZZZZ");
        save(log, a);
        assertEquals("Un appareil ayant la même immatriculation existe déjà.", latestMessage());
        type(a, R.id.edImmat, "F-GCLN");
        save(log, a);
        // The copy keeps every point and station and is NEW under id 2, while the original stays
        // PULL.
        assertEquals("[1 F-ZZZZ PULL 5 5, 2 F-GCLN NEW 5 5]", rows().toString());
    }

    @Test
    public void deleteAnAircraft() throws Exception {
        LogDeNavActivity log = log();
        seededIsSynced();
        AircraftActivity a = aircraftScreen(log, "Modifier");
        a.findViewById(R.id.deleteAircraft).performClick();
        confirm();
        assertTrue(a.isFinishing());
        // A synced aircraft stays until the account hears of it; the list re-seeds the example.
        shadowOf(log).receiveResult(a.getIntent(), Activity.RESULT_CANCELED, null);
        // The synced aircraft only gets the REMOVE tag; with no usable aircraft left the example
        // is seeded again as id 2.
        assertEquals("[1 F-ZZZZ REMOVE 5 5, 2 F-ZZZZ NEW 5 5]", rows().toString());
        // One never synced goes at once.
        a = aircraftScreen(log, "Modifier");
        a.findViewById(R.id.deleteAircraft).performClick();
        confirm();
        assertEquals("1 F-ZZZZ REMOVE 5 5", rows().get(0));
        assertFalse(rows().toString().contains("2 F-ZZZZ"));
    }

    /** What the chart shows at the top: true when its "CG = ..." line is written in red (outside the envelope). */
    static boolean cgInRed(CentrageView chart) {
        // Needs the NATIVE graphics mode to get real pixels; only the band above half the top
        // margin is scanned, and only exact Color.RED pixels count.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        for (int y = 0; y < chart.marginY / 2; y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == Color.RED) return true;
        return false;
    }

    @Test
    public void weightAndBalance() throws Exception {
        LogDeNavActivity log = log();
        click(log.getWindow().getDecorView(), "Centrage");
        CentrageActivity c = nextActivity(log, CentrageActivity.class);
        // The example DR400: empty 562.72 kg at 0.341 m (locked), rows 1 and 2, baggage, fuel (l, density 0.72).
        EditText empty = (EditText) c.amountFields.get(0);
        assertEquals("562.72", empty.getText().toString());
        assertFalse(empty.isEnabled());
        ((EditText) c.amountFields.get(1)).setText("160");
        ((EditText) c.amountFields.get(3)).setText("10");
        ((EditText) c.amountFields.get(4)).setText("100");
        settle(50);
        assertEquals("65.6 m.kg", ((TextView) c.totalViews.get(1)).getText().toString());
        assertEquals("80.6 m.kg", ((TextView) c.totalViews.get(4)).getText().toString());
        CentrageView chart = c.findViewById(R.id.charge);
        // Zero fuel, as loaded, and with full tanks: arm = moment / mass.
        assertEquals(732.72, chart.frontWeight, 1e-6);
        assertEquals(276.488 / 732.72, chart.frontArm, 1e-6);
        assertEquals(804.72, chart.mainWeight, 1e-6);
        assertEquals(357.128 / 804.72, chart.mainArm, 1e-6);
        assertEquals(811.2, chart.rearWeight, 1e-6);
        assertEquals(364.3856 / 811.2, chart.rearArm, 1e-6);
        assertFalse(cgInRed(chart));
        // Above the maximum mass: the slider of row 2 to 100 % (300 kg), and the CG line turns red.
        ((android.widget.SeekBar) c.seekBars.get(2)).setProgress(100);
        // Row 2's slider at 100 % is its 300 kg maximum, so mainWeight becomes 804.72 + 300 =
        // 1104.72.
        assertEquals("300", ((EditText) c.amountFields.get(2)).getText().toString());
        assertEquals(1104.72, chart.mainWeight, 1e-6);
        assertTrue(cgInRed(chart));
        // A mass above a station's maximum is brought back to it; the entries stay with the navigation.
        ((EditText) c.amountFields.get(3)).setText("55");
        // 55 kg exceeds the station's 40 kg maximum and is replaced by it.
        assertEquals("40", ((EditText) c.amountFields.get(3)).getText().toString());
        // The amounts per station, in station order, are kept in the navigation.
        assertEquals("[562.72, 160.0, 300.0, 40.0, 100.0]", AppState.getInstance().navigation.stations.toString());
    }

    /** The fuel estimate, from the log's "Devis" button. */
    DevisActivity devis() throws Exception {
        LogDeNavActivity log = log();
        click(log.getWindow().getDecorView(), "Devis");
        return nextActivity(log, DevisActivity.class);
    }

    /** Its "Actions" dialog, then one of its buttons; returns the dialog's view. */
    static View devisAction(DevisActivity d, String button) throws InterruptedException {
        click(d.getWindow().getDecorView(), "Actions");
        // The dialog fragment is found by its tag and its root view returned, so the caller can
        // press further buttons in it.
        View dialog = ((DevisDialogFragment) d.getSupportFragmentManager().findFragmentByTag("DevisActions")).rootView;
        click(dialog, button);
        return dialog;
    }

    static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean isPdf(byte[] data) {
        // PDF magic: ISO-8859-1 maps each byte to one char, and more than 100 bytes rules out a
        // header-only file.
        return data.length > 100 && new String(data, 0, 5, java.nio.charset.StandardCharsets.ISO_8859_1).equals("%PDF-");
    }

    @Test
    public void fuelEstimate() throws Exception {
        DevisActivity d = devis();
        // The example aircraft burns 25 l/h at 185 km/h; an empty route gets the default minutes.
        assertEquals("0.60", label(d, R.id.txt_time_per_nm));
        assertEquals("25", label(d, R.id.txt_r_fuel_hour));
        String[] labels = {label(d, R.id.lbl_reserve_time), label(d, R.id.lbl_climb_time), label(d, R.id.lbl_holding_time), label(d, R.id.lbl_taxi_time)};
        // At 25 l/h, 20, 10, 15 and 30 minutes give 8.3, 4.2, 6.3 and 12.5; together 75 minutes,
        // 01H15, and 31.25 l shown as 32 l.
        assertEquals("[8.3, 4.2, 6.3, 12.5]", java.util.Arrays.toString(labels));
        assertEquals("01H15", label(d, R.id.lbl_total_time));
        assertEquals("32 l", label(d, R.id.lbl_qt_fuel));
        type(d, R.id.txt_t_contingency, "12");
        // 12 minutes of contingency at 25 l/h is 5.0 l; the total becomes 87 minutes, 01H27, and
        // 36.25 l shown as 37 l.
        assertEquals("5.0", label(d, R.id.lbl_contingency_time));
        assertEquals("01H27", label(d, R.id.lbl_total_time));
        assertEquals("37 l", label(d, R.id.lbl_qt_fuel));
        assertEquals(12, AppState.getInstance().navigation.margin);
        // "Réinitialiser" puts the default minutes back.
        click(d.getWindow().getDecorView(), "Réinitialiser");
        confirm();
        assertEquals("0", label(d, R.id.txt_t_contingency));
        assertEquals("32 l", label(d, R.id.lbl_qt_fuel));
    }

    @Test
    public void fuelEstimateSavedAsPdf() throws Exception {
        DevisActivity d = devis();
        // The user folder is gone (storage removed): the user is told it failed.
        java.io.File perso = AppSettings.getInstance().persoDir;
        // With the folder removed the PDF cannot be written; recreating it lets the second attempt
        // succeed.
        FileUtils.deleteRecursive(perso, true);
        View actions = devisAction(d, "Enregistrer en PDF");
        assertEquals("Le devis carburant au format PDF n'a pas pu être généré.", latestMessage());
        perso.mkdirs();
        click(actions, "Enregistrer en PDF");
        assertTrue(latestMessage().contains("généré avec succès"));
        // Exactly one estimate PDF must have been written by the successful attempt.
        java.io.File[] pdfs = AppSettings.getInstance().persoDir.listFiles((dir, name) -> name.contains("_DevisCarbu_") && name.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        assertTrue(isPdf(java.nio.file.Files.readAllBytes(pdfs[0].toPath())));
    }

    /**
     * The device's PDF writer, which Robolectric lacks (PdfDocument has no native side there): each page
     * is drawn into a bitmap and written as one image per page of a plain PDF.
     */
    @Implements(PdfDocument.class)
    public static class PdfPages {
        /**
         * One white bitmap per startPage, in page order; writeTo serialises them all.
         */
        private final List<Bitmap> pages = new ArrayList<>();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            pages.add(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            pages.get(pages.size() - 1).eraseColor(Color.WHITE);
            // Page has no public constructor, so it is built by reflection around a canvas on the
            // new bitmap, which the app's drawing then fills.
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class, ClassParameter.from(Canvas.class, new Canvas(pages.get(pages.size() - 1))),
                    ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void writeTo(java.io.OutputStream out) throws java.io.IOException {
            java.io.ByteArrayOutputStream pdf = new java.io.ByteArrayOutputStream();
            List<Integer> offsets = new ArrayList<>();
            StringBuilder kids = new StringBuilder();
            // Objects are numbered 1 catalog, 2 page tree, then three per page i: page 3+3i,
            // content 4+3i, image 5+3i; two pages give kids "3 0 R 6 0 R".
            for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
            pdf.write("%PDF-1.4\n".getBytes());
            List<byte[]> objects = new ArrayList<>();
            objects.add("<< /Type /Catalog /Pages 2 0 R >>".getBytes());
            objects.add(("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>").getBytes());
            for (int i = 0; i < pages.size(); i++) {
                Bitmap b = pages.get(i);
                int w = b.getWidth(), h = b.getHeight();
                int[] argb = new int[w * h];
                b.getPixels(argb, 0, w, 0, 0, w, h);
                java.io.ByteArrayOutputStream rgb = new java.io.ByteArrayOutputStream();
                try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(rgb)) {
                    // Each ARGB pixel becomes three RGB bytes with alpha dropped, deflated to
                    // match the FlateDecode filter.
                    for (int c : argb) z.write(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
                }
                // The content stream scales the unit image to w by h points at the origin, so one
                // bitmap pixel is one PDF point.
                String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
                objects.add(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
                        + (5 + 3 * i) + " 0 R >> >> /Contents " + (4 + 3 * i) + " 0 R >>").getBytes());
                // The content is plain ASCII, so its char count equals its byte length.
                objects.add(("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream").getBytes());
                java.io.ByteArrayOutputStream image = new java.io.ByteArrayOutputStream();
                image.write(("<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h + " /ColorSpace /DeviceRGB /BitsPerComponent 8"
                        + " /Filter /FlateDecode /Length " + rgb.size() + " >>\nstream\n").getBytes());
                rgb.writeTo(image);
                image.write("\nendstream".getBytes());
                objects.add(image.toByteArray());
            }
            for (int i = 0; i < objects.size(); i++) {
                // Each object's byte offset is recorded before it is written, for the xref table.
                offsets.add(pdf.size());
                pdf.write(((i + 1) + " 0 obj\n").getBytes());
                pdf.write(objects.get(i));
                pdf.write("\nendobj\n".getBytes());
            }
            int xref = pdf.size();
            // The xref starts with the free entry 0; each line is exactly 20 bytes, a 10-digit
            // offset, generation 00000 and n.
            StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
            for (int o : offsets) tail.append(String.format(java.util.Locale.US, "%010d 00000 n \n", o));
            // startxref gives the byte offset of the xref keyword, and Size counts object 0 too.
            tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            pdf.write(tail.toString().getBytes());
            pdf.writeTo(out);
        }
    }

    /** The device's print spooler: takes the job the app hands to PrintManager. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * Static so the test can read afterwards the job name and adapter the app handed over.
         */
        static String job;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            job = name;
            adapter = documentAdapter;
            // No PrintJob is built; only the name and adapter are kept.
            return null;
        }
    }

    @Test
    public void fuelEstimatePrinted() throws Exception {
        DevisActivity d = devis();
        devisAction(d, "Imprimer");
        assertTrue(PrintSpooler.job, PrintSpooler.job.startsWith("Devis carburant "));
        assertTrue(PrintSpooler.adapter instanceof DevisPrintAdapter);
        // The spooler lays the document out, then has it written to its file.
        PrintSpooler.adapter.onLayout(null, null, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                assertEquals(1, info.getPageCount());
            }
        }, null);
        java.io.File out = new java.io.File(d.getCacheDir(), "spool.pdf");
        // A one-element array lets the callback set a flag the test reads afterwards.
        boolean[] written = {false};
        // (The spooler's descriptor is left open: Robolectric can't close one under Java 17.)
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        PrintSpooler.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                written[0] = true;
            }
        });
        // The write callback must have run before onWrite returned, since the flag is checked
        // right after.
        assertTrue(written[0]);
        assertTrue(isPdf(java.nio.file.Files.readAllBytes(out.toPath())));
    }

    /** The mails in the server's outbox. */
    java.io.File[] outbox() {
        java.io.File[] mails = new java.io.File(root, "outbox").listFiles();
        // listFiles gives null when the outbox folder does not exist yet, counted here as no mail.
        return mails == null ? new java.io.File[0] : mails;
    }

    /** Waits until the send button is enabled again, which the sender does when it is done. */
    static void waitForSend(View send) throws InterruptedException {
        // Polls every 100 ms for up to 20 s, then fails if the button is still disabled.
        long end = System.currentTimeMillis() + 20000;
        while (!send.isEnabled() && System.currentTimeMillis() < end) settle(100);
        assertTrue(send.isEnabled());
    }

    @Test
    public void fuelEstimateMailed() throws Exception {
        DevisActivity d = devis();
        AppSettings.getInstance().prefsEditor.putString("NAV_EMAIL", "pilote@example.org").commit();
        // The send button, taken from the actions dialog, signals when sending is over.
        waitForSend(devisAction(d, "Envoyer par courriel").findViewById(R.id.contactDevisBtn));
        assertTrue(latestMessage().contains("envoyé avec succès"));
        java.io.File[] mails = outbox();
        assertEquals(1, mails.length);
        String mail = new String(java.nio.file.Files.readAllBytes(new java.io.File(mails[0], "mail.txt").toPath()), "UTF-8");
        // The mail is a folder holding mail.txt with its headers and the attached PDF.
        assertTrue(mail, mail.contains("to: pilote@example.org"));
        assertTrue(mail, mail.contains("subject: Devis carburant : " + AppState.getInstance().navigation.title));
        java.io.File[] pdf = mails[0].listFiles((dir, name) -> name.endsWith(".pdf"));
        assertTrue(isPdf(java.nio.file.Files.readAllBytes(pdf[0].toPath())));
    }

    @Test
    public void fuelEstimateMailFailures() throws Exception {
        DevisActivity d = devis();
        // No address in the settings: the user is told, nothing is sent.
        View send = devisAction(d, "Envoyer par courriel").findViewById(R.id.contactDevisBtn);
        assertEquals("Veuillez saisir votre adresse e-mail dans les paramètres.", latestMessage());
        // The server does not answer: the error is shown and the button can be used again.
        AppSettings.getInstance().prefsEditor.putString("NAV_EMAIL", "pilote@example.org").commit();
        // With the test server stopped the send fails.
        fixture.stop();
        send.performClick();
        waitForSend(send);
        assertTrue(latestMessage().startsWith("L'envoi du courriel a échoué"));
        // A failed send leaves nothing in the outbox.
        assertEquals(0, outbox().length);
    }
}
