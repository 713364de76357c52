/*
 * Click listener for a FlightSettingsDialog whose action code selects a navigation-log or aircraft
 * task. Codes 0 to 4 open the save/load list, confirm removing or reversing the active navigation,
 * ask for an export format, or print the log as PDF. Code 5 opens AircraftActivity for a new
 * aircraft, 6 for editing the selected one, and any higher code for a copy of it. The
 * confirmations and the format choice hand their result to NavActionListener with codes 0, 2 and
 * 1. The aircraft cases pass their input to AircraftActivity through the selectedAircraft and
 * aircraft fields of AppState, set before the launch with request code 0.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.print.PrintManager;
import android.view.View;

public final class LogDeNavMenuListener implements View.OnClickListener {
	
	public final FlightSettingsDialog owner;
	public final int action;

	public LogDeNavMenuListener(FlightSettingsDialog owner, int action) { this.action = action; this.owner = owner; }

	@Override
	public final void onClick(View view) {

		switch (action) {
            case 0:
				final FlightSettingsDialog dialog = owner;
				final NavigationListFragment navigationListFragment = new NavigationListFragment();
                // Mode 1 (save) when the save action was clicked, otherwise 2 (load).
                navigationListFragment.mode = view.getId()==R.id.action_saveNav?1:2;
				// The list fragment gets the settings dialog's underlying Dialog so it can refer
				// to the dialog that opened it.
				navigationListFragment.dialog = dialog.getDialog();
			    navigationListFragment.show(dialog.getActivity().getSupportFragmentManager(), "LogDeNavSaveLoad");
				return;

			case 1:
				final FlightSettingsDialog dialog4 = owner;
				final AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(dialog4.getActivity());
				alertDialogBuilder3.setMessage("Retirer la navigation active ?").setTitle(dialog4.getResources().getText(R.string.text_question));
				alertDialogBuilder3.setPositiveButton(dialog4.getResources().getText(R.string.text_yes), new NavActionListener(dialog4, 0));
				alertDialogBuilder3.setNegativeButton(dialog4.getResources().getText(R.string.text_no), new DialogClickListener3(17));
				final AlertDialog alertDialog3 = alertDialogBuilder3.create();
				alertDialog3.show();
				return;

            case 2:
				final FlightSettingsDialog flight_canvas_displayed3 = owner;
				final AlertDialog.Builder alertDialogBuilder4 = new AlertDialog.Builder(flight_canvas_displayed3.getActivity());
				alertDialogBuilder4.setMessage("Inverser le tracé de la navigation ?").setTitle(flight_canvas_displayed3.getResources().getText(R.string.text_question));
				alertDialogBuilder4.setPositiveButton(flight_canvas_displayed3.getResources().getText(R.string.text_yes), new NavActionListener(flight_canvas_displayed3, 2));
				alertDialogBuilder4.setNegativeButton(flight_canvas_displayed3.getResources().getText(R.string.text_no), new DialogClickListener3(18));
				final AlertDialog alertDialog4 = alertDialogBuilder4.create();
				alertDialog4.show();
				return;

            case 3:
				final FlightSettingsDialog saveExpGPX = owner;
				AlertDialog.Builder exportLogDeNavDialog = new AlertDialog.Builder(view.getContext());
				exportLogDeNavDialog.setTitle("Sélectionnez le format ?");
				// NavActionListener receives the clicked index, so this order is part of the
				// contract: 0 PDF, 1 GPX, 2 PLN, 3 GARMIN, 4 cancel.
				final CharSequence[] exportTypeItems = new CharSequence[] {"PDF","GPX","PLN","GARMIN", saveExpGPX.getResources().getText(R.string.text_cancel)};
				exportLogDeNavDialog.setItems(exportTypeItems, new NavActionListener(saveExpGPX, 1));
				exportLogDeNavDialog.create().show();
				return;

            case 4:
				final FlightSettingsDialog printLogDeNavBtn = owner;
				// getSystemService may return null, in which case the guard below skips printing.
				PrintManager printManager = (PrintManager) printLogDeNavBtn.getActivity().getSystemService(Context.PRINT_SERVICE);
				LogDeNavActivity activity = (LogDeNavActivity) printLogDeNavBtn.getActivity();
				// The job name is the localized log title, a space, and the file name built for
				// the pdf extension.
				String jobName = printLogDeNavBtn.getActivity().getString(R.string.text_logdenav) + " " + activity.buildFileName( "pdf" );
				if (printManager != null) {
                    // Null attributes leave paper size and other print settings at the system
                    // defaults.
                    printManager.print(jobName, new PdfPrintAdapter(printLogDeNavBtn), null);
                }
				return;

            case 5:
				final FlightSettingsDialog newAircraftBtn = owner;
				// Both fields are cleared so AircraftActivity gets no aircraft to start from.
				AppState.getInstance().selectedAircraft = null;
				AppState.getInstance().aircraft = null;
				final Intent intent = new Intent(newAircraftBtn.getActivity(), AircraftActivity.class);
				newAircraftBtn.getActivity().startActivityForResult(intent, 0);
				return;

            case 6:
				final FlightSettingsDialog editAircraftBtn = owner;
				// For editing, the spinner's current item becomes selectedAircraft while aircraft
				// is cleared.
				AppState.getInstance().selectedAircraft = (Aircraft) editAircraftBtn.aircraftSpinner.getSelectedItem();
				AppState.getInstance().aircraft = null;
				final Intent intent2 = new Intent(editAircraftBtn.getActivity(), AircraftActivity.class);
				editAircraftBtn.getActivity().startActivityForResult(intent2, 0);
				return;

            default:
				final FlightSettingsDialog cloneAircraftBtn = owner;
				AppState.getInstance().selectedAircraft = null;
				// For a copy, selectedAircraft stays null and only a new Aircraft built from the
				// spinner item is handed over, with reset called on it before launch.
				AppState.getInstance().aircraft = new Aircraft((Aircraft) cloneAircraftBtn.aircraftSpinner.getSelectedItem());
				AppState.getInstance().aircraft.reset();
				final Intent intent3 = new Intent(cloneAircraftBtn.getActivity(), AircraftActivity.class);
				cloneAircraftBtn.getActivity().startActivityForResult(intent3, 0);
        }
	}
}
