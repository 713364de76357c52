package fr.alvatix.aviation;

import android.view.View;
import android.widget.Switch;

public final class SwitchClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v)
    {
        // We store the value into the preferences
        int defaultValue = SettingsActivity.DEFAULT_VALUE;
        Switch checkBox = (Switch) v;

        // We commit the change to prefs
        AppSettings.getInstance().prefsEditor.putInt((String) checkBox.getTag(), (checkBox.isChecked() ? 1 : 2));
        AppSettings.getInstance().prefsEditor.commit();
    }
}
