package fr.alvatix.aviation;

import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * One listener serves three filter switches. Mode 0 is aerodromes, mode 1 is ULM, and any other
 * mode writes DOS_HELI.
 */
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
                // Stored as 1 when on and 2 when off, never 0. filtersChanged lets the dialog know
                // a reload is needed.
                Config.getInstance().editor.putInt("DOS_AD", this.switchView.isChecked() ? 1 : 2);
                Config.getInstance().editor.commit();
                this.owner.filtersChanged = Boolean.TRUE;
                return;
            case 1:
                Config.getInstance().editor.putInt("DOS_ULM", this.switchView.isChecked() ? 1 : 2);
                Config.getInstance().editor.commit();
                this.owner.filtersChanged = Boolean.TRUE;
                return;
            default:
                Config.getInstance().editor.putInt("DOS_HELI", this.switchView.isChecked() ? 1 : 2);
                Config.getInstance().editor.commit();
                this.owner.filtersChanged = Boolean.TRUE;
        }
    }
}
