/*
 * Lets the user set two dossier distances and three switches, all stored under DOS_ preferences.
 * The route and meteo sliders read saved values in nautical miles; when UNIT_DISTANCE is not NM,
 * they show kilometres, with bounds and values multiplied by 1.852. Each slider and switch gets a
 * listener holding this dialog and an index. On dismiss, updateDossier runs on a DossierActivity
 * host only when routeChanged is true.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

public class RouteFilterDialog extends SizedDialogFragment {

    /**
     * Starts false, so closing without a change never refreshes the dossier; it is unboxed in
     * onDismiss.
     */
    public Boolean routeChanged = Boolean.FALSE;


    public RouteFilterDialog() {
    }



    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestNoTitle();

        View view = inflater.inflate(R.layout.fragment_route_filter, container, false);

        final CustomSeekBar routeDistance = view.findViewById(R.id.routeDistance);
        final TextView routeDistanceLabel = view.findViewById(R.id.routeDistanceLabel);
        // Saved in nautical miles, with a default of 15.
        int routeSavedDistance = AppSettings.getInstance().prefs.getInt("DOS_ROUTE", 15);

        if (AppSettings.getInstance().prefs.getString("UNIT_DISTANCE","NM").equals("NM")) {
            routeDistance.setMinValue(5);
            routeDistance.setMaxValue(25);
            routeDistance.setProgressWithValue(routeSavedDistance);
            routeDistanceLabel.setText(routeSavedDistance + " " + FileUtils.getDistanceUnit());
        } else {
            // The kilometre bounds are the NM bounds times 1.852 (5 becomes 9.26, 25 becomes
            // 46.3); the default 15 NM becomes 27.78, which the %.0f format labels as 28.
            routeDistance.setMinValue(9.26f);
            routeDistance.setMaxValue(46.3f);
            float routeDistanceKm = routeSavedDistance * 1.852f;
            routeDistance.setProgressWithValue(routeDistanceKm);
            routeDistanceLabel.setText(String.format(Locale.US, "%.0f %s", routeDistanceKm, FileUtils.getDistanceUnit()));
        }
        routeDistance.setOnSeekBarChangeListener(new SeekBarListener2(this, routeDistanceLabel, 0));


        final CustomSeekBar meteoDistance = view.findViewById(R.id.meteoDistance);
        final TextView meteoDistanceLabel = view.findViewById(R.id.meteoDistanceLabel);

        int meteoSavedDistance = AppSettings.getInstance().prefs.getInt("DOS_METEO", 30);
        if (AppSettings.getInstance().prefs.getString("UNIT_DISTANCE","NM").equals("NM")) {
            meteoDistance.setMinValue(10);
            meteoDistance.setMaxValue(50);
            meteoDistance.setProgressWithValue(meteoSavedDistance);
            meteoDistanceLabel.setText(meteoSavedDistance + " " + FileUtils.getDistanceUnit());
        } else {
            // Same conversion for meteo: 10 becomes 18.52, 50 becomes 92.6, and the default 30 NM
            // becomes 55.56, shown rounded to 56.
            meteoDistance.setMinValue(18.52f);
            meteoDistance.setMaxValue(92.6f);
            float meteoDistanceKm = meteoSavedDistance * 1.852f;
            meteoDistance.setProgressWithValue(meteoDistanceKm);
            meteoDistanceLabel.setText(String.format(Locale.US, "%.0f %s", meteoDistanceKm, FileUtils.getDistanceUnit()));
        }
        meteoDistance.setOnSeekBarChangeListener(new SeekBarListener2(this, meteoDistanceLabel, 1));


        final Switch adswitch = view.findViewById(R.id.adswitch);
        // A switch is on only when its value is 1; aerodromes default to 1 (on), while ULM and
        // helicopter default to 2 (off).
        adswitch.setChecked(AppSettings.getInstance().prefs.getInt("DOS_AD", 1) == 1);
        adswitch.setOnCheckedChangeListener(new SwitchCheckListener(this,adswitch, 0));

        final Switch ulmswitch = view.findViewById(R.id.ulmswitch);
        ulmswitch.setChecked(AppSettings.getInstance().prefs.getInt("DOS_ULM", 2) == 1);
        ulmswitch.setOnCheckedChangeListener(new SwitchCheckListener(this,ulmswitch, 1));

        final Switch heliswitch = view.findViewById(R.id.heliswitch);
        heliswitch.setChecked(AppSettings.getInstance().prefs.getInt("DOS_HELI", 2) == 1);
        heliswitch.setOnCheckedChangeListener(new SwitchCheckListener(this,heliswitch, 2));

        return view;
    }


    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity act = getActivity();
        if (act instanceof DossierActivity && routeChanged) {
            ((DossierActivity) act).updateDossier();
        }
    }
}
