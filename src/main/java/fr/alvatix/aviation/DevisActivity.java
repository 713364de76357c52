/*
 * Fuel-estimate screen that turns a set of minute entries into fuel quantities. Its values come
 * from the shared navigation state, or from defaults when no estimate was stored. populateFields
 * runs once from onCreate and ends by calling recalculate. recalculate normalizes every minute
 * field, converts each one to fuel at the aircraft's hourly consumption, shows the total time and
 * total fuel, and writes every entry back into the navigation state. The form inside frm_devis_pdf
 * can be drawn as a single PDF page by renderPdf, which savePdf writes to the personal directory.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DevisActivity extends BaseActivity {
    public static final int INITIAL_INDEX = 0;
    public TextView climbTimeLabel;
    public EditText climbInput;
    public TextView contingencyTimeLabel;
    public EditText contingencyInput;
    public TextView consumptionLabel;
    public EditText departureInput;
    public EditText arrivalInput;
    public EditText alternateInput;
    public TextView distanceLabel;
    public TextView descentTimeLabel;
    public EditText descentInput;
    public TextView extraTimeLabel;
    public EditText extraInput;
    public TextView fuelQuantityLabel;
    public TextView holdingTimeLabel;
    public EditText holdingInput;
    public TextView reserveTimeLabel;
    /**
     * Set to true while populateFields and recalculate rewrite fields, and set back to false only
     * at the end of recalculate, so it covers the whole populate-then-recalculate pass.
     */
    public Boolean updating = Boolean.FALSE;
    public TextView taxiTimeLabel;
    public EditText taxiInput;
    public EditText timePerUnitInput;
    public EditText totalDistanceInput;
    public TextView totalFuelLabel;
    public TextView totalTimeLabel;
    public EditText maxAltitudeInput;
    public EditText fuelRateInput;
    public EditText reserveInput;
    public final Handler handler = new Handler();

    /**
     * Any parse failure gives 0, so an empty field, null, letters, a decimal such as "12.5" or a
     * number beyond int range all count as zero minutes, while "-5" is kept as -5.
     */
    public static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception none) {
            return 0;
        }
    }

    public static String buildPdfFileName() {
        // The year-month-day, underscore, hour-minute-second pattern makes the names sort by
        // creation time and stay distinct unless two files are made within the same second.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.FRANCE).format(Calendar.getInstance().getTime());
        // The navigation title goes through stripAccents before becoming part of the name, so the
        // result is timestamp, "_DevisCarbu_", title, then ".pdf".
        return timestamp + "_DevisCarbu_" + FileUtils.stripAccents(AppState.getInstance().navigation.title) + ".pdf";
    }


    /** Current date and time, as put after the print job name. */
    public static String getDateString() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(Calendar.getInstance().getTime());
    }

    /**
     * Asks for confirmation before resetting. The "yes" button hands code 1 and this activity to
     * DialogActionListener, and the cancel button uses DialogClickListener3 with code 6.
     */
    public void btnReinitDevisTouched(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage("Remettre le devis par défaut ?").setTitle(getResources().getText(R.string.app_name));
        builder.setPositiveButton(getResources().getText(R.string.oui), new DialogActionListener(1, this));
        builder.setNegativeButton(getResources().getText(R.string.annuler), new DialogClickListener3(6));
        builder.create().show();
    }

    public void displayDevisActions(View view) {
        ScrollView scrollView = findViewById(R.id.frm_devis_pdf);
        // Converts 12 dp to pixels for the current screen density. The child that renderPdf later
        // draws then carries this margin on all four sides.
        int padding = (int) FileUtils.dpToPx(12.0f, scrollView.getContext());
        scrollView.getChildAt(0).setPadding(padding, padding, padding, padding);
        new DevisDialogFragment().show(getSupportFragmentManager(), "DevisActions");
    }

    /**
     * Returns the written file path, or null on any failure. If renderPdf returns null, the empty
     * file just opened is also caught here and deleted. The document is closed in every case.
     */
    public final String savePdf() {
        PdfDocument pdfDocument = null;
        String pdfPath = null;
        try {
            pdfDocument = renderPdf();
            pdfPath = AppSettings.getInstance().persoDir.getPath() + "/" + buildPdfFileName();
            // try-with-resources closes the stream before the path is returned and before the
            // catch block deletes a half-written file.
            try (FileOutputStream stream = new FileOutputStream(pdfPath)) {
                pdfDocument.writeTo(stream);
            }
            return pdfPath;
        } catch (Exception e) {
            e.printStackTrace();
            if (pdfPath != null) {
                new File(pdfPath).delete();
            }
            return null;
        } finally {
            if (pdfDocument != null) {
                pdfDocument.close();
            }
        }
    }

    /**
     * The page takes the child's current laid-out width and height as its size. Any exception
     * closes the partly built document and returns null. On success the caller owns the document
     * and must close it, as savePdf does.
     */
    public final PdfDocument renderPdf() {
        PdfDocument document = null;
        try {
            ScrollView scrollView = findViewById(R.id.frm_devis_pdf);
            int w = scrollView.getChildAt(0).getWidth();
            int h = scrollView.getChildAt(0).getHeight();
            document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(w, h, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            // Drawing the scroll view's child rather than the scroll view captures the full
            // content, including the part scrolled out of sight, because the page has the child's
            // full height.
            scrollView.getChildAt(0).draw(page.getCanvas());
            document.finishPage(page);
            return document;
        } catch (Exception e) {
            e.printStackTrace();
            if (document != null) {
                document.close();
            }
            return null;
        }
    }

    @Override
    public final void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.devis);
        this.departureInput = findViewById(R.id.txt_departure);
        this.arrivalInput = findViewById(R.id.txt_arrival);
        this.alternateInput = findViewById(R.id.txt_alternate);
        this.totalDistanceInput = findViewById(R.id.txt_distance_nm);
        this.timePerUnitInput = findViewById(R.id.txt_time_per_nm);
        this.maxAltitudeInput = findViewById(R.id.txt_alt_max);
        this.fuelRateInput = findViewById(R.id.txt_r_fuel_hour);
        this.reserveInput = findViewById(R.id.txt_t_reserve);
        this.climbInput = findViewById(R.id.txt_t_climb);
        this.descentInput = findViewById(R.id.txt_t_descent);
        this.holdingInput = findViewById(R.id.txt_t_holding);
        this.taxiInput = findViewById(R.id.txt_t_taxi);
        this.contingencyInput = findViewById(R.id.txt_t_contingency);
        this.extraInput = findViewById(R.id.txt_t_extra);
        this.climbTimeLabel = findViewById(R.id.lbl_climb_time);
        this.descentTimeLabel = findViewById(R.id.lbl_descent_time);
        this.holdingTimeLabel = findViewById(R.id.lbl_holding_time);
        this.taxiTimeLabel = findViewById(R.id.lbl_taxi_time);
        this.reserveTimeLabel = findViewById(R.id.lbl_reserve_time);
        this.contingencyTimeLabel = findViewById(R.id.lbl_contingency_time);
        this.extraTimeLabel = findViewById(R.id.lbl_extra_time);
        this.totalTimeLabel = findViewById(R.id.lbl_total_time);
        this.totalFuelLabel = findViewById(R.id.lbl_qt_fuel);
        this.distanceLabel = findViewById(R.id.lbl_r_distance_nm);
        this.consumptionLabel = findViewById(R.id.lbl_r_fuel);
        this.fuelQuantityLabel = findViewById(R.id.lbl_qt_fuel_short);
        // These four fields only display values derived from the navigation and aircraft, so they
        // are not editable.
        this.timePerUnitInput.setEnabled(false);
        this.totalDistanceInput.setEnabled(false);
        this.maxAltitudeInput.setEnabled(false);
        this.fuelRateInput.setEnabled(false);
        EditText departureField = this.departureInput;
        // Each editable field gets its own InputWatcher, built with this activity, the field and
        // the code 3.
        departureField.addTextChangedListener(new InputWatcher(this, departureField, 3));
        EditText arrivalField = this.arrivalInput;
        arrivalField.addTextChangedListener(new InputWatcher(this, arrivalField, 3));
        EditText alternateField = this.alternateInput;
        alternateField.addTextChangedListener(new InputWatcher(this, alternateField, 3));
        EditText reserveField = this.reserveInput;
        reserveField.addTextChangedListener(new InputWatcher(this, reserveField, 3));
        EditText climbField = this.climbInput;
        climbField.addTextChangedListener(new InputWatcher(this, climbField, 3));
        EditText descentField = this.descentInput;
        descentField.addTextChangedListener(new InputWatcher(this, descentField, 3));
        EditText holdingField = this.holdingInput;
        holdingField.addTextChangedListener(new InputWatcher(this, holdingField, 3));
        EditText taxiField = this.taxiInput;
        taxiField.addTextChangedListener(new InputWatcher(this, taxiField, 3));
        EditText contingencyField = this.contingencyInput;
        contingencyField.addTextChangedListener(new InputWatcher(this, contingencyField, 3));
        EditText extraField = this.extraInput;
        extraField.addTextChangedListener(new InputWatcher(this, extraField, 3));
        // Runs after the watchers are attached, so the text set while filling the form passes
        // through them while updating is true.
        populateFields();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the navigation state in the bundle before the base class saves its own state.
        MainActivity.saveNavigationState(outState);
        super.onSaveInstanceState(outState);
    }


    public final void populateFields() {
        this.updating = true;
        // A non-null saved departure means an estimate was stored before, so every field is
        // restored from the navigation state instead of from defaults. recalculate always stores a
        // non-null departure, so after the first pass this branch is the one taken.
        if (AppState.getInstance().navigation.devisDeparture != null) {
            this.departureInput.setText(AppState.getInstance().navigation.devisDeparture);
            this.arrivalInput.setText(AppState.getInstance().navigation.devisArrival);
            this.alternateInput.setText(AppState.getInstance().navigation.devisAlternate);
            this.reserveInput.setText(String.valueOf(AppState.getInstance().navigation.reserveFinale));
            this.climbInput.setText(String.valueOf(AppState.getInstance().navigation.loadShedding));
            this.descentInput.setText(String.valueOf(AppState.getInstance().navigation.alternateReserve));
            this.holdingInput.setText(String.valueOf(AppState.getInstance().navigation.mania));
            this.taxiInput.setText(String.valueOf(AppState.getInstance().navigation.taxi));
            this.contingencyInput.setText(String.valueOf(AppState.getInstance().navigation.margin));
            this.extraInput.setText(String.valueOf(AppState.getInstance().navigation.supplement));
            // Rounds up the larger of the two durations plus 10. For example, durations of 47.3
            // and 51.6 give ceil(61.6) = 62.
            double automaticClimbMinutes = Math.ceil(Math.max(AppState.getInstance().navigation.totalDuration, AppState.getInstance().navigation.totalWindDuration) + 10.0d);
            // The stored loadShedding value is replaced only when the computed one is larger, so a
            // stored 70 stays while a stored 40 becomes 62.
            if (automaticClimbMinutes > AppState.getInstance().navigation.loadShedding) {
                this.climbInput.setText(String.format(Locale.US, "%.0f", automaticClimbMinutes));
            }
        } else {
            // Departure and arrival names are filled from the first and last points only when
            // there are at least two points. Otherwise those two fields keep their current text.
            if (AppState.getInstance().navigation.points.size() >= 2) {
                NavPoint departurePoint = AppState.getInstance().navigation.getFirstPoint();
                NavPoint arrivalPoint = AppState.getInstance().navigation.getLastPoint();
                this.departureInput.setText(departurePoint.name);
                this.arrivalInput.setText(arrivalPoint.name);
            }
            this.alternateInput.setText("");
            this.reserveInput.setText(String.format(Locale.US, "%.0f", 20.0d));
            this.climbInput.setText(String.format(Locale.US, "%.0f", Math.ceil(Math.max(AppState.getInstance().navigation.totalDuration, AppState.getInstance().navigation.totalWindDuration) + 10.0d)));
            this.descentInput.setText(String.format(Locale.US, "%.0f", 0.0d));
            this.holdingInput.setText(String.format(Locale.US, "%.0f", 15.0d));
            this.taxiInput.setText(String.format(Locale.US, "%.0f", 30.0d));
            this.contingencyInput.setText(String.format(Locale.US, "%.0f", 0.0d));
            this.extraInput.setText(String.format(Locale.US, "%.0f", 0.0d));
        }
        this.totalDistanceInput.setText(String.format(Locale.US, "%.0f", AppState.getInstance().navigation.getDistance()));
        this.distanceLabel.setText("Distance totale en " + FileUtils.getDistanceUnit() + " :");

        // Divides 60 by the cruise speed to get minutes per distance unit. For example, a cruise
        // speed of 120 shows "0.50".
        double minutesPerNauticalMile = 60.0d / AppState.getInstance().navigation.aircraft.getCruiseSpeed();
        this.timePerUnitInput.setText(String.format(Locale.US, "%.2f", minutesPerNauticalMile));
        // Shows the larger of the two durations, rounded to a whole number.
        this.maxAltitudeInput.setText(String.format(Locale.US, "%.0f", Math.max(AppState.getInstance().navigation.totalDuration, AppState.getInstance().navigation.totalWindDuration)));
        this.fuelRateInput.setText(FileUtils.formatDecimal(AppState.getInstance().navigation.aircraft.fuelConsumption));
        this.consumptionLabel.setText("Conso (" + AppState.getInstance().navigation.aircraft.getFuelUnitLabel() + " par heure) :");
        this.fuelQuantityLabel.setText("Qté (" + AppState.getInstance().navigation.aircraft.getFuelUnitLabel() + ")");
        // Computes the totals and clears updating, which ends the pass started above.
        recalculate(null);
    }

    /**
     * The field passed in plays no part in the result, so null, as sent by populateFields, behaves
     * like any field.
     */
    public final void recalculate(View aChangedField) {
        this.updating = true;
        if (aChangedField != null) {
            AppState.getInstance().navigation.getClass();
        }
        int reserveMin = parseIntOrZero(this.reserveInput.getText().toString());
        // Writing the parsed value back normalizes the text, so "007" becomes "7" and an empty or
        // non-numeric entry becomes "0".
        this.reserveInput.setText("" + reserveMin);
        int climbMin = parseIntOrZero(this.climbInput.getText().toString());
        this.climbInput.setText("" + climbMin);
        int descentMin = parseIntOrZero(this.descentInput.getText().toString());
        this.descentInput.setText("" + descentMin);
        int holdingMin = parseIntOrZero(this.holdingInput.getText().toString());
        this.holdingInput.setText("" + holdingMin);
        int taxiMin = parseIntOrZero(this.taxiInput.getText().toString());
        this.taxiInput.setText("" + taxiMin);
        int contingencyMin = parseIntOrZero(this.contingencyInput.getText().toString());
        this.contingencyInput.setText("" + contingencyMin);
        int extraMin = parseIntOrZero(this.extraInput.getText().toString());
        this.extraInput.setText("" + extraMin);
        double totalMinutes = reserveMin + climbMin + descentMin + holdingMin + taxiMin + contingencyMin + extraMin;
        // Splits the minutes into zero-padded hours and minutes. For example, 137 minutes gives
        // floor(137/60) = 2 and 137 − 120 = 17, shown as "02H17".
        this.totalTimeLabel.setText(String.format(Locale.US, "%02.0fH%02.0f", Math.floor(totalMinutes / 60.0d), totalMinutes - (Math.floor(totalMinutes / 60.0d) * 60.0d)));
        // Each item's fuel is its minutes times the hourly consumption, divided by 60. For
        // example, 30 minutes at 24 per hour gives 12.0.
        double reserveFuel = (reserveMin * AppState.getInstance().navigation.aircraft.fuelConsumption) / 60.0d;
        this.reserveTimeLabel.setText(String.format(Locale.US, "%.1f", Double.valueOf(reserveFuel)));
        double climbFuel = (climbMin * AppState.getInstance().navigation.aircraft.fuelConsumption) / 60.0d;
        this.climbTimeLabel.setText(String.format(Locale.US, "%.1f", Double.valueOf(climbFuel)));
        double descentFuel = (descentMin * AppState.getInstance().navigation.aircraft.fuelConsumption) / 60.0d;
        this.descentTimeLabel.setText(String.format(Locale.US, "%.1f", Double.valueOf(descentFuel)));
        double holdingFuel = (holdingMin * AppState.getInstance().navigation.aircraft.fuelConsumption) / 60.0d;
        this.holdingTimeLabel.setText(String.format(Locale.US, "%.1f", Double.valueOf(holdingFuel)));
        double taxiFuel = (taxiMin * AppState.getInstance().navigation.aircraft.fuelConsumption) / 60.0d;
        this.taxiTimeLabel.setText(String.format(Locale.US, "%.1f", Double.valueOf(taxiFuel)));
        double contingencyFuel = (contingencyMin * AppState.getInstance().navigation.aircraft.fuelConsumption) / 60.0d;
        this.contingencyTimeLabel.setText(String.format(Locale.US, "%.1f", Double.valueOf(contingencyFuel)));
        double extraFuel = (extraMin * AppState.getInstance().navigation.aircraft.fuelConsumption) / 60.0d;
        this.extraTimeLabel.setText(String.format(Locale.US, "%.1f", Double.valueOf(extraFuel)));
        double totalFuel = reserveFuel + climbFuel + descentFuel + holdingFuel + taxiFuel + contingencyFuel + extraFuel;
        // The unrounded item values are summed and then rounded up. For example, 12.2 + 3.1 = 15.3
        // shows as "16" plus the unit. Because each item label is shown to one decimal, the
        // displayed items may not add up exactly to this total.
        this.totalFuelLabel.setText(((int) Math.ceil(totalFuel)) + " " + AppState.getInstance().navigation.aircraft.getFuelUnitLabel());
        AppState.getInstance().navigation.devisDeparture = this.departureInput.getText().toString();
        AppState.getInstance().navigation.devisArrival = this.arrivalInput.getText().toString();
        AppState.getInstance().navigation.devisAlternate = this.alternateInput.getText().toString();
        // These reparse the text that was just normalized, so the navigation state holds exactly
        // the numbers now on screen.
        AppState.getInstance().navigation.reserveFinale = parseIntOrZero(this.reserveInput.getText().toString());
        AppState.getInstance().navigation.loadShedding = parseIntOrZero(this.climbInput.getText().toString());
        AppState.getInstance().navigation.alternateReserve = parseIntOrZero(this.descentInput.getText().toString());
        AppState.getInstance().navigation.mania = parseIntOrZero(this.holdingInput.getText().toString());
        AppState.getInstance().navigation.taxi = parseIntOrZero(this.taxiInput.getText().toString());
        AppState.getInstance().navigation.margin = parseIntOrZero(this.contingencyInput.getText().toString());
        AppState.getInstance().navigation.supplement = parseIntOrZero(this.extraInput.getText().toString());
        this.updating = false;
    }
}
