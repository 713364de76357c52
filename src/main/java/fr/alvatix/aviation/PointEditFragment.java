/*
 * Dialog for creating or editing a station in an aircraft's weight-and-balance list. onCreateView
 * works on editedPoint, built from the original point or fresh when none was given, and
 * refreshButtons redraws the five type buttons and unit labels from its type. OptionClickListener
 * sets changed and dismisses. onDismiss then writes the edit back into the original, or appends it
 * to the aircraft's stations, and asks the AircraftActivity to refresh. Callers must set aircraft,
 * and originalPoint when editing, before the view is created.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

public class PointEditFragment extends SizedDialogFragment {
    /**
     * Set only by the confirm button; cancel or any other dismissal leaves it false, so onDismiss
     * saves nothing.
     */
    public boolean changed = false;
    /**
     * Null means creation mode; it picks the title, the starting point and how onDismiss saves.
     */
    public Waypoint originalPoint;
    public Waypoint editedPoint;
    public Aircraft aircraft;

    /** Highlights the button of the selected type and updates the labels. */
    public final void refreshButtons() {
        short shortValue;
        // The views are looked up on each call, so this needs rootView already inflated.
        View undercarriageButton = (ImageButton) this.rootView.findViewById(R.id.undercarriage);
        View backButton = (ImageButton) this.rootView.findViewById(R.id.undercarridge_back);
        View rightButton = (ImageButton) this.rootView.findViewById(R.id.undercarriage_right);
        View leftButton = (ImageButton) this.rootView.findViewById(R.id.undercarriage_left);
        View tankButton = (ImageButton) this.rootView.findViewById(R.id.tank);
        // Tags 0 to 4 are the values OptionClickListener stores into editedPoint.type on a
        // click.
        undercarriageButton.setTag(Short.valueOf((short) 0));
        backButton.setTag(Short.valueOf((short) 1));
        rightButton.setTag(Short.valueOf((short) 2));
        leftButton.setTag(Short.valueOf((short) 4));
        tankButton.setTag(Short.valueOf((short) 3));
        // All five start inactive, so exactly one active drawable remains after the branch below.
        undercarriageButton.setBackgroundResource(R.drawable.undercarriage_inactive);
        backButton.setBackgroundResource(R.drawable.undercarriage_back_inactive);
        rightButton.setBackgroundResource(R.drawable.undercarriage_right_inactive);
        leftButton.setBackgroundResource(R.drawable.undercarriage_left_inactive);
        tankButton.setBackgroundResource(R.drawable.tank_inactive);
        shortValue = this.editedPoint.type;
        if (shortValue == (short) 0) {
            undercarriageButton.setBackgroundResource(R.drawable.undercarriage);
        } else if (shortValue == (short) 1) {
            backButton.setBackgroundResource(R.drawable.undercarridge_back);
        } else if (shortValue == (short) 2) {
            rightButton.setBackgroundResource(R.drawable.undercarriage_right);
        } else if (shortValue == (short) 4) {
            leftButton.setBackgroundResource(R.drawable.undercarriage_left);
        } else {
            // Any value other than 0, 1, 2 and 4, not only 3, highlights the tank button.
            tankButton.setBackgroundResource(R.drawable.tank);
        }
        // A single listener with code 2 serves all five buttons; it tells them apart by the tags
        // set above.
        OptionClickListener optionClickListener = new OptionClickListener(this, 2);
        undercarriageButton.setOnClickListener(optionClickListener);
        backButton.setOnClickListener(optionClickListener);
        rightButton.setOnClickListener(optionClickListener);
        leftButton.setOnClickListener(optionClickListener);
        tankButton.setOnClickListener(optionClickListener);
        TextView weightLabel = (TextView) this.rootView.findViewById(R.id.weight_label);
        shortValue = this.editedPoint.type;
        // Types 0 and 3 have their own label; 1, 2, 4 and any other value share the second-station
        // label.
        if (shortValue == (short) 0) {
            weightLabel.setText(R.string.label_undercarriage);
        } else if (shortValue == (short) 3) {
            weightLabel.setText(R.string.label_tank);
        } else {
            weightLabel.setText(R.string.label_station_2);
        }
        TextView unitLabel = (TextView) this.rootView.findViewById(R.id.weight_unit_label);
        // Only type 3 shows the fuel unit; every other type shows the mass unit.
        if (this.editedPoint.type == (short) 3) {
            unitLabel.setText(this.aircraft.getFuelUnitLabel());
        } else {
            unitLabel.setText(this.aircraft.getMassUnitLabel());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int i;
        requestNoTitle();
        this.rootView = layoutInflater.inflate(R.layout.dialog_create_point, viewGroup, false);
        TextView textView = (TextView) this.rootView.findViewById(R.id.title);
        if (this.originalPoint == null) {
            i = R.string.create_point_title;
        } else {
            i = R.string.update_point_title;
        }
        textView.setText(i);
        EditText editText = (EditText) this.rootView.findViewById(R.id.point_name);
        TextView textView2 = (EditText) this.rootView.findViewById(R.id.latitude);
        TextView textView3 = (TextView) this.rootView.findViewById(R.id.lat_lng_label);
        TextView textView4 = (EditText) this.rootView.findViewById(R.id.longitude);
        if (this.originalPoint != null) {
            // Edits go to editedPoint; the original only receives its fields in onDismiss after
            // confirmation.
            this.editedPoint = new Waypoint(this.originalPoint);
        } else {
            this.editedPoint = new Waypoint();
            // A new point starts as type 1 when the aircraft already has stations and as type 0
            // when the list is empty; for example, an empty list gives 0, the undercarriage
            // button.
            this.editedPoint.type = (short) (this.aircraft.stations.size() != 0 ? 1 : 0);
        }
        editText.setText(this.editedPoint.name);
        textView2.setText(FileUtils.formatDecimal(this.editedPoint.latitude));
        textView3.setText(this.aircraft.getArmUnitLabel());
        textView4.setText(FileUtils.formatDecimal(this.editedPoint.longitude));
        // Must run after editedPoint is set, since it reads editedPoint.type.
        refreshButtons();
        // Watchers are added after the fields are filled, so the initial setText calls do not
        // reach them.
        editText.addTextChangedListener(new InputWatcher(this, editText, 1));
        textView2.addTextChangedListener(new InputWatcher(this, textView2, 1));
        textView4.addTextChangedListener(new InputWatcher(this, textView4, 1));
        ((TextView) this.rootView.findViewById(R.id.ok)).setOnClickListener(new OptionClickListener(this, 0));
        ((TextView) this.rootView.findViewById(R.id.cancel)).setOnClickListener(new OptionClickListener(this, 1));
        return this.rootView;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // The keyboard is hidden from whichever view in the activity still has focus, and this is
        // skipped when nothing has focus.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
        if (this.changed) {
            // Only name, coordinates and type are written back, field by field, so the same
            // original object stays in the stations list.
            if (this.originalPoint != null) {
                this.originalPoint.name = this.editedPoint.name;
                this.originalPoint.latitude = this.editedPoint.latitude;
                this.originalPoint.longitude = this.editedPoint.longitude;
                this.originalPoint.type = this.editedPoint.type;
            } else {
                // New points are appended at the end of the stations list.
                this.aircraft.stations.add(this.editedPoint);
            }
            // The cast needs the fragment to be hosted by an AircraftActivity.
            AircraftActivity aircraftActivity = (AircraftActivity) getActivity();
            aircraftActivity.refreshWeightAndBalance();
            View scrollView = (ScrollView) aircraftActivity.findViewById(R.id.weight_and_balance_scroll_view);
            // CheckTask with code 1 runs on the scroll view 300 ms after the refresh call.
            scrollView.postDelayed(new CheckTask(1, scrollView), 300);
        }
    }
}
