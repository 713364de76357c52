/*
 * Click listener whose action depends on mode, acting on a DateRangeDialogFragment. Mode 0 resets
 * the stored SUP AIP date range to the two day bounds from SupAipExporter and refreshes the
 * dialog's labels. Any other mode sets the fragment's fromMapView flag and dismisses it.
 */
package fr.alvatix.aviation;

import android.view.View;

public final class SupAipClickListener implements View.OnClickListener {

    public final DateRangeDialogFragment object;
    public final int mode;

    public SupAipClickListener(
            final DateRangeDialogFragment context,
            final int mode
    ) {

        super();
        this.mode = mode;
        this.object = context;
    }

    @Override
    public void onClick(final View view) {

        // Mode 0 is the reset button; every other value acts as the dismiss action.
        switch (this.mode) {
            case 0:
                // Réinitialisation de la période des SUP AIP
                AppSettings.getInstance().prefsEditor.putLong("SUPAIP_DATE_FROM", SupAipExporter.utcDayBoundMillis(false));
                AppSettings.getInstance().prefsEditor.putLong("SUPAIP_DATE_TO", SupAipExporter.utcDayBoundMillis(true));
                // The default range is committed before updateDateLabels runs.
                AppSettings.getInstance().prefsEditor.commit();
                this.object.updateDateLabels();
                break;
            default:
                // Set before dismiss() runs.
                this.object.fromMapView = true;
                this.object.dismiss();
                break;
        }
    }
}
