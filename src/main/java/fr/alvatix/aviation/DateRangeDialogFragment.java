/*
 * Dialog for the SUP AIP filters: a date range, a flight-level ceiling and a single-reference
 * choice. Spinner choices are written to shared preferences by FilterSelectionListener. Dates are
 * saved through SupAipExporter's static methods, and updateDateLabels reads them back after every
 * change. On dismiss, either the map fragment or the main activity's SUP AIP display is refreshed,
 * so the new filters take effect.
 */
package fr.alvatix.aviation;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class DateRangeDialogFragment extends SizedDialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Tells onDateSet which bound the picked date belongs to.
     */
    public boolean editingStartDate;
    /**
     * On dismiss, refresh the map fragment instead of calling MainActivity.showHideSupAips.
     */
    public boolean fromMapView;

    /**
     * Both bounds are formatted in UTC as dd/MM/yy, so the day shown does not shift with the
     * device time zone.
     */
    public final void updateDateLabels() {
        Button dateFrom = (Button) this.rootView.findViewById(R.id.supaip_date_from_label);
        Button dateTo = (Button) this.rootView.findViewById(R.id.supaip_date_to_label);
        long millis = SupAipExporter.getDateFromMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.FRANCE);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFrom.setText(dateFormat.format(new Date(millis)));
        long millisTo = SupAipExporter.getDateToMillis();
        SimpleDateFormat dateFormatTo = new SimpleDateFormat("dd/MM/yy", Locale.FRANCE);
        dateFormatTo.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateTo.setText(dateFormatTo.format(new Date(millisTo)));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestNoTitle();
        this.rootView = inflater.inflate(R.layout.supaip_dates_dialog, container, false);
        ArrayList<String> values_filter_supaff = new ArrayList<>();
        // Builds FL005 to FL195: i = 500 gives "FL005" and i = 19500 gives "FL195". That is 39
        // entries, and UNLIMITED becomes the 40th. Position p stands for 500 * (p + 1).
        for (int i = 500; i <= 19500; i += 500) {
            values_filter_supaff.add(String.format(Locale.US, "FL%03d", Integer.valueOf(i / 100)));
        }
        values_filter_supaff.add("UNLIMITED");
        Spinner filter_supaff_spinner = (Spinner) this.rootView.findViewById(R.id.filter_supaff_spinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, values_filter_supaff.toArray(new String[0]));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_supaff_spinner.setAdapter(dataAdapter);
        // A stored 99999 selects UNLIMITED. Otherwise the value maps back to a position, so the
        // default 3000 gives 3000 / 500 - 1 = 5, which is "FL030".
        if (AppSettings.getInstance().prefs.getInt("SUPAIP_CEILING_FILTER", 3000) == 99999) {
            filter_supaff_spinner.setSelection(values_filter_supaff.size() - 1);
        } else {
            filter_supaff_spinner.setSelection((AppSettings.getInstance().prefs.getInt("SUPAIP_CEILING_FILTER", 3000) / 500) - 1);
        }
        filter_supaff_spinner.setOnItemSelectedListener(new FilterSelectionListener(values_filter_supaff, 0));
        // Index 0 is the placeholder. The rest are the distinct references of AppState.zrtZones in
        // iteration order, with repeats skipped by the contains check.
        ArrayList<String> values_zrt = new ArrayList<>();
        values_zrt.add("Aucune sélection");
        Iterator<SupAipExporter> it = AppState.getInstance().zrtZones.iterator();
        while (it.hasNext()) {
            SupAipExporter zrt = it.next();
            if (!values_zrt.contains(zrt.getReference())) {
                values_zrt.add(zrt.getReference());
            }
        }
        Spinner spinner_zrt = (Spinner) this.rootView.findViewById(R.id.filter_supaff_zrt_spinner);
        ArrayAdapter<String> dataAdapterZrt = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, values_zrt.toArray(new String[0]));
        dataAdapterZrt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_zrt.setAdapter(dataAdapterZrt);
        spinner_zrt.setSelection(0);
        spinner_zrt.setOnItemSelectedListener(new FilterSelectionListener(values_zrt, 1));
        DateRangeDialogFragment fragment = this;
        // One listener serves both date buttons.
        ActionClickListener dateClickListener = new ActionClickListener(this, 2, this);
        ((Button) this.rootView.findViewById(R.id.supaip_date_from_label)).setOnClickListener(dateClickListener);
        ((Button) this.rootView.findViewById(R.id.supaip_date_to_label)).setOnClickListener(dateClickListener);
        ((Button) this.rootView.findViewById(R.id.supaip_date_mam_btn)).setOnClickListener(new SupAipClickListener(fragment, 0));
        // Labels are filled before the view is returned, so the stored dates show at once.
        updateDateLabels();
        ((TextView) this.rootView.findViewById(R.id.supaip_icao_filter_picker)).setOnClickListener(new SupAipClickListener(fragment, 1));
        return this.rootView;
    }

    /**
     * Saves the picked date for the bound being edited. If the range would end up inverted, the
     * same date is also saved as the other bound, so the range shrinks to that single day. For
     * example, with a range of 10 to 12, picking 15 as the start also moves the end to 15.
     */
    @Override
    // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        long millis = SupAipExporter.saveDateMillis(year, monthOfYear, dayOfMonth, !this.editingStartDate);
        if (this.editingStartDate) {
            if (SupAipExporter.getDateToMillis() < millis) {
                SupAipExporter.saveDateMillis(year, monthOfYear, dayOfMonth, true);
            }
        } else if (SupAipExporter.getDateFromMillis() > millis) {
            SupAipExporter.saveDateMillis(year, monthOfYear, dayOfMonth, false);
        }
        updateDateLabels();
    }

    @Override
    // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        // The superclass dismissal runs first. Nothing else happens unless the host is a
        // MainActivity, and from the map view nothing is refreshed when getMapFragment returns
        // null.
        super.onDismiss(dialog);
        Activity activ = getActivity();
        if (activ instanceof MainActivity) {
            if (this.fromMapView) {
                MapFragment f = ((MainActivity) activ).getMapFragment();
                if (f != null) {
                    f.updateSupAip();
                    return;
                }
                return;
            }
            ((MainActivity) activ).showHideSupAips(null);
        }
    }
}
