/*
 * Runnable that updates the ADS-B screen of an AdsbActivity, with the action code fixed at
 * construction choosing the work. Action 0 rebuilds the traffic table from a snapshot of the
 * records in the activity's traffic map, one inflated row per record. Any other code sets the
 * connection label to the connect string in dark green. Both branches touch views, so the runnable
 * has to run on the main thread.
 */
package fr.alvatix.aviation;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class AdsbUpdateRunnable implements Runnable {
    public final int action;
    public final AdsbActivity activity;

    public AdsbUpdateRunnable(AdsbActivity adsbActivity, int i) {
        this.action = i;
        this.activity = adsbActivity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                AdsbActivity adsbActivity = this.activity;
                // The lock on the traffic object is held for the whole rebuild, so code that also
                // synchronizes on it cannot change the map while its values are copied and
                // rendered.
                synchronized (adsbActivity.traffic) {
                    LinearLayout linearLayout = (LinearLayout) adsbActivity.findViewById(R.id.adsb_table);
                    // Rows from the previous pass are cleared first; without this, each refresh
                    // would append a second copy of every aircraft.
                    linearLayout.removeAllViews();
                    ProductsCallback productsCallback = adsbActivity.traffic;
                    // The values are copied into a list so the loop indexes a snapshot rather than
                    // the live map; row order follows the HashMap's iteration order, not any sort.
                    ArrayList arrayList = new ArrayList(((HashMap) productsCallback.target).values());
                    for (int i2 = 0; i2 < arrayList.size(); i2++) {
                        RecordInfo recordInfo = (RecordInfo) arrayList.get(i2);
                        View inflate = LayoutInflater.from(adsbActivity).inflate(R.layout.adsb_line, linearLayout, false);
                        TextView textView = (TextView) inflate.findViewById(R.id.ads_hexcode);
                        TextView textView2 = (TextView) inflate.findViewById(R.id.ads_coord);
                        TextView textView3 = (TextView) inflate.findViewById(R.id.ads_param);
                        TextView textView4 = (TextView) inflate.findViewById(R.id.ads_timestamp);
                        textView.setText(recordInfo.description);
                        textView2.setText(String.format(Locale.US, "%.6f %.6f", Double.valueOf(recordInfo.latitude), Double.valueOf(recordInfo.longitude)));
                        Locale locale = Locale.US;
                        Object[] objArr = new Object[5];
                        // Altitude is converted from metres to feet
                        objArr[0] = ((int) Math.round(recordInfo.count / 0.3048)) > 0 ? "+" : "";
                        objArr[1] = Integer.valueOf((int) Math.round(recordInfo.count / 0.3048));
                        objArr[2] = Double.valueOf(recordInfo.distance);
                        objArr[3] = Integer.valueOf(recordInfo.level);
                        objArr[4] = Integer.valueOf(recordInfo.index);
                        textView3.setText(String.format(locale, "%s%d ft %.0f° %d kts %d ft/min", objArr));
                        // The age is truncated to whole seconds by integer division of
                        // milliseconds, so a record updated 2,500 ms ago shows 2 s.
                        textView4.setText("Last update " + ((System.currentTimeMillis() - recordInfo.timestamp) / 1000) + " s");
                        linearLayout.addView(inflate);
                    }
                }
                break;
            default:
                AdsbActivity adsbActivity2 = this.activity;
                String string = adsbActivity2.getResources().getString(R.string.adsb_main_connect);
                int color = adsbActivity2.getResources().getColor(R.color.dark_green);
                TextView textView5 = (TextView) adsbActivity2.findViewById(R.id.adsb_connect);
                textView5.setTextColor(color);
                textView5.setText(string);
                break;
        }
    }
}
