package fr.alvatix.aviation;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

/**
 * Mode 0 appends the clicked key's own text, so the view must be a TextView. Mode 1 deletes the
 * last character, and any other mode cancels the input.
 */
public final class KeypadClickListener implements View.OnClickListener {
    public final int mode;
    public final CoordinateInputFragment owner;

    public KeypadClickListener(CoordinateInputFragment owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                owner.appendKey(((TextView) v).getText().toString());
                break;
            case 1:
                // Deleting works only while editing and when the field is non-empty. The 35 ms
                // vibration fires only when a character was actually removed.
                if (owner.editing) {
                    String current = owner.focusedField.getText().toString();
                    if (current.length() > 0) {
                        owner.focusedField.setText(current.substring(0, current.length() - 1));
                        Vibrator vibrator = (Vibrator) owner.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null && vibrator.hasVibrator()) vibrator.vibrate(35L);
                    }
                }
                break;
            default:
                owner.refreshDisplay();
                break;
        }
    }
}
