/*
 * Toggles coordinate entry on the owning fragment, for latitude in mode 0 and longitude in any
 * other mode. A first click while not editing does four things: it highlights the matching button,
 * sets the labels to that axis's prompt and hint, clears the field, and makes it the focused field
 * that the keypad's delete key trims. A second click on the same button while editing calls
 * parseAndApply. A click on the other axis's button during editing does nothing, so only one field
 * is edited at a time.
 */
package fr.alvatix.aviation;

import android.view.View;
import android.widget.TextView;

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
                if (!owner.editing) {
                    owner.latitudeButton.setBackgroundResource(R.drawable.coledit_coordinate_longnatural);
                    labelView.setText(R.string.lang_input_latitude);
                    subLabelView.setText(R.string.lang_input_latitude_hint);
                    owner.focusedField = owner.latitudeField;
                    // Entry starts from an empty field rather than from the previous value.
                    owner.focusedField.setText("");
                    owner.editing = true;
                } else if (owner.focusedField.equals(owner.latitudeField)) {
                    // Only the button that started editing can finish it.
                    owner.parseAndApply();
                }
                return;
            default:
                if (!owner.editing) {
                    owner.longitudeButton.setBackgroundResource(R.drawable.coledit_coordinate_longnatural);
                    labelView.setText(R.string.lang_input_longitude);
                    subLabelView.setText(R.string.lang_input_longitude_hint);
                    owner.focusedField = owner.longitudeField;
                    owner.focusedField.setText("");
                    owner.editing = true;
                } else if (owner.focusedField.equals(owner.longitudeField)) {
                    owner.parseAndApply();
                }
                return;
        }
    }
}
