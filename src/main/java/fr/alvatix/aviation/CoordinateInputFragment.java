package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Keypad editor for a latitude/longitude pair. editing and focusedField describe the field being
 * typed in. refreshDisplay resets both and rewrites the fields from latitude and longitude.
 */
public class CoordinateInputFragment extends Fragment {
    // Internal states
    public boolean editing;

    public double longitude;
    public double latitude;

    public EditText focusedField;
    public SizedDialogFragment coordinateListener;

    // UI references.
    public EditText latitudeField;
    public EditText longitudeField;

    public ImageButton latitudeButton;
    public ImageButton longitudeButton;

    // On key press
    public final void appendKey(String key) {
        // Keys are ignored outside an edit session, because focusedField is only set while
        // editing.
        if (!editing)
            return;

        // We give a short haptic feedback
        Vibrator v = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator())
        {
            v.vibrate(35);
        }

        // No length or character check is done here; parseAndApply validates the text.
        focusedField.setText(String.format("%s%s", focusedField.getText(), key));
    }

    /**
     * Tries three formats in order: decimal degrees, then degrees with decimal minutes, then
     * degrees minutes seconds. It stops at the first in-range value. -9999 marks "not parsed"; it
     * lies outside both ranges, so it can never be a valid result.
     */
    public final void parseAndApply() {
        // We refuse to apply empty values !
        if (focusedField.getText().toString().equals("")) {
            // Empty input ends editing and restores the stored value without changing it.
            // Whitespace-only text is not caught here; it fails all three patterns and reaches the
            // dialog.
            refreshDisplay();

            return;
        }

        double value = -9999;
        String text = focusedField.getText().toString().trim();

        // We remove double spaces
        text = text.replaceAll(" +", " ");

        // First, we try to parse the number as a decimal degree
        Pattern pattern = Pattern.compile("^[-]?[0-9]*(\\.)?[0-9]+$");
        // Matches an optional minus, digits, an optional dot and at least one final digit. "-1.5"
        // gives -1.5, while "12.", "+12" and "N12" do not match.
        if (pattern.matcher(text).find())
        {
            // We can apply that right now
            try {
                // Is the value in the range ?
                if (isValidCoordinate(Double.parseDouble(text)))
                    value = Double.parseDouble(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Then, we try to parse the number as a decimal minutes
        if (value == -9999)
        {
            // Degrees and decimal minutes, with one optional leading N, S, E, W or minus. For
            // example, "N 45 30.5" gives 45 + 30.5/60 = 45.508333.
            pattern = Pattern.compile("^[NSEW-]?\\s*[0-9]+\\s+[0-9]+(\\.[0-9]+)?$");
            if (pattern.matcher(text).find())
            {
                boolean isSouth = false;
                boolean isWest = false;
                // We check if coordinate is in the negative
                if (text.contains("S") || text.contains("W") || text.contains("-"))
                {
                    isSouth = true;
                    isWest = true;
                }

                // We remove redundant components and extra space(s) if any
                text = text.replaceAll("[NSEW-]", "").trim();

                // We get the degrees and minutes
                String[] parts = text.split(" ", -1);
                double d = Double.parseDouble(parts[0]);
                double m = Double.parseDouble(parts[1]);

                // Finally, we converts to decimal degree
                value = (d + m / 60.0);

                if (isSouth || isWest)
                    value = -value;
                // Minutes are not bounded below 60; only the final degree range is checked. "10
                // 90" gives 11.5.
                if (!isValidCoordinate(value))
                    value = -9999;
            }
        }

        // And finally, we try to parse the number as a DMS
        if (value == -9999) {
            // For example, "E 2 20 30" gives 2 + 20/60 + 30/3600 = 2.341667.
            pattern = Pattern.compile("^[NSEW-]?\\s*[0-9]+\\s+[0-9]+\\s+[0-9]+(\\.[0-9]+)?$");
            if (pattern.matcher(text).find()) {
                boolean isSouth = false;
                boolean isWest = false;
                // We check if coordinate is in the negative
                if (text.contains("S") || text.contains("W") || text.contains("-")) {
                    isSouth = true;
                    isWest = true;
                }

                // We remove redundant components and extra space(s) if any
                text = text.replaceAll("[NSEW-]", "").trim();

                // We get the degrees, minutes and seconds
                String[] parts = text.split(" ", -1);
                double d = Double.parseDouble(parts[0]);
                double m = Double.parseDouble(parts[1]);
                double s = Double.parseDouble(parts[2]);

                // Finally, we converts to decimal degree
                value = (d + m / 60.0 + s / 3600.0);

                if (isSouth || isWest)
                    value = -value;
                if (!isValidCoordinate(value)) {
                    value = -9999;
                }
            }
        }

        // If value is still -9999 (error) then we ask the user what to do
        if (value == -9999) {
            // Ask the user if something goes wrong
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // We alert the user that something goes wrong
            builder.setMessage("Le format n'est pas valide, voulez-vous annuler la saisie ?").setTitle(getResources().getText(R.string.ALERT_TITLE_CONFIRM));
            builder.setPositiveButton(getResources().getText(R.string.YES),
                    new DialogActionListener(5, this));

            builder.setNegativeButton(getResources().getText(R.string.NO),
                    new DialogClickListener3(12));

            // Create the AlertDialog
            builder.create().show();
        } else {
            // We set the new value
            if (focusedField.equals(latitudeField))
            {
                latitude = value;
                ((CoordinateListener) coordinateListener).onLatitudeChanged(value);
            }
            else
            {
                longitude = value;
                ((CoordinateListener) coordinateListener).onLongitudeChanged(value);
            }

            refreshDisplay();
        }
    }

    /**
     * STYLE_COORD 3 shows six decimals with Locale.US, so the separator is always a dot. 2 shows
     * degrees and minutes. Any other value, including the default 1, shows DMS. The boolean
     * argument is true for latitude and false for longitude.
     */
    public final void refreshDisplay() {
        // We redefine the state of both fields
        editing = false;
        focusedField = null;

        // We reset buttons states
        latitudeButton.setBackgroundResource(R.drawable.bg_button_selector);
        longitudeButton.setBackgroundResource(R.drawable.bg_button_selector);

        // We set the number format & we refresh the display
        SharedPreferences prefs = AppSettings.getInstance().prefs;
        int coordStyle = prefs.getInt("STYLE_COORD", 1);

        switch(coordStyle)
        {
            case 3:
            {
                latitudeField.setText(String.format(Locale.US, "%.6f", latitude));
                longitudeField.setText(String.format(Locale.US, "%.6f", longitude));

                break;
            }
            case 2:
            {
                latitudeField.setText(FileUtils.formatCoordinateMinutes(latitude, true));
                longitudeField.setText(FileUtils.formatCoordinateMinutes(longitude, false));
                break;
            }
            default:
            {
                latitudeField.setText(FileUtils.formatLatitudeDms(latitude, true));
                longitudeField.setText(FileUtils.formatLatitudeDms(longitude, false));
                break;
            }
        }
    }

    /**
     * focusedField must be non-null. Bounds are inclusive: latitude -90..90, longitude -180..180.
     * NaN, or a focus on neither field, returns false.
     */
    public final boolean isValidCoordinate(double val) {
        // We check if a coordinate is within the range
        return ((focusedField.equals(latitudeField) && -90 <= val && val <= 90) ||
                (focusedField.equals(longitudeField) && -180 <= val && val <= 180));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // We load the layout
        View view = inflater.inflate(R.layout.fragment_coordinates_input, container, false);

        // Set up the UI element
        latitudeField = view.findViewById(R.id.login_measure);
        longitudeField = view.findViewById(R.id.altmodif_measure);

        TextView secondsField = view.findViewById(R.id.altmodif_secondsfield);
        TextView minutesField = view.findViewById(R.id.altmodif_minutefield);

        latitudeButton = view.findViewById(R.id.btn_altcorrection_add);
        longitudeButton = view.findViewById(R.id.btn_altcorrection_sub);

        view.findViewById(R.id.btn_altcorrection_add).setOnClickListener(new SelectionClickListener(this, secondsField, minutesField, 0));
        view.findViewById(R.id.btn_altcorrection_sub).setOnClickListener(new SelectionClickListener(this, secondsField, minutesField, 1));

        // First, we register only one handler for all controls
        KeypadClickListener keyboardHandler = new KeypadClickListener(this, 0);

        view.findViewById(R.id.kbd_num_1).setOnClickListener(keyboardHandler);
        view.findViewById(R.id.kbd_num_2).setOnClickListener(keyboardHandler);
        view.findViewById(R.id.kbd_num_3).setOnClickListener(keyboardHandler);
        view.findViewById(R.id.kbd_num_4).setOnClickListener(keyboardHandler);
        view.findViewById(R.id.kbd_num_5).setOnClickListener(keyboardHandler);
        view.findViewById(R.id.kbd_num_6).setOnClickListener(keyboardHandler);
        view.findViewById(R.id.kbd_num_7).setOnClickListener(keyboardHandler);
        view.findViewById(R.id.kbd_num_8).setOnClickListener(keyboardHandler);
        view.findViewById(R.id.kbd_num_9).setOnClickListener(keyboardHandler);
        view.findViewById(R.id.kbd_num_blank).setOnClickListener(keyboardHandler);
        view.findViewById(R.id.kbd_num_0).setOnClickListener(keyboardHandler);
        view.findViewById(R.id.kbd_num_dot).setOnClickListener(keyboardHandler);

        view.findViewById(R.id.kbd_num_clear).setOnClickListener(new KeypadClickListener(this, 1));
        view.findViewById(R.id.kbd_cancel).setOnClickListener(new KeypadClickListener(this, 2));

        // And finally, we refresh the display
        refreshDisplay();

        // And then, we return the view
        return view;
    }
}
