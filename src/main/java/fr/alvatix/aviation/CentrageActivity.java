/*
 * Weight-and-balance screen with one row per aircraft station, each holding an icon, an amount
 * field, a unit label, a seek bar and a moment total. onCreate builds the rows, fills three
 * parallel lists in station order and restores earlier entries from navigation.stations.
 * recomputeTotals reads every field, computes weights and moments, hands three arm/weight points
 * (charge, total, rear) to the CentrageView and rewrites navigation.stations with the raw entries,
 * which is what onCreate restores next time. The layout of the chart and the list follows the
 * screen orientation.
 */
package fr.alvatix.aviation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class CentrageActivity extends BaseActivity {
    /**
     * Parallel lists indexed like aircraft.stations; recomputeTotals reads index i from each, so
     * onCreate must add exactly one entry per station, in station order.
     */
    public final ArrayList amountFields = new ArrayList();
    public final ArrayList totalViews = new ArrayList();
    public final ArrayList seekBars = new ArrayList();
    public Boolean bFinishCentrage = false;

    /**
     * In landscape the chart and the list sit side by side, each 0 wide with weight 1 and full
     * height (-1). In portrait they stack, each 0 high with weight 1 and full width. Any other
     * orientation value leaves the layout untouched.
     */
    public final void applyOrientation(int orientation) {
        LinearLayout container = (LinearLayout) findViewById(R.id.centrageContainer);
        CentrageView chart = (CentrageView) findViewById(R.id.charge);
        ScrollView list = (ScrollView) findViewById(R.id.centrageList);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            container.setOrientation(LinearLayout.HORIZONTAL);
            chart.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
            list.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            container.setOrientation(LinearLayout.VERTICAL);
            chart.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
            list.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
        }

    }

    public final void recomputeTotals() {
        double totalWeight = 0.0;
        double totalMoment = 0.0;
        double chargeWeight = 0.0;
        double chargeMoment = 0.0;
        double rearWeight = 0.0;
        double rearMoment = 0.0;

        // Emptied here and refilled with one entry per station as the loop runs, so it ends up
        // matching the station list in length and order.
        AppState.getInstance().navigation.stations.clear();

        for (int i = 0; i < AppState.getInstance().navigation.aircraft.stations.size(); ++i) {
            Waypoint station = (Waypoint) AppState.getInstance().navigation.aircraft.stations.get(i);
            TextView total = (TextView) totalViews.get(i);
            EditText editText = (EditText) amountFields.get(i);
            // An empty or unreadable field counts as 0. For type 3 stations the entry is converted
            // with aircraft.density, e.g. 50 × 0.72 = 36; other entries are taken as weight.
            double weight = FileUtils.parseDoubleOrZero(editText.getText().toString()) * (station.type == 3 ? AppState.getInstance().navigation.aircraft.density : 1.0);
            // station.latitude serves as the arm and station.longitude as the maximum amount. For
            // example, arm 2.0 × weight 36 gives a moment of 72.
            double moment = station.latitude * weight;

            // One decimal, followed by the arm and mass unit labels joined by a dot, e.g. 72.0
            // then the labels.
            total.setText(String.format(Locale.US, "%.1f %s.%s", moment, AppState.getInstance().navigation.aircraft.getArmUnitLabel(), AppState.getInstance().navigation.aircraft.getMassUnitLabel()));
            totalWeight += weight;
            totalMoment += moment;

            // Type 3 stations count at their maximum in the rear totals and are left out of the charge totals
            if (station.type == 3) {
                // The rear point takes the full capacity, e.g. maximum 100 × density 0.72 = 72
                // weight, whose moment is 72 × the arm.
                rearWeight += station.longitude * AppState.getInstance().navigation.aircraft.density;
                rearMoment += station.longitude * AppState.getInstance().navigation.aircraft.density * station.latitude;
            } else {
                chargeWeight += weight;
                rearWeight += weight;
                rearMoment += moment;
                chargeMoment += moment;
            }

            // The three points are rebuilt and pushed to the chart on every iteration, so the
            // values left after the last station are the ones drawn. While a weight sum is still
            // 0, its arm is 0.0/0.0, which is NaN in double arithmetic rather than an exception.
            CentrageView chart = (CentrageView) findViewById(R.id.charge);
            double[] chargePoint = new double[]{chargeMoment / chargeWeight, chargeWeight};
            double[] totalPoint = new double[]{totalMoment / totalWeight, totalWeight};
            double[] rearPoint = new double[]{rearMoment / rearWeight, rearWeight};
            // Catches failures while writing to the chart, such as findViewById returning null.
            try {
                chart.frontArm = chargePoint[0];
                chart.frontWeight = chargePoint[1];
                chart.mainArm = totalPoint[0];
                chart.mainWeight = totalPoint[1];
                chart.rearArm = rearPoint[0];
                chart.rearWeight = rearPoint[1];
                chart.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stores the value as typed, before density conversion: an entry of 50 is saved as 50,
            // not 36.
            AppState.getInstance().navigation.stations.add(Float.valueOf((float) FileUtils.parseDoubleOrZero(editText.getText().toString())));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only rearranges the existing views; the rows and the values in their fields stay as they
        // are.
        applyOrientation(newConfig.orientation);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centrage);
        TextView title = (TextView) findViewById(R.id.titre);
        String titleText = "Centrage " + AppState.getInstance().navigation.aircraft.model + " / " + AppState.getInstance().navigation.aircraft.registration;
        title.setText(titleText);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout container = (LinearLayout) findViewById(R.id.params);
        // Cleared first so the container holds only the rows built below.
        container.removeAllViews();

        int index = 0;
        // index follows the station position and becomes the tag on the field and the seek bar, so
        // the listeners can find the matching entries in the parallel lists.
        for (Waypoint station : (ArrayList<Waypoint>) AppState.getInstance().navigation.aircraft.stations) {
            View row = inflater.inflate(R.layout.centrage_item, null);
            ImageView icon = (ImageView) row.findViewById(R.id.itemIcon);
            TextView label = (TextView) row.findViewById(R.id.itemName);
            EditText amountField = (EditText) row.findViewById(R.id.itemAmount);
            TextView unitLabel = (TextView) row.findViewById(R.id.itemUnit);
            TextView totalView = (TextView) row.findViewById(R.id.itemTotal);
            SeekBar seekBar = (SeekBar) row.findViewById(R.id.seekBar);

            // Types 0 to 3 each get their own icon; any other type value falls back to the luggage
            // drawable.
            int iconRes;
            if (station.type == 0) {
                iconRes = R.drawable.pilote;
            } else if (station.type == 1) {
                iconRes = R.drawable.passager;
            } else if (station.type == 2) {
                iconRes = R.drawable.souscille;
            } else if (station.type == 3) {
                iconRes = R.drawable.toff;
            } else {
                iconRes = R.drawable.bagages;
            }

            icon.setBackgroundResource(iconRes);
            label.setText(station.name);
            unitLabel.setText(station.type == 3 ? AppState.getInstance().navigation.aircraft.getFuelUnitLabel() : AppState.getInstance().navigation.aircraft.getMassUnitLabel());
            // Type 0 stations are locked at their maximum (longitude), with the seek bar full and
            // both controls disabled.
            if (station.type == 0) {
                amountField.setText("" + FileUtils.formatDecimal(station.longitude));
                amountField.setEnabled(false);
                seekBar.setProgress(100);
                seekBar.setEnabled(false);
            } else {
                // Restores the saved entry at this index if there is one. Progress is the saved
                // amount as a percentage of the maximum, e.g. 36 of 90 gives 40.
                if (AppState.getInstance().navigation.stations.size() > index) {
                    Float savedWeight = (Float) AppState.getInstance().navigation.stations.get(index);
                    amountField.setText("" + FileUtils.formatDecimal(savedWeight.floatValue()));
                    seekBar.setProgress((int) Math.round(savedWeight.floatValue() * 100.0F / station.longitude));
                } else {
                    amountField.setText("0");
                    seekBar.setProgress(0);
                }
            }

            amountField.setTag(Integer.valueOf(index));
            seekBar.setTag(Integer.valueOf(index));
            // The listeners are attached after the initial setText and setProgress calls, so those
            // calls do not reach them.
            amountField.addTextChangedListener(new InputWatcher(this, amountField, 2));
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this, 0));
            amountFields.add(amountField);
            totalViews.add(totalView);
            seekBars.add(seekBar);
            container.addView(row);
            ++index;
        }

        // Runs once all rows exist, so every parallel list has an entry per station; it draws the
        // first chart and rebuilds navigation.stations.
        recomputeTotals();
        applyOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Navigation state goes into the bundle before the superclass saves its own state.
        MainActivity.saveNavigationState(outState);
        super.onSaveInstanceState(outState);
    }
}
