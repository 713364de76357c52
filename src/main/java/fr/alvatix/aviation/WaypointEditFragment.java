/*
 * Dialog fragment that creates or edits a user waypoint. All edits go into the working copy in
 * waypoint. Text watchers, spinner listeners and the coordinate callbacks write to that copy, and
 * a ViewPager shows a description tab and a coordinates tab, switched by two buttons. When the
 * dialog is dismissed with committed set, onDismiss deletes, updates or inserts the waypoint in
 * both the database and AppState's list, then refreshes the map or the manager list. The editing
 * flag has to be set before the view is created, because onCreateView reads it.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class WaypointEditFragment extends SizedDialogFragment implements CoordinateListener
{
    /**
     * For a new waypoint, this object is also AppState's selectedItem. When editing, it is a
     * separate copy, so a cancelled edit leaves the original unchanged.
     */
    public CustomWaypoint waypoint;
    public ViewPager pager;
    public TabsPagerAdapter pagerAdapter;

    public TextView tabTitle;
    public Button firstTabButton, secondTabButton;

    /**
     * onDismiss does nothing unless committed is true. deleteRequested then chooses deletion over
     * saving, and editing chooses update over insert.
     */
    public boolean deleteRequested = false;
    public boolean editing = false;
    public boolean committed = false;

    /**
     * Each watcher is kept in a field so populateForm can remove that same instance before adding
     * it again. This avoids duplicate listeners when the form is filled more than once.
     */
    public final TraceNameWatcher nameWatcher = new TraceNameWatcher(this, 0);
    public final TraceNameWatcher descriptionWatcher = new TraceNameWatcher(this, 1);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestNoTitle();

        rootView = inflater.inflate(R.layout.fragment_edit_wp, container, false);

        // A new waypoint is registered as selectedItem so onDismiss can find it. Its type starts
        // from the tag of the filter selected in the manager, parsed as a short.
        if (!editing) {
            waypoint = new CustomWaypoint();
            AppState.getInstance().selectedItem = waypoint;
            // Preselect the type of the filter chosen in the waypoint manager
            FragmentActivity a = getActivity();
            if (a instanceof  ManageUWActivity) {
                waypoint.type = Short.parseShort((String)((ManageUWActivity)a).selectedFilterButton.getTag());
            }
        } else {
            // When editing, values are copied into a fresh waypoint, so changes reach the selected
            // waypoint only through copyFrom when the dialog is committed.
            CustomWaypoint oldWaypoint = (CustomWaypoint)AppState.getInstance().selectedItem;
            waypoint = new CustomWaypoint(0);
            waypoint.distance = 0.0;
            waypoint.copyFrom(oldWaypoint);
        }

        tabTitle = (TextView)rootView.findViewById(R.id.title);

        firstTabButton = (Button)rootView.findViewById(R.id.btn_left);
        secondTabButton = (Button)rootView.findViewById(R.id.btn_right);

        // Both tab buttons share one listener. defineDisplayedTab tells them apart by view id.
        TraceClickListener traceClickListener = new TraceClickListener(this, 0);
        firstTabButton.setOnClickListener(traceClickListener);
        secondTabButton.setOnClickListener(traceClickListener);

        // Highlights the first tab to match the pager's starting page. This touches only the
        // buttons and the title, so it can run before the pager is set up.
        highlightTab(0);

        pager = (ViewPager)rootView.findViewById(R.id.pager);
        pagerAdapter = new TabsPagerAdapter(this, pager, getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        ((TextView)rootView.findViewById(R.id.btn_cancel)).setOnClickListener(new TraceClickListener(this, 1));
        ((TextView)rootView.findViewById(R.id.btn_ok)).setOnClickListener(new TraceClickListener(this, 2));

        return rootView;
    }

    /**
     * Switches the page and the highlight only when the target tab is not already shown. Ids other
     * than the two tab buttons are ignored.
     */
    private void defineDisplayedTab(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                if (pager.getCurrentItem() != 0) {
                    pager.setCurrentItem(0);
                    highlightTab(0);
                }
                break;
            case R.id.btn_right:
                if (pager.getCurrentItem() != 1) {
                    pager.setCurrentItem(1);
                    highlightTab(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the form from the working copy. The stored type, shape and colour values are used
     * directly as spinner positions.
     */
    public final void populateForm() {
        EditText editText;
        editText = (EditText)rootView.findViewById(R.id.name);
        editText.setText(waypoint.name);
        editText.removeTextChangedListener(nameWatcher);
        editText.addTextChangedListener(nameWatcher);

        editText = (EditText)rootView.findViewById(R.id.description);
        editText.setText(waypoint.description);
        editText.removeTextChangedListener(descriptionWatcher);
        editText.addTextChangedListener(descriptionWatcher);

        Spinner typeSpinner = (Spinner)rootView.findViewById(R.id.spinnerType);
        Spinner shapeSpinner = (Spinner)rootView.findViewById(R.id.spinnerShape);
        Spinner colorSpinner = (Spinner)rootView.findViewById(R.id.spinnerColor);

        ArrayList<String> typeList = new ArrayList<>();
        // Each of the five type labels can be overridden in preferences (UW_TYPE_0 to UW_TYPE_4),
        // with a string resource as the fallback. Type 2 therefore selects the UW_TYPE_2 label.
        typeList.add(AppSettings.getInstance().prefs.getString("UW_TYPE_0", getResources().getString(R.string.type_type_point_interet_normal)));
        typeList.add(AppSettings.getInstance().prefs.getString("UW_TYPE_1", getResources().getString(R.string.type_type_report_point)));
        typeList.add(AppSettings.getInstance().prefs.getString("UW_TYPE_2", getResources().getString(R.string.type_type_waypoint)));
        typeList.add(AppSettings.getInstance().prefs.getString("UW_TYPE_3", getResources().getString(R.string.type_type_point_prevu)));
        typeList.add(AppSettings.getInstance().prefs.getString("UW_TYPE_4", getResources().getString(R.string.type_type_point_deroutement)));

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, typeList);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        typeSpinner.setSelection(waypoint.type);
        shapeSpinner.setSelection(waypoint.shape);
        colorSpinner.setSelection(waypoint.color);

        SpinnerItemListener spinnerListener = new SpinnerItemListener(1, this);
        typeSpinner.setOnItemSelectedListener(spinnerListener);
        shapeSpinner.setOnItemSelectedListener(spinnerListener);
        colorSpinner.setOnItemSelectedListener(spinnerListener);

        TextView deleteButton = (TextView)rootView.findViewById(R.id.btn_delete);
        // When creating, the delete button is made invisible but still takes up its space in the
        // layout.
        if (!editing) deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setOnClickListener(new TraceClickListener(this, 3));
    }

    /**
     * Index 0 highlights the description tab and index 1 the coordinates tab. Any other value
     * changes nothing.
     */
    public final void highlightTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                firstTabButton.setBackgroundColor(Color.WHITE);
                firstTabButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.appTheme));
                firstTabButton.setTypeface(Typeface.DEFAULT_BOLD);

                secondTabButton.setBackgroundColor(Color.TRANSPARENT);
                secondTabButton.setTextColor(Color.DKGRAY);
                secondTabButton.setTypeface(Typeface.DEFAULT);

                tabTitle.setText(R.string.uw_description);
                break;
            case 1:
                firstTabButton.setBackgroundColor(Color.TRANSPARENT);
                firstTabButton.setTextColor(Color.DKGRAY);
                firstTabButton.setTypeface(Typeface.DEFAULT);

                secondTabButton.setBackgroundColor(Color.WHITE);
                secondTabButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.appTheme));
                secondTabButton.setTypeface(Typeface.DEFAULT_BOLD);

                tabTitle.setText(R.string.uw_coordinates);
                break;
        }
    }

    /**
     * The coordinate callbacks update only the working copy. Nothing is saved until onDismiss runs
     * with committed set.
     */
    @Override
    public final void onLatitudeChanged(double newLatitude) {
        waypoint.latitude = newLatitude;
    }

    @Override
    public final void onLongitudeChanged(double newLongitude) {
        waypoint.longitude = newLongitude;
    }

    /**
     * Static entry point that lets outside listeners reach the private defineDisplayedTab.
     */
    public static void handleTabClick(WaypointEditFragment waypointEditFragment, View view) {
        waypointEditFragment.defineDisplayedTab(view);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (!committed) return;
        // For a new waypoint, wpt is the working copy itself. For an edit, wpt is the original
        // object, which also sits in AppState's list.
        CustomWaypoint wpt = (CustomWaypoint)AppState.getInstance().selectedItem;

        if (deleteRequested) {
            AppState.getInstance().waypoints.remove(wpt);
            UserDatabase userDatabase = UserDatabase.getInstance();
            if (userDatabase.isDatabaseOpen()) {
                SQLiteStatement statement = userDatabase.database.compileStatement("DELETE FROM UserWaypoints WHERE id = ?");
                statement.bindDouble(1, wpt.id);
                statement.executeUpdateDelete();
                statement.close();
            }
        } else {
            if (editing) {
                // Copying into the original object updates the list entry in place before the row
                // with the same id is rewritten.
                wpt.copyFrom(waypoint);
                UserDatabase userDatabase = UserDatabase.getInstance();
                if (userDatabase.isDatabaseOpen()) {
                    SQLiteStatement statement = userDatabase.database.compileStatement("UPDATE UserWaypoints SET nom = ?, desc = ?, lat = ?, lon = ?, type = ?, shape = ?, color = ? WHERE id = ?");
                    statement.bindString(1, wpt.name);
                    statement.bindString(2, wpt.description);
                    statement.bindDouble(3, wpt.latitude);
                    statement.bindDouble(4, wpt.longitude);
                    statement.bindLong(5, wpt.type);
                    statement.bindLong(6, wpt.shape);
                    statement.bindLong(7, wpt.color);
                    statement.bindLong(8, wpt.id);
                    statement.executeUpdateDelete();
                    statement.close();
                }
            } else {
                UserDatabase.getInstance().insertWaypoint(wpt);
                // A new waypoint is inserted through UserDatabase and placed at the front of the
                // in-memory list.
                AppState.getInstance().waypoints.add(0, wpt);
            }
        }

        // After any committed change, the map's waypoint state is cleared or the manager's list is
        // refiltered, depending on which activity hosts the dialog.
        FragmentActivity activity = getActivity();

        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)activity;
            MapFragment mapFragment = mainActivity.getMapFragment();
            if (mapFragment != null) {
                mapFragment.clearWaypointState();
            }
        }
        if (activity instanceof ManageUWActivity) {
            ((ManageUWActivity)activity).btnFiltreTouched(null);
        }
    }
}
