/*
 * Click listener for the settings stepper buttons, where mode picks the preference and direction:
 * 0 and 1 lower and raise PROF_ALTITUDE by 500, 2 lowers PROF_REFRESH by 1 and any other mode
 * raises it by 1. A step is applied only when the current value passes its bound check, and then
 * it is committed and the matching label is refreshed.
 */
package fr.alvatix.aviation;

import android.view.View;
import android.widget.TextView;

public final class SettingsStepListener implements View.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;
    public final TextView valueView;

    public SettingsStepListener(SettingsActivity settingsActivity, TextView textView, int i) {
        this.mode = i;
        this.activity = settingsActivity;
        this.valueView = textView;
    }

    @Override
    public final void onClick(View view) {
        TextView textView = this.valueView;
        SettingsActivity settingsActivity = this.activity;
        switch (mode) {
            case 0: {
                int i = SettingsActivity.DEFAULT_VALUE;
                settingsActivity.getClass();
                int altitude = AppSettings.getInstance().prefs.getInt("PROF_ALTITUDE", 1000);
                // The value is checked before subtracting: 1000 becomes 500, and the next tap does
                // nothing, so steps from the default 1000 stay within 500 to 3000.
                if (altitude > 500) {
                    AppSettings.getInstance().prefsEditor.putInt("PROF_ALTITUDE", altitude - 500);
                    AppSettings.getInstance().prefsEditor.commit();
                    // The label is refreshed only after the new value is committed, and not at all
                    // when the bound stops the step.
                    SettingsActivity.setAltitudeLabel(textView);
                    return;
                }
                return;
            }
            case 1: {
                int i2 = SettingsActivity.DEFAULT_VALUE;
                settingsActivity.getClass();
                int altitude = AppSettings.getInstance().prefs.getInt("PROF_ALTITUDE", 1000);
                // The bound is tested before adding, so a stored value off the 500 grid, such as
                // 2900, would still step to 3400.
                if (altitude < 3000) {
                    AppSettings.getInstance().prefsEditor.putInt("PROF_ALTITUDE", altitude + 500);
                    AppSettings.getInstance().prefsEditor.commit();
                    SettingsActivity.setAltitudeLabel(textView);
                    return;
                }
                return;
            }
            case 2: {
                int i3 = SettingsActivity.DEFAULT_VALUE;
                settingsActivity.getClass();
                int interval = AppSettings.getInstance().prefs.getInt("PROF_REFRESH", 3);
                // Stepping from the default 3, the interval stays within 1 to 6: 2 goes to 1, and
                // further taps are ignored.
                if (interval > 1) {
                    AppSettings.getInstance().prefsEditor.putInt("PROF_REFRESH", interval - 1);
                    AppSettings.getInstance().prefsEditor.commit();
                    SettingsActivity.setRefreshLabel(textView);
                    return;
                }
                return;
            }
            default: {
                int i4 = SettingsActivity.DEFAULT_VALUE;
                settingsActivity.getClass();
                int interval2 = AppSettings.getInstance().prefs.getInt("PROF_REFRESH", 3);
                // At 6 the tap changes nothing and the label is left as it is.
                if (interval2 < 6) {
                    AppSettings.getInstance().prefsEditor.putInt("PROF_REFRESH", interval2 + 1);
                    AppSettings.getInstance().prefsEditor.commit();
                    SettingsActivity.setRefreshLabel(textView);
                    return;
                }
                return;
            }
        }
    }
}
