package fr.alvatix.aviation;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Slider listener of two dialogs, by mode: 0 the dossier route half-width (DOS_ROUTE), 1 the
 * dossier weather half-width (DOS_METEO), both RouteFilterDialog, stored in NM whatever unit is
 * shown; 2 the time shift of FlightSettingsDialog.
 */
public final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    public final Object owner;
    public final TextView label;
    public final int mode;

    public SeekBarListener2(Object owner, TextView label, int mode) {
        this.owner = owner;
        this.label = label;
        this.mode = mode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mode == 2) {
            ((FlightSettingsDialog) owner).updateTimeLabel(label, progress);
            return;
        }
        float value = ((CustomSeekBar) seekBar).getValueRounded();
        boolean nm = AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("NM");
        label.setText(String.format(Locale.US, "%.0f %s", value, FileUtils.getDistanceUnit()));
        int distanceNm = Math.round(nm ? value : value / 1.852f);
        AppSettings.getInstance().prefsEditor.putInt(mode == 0 ? "DOS_ROUTE" : "DOS_METEO", distanceNm);
        AppSettings.getInstance().prefsEditor.commit();
        ((RouteFilterDialog) owner).routeChanged = Boolean.TRUE;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
