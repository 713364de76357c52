package fr.alvatix.aviation;

import android.view.View;

/**
 * Mode 0 resets the SUP AIP period. Any other mode sets fromMapView and refreshes the dialog.
 */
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

        switch (this.mode) {
            case 0:
                // Réinitialisation de la période des SUP AIP
                AppSettings.getInstance().prefsEditor.putLong("SUPAIP_DATE_FROM", DateUtils.defaultSupAipDate(false));
                AppSettings.getInstance().prefsEditor.putLong("SUPAIP_DATE_TO", DateUtils.defaultSupAipDate(true));
                // The default range is committed before refreshDates runs.
                AppSettings.getInstance().prefsEditor.commit();
                this.object.refreshDates();
                break;
            default:
                // Set before refresh(false, false) runs.
                this.object.fromMapView = true;
                this.object.refresh(false, false);
                break;
        }
    }
}
