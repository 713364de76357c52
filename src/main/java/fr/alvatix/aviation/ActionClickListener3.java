/*
 * Turns one click into one of five actions, chosen by mode: confirming deletion of a centrogramme
 * point or a station on an AircraftActivity, switching ICAO search on a
 * SearchFilterDialogFragment, starting a background import on a WaypointImportDialog, or
 * confirming a direct-to on a Callout. The three Object fields have no fixed type and are cast on
 * each click according to mode, so the caller must pass types that match the mode. Each
 * confirmation dialog passes its payload to a positive-button listener together with an action
 * code, and gives its negative button a separate listener with its own code.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The constructor does not check owner, subject or payload against mode; a wrong type only shows
 * up as a ClassCastException when the view is clicked.
 */
public final class ActionClickListener3 implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object subject;
    public final Object payload;

    public ActionClickListener3(Object owner, Object subject, Object payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.subject = subject;
        this.payload = payload;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Modes 0 to 3 have their own branches; every other value, not only 4, falls to the
        // direct-to branch.
        switch (this.mode) {
            case 0:
                int state = AircraftActivity.state;
                final AircraftActivity aircraftActivity = (AircraftActivity) this.owner;
                aircraftActivity.getClass();
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                StringBuilder sb = new StringBuilder();
                sb.append("Supprimer le point n°");
                Locale locale = Locale.US;
                // The subject view's Integer tag is shown unchanged here, while the station
                // message adds one to its tag.
                sb.append((Integer) ((View) this.subject).getTag());
                sb.append(" du centrogramme ?");
                builder.setMessage(sb.toString()).setTitle(aircraftActivity.getResources().getText(R.string.dialog_title));
                // The CoordinatePair payload goes to DialogActionListener2 with action code 2; the
                // dialog itself does not delete anything.
                builder.setPositiveButton(aircraftActivity.getResources().getText(R.string.dialog_yes), new DialogActionListener2(aircraftActivity, 2, (CoordinatePair) this.payload));
                builder.setNegativeButton(aircraftActivity.getResources().getText(R.string.dialog_no), new DialogClickListener3(4));
                builder.create().show();
                break;
            case 1:
                int state2 = AircraftActivity.state;
                final AircraftActivity aircraftActivity2 = (AircraftActivity) this.owner;
                aircraftActivity2.getClass();
                AlertDialog.Builder builder2 = new AlertDialog.Builder(v.getContext());
                // The tag is zero-based here: a tag of 0 shows "station n°1" and a tag of 2 shows
                // "station n°3".
                builder2.setMessage("Supprimer la station n°" + (((Integer) ((View) this.subject).getTag()).intValue() + 1) + " ?").setTitle(aircraftActivity2.getResources().getText(R.string.dialog_title));
                builder2.setPositiveButton(aircraftActivity2.getResources().getText(R.string.dialog_yes), new AircraftStationClickListener(aircraftActivity2, (Waypoint) this.payload, 1));
                builder2.setNegativeButton(aircraftActivity2.getResources().getText(R.string.dialog_no), new DialogClickListener3(3));
                builder2.create().show();
                break;
            case 2:
                SearchFilterDialogFragment searchFilterDialogFragment = (SearchFilterDialogFragment) this.owner;
                // Each click flips the search mode, so two clicks bring back the earlier state;
                // the field text is reset to opaque black (0xFF000000) in both directions.
                searchFilterDialogFragment.icaoSearch = !searchFilterDialogFragment.icaoSearch;
                searchFilterDialogFragment.searchField.setTextColor(-16777216);
                // In ICAO mode the subject layout is hidden with 8 (View.GONE, which frees its
                // space) and the button shows the close icon; leaving the mode makes the layout
                // visible again with 0 (View.VISIBLE).
                if (searchFilterDialogFragment.icaoSearch) {
                    ((LinearLayout) this.subject).setVisibility(8);
                    ((ImageButton) this.payload).setBackgroundResource(R.drawable.ic_close);
                    InputMethodManager inputMethodManager = (InputMethodManager) searchFilterDialogFragment.getActivity().getSystemService("input_method");
                    // getSystemService can return null, so the keyboard request is skipped rather
                    // than throwing.
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(searchFilterDialogFragment.searchField, 0);
                    }
                } else {
                    ((LinearLayout) this.subject).setVisibility(0);
                    ((ImageButton) this.payload).setBackgroundResource(R.drawable.ic_loop);
                }
                // The search runs again after every toggle, so the results match the new mode
                // straight away.
                searchFilterDialogFragment.runSearch();
                break;
            case 3:
                WaypointImportDialog waypointImportDialog = (WaypointImportDialog) this.owner;
                // dismissBlocked is set before the work starts. The Handler is created here, on
                // the thread handling the click, so the background task can post results back to
                // that thread.
                waypointImportDialog.dismissBlocked = true;
                final Handler handler = new Handler();
                final ProgressDialog progressDialog = new ProgressDialog(waypointImportDialog.getActivity());
                progressDialog.setTitle("Importation");
                progressDialog.setMessage(waypointImportDialog.getResources().getText(R.string.dialog_import_wait));
                // The progress dialog cannot be cancelled, so the user has no way to leave the
                // import while it runs.
                progressDialog.setCancelable(false);
                progressDialog.show();
                final TextView textView = (TextView) this.subject;
                textView.setEnabled(false);
                final TextView textView2 = (TextView) this.payload;
                // Value 4 is View.INVISIBLE: the second view is hidden but keeps its place in the
                // layout.
                textView2.setVisibility(4);
                // The import runs on a new thread and gets the dialog, the handler, both views and
                // the progress dialog, so it can reach everything changed above.
                new Thread(new BackgroundTask(waypointImportDialog, handler, textView, textView2, progressDialog)).start();
                break;
            default:
                // In this branch the subject must be the target's name as a String; the payload is
                // passed unchecked to DialogActionListener2 with action code 12.
                Callout callout = (Callout) this.owner;
                callout.getClass();
                AlertDialog.Builder builder3 = new AlertDialog.Builder(v.getContext());
                builder3.setMessage("Effectuer un direct vers " + ((String) this.subject) + " ? Cette action supprimera la navigation en cours.").setTitle(v.getResources().getText(R.string.dialog_title));
                builder3.setPositiveButton(v.getResources().getText(R.string.dialog_yes), new DialogActionListener2(callout, 12, this.payload));
                builder3.setNegativeButton(v.getResources().getText(R.string.dialog_no), new DialogButtonClickListener(2));
                builder3.create().show();
                break;
        }
    }
}
