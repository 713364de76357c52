/*
 * Saves one of three route-filter switches to shared preferences each time it is toggled, with the
 * key chosen by the mode fixed at construction: 0 for DOS_AD, 1 for DOS_ULM, any other value for
 * DOS_HELI.
 */
package fr.alvatix.aviation;

import android.widget.CompoundButton;
import android.widget.Switch;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final Switch switchView;
    public final RouteFilterDialog owner;

    public SwitchCheckListener(RouteFilterDialog owner, Switch switchView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.switchView = switchView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (mode) {
            case 0:
                // Stored as 1 when on and 2 when off, never 0. routeChanged lets the dialog know
                // a reload is needed.
                AppSettings.getInstance().prefsEditor.putInt("DOS_AD", this.switchView.isChecked() ? 1 : 2);
                // commit writes synchronously before routeChanged is set; the state is read from
                // switchView rather than from the isChecked argument.
                AppSettings.getInstance().prefsEditor.commit();
                this.owner.routeChanged = Boolean.TRUE;
                return;
            case 1:
                AppSettings.getInstance().prefsEditor.putInt("DOS_ULM", this.switchView.isChecked() ? 1 : 2);
                AppSettings.getInstance().prefsEditor.commit();
                this.owner.routeChanged = Boolean.TRUE;
                return;
            default:
                AppSettings.getInstance().prefsEditor.putInt("DOS_HELI", this.switchView.isChecked() ? 1 : 2);
                AppSettings.getInstance().prefsEditor.commit();
                this.owner.routeChanged = Boolean.TRUE;
        }
    }
}
