/*
 * List adapter that builds each row from one of three layouts, chosen once by the mode given at
 * construction. It reuses convertView when Android supplies one. Rows mark a state: fonds named in
 * the FONDS preference, files at least three hours old, and traces that carry a name.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Rows depend on mode: 0 shows FondInfo items, 1 shows SavedFileInfo items, and any other value
 * shows TraceExporter items.
 */
public final class MultiModeAdapter extends ArrayAdapter {
    public final Context context;
    public final int mode;
    public final ArrayList items;

    public MultiModeAdapter(Context context, ArrayList list, int aMode) {
        super(context, android.R.layout.simple_list_item_1, list);
        mode = aMode;
        this.context = context;
        items = list;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0: {
                FondInfo info;
                // Each branch sets every styled property of its row, so a recycled view never
                // keeps another item's colour or typeface.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.row_fond, parent, false);
                }
                info = (FondInfo) items.get(i);
                TextView name = convertView.findViewById(R.id.fond_name);
                name.setText(info.name);
                name.setTextColor(Color.BLACK);
                name.setTypeface(Typeface.DEFAULT);
                // FONDS holds names joined by ';', and the limit of -1 keeps trailing empty
                // entries. An empty setting gives one empty string, which matches only a fond with
                // an empty name.
                String[] dataFondAsked = AppSettings.getInstance().prefs
                        .getString("FONDS", "")
                        .split(";", -1);
                for (String dataFond : dataFondAsked) {
                    if (info.name.equals(dataFond)) {
                        name.setTextColor(Color.BLUE);
                        name.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    }
                }
                break;
            }
            case 1: {
                SavedFileInfo info1;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.row_meteofrance_file, parent, false);
                }
                info1 = (SavedFileInfo) items.get(i);
                TextView type = convertView.findViewById(R.id.mf_file_type);
                TextView title = convertView.findViewById(R.id.mf_file_title);
                TextView date = convertView.findViewById(R.id.mf_file_date);
                type.setText(info1.code + " - " + info1.kind + " - " + info1.region);
                title.setText(info1.title);
                // Formats as day/month/year in the device's default time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                // The date field is epoch seconds stored as text, multiplied by 1000 for the
                // millisecond Date. A non-numeric value makes Long.parseLong throw
                // NumberFormatException.
                Date dateObject = new Date(Long.parseLong(info1.date) * 1000);
                String dateFormatted = simpleDateFormat.format(dateObject);
                date.setText(dateFormatted);
                long dateAdded = Long.parseLong(info1.date);
                long now = System.currentTimeMillis() / 1000;
                // The date turns red only when it is at least 3 hours (10800 s) in the past. For
                // example, now 100000 and date 89000 differ by 11000, so the date is red. Future
                // dates stay black.
                if ((dateAdded < now) && (Math.abs(dateAdded - now) >= 3 * 60 * 60)) {
                    date.setTextColor(Color.RED);
                } else {
                    date.setTextColor(Color.BLACK);
                }
                break;
            }
            default: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.row_trace, parent, false);
                }
                TraceExporter airport = (TraceExporter) items.get(i);
                TextView traceName = convertView.findViewById(R.id.trace_name);
                traceName.setText(airport.buildTitle());
                // Traces with a non-empty traceName are shown green and bold. The other traces
                // are reset to black so recycled rows stay correct.
                if (airport.traceName != null && !airport.traceName.equals("")) {
                    traceName.setTextColor(Color.parseColor("#00AA00"));
                    traceName.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    traceName.setTextColor(Color.BLACK);
                    traceName.setTypeface(Typeface.DEFAULT);
                }
                break;
            }
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Modes 0 and 2 return the list item cast to its row type, while mode 1 and any other mode
        // use the superclass lookup. Note that getView treats every mode other than 0 and 1 as
        // traces.
        switch (mode) {
            case 0:
                return (FondInfo) items.get(position);
            case 2:
                return (TraceExporter) items.get(position);
            default:
                return super.getItem(position);
        }
    }
}
