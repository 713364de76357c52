/*
 * Runs a point-search dialog over aerodromes, ULM fields, heliports, reporting points, navaids and
 * personal waypoints. runSearch either starts an online ICAO lookup or filters the loaded AppState
 * lists by the typed text and by per-category preferences. It sorts the hits by their freshly
 * computed distance from the origin and shows them in a mixed list. The six filter buttons and
 * updateFilterIcons mirror the DIR_FILTRE_* preferences. A chosen point is passed to MainActivity
 * only when the dialog is dismissed, through pendingAction and pendingData.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;

public class SearchFilterDialogFragment extends SizedDialogFragment {
    public EditText searchField;
    public ListView resultList;
    public final InputWatcher textWatcher = new InputWatcher(this);
    public MixedListAdapter resultAdapter;
    /**
     * Switches runSearch between the online ICAO lookup and the local list search.
     */
    public boolean icaoSearch;
    /**
     * Read in onDismiss: only 0 or 1 forward pendingData to MainActivity, and any other value
     * drops the selection.
     */
    public int pendingAction;
    public Object pendingData;
    public ImageButton filterAdButton;
    public ImageButton filterHeliButton;
    public ImageButton filterNavaidButton;
    public ImageButton filterUlmButton;
    public ImageButton filterPersoButton;
    public ImageButton filterReportButton;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.requestNoTitle();
        this.rootView = layoutInflater.inflate(R.layout.search_filter_dialog, viewGroup, false);
        this.searchField = (EditText) this.rootView.findViewById(R.id.editFiltres);
        this.filterAdButton = this.rootView.findViewById(R.id.buttonAeroDromes);
        this.filterUlmButton = this.rootView.findViewById(R.id.buttonUlm);
        this.filterHeliButton = this.rootView.findViewById(R.id.buttonHelis);
        this.filterReportButton = this.rootView.findViewById(R.id.buttonReporting);
        this.filterNavaidButton = this.rootView.findViewById(R.id.buttonNavaid);
        this.filterPersoButton = this.rootView.findViewById(R.id.buttonPersonalPoint);
        this.resultList = this.rootView.findViewById(R.id.listFlightPlan);
        this.updateFilterIcons();
        // Removing the watcher first keeps it registered at most once on the field if this runs
        // again.
        this.searchField.removeTextChangedListener(this.textWatcher);
        this.searchField.addTextChangedListener(this.textWatcher);
        // One listener with code 9 is shared by all six category buttons.
        ActionClickListener2 filterListener = new ActionClickListener2(9, this);
        this.filterAdButton.setOnClickListener(filterListener);
        this.filterUlmButton.setOnClickListener(filterListener);
        this.filterHeliButton.setOnClickListener(filterListener);
        this.filterReportButton.setOnClickListener(filterListener);
        this.filterNavaidButton.setOnClickListener(filterListener);
        this.filterPersoButton.setOnClickListener(filterListener);
        this.resultList.setOnItemClickListener(new ItemClickHandler(2, this));
        final LinearLayout layoutKeyboard = this.rootView.findViewById(R.id.layoutSearchFilterKeyboard);
        final View buttonExpand = this.rootView.findViewById(R.id.buttonToggleExpandSearchPoint);
        // Toggles the layoutSearchFilterKeyboard panel from the expand button.
        buttonExpand.setOnClickListener(new ActionClickListener3(this, layoutKeyboard, buttonExpand, 2));
        // An initial search fills the list before the user types; with empty text, every enabled
        // category is listed.
        this.runSearch();
        return this.rootView;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The parent dismissal runs first; the selected point is forwarded only when the host is a
        // MainActivity.
        super.onDismiss(dialogInterface);
        FragmentActivity activity = this.getActivity();
        if (activity instanceof MainActivity) {
            int action = this.pendingAction;
            if (action == 0 || action == 1) {
                ((MainActivity) activity).handleSelectedPoint(action, this.pendingData);
            }
        }
    }

    public final void runSearch() {
        // ICAO mode needs at least 3 characters after trimming. The lookup runs on a new thread,
        // and only when FileUtils.isNetworkAvailable returns true.
        if (this.icaoSearch) {
            String searchText = this.searchField.getText().toString().trim();
            if (searchText.length() >= 3) {
                Context context = this.getContext();
                SettingsTask task1 = new SettingsTask(context, 11, this);
                if (FileUtils.isNetworkAvailable(context)) {
                    new Thread(new UiTaskRunnable(task1, 16, searchText)).start();
                }
            }
        } else {
            ArrayList results = new ArrayList<>();
            // Empty or blank text disables matching. Otherwise, matching uses the untrimmed,
            // upper-cased text as a substring.
            boolean filterAll = this.searchField.getText().toString().trim().equals("");
            // NDB navaids are hidden unless NAV_VOIRNDB is "YES", which is also the default.
            boolean showNdb = AppSettings.getInstance().prefs.getString("NAV_VOIRNDB", "YES").equals("YES");

            // Each category is searched only while its preference is 1, which is the default.
            if (AppSettings.getInstance().prefs.getInt("DIR_FILTRE_AD", 1) == 1) {
                for (AirportInfo item : (ArrayList<AirportInfo>) AppState.getInstance().aerodromes) {
                    // The ICAO code and name are joined before matching, so "LFPGPARIS" would
                    // match the text "GPAR".
                    if (filterAll || (item.icao + item.name).toUpperCase().contains(this.searchField.getText().toString().toUpperCase())) {
                        // The distance from home is written into a different field for each type:
                        // altitude for reports, and distance for the others. Every search
                        // overwrites these values.
                        item.distance = FileUtils.haversineDistance(item.latitude, item.longitude, AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, null);
                        results.add(item);
                    }
                }
            }

            if (AppSettings.getInstance().prefs.getInt("DIR_FILTRE_ULM", 1) == 1) {
                for (UlmField item : (ArrayList<UlmField>) AppState.getInstance().ulmBases) {
                    if (filterAll || (item.code + item.name).toUpperCase().contains(this.searchField.getText().toString().toUpperCase())) {
                        item.distance = FileUtils.haversineDistance(item.latitude, item.longitude, AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, null);
                        results.add(item);
                    }
                }
            }

            if (AppSettings.getInstance().prefs.getInt("DIR_FILTRE_HELI", 1) == 1) {
                for (Heliport item : (ArrayList<Heliport>) AppState.getInstance().helistations) {
                    if (filterAll || item.name.toUpperCase().contains(this.searchField.getText().toString().toUpperCase())) {
                        item.distance = FileUtils.haversineDistance(item.latitude, item.longitude, AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, null);
                        results.add(item);
                    }
                }
            }

            if (AppSettings.getInstance().prefs.getInt("DIR_FILTRE_REPORT", 1) == 1) {
                for (PathLocation item : (ArrayList<PathLocation>) AppState.getInstance().vfrPoints) {
                    if (filterAll || (item.getPath() + item.label).toUpperCase().contains(this.searchField.getText().toString().toUpperCase())) {
                        item.altitude = FileUtils.haversineDistance(item.latitude, item.longitude, AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, null);
                        results.add(item);
                    }
                }
            }

            if (AppSettings.getInstance().prefs.getInt("DIR_FILTRE_NAVAID", 1) == 1) {
                for (Navaid item : (ArrayList<Navaid>) AppState.getInstance().navaids) {
                    // The searched string joins ident, " - ", type, frequency, a space, name and
                    // fallbackName, so a query can hit any of these parts or span two of them.
                    if (filterAll || (item.ident + " - " + item.type + item.frequency + " " + item.name + item.fallbackName).toUpperCase().contains(this.searchField.getText().toString().toUpperCase())) {
                        if (showNdb || !item.type.equals("NDB")) {
                            item.distance = FileUtils.haversineDistance(item.latitude, item.longitude, AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, null);
                            results.add(item);
                        }
                    }
                }
            }

            if (AppSettings.getInstance().prefs.getInt("DIR_FILTRE_PERSO", 1) == 1) {
                for (CustomWaypoint item : (ArrayList<CustomWaypoint>) AppState.getInstance().waypoints) {
                    if (filterAll || (item.name + item.description).toUpperCase().contains(this.searchField.getText().toString().toUpperCase())) {
                        item.distance = FileUtils.haversineDistance(item.latitude, item.longitude, AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, null);
                        results.add(item);
                    }
                }
            }

            // SortComparator(1) orders the mixed results, using the distances written just above.
            Collections.sort(results, new SortComparator(1));
            // A new adapter is built on every run rather than updating the old one.
            this.resultAdapter = new MixedListAdapter(this.getActivity(), results, 1);
            this.resultList.setAdapter(this.resultAdapter);
            this.resultList.invalidate();
        }
    }

    /**
     * Each button shows its enabled icon when its DIR_FILTRE_* preference is 1 and its crossed-out
     * icon otherwise; the defaults are 1.
     */
    public final void updateFilterIcons() {
        this.filterAdButton.setBackgroundResource(AppSettings.getInstance().prefs.getInt("DIR_FILTRE_AD", 1) == 1 ? R.drawable.ad : R.drawable.noad);
        this.filterUlmButton.setBackgroundResource(AppSettings.getInstance().prefs.getInt("DIR_FILTRE_ULM", 1) == 1 ? R.drawable.ulm : R.drawable.noulm);
        this.filterHeliButton.setBackgroundResource(AppSettings.getInstance().prefs.getInt("DIR_FILTRE_HELI", 1) == 1 ? R.drawable.heli : R.drawable.noheli);
        this.filterReportButton.setBackgroundResource(AppSettings.getInstance().prefs.getInt("DIR_FILTRE_REPORT", 1) == 1 ? R.drawable.repo : R.drawable.norepo);
        this.filterNavaidButton.setBackgroundResource(AppSettings.getInstance().prefs.getInt("DIR_FILTRE_NAVAID", 1) == 1 ? R.drawable.navaid : R.drawable.nonavaid);
        this.filterPersoButton.setBackgroundResource(AppSettings.getInstance().prefs.getInt("DIR_FILTRE_PERSO", 1) == 1 ? R.drawable.perso : R.drawable.noperso);
    }
}
