package fr.alvatix.aviation;

import android.view.View;
import android.widget.TextView;

/**
 * Handles clicks on the latitude field (mode 0) or the longitude field (any other mode) of a
 * coordinate input.
 */
public final class SelectionClickListener implements View.OnClickListener {
    public final int mode;
    public final CoordinateInputFragment owner;
    public final TextView labelView;
    public final TextView subLabelView;

    public SelectionClickListener(CoordinateInputFragment owner, TextView labelView, TextView subLabelView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.labelView = labelView;
        this.subLabelView = subLabelView;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // When not editing, a click starts editing this field, clears it and updates both
                // labels. While editing, a click on the focused field applies the input, and a
                // click on the other field does nothing.
                if (!owner.cis_editing) {
                    owner.cis_latitudeButton.setBackgroundResource(R.drawable.coledit_coordinate_longnatural);
                    labelView.setText(R.string.lang_input_latitude);
                    subLabelView.setText(R.string.lang_input_latitude_hint);
                    owner.cis_focusedField = owner.cis_latitudeField;
                    owner.cis_focusedField.setText("");
                    owner.cis_editing = true;
                } else if (owner.cis_focusedField.equals(owner.cis_latitudeField)) {
                    owner.parseAndApply();
                }
                return;
            default:
                if (!owner.cis_editing) {
                    owner.cis_longitudeButton.setBackgroundResource(R.drawable.coledit_coordinate_longnatural);
                    labelView.setText(R.string.lang_input_longitude);
                    subLabelView.setText(R.string.lang_input_longitude_hint);
                    owner.cis_focusedField = owner.cis_longitudeField;
                    owner.cis_focusedField.setText("");
                    owner.cis_editing = true;
                } else if (owner.cis_focusedField.equals(owner.cis_longitudeField)) {
                    owner.parseAndApply();
                }
                return;
        }
    }
}
