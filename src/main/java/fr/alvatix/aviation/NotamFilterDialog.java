/*
 * Dialog that edits NOTAM filter preferences with four seek bars, for minimum and maximum flight
 * level and minimum and maximum day offset, plus an obstacles switch. onCreateView restores each
 * bar from SharedPreferences, draws its label, and only then attaches a SeekBarListener numbered 0
 * to 3. Each update method saves a bar's value under the key kept in the bar's tag, redraws its
 * label and turns the pair red while the range is invalid. On dismiss, the keys of an invalid pair
 * are removed and a DossierActivity host is asked to update.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NotamFilterDialog extends SizedDialogFragment {

    /**
     * Set in onCreateView. Both update methods read a pair of these bars, so neither may run
     * before the views are found.
     */
    public CustomSeekBar minLevelBar, maxLevelBar, minDateBar, maxDateBar;
    public TextView minLevelText, maxLevelText, minDateText, maxDateText;

    /**
     * Saves the bar value, then labels it. The maximum, 40, shows the airspace_surfa string, and
     * any lower value shows a flight level of value times five with three digits, so 7 gives FL035
     * and 0 gives FL000.
     */
    public final void updateLevelLabel(TextView t, CustomSeekBar bar) {
        int value = bar.getValueRounded();
        String label;
        // apply writes in the background, so saving on every change does not block the UI thread.
        AppSettings.getInstance().prefsEditor.putInt((String) bar.getTag(), value).apply();

        if (value >= 40) {
            label = getResources().getString(R.string.airspace_surfa);
        } else {
            label = String.format(Locale.US, "FL%03d", value * 5);
        }
        t.setText(label);

        // The level pair is invalid unless min is strictly below max, so 10 and 10 both turn red.
        // Both labels are recoloured whichever bar changed.
        if (minLevelBar.getValueRounded() >= maxLevelBar.getValueRounded()) {
            minLevelText.setTextColor(0xFFFF0000);
            maxLevelText.setTextColor(0xFFFF0000);
        } else {
            minLevelText.setTextColor(0xFF000000);
            maxLevelText.setTextColor(0xFF000000);
        }
    }

    /**
     * Saves the bar value and shows the current UTC day moved forward by that many days; a value
     * of 2 shows the date two days after today in UTC, as yyyy-MM-dd.
     */
    public final void updateDateLabel(TextView t, CustomSeekBar bar) {
        int value = bar.getValueRounded();
        AppSettings.getInstance().prefsEditor.putInt((String) bar.getTag(), value).apply();
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.add(Calendar.DAY_OF_MONTH, value);
        Date then = new Date(now.getTimeInMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
        // The formatter uses UTC like the calendar does; in the local zone a date near midnight
        // could show a day off.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        t.setText(dateFormat.format(then));

        // Unlike levels, equal date values are a valid one-day range, so only min above max turns
        // red.
        if (minDateBar.getValueRounded() > maxDateBar.getValueRounded()) {
            minDateText.setTextColor(0xFFFF0000);
            maxDateText.setTextColor(0xFFFF0000);
        } else {
            minDateText.setTextColor(0xFF000000);
            maxDateText.setTextColor(0xFF000000);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestNoTitle();

        rootView = inflater.inflate(R.layout.notam_filter_dialog, container, false);

        minLevelBar = rootView.findViewById(R.id.notam_filter_min_level_bar);
        minLevelText = rootView.findViewById(R.id.notam_filter_min_level_text);
        minLevelBar.setMinValue(0);
        minLevelBar.setMaxValue(40);
        minLevelBar.setTag("NOTAM_FILTER_MIN_LEVEL");

        maxLevelBar = rootView.findViewById(R.id.notam_filter_max_level_bar);
        maxLevelText = rootView.findViewById(R.id.notam_filter_max_level_text);
        maxLevelBar.setMinValue(0);
        maxLevelBar.setMaxValue(40);
        maxLevelBar.setTag("NOTAM_FILTER_MAX_LEVEL");

        // Defaults 0 and 40 span the whole level range. No listener is attached yet, so restoring
        // the value triggers none.
        minLevelBar.setProgressWithValue(AppSettings.getInstance().prefs.getInt("NOTAM_FILTER_MIN_LEVEL", 0));
        maxLevelBar.setProgressWithValue(AppSettings.getInstance().prefs.getInt("NOTAM_FILTER_MAX_LEVEL", 40));

        // Draws the labels once for the restored values; this also writes those values back to
        // preferences.
        updateLevelLabel(minLevelText, minLevelBar);
        updateLevelLabel(maxLevelText, maxLevelBar);

        minLevelBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
        maxLevelBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));

        minDateBar = rootView.findViewById(R.id.notam_filter_min_date_bar);
        minDateText = rootView.findViewById(R.id.notam_filter_min_date_text);
        minDateBar.setMinValue(0);
        minDateBar.setMaxValue(4);
        minDateBar.setTag("NOTAM_FILTER_MIN_DATE");

        maxDateBar = rootView.findViewById(R.id.notam_filter_max_date_bar);
        maxDateText = rootView.findViewById(R.id.notam_filter_max_date_text);
        maxDateBar.setMinValue(0);
        maxDateBar.setMaxValue(4);
        maxDateBar.setTag("NOTAM_FILTER_MAX_DATE");

        minDateBar.setProgressWithValue(AppSettings.getInstance().prefs.getInt("NOTAM_FILTER_MIN_DATE", 0));
        // Defaults 0 and 4 span the whole day range of the date bars.
        maxDateBar.setProgressWithValue(AppSettings.getInstance().prefs.getInt("NOTAM_FILTER_MAX_DATE", 4));

        updateDateLabel(minDateText, minDateBar);
        updateDateLabel(maxDateText, maxDateBar);

        minDateBar.setOnSeekBarChangeListener(new SeekBarListener(this, 2));
        maxDateBar.setOnSeekBarChangeListener(new SeekBarListener(this, 3));

        Switch includeObstacles = rootView.findViewById(R.id.notam_filter_obstacles_switch);
        includeObstacles.setChecked(AppSettings.getInstance().prefs.getBoolean("NOTAM_FILTER_OBSTACLES", false));
        // The switch starts from NOTAM_FILTER_OBSTACLES, off by default, and its clicks go to
        // ActionClickListener2 with code 2.
        includeObstacles.setOnClickListener(new ActionClickListener2(2, includeObstacles));

        return rootView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Invalid ranges are not kept
        if (minLevelBar.getValueRounded() >= maxLevelBar.getValueRounded()) {
            // A removed key falls back to its default the next time onCreateView reads it.
            AppSettings.getInstance().prefsEditor.remove("NOTAM_FILTER_MIN_LEVEL");
            AppSettings.getInstance().prefsEditor.remove("NOTAM_FILTER_MAX_LEVEL");
            // commit writes synchronously, so the removal is stored before the host activity is
            // asked to update below.
            AppSettings.getInstance().prefsEditor.commit();
        }

        if (minDateBar.getValueRounded() > maxDateBar.getValueRounded()) {
            AppSettings.getInstance().prefsEditor.remove("NOTAM_FILTER_MIN_DATE");
            AppSettings.getInstance().prefsEditor.remove("NOTAM_FILTER_MAX_DATE");
            AppSettings.getInstance().prefsEditor.commit();
        }

        FragmentActivity activity = getActivity();
        // Only a DossierActivity host is refreshed; any other host gets no callback.
        if (activity instanceof DossierActivity) {
            ((DossierActivity) activity).updateDossier();
        }
    }
}
