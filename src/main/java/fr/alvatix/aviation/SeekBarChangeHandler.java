/*
 * Routes seek bar progress changes to one of four activities, chosen by mode. Mode 0 updates a
 * load amount field and the totals, 1 resizes a profile, 2 swaps the shown satellite image, and
 * any other value saves a setting. The activity passed in must be of the type its mode casts to,
 * or onProgressChanged throws.
 */
package fr.alvatix.aviation;

import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.SeekBar;

public final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final BaseActivity activity;

    public SeekBarChangeHandler(BaseActivity baseActivity, int type) {
        this.mode = type;
        this.activity = baseActivity;
    }

    private void centrageTrackingStarted(SeekBar seekBar) {
    }

    private void centrageTrackingStopped(SeekBar seekBar) {
    }

    private void profileTrackingStarted(SeekBar seekBar) {
    }

    private void profileTrackingStopped(SeekBar seekBar) {
    }

    private void satTrackingStarted(SeekBar seekBar) {
    }

    private void satTrackingStopped(SeekBar seekBar) {
    }

    private void settingsTrackingStarted(SeekBar seekBar) {
    }

    private void settingsTrackingStopped(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        BaseActivity baseActivity = this.activity;
        switch (this.mode) {
            case 0:
                CentrageActivity centrageActivity = (CentrageActivity) baseActivity;
                // While the updating flag is set, changes are ignored. The seek bar tag must be an
                // Integer index valid for both amountFields and the aircraft stations.
                if (!centrageActivity.bFinishCentrage) {
                    Integer index = (Integer) seekBar.getTag();
                    EditText editText = (EditText) centrageActivity.amountFields.get(index);
                    Waypoint waypoint = (Waypoint) AppState.getInstance().navigation.aircraft.stations.get(index);
                    // The progress is read as a percentage of the station's longitude value and
                    // rounded. For example, progress 50 with longitude 80.0 gives 40.
                    long adjusted = Math.round(seekBar.getProgress() * waypoint.longitude / 100.0);
                    String formatted = FileUtils.formatDecimal(adjusted);
                    editText.setText(String.valueOf(formatted));
                    // Totals are recomputed only after the field holds its new text.
                    centrageActivity.recomputeTotals();
                    break;
                }
                break;
            case 1:
                ((ProfilNavActivity) baseActivity).updateProfileWidth(seekBar.getProgress());
                break;
            case 2:
                SatActivity activity = (SatActivity) baseActivity;
                int val = activity.seekBar.getValueRounded();
                // The rounded value indexes satellites, and values outside the list leave the
                // current image unchanged.
                if (val >= 0 && val < activity.satellites.size()) {
                    activity.photoView.setImageBitmap(BitmapFactory.decodeFile((String) activity.satellites.get(val)));
                    activity.zoomHelper.refresh();
                }
                break;
            default:
                CustomSeekBar c = (CustomSeekBar) seekBar;
                // The seek bar's tag is the preference key and must be a String. The rounded value
                // is stored under it and committed before the settings activity re-initialises its
                // seek bars.
                AppSettings.getInstance().prefsEditor.putInt((String) c.getTag(), c.getValueRounded());
                AppSettings.getInstance().prefsEditor.commit();
                ((SettingsActivity) baseActivity).initSeekBars();
                break;
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
        }
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
        }
    }
}
