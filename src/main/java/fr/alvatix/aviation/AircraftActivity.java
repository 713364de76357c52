/*
 * Edits an aircraft profile on a working copy while keeping a second copy as the baseline for the
 * back-button check. onCreate picks the source aircraft, fills the form, then attaches watchers
 * and listeners, so the initial values trigger none of them. The envelope points and weight
 * stations are drawn as rows built in code and rebuilt from scratch after each change, so the
 * index tags on their views always match list positions. Back compares the working copy with the
 * baseline and asks whether to save only when they differ.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Aircraft profile screen: creates (AppState.selectedAircraft and AppState.aircraft null), edits
 * (AppState.selectedAircraft) or clones (AppState.aircraft, already reset) an aircraft. It works on
 * a copy in aircraft; DialogActionListener2 op 0 saves it and AircraftDialogClickListener 0 deletes it.
 */
public class AircraftActivity extends BaseActivity {
    public static int state = 0;
    public static final int DEFAULT = 0;
    /**
     * The working copy that the form, the watchers and the station dialog all change; original
     * stays as loaded.
     */
    public Aircraft aircraft;
    public Aircraft original;

    /** Local id of the aircraft on screen, -1 while it has never been saved. */
    public final int selectedId() {
        // An aircraft never saved has no local id and gives -1, for instance while creating a new
        // one.
        return aircraft.getLocalId() == null ? -1 : aircraft.getLocalId().intValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircraft);
        // selectedAircraft takes precedence, so when both it and aircraft are set, the edited
        // profile is loaded, not the clone.
        if (AppState.getInstance().selectedAircraft != null) {
            aircraft = new Aircraft(AppState.getInstance().selectedAircraft);
        } else if (AppState.getInstance().aircraft != null) {
            aircraft = new Aircraft(AppState.getInstance().aircraft);
        } else {
            // For a new profile, registration and model are forced to empty strings after
            // initDefaults, so the title and text fields start blank.
            aircraft = new Aircraft();
            aircraft.initDefaults();
            aircraft.setTag(SDVfrApiTag.NEW);
            aircraft.registration = "";
            aircraft.model = "";
        }
        // The baseline is copied after every default is set, so opening and closing an untouched
        // form counts as unchanged.
        original = new Aircraft(aircraft);

        int[] fields = {R.id.edImmat, R.id.edType, R.id.edPoidsVide, R.id.edPoidsMax, R.id.edLevier, R.id.edMoment, R.id.edCarburant, R.id.edConso, R.id.edReserve};
        // Fields are filled before the watchers are attached, so these setText calls do not reach
        // InputWatcher.
        refreshFields();
        for (int id : fields) {
            EditText editText = (EditText) findViewById(id);
            editText.addTextChangedListener(new InputWatcher(this, editText, 0));
        }

        // Each unit list is fixed, and select uses the aircraft's unit value as the position, so a
        // speedUnit of 1 means "km/h" and a massUnit of 1 means "lbs".
        setupSpinner(R.id.spinUnitVitesse, "spinUnitVitesse", new String[]{"kt", "km/h", "mph"});
        setupSpinner(R.id.spinUnitTaux, "spinUnitTaux", new String[]{"ft/min", "m/s"});
        setupSpinner(R.id.spinUnitConso, "spinUnitConso", new String[]{"l", "gal.US", "gal.IMP"});
        setupSpinner(R.id.spinUnitBras, "spinUnitBras", new String[]{"m", "mm", "ft", "in"});
        setupSpinner(R.id.spinUnitMasse, "spinUnitMasse", new String[]{"kg", "lbs"});
        refreshSpinners();

        CheckBox defaultBox = (CheckBox) findViewById(R.id.defaultAircraft);
        // The null check matters: an unsaved aircraft gives -1, which would otherwise equal the -1
        // default of an unset preference and tick the box.
        defaultBox.setChecked(aircraft.getLocalId() != null && AppSettings.getInstance().prefs.getInt("DEFAULT_AIRCRAFT_ID", -1) == selectedId());
        // The listener is attached after setChecked, so the initial state does not trigger it.
        defaultBox.setOnCheckedChangeListener(new CheckChangeListener(this, 2));

        Button deleteButton = (Button) findViewById(R.id.deleteAircraft);
        // Only a saved aircraft, one with a local id, offers deletion.
        deleteButton.setVisibility(aircraft.getLocalId() == null ? View.GONE : View.VISIBLE);
        deleteButton.setOnClickListener(new AircraftItemClickListener(this, 1));

        refreshWeightAndBalance();
    }

    private void setupSpinner(int id, String tag, String[] units) {
        Spinner spinner = (Spinner) findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, units);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setTag(tag);
        spinner.setOnItemSelectedListener(new SpinnerItemListener(0, this));
    }

    /** Writes the aircraft values into the form fields. */
    public final void refreshFields() {
        ((TextView) findViewById(R.id.title_immat)).setText(aircraft.registration);
        ((EditText) findViewById(R.id.edImmat)).setText(aircraft.registration);
        ((EditText) findViewById(R.id.edType)).setText(aircraft.model);
        // values[i] is shown in the field ids[i], so both arrays must keep the same length and
        // order.
        double[] values = {aircraft.cruiseSpeed, aircraft.climbSpeed, aircraft.descentSpeed, aircraft.climbRate, aircraft.descentRate, aircraft.fuelConsumption, aircraft.density};
        int[] ids = {R.id.edPoidsVide, R.id.edPoidsMax, R.id.edLevier, R.id.edMoment, R.id.edCarburant, R.id.edConso, R.id.edReserve};
        for (int i = 0; i < ids.length; i++) {
            // A value of 0 is shown as an empty field rather than "0".
            EditText editText = (EditText) findViewById(ids[i]);
            // Only a changed value is written, so the cursor of the field being typed in stays put.
            String text = values[i] == 0 ? "" : FileUtils.formatDecimal(values[i]);
            if (!text.equals(editText.getText().toString())) {
                editText.setText(text);
            }
        }
    }

    /** Puts the unit spinners on the aircraft's units and writes the unit labels of the lists. */
    public final void refreshSpinners() {
        select(R.id.spinUnitVitesse, aircraft.speedUnit);
        select(R.id.spinUnitTaux, aircraft.rateUnit);
        select(R.id.spinUnitConso, aircraft.fuelUnit);
        select(R.id.spinUnitBras, aircraft.armUnit);
        select(R.id.spinUnitMasse, aircraft.massUnit);
        ((TextView) findViewById(R.id.envelopeUnits)).setText(aircraft.getArmUnitLabel() + " / " + aircraft.getMassUnitLabel());
    }

    /** Selects a unit only when it changes, so the spinner's listener does not run again for the same one. */
    private void select(int id, int position) {
        Spinner spinner = (Spinner) findViewById(id);
        if (spinner.getSelectedItemPosition() != position) {
            spinner.setSelection(position);
        }
    }

    /** Rebuilds the envelope points and the weight stations lists. */
    public final void refreshStations() {
        LinearLayout pointsList = (LinearLayout) findViewById(R.id.envelopeList);
        // Both lists are cleared and rebuilt in full, so after a deletion the remaining rows are
        // renumbered and their tags match the new positions.
        pointsList.removeAllViews();
        for (int i = 0; i < aircraft.points.size(); i++) {
            // latitude holds the arm and longitude the mass, as the label below shows.
            CoordinatePair point = (CoordinatePair) aircraft.points.get(i);
            LinearLayout row = newRow();
            TextView label = new TextView(this);
            label.setText((i + 1) + " : " + FileUtils.formatDecimal(point.latitude) + " " + aircraft.getArmUnitLabel() + " / " + FileUtils.formatDecimal(point.longitude) + " " + aircraft.getMassUnitLabel());
            // Width 0 with weight 1 (and -2, wrap_content, as height) lets the label take all the
            // width the delete button leaves.
            row.addView(label, new LinearLayout.LayoutParams(0, -2, 1));
            Button delete = new Button(this);
            delete.setText("X");
            // The number shown to the user, as ActionClickListener3 0 prints the tag as it is.
            delete.setTag(Integer.valueOf(i + 1));
            delete.setOnClickListener(new ActionClickListener3(this, delete, point, 0));
            row.addView(delete);
            pointsList.addView(row);
        }

        LinearLayout stationsList = (LinearLayout) findViewById(R.id.stationsList);
        stationsList.removeAllViews();
        for (int i = 0; i < aircraft.stations.size(); i++) {
            Waypoint station = (Waypoint) aircraft.stations.get(i);
            LinearLayout row = newRow();
            TextView name = new TextView(this);
            // Stations of type 3 are measured in the fuel unit, all others in the mass unit.
            name.setText((i + 1) + ". " + station.name + " (" + (station.type == 3 ? aircraft.getFuelUnitLabel() : aircraft.getMassUnitLabel()) + ")");
            // Unlike the envelope delete tags, station tags are zero-based list indexes.
            name.setTag(Integer.valueOf(i));
            name.setOnClickListener(new AircraftItemClickListener(this, 0));
            // Weight 2 against 1 for each number field gives the name half of the row's width.
            row.addView(name, new LinearLayout.LayoutParams(0, -2, 2));
            // Every row reuses the same two view ids; the index tag set in stationField is what
            // tells rows apart.
            row.addView(stationField(R.id.station_bras, station.latitude, i), new LinearLayout.LayoutParams(0, -2, 1));
            row.addView(stationField(R.id.station_mark, station.longitude, i), new LinearLayout.LayoutParams(0, -2, 1));
            Button delete = new Button(this);
            delete.setText("X");
            delete.setTag(Integer.valueOf(i));
            delete.setOnClickListener(new ActionClickListener3(this, delete, station, 1));
            row.addView(delete);
            stationsList.addView(row);
        }
        ((TextView) findViewById(R.id.stationUnits)).setText(aircraft.getArmUnitLabel() + " / max");
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private EditText stationField(int id, double value, int index) {
        EditText editText = new EditText(this);
        editText.setId(id);
        // Decimal numbers without the signed flag, so the keyboard offers no minus sign.
        editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setText(FileUtils.formatDecimal(value));
        editText.setTag(Integer.valueOf(index));
        // The watcher is added after setText, so filling the field does not trigger it.
        editText.addTextChangedListener(new InputWatcher(this, editText, 0));
        return editText;
    }

    public final void refreshWeightAndBalance() {
        refreshStations();
    }

    /** android:onClick of the envelope "add" button: appends the arm / mass typed below the list. */
    public void btnAddPointTouched(View view) {
        EditText armField = (EditText) findViewById(R.id.envelopeArm);
        EditText massField = (EditText) findViewById(R.id.envelopeMass);
        try {
            CoordinatePair point = new CoordinatePair();
            // Both values are parsed before the point is added, so a bad mass leaves the list
            // unchanged; "12,5" or an empty field throws NumberFormatException and shows the
            // alert.
            point.latitude = Double.parseDouble(armField.getText().toString());
            point.longitude = Double.parseDouble(massField.getText().toString());
            aircraft.points.add(point);
            // The input fields are cleared only when the point was added, so a typo can be
            // corrected in place.
            armField.setText("");
            massField.setText("");
            refreshStations();
        } catch (NumberFormatException e) {
            FileUtils.showAlert(R.string.failure, this, "Saisissez le bras de levier et la masse du point.");
        }
    }

    /** android:onClick of the "add station" button. */
    public void btnAddStationTouched(View view) {
        PointEditFragment fragment = new PointEditFragment();
        // The dialog gets the working copy itself, not a copy, so a station it adds lands directly
        // in this aircraft.
        fragment.aircraft = aircraft;
        fragment.originalPoint = null;
        fragment.show(getSupportFragmentManager(), "AircraftAddStation");
    }

    /** android:onClick of the save button. */
    public void btnSaveAircraftTouched(View view) {
        // Saving reuses the listener behind the exit dialog's yes button; it is called with a null
        // dialog and button 0.
        new DialogActionListener2(this, 0, this).onClick(null, 0);
    }

    @Override
    public void onBackPressed() {
        // With no change against the baseline, back leaves without asking.
        if (aircraft.isSameAs(original)) {
            super.onBackPressed();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Enregistrer les modifications de l'appareil ?").setTitle(getResources().getText(R.string.dialog_title));
        builder.setPositiveButton(getResources().getText(R.string.dialog_yes), new DialogActionListener2(this, 0, this));
        builder.setNegativeButton(getResources().getText(R.string.dialog_no), new AircraftDialogClickListener(this, 1));
        builder.create().show();
    }
}
