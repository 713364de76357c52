/*
 * Dialog for choosing the flight's aircraft, showing the navigation title and shifting its
 * reference time, with each choice written into AppState's navigation. The aircraft spinner is fed
 * from the documentation manager after reload has turned its items into aircraft. Picking a
 * different aircraft clears the loaded stations. A seek bar maps its progress to a UTC time in
 * 3-hour steps from the current rounded time, with zero meaning automatic. Dismissing the dialog
 * resets padding in the activity and refreshes its tables.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FlightSettingsDialog extends SizedDialogFragment implements AdapterView.OnItemSelectedListener {
    public Spinner aircraftSpinner;
    public ArrayAdapter adapter;
    /**
     * Kept as a single reused instance so that it can be detached before being attached again.
     */
    public final SettingsTextWatcher textWatcher = new SettingsTextWatcher(2);
    
	/**
	 * Reloads the aircraft and refills the adapter. It then selects the navigation's aircraft if
	 * it is in the list, otherwise the first entry. navigation must be non-null.
	 */
	public final void refreshSpinner() {
		AppState.getInstance().documentation.reload();
		
		adapter.clear();
		adapter.addAll(AppState.getInstance().documentation.items);
		
		DocumentationManager dl = AppState.getInstance().documentation;
		Aircraft defaultAircraft = AppState.getInstance().navigation.aircraft;

		// reload has just pointed navigation.aircraft at an object from this list, so it is
		// normally found. Because the list is never empty after reload, the fallback index is 0.
		int position = (defaultAircraft != null && dl.items.contains(defaultAircraft)) ? dl.items.indexOf(defaultAircraft) : dl.items.indexOf(0 == dl.items.size() ? null : dl.items.get(0));
		aircraftSpinner.setSelection(position);
	}

	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the layout is inflated, because the window's requestFeature has to be
        // called before any content is set.
        requestNoTitle();
        rootView = inflater.inflate(R.layout.activity_settings, container, false);

        Button timeCutBtn = (Button) rootView.findViewById(R.id.action_saveNav);
        Button timeAddBtn = (Button) rootView.findViewById(R.id.timeaddBtn);
        Button timeRefreshBtn = (Button) rootView.findViewById(R.id.timerefresh);
        
        // One listener instance with code 0 serves both time buttons.
        LogDeNavMenuListener timeListener = new LogDeNavMenuListener(this, 0);
        timeCutBtn.setOnClickListener(timeListener);
        timeAddBtn.setOnClickListener(timeListener);
        timeRefreshBtn.setOnClickListener(new LogDeNavMenuListener(this, 1));
    
        Button aircraftBtn = (Button) rootView.findViewById(R.id.aircrafts);
        aircraftBtn.setOnClickListener(new LogDeNavMenuListener(this, 2));
        Button vacsBtn = (Button) rootView.findViewById(R.id.vacs);
        vacsBtn.setOnClickListener(new ActionClickListener(this, 4, vacsBtn));
        Button uplinkBtn = (Button) rootView.findViewById(R.id.uplink);
        uplinkBtn.setOnClickListener(new LogDeNavMenuListener(this, 3));
        Button documentsBtn = (Button) rootView.findViewById(R.id.documents);
        documentsBtn.setOnClickListener(new LogDeNavMenuListener(this, 4));
  
        aircraftSpinner = (Spinner) rootView.findViewById(R.id.aircraftSpinner);
        adapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        aircraftSpinner.setAdapter(adapter);
        aircraftSpinner.setOnItemSelectedListener(this);
        
        // Called after the adapter and listener are set, so the selection it makes reaches
        // onItemSelected.
        refreshSpinner();
        
        Button tlsBtn = (Button) rootView.findViewById(R.id.tlsBtn);
        tlsBtn.setOnClickListener(new LogDeNavMenuListener(this, 5));
        Button atlasBtn = (Button) rootView.findViewById(R.id.atlasBtn);
        atlasBtn.setOnClickListener(new LogDeNavMenuListener(this, 6));
        Button notamBtn = (Button) rootView.findViewById(R.id.notamBtn);
        notamBtn.setOnClickListener(new LogDeNavMenuListener(this, 7));
        
        final EditText valEdit = (EditText) rootView.findViewById(R.id.valEditText);
		valEdit.setText(String.valueOf(AppState.getInstance().navigation.title));
		// The text is set before the watcher is attached, so filling the box does not fire it.
		// Removing the watcher first keeps it from being attached twice if the view is recreated.
		valEdit.removeTextChangedListener(textWatcher);
		valEdit.addTextChangedListener(textWatcher);
        
        TextView bsl = (TextView) rootView.findViewById(R.id.baseSelectionLabel);
        bsl.setOnClickListener(new ActionClickListener2(12, valEdit));
              
        // time shift seek bar support
        final TextView selectedTimeLabel = (TextView) rootView.findViewById(R.id.seekbarTime);
        
        final SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.timeShiftSeekBar);
        // Current time rounded to the nearest multiple of 3 hours since the epoch, which is a UTC
        // boundary. 13:40 becomes 15:00 and 13:20 becomes 12:00.
        final long max = Math.round(System.currentTimeMillis() / (1000.0*60*60*3)) * (1000L*60*60*3);
        
        // Inverse of updateTimeLabel: one progress unit is 0.07 of a 3-hour step. A reference 3
        // hours ahead gives 14.29, and the ceiling of that, 15, maps back to the same step. A zero
        // (automatic) or past reference is negative and is clamped to 0.
        double dV = (AppState.getInstance().navigation.referenceTime - max) / (1000f*60*60*3) / 0.07f;
        if (dV < 0) dV = 0;
        seekBar.setProgress((int)Math.ceil(dV));
        // This call also writes the snapped time back into referenceTime.
        updateTimeLabel(selectedTimeLabel, seekBar.getProgress());
         
        seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this, selectedTimeLabel, 2));
        
        return rootView;
    }

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only a different aircraft clears the weight and balance loads. The selection fired by
		// setSelection for the current aircraft leaves them untouched.
		if (AppState.getInstance().navigation.aircraft == null
				|| AppState.getInstance().navigation.aircraft.isSameAs((Aircraft) AppState.getInstance().documentation.items.get(position))
				== false) {
			AppState.getInstance().navigation.aircraft = (Aircraft) AppState.getInstance().documentation.items.get(position);
			AppState.getInstance().navigation.stations.clear();
		}
	}
 
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}       
    
	@Override
	public final void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
	    // Assumes the host is a LogDeNavActivity whose scroll view has a child.
	    LogDeNavActivity activity = (LogDeNavActivity) getActivity();
	    activity.actionsShown = false;
	    ScrollView scrollView = (ScrollView)activity.findViewById(R.id.tableScrollView);
	    View layout = scrollView.getChildAt(0);
	    layout.setPadding(0, 0, 0, 0);
	    
		FragmentActivity fragmentActivity = getActivity();
	    if (fragmentActivity instanceof LogDeNavActivity) {
	      ((LogDeNavActivity) fragmentActivity).refreshTables();
	    }
	}
	
	/**
	 * Writes referenceTime on every call, as 0 for automatic or as the snapped UTC time.
	 */
	public final void updateTimeLabel(TextView timeLabel, int progress) {
		long timerLabelUtc;
        Date computedTime;
        
        if (progress == 0) {
        	timerLabelUtc = 0;
            timeLabel.setText(getResources().getText(R.string.autoTextChoice));
            AppState.getInstance().navigation.referenceTime = timerLabelUtc;
        } else {
	        long max = Math.round(System.currentTimeMillis() / (1000.0*60*60*3)) * (1000L*60*60*3);
	        // Integer division snaps the time to 3-hour steps. Progress 14 gives 98/100 = 0, so
	        // the time stays at max. Progress 15 gives 105/100 = 1, so the time is max plus 3
	        // hours.
	        timerLabelUtc = max + progress * 7 / 100 * (1000*60*60*3);
	        
			computedTime = new Date(timerLabelUtc);
			SimpleDateFormat df = new SimpleDateFormat(
					"dd/MM/yyyy HH:mm", Locale.FRANCE);
			final TimeZone utc = TimeZone.getTimeZone("GMT");
			df.setTimeZone(utc);
			timeLabel.setText(df.format(computedTime) + "  UTC");
			
			AppState.getInstance().navigation.referenceTime = timerLabelUtc;
        }
	}
	
}
