/*
 * Writes the SUP AIP spinner choices to shared preferences and commits after each selection. Mode
 * 0 handles the ceiling spinner, and any other mode the reference spinner. items is the same list
 * the spinner's adapter was built from, so a position indexes it directly.
 */
package fr.alvatix.aviation;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class FilterSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final ArrayList items;

    public FilterSelectionListener(ArrayList strs, int i) {
        mode = i;
        items = strs;
    }

    private final void discardSelection(AdapterView adapterView) {
    }

    private final void discardOtherSelection(AdapterView adapterView) {
    }

    @Override
    // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (mode) {
            // Position p is stored as 500 * (p + 1), so position 0 gives 500 and position 5 gives
            // 3000. The UNLIMITED entry is stored as 99999, the value DateRangeDialogFragment
            // checks when restoring the selection.
            case 0:
                // The last entry stands for no ceiling limit
                if (position == this.items.size() - 1) {
                    AppSettings.getInstance().prefsEditor.putInt("SUPAIP_CEILING_FILTER", 99999);
                } else {
                    AppSettings.getInstance().prefsEditor.putInt("SUPAIP_CEILING_FILTER", 500 * (position + 1));
                }
                AppSettings.getInstance().prefsEditor.commit();
                return;
            default:
                // Position 0 is the placeholder entry and clears the filter with an empty string.
                // Any other position stores that reference's text.
                if (position == 0) {
                    AppSettings.getInstance().prefsEditor.putString("SUPAIP_ONE_FILTER", "");
                } else {
                    AppSettings.getInstance().prefsEditor.putString("SUPAIP_ONE_FILTER", (String) this.items.get(position));
                }
                AppSettings.getInstance().prefsEditor.commit();
                return;
        }
    }

    @Override
    // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
