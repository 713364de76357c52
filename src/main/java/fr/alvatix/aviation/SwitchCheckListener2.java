package fr.alvatix.aviation;

import android.widget.CompoundButton;
import android.widget.Switch;

public final class SwitchCheckListener2 implements CompoundButton.OnCheckedChangeListener {
    public final DossierListAdapter owner;
    public final Switch toggle;

    public SwitchCheckListener2(DossierListAdapter adapter, Switch uiSwitch) {
        this.owner = adapter;
        this.toggle = uiSwitch;
    }

    /**
     * The switch tag must be a DocumentListLoader. Its expanded state is kept in memory and persisted
     * under prefKey before the filter list is rebuilt.
     */
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        DossierListAdapter adapter = this.owner;
        Switch uiSwitch = this.toggle;
        DocumentListLoader tabAdapter = (DocumentListLoader) uiSwitch.getTag();
        tabAdapter.expanded = uiSwitch.isChecked();
        AppSettings.getInstance().prefsEditor.putBoolean(tabAdapter.prefKey, uiSwitch.isChecked());
        AppSettings.getInstance().prefsEditor.commit();
        ((DocFilterDialog) adapter.owner).populateList();
    }
}
