/*
 * Detail dialog for the navigation point stored in AppState.selectedPoint, which must be set
 * before the dialog is shown. onCreateView reads that point, wires three tab buttons to a
 * ViewPager and highlights the first tab; the child form page then calls populateNavPoints to fill
 * in the name, bearings and up to 30 nearest navaids. Latitude or longitude edits move the point
 * on a background thread behind a modal progress dialog. Dismissing the dialog refreshes the map
 * waypoints or the log tables, depending on which activity hosts it.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;

/**
 * Boîte de dialogue relative au détail d'un point.
 */
public class NearbyHost extends SizedDialogFragment implements CoordinateListener {
    public TextView longitude;
    /**
     * Position of the point in the navigation's point list, or -1 when the point is not part of
     * it, as indexOf returns.
     */
    public int selectedIndex;
    public NavPoint point;
    /**
     * When true, onCreateView posts a delayed task once and resets the flag.
     */
    public boolean startOnFirstTab;
    public ViewPager tabPager;
    public TabsPagerAdapter tabAdapter;
    public Button tabButton1;
    public Button tabButton2;
    public Button tabButton3;
    public TextView tabTitle;
    public EditText name;
    public TextView title;
    public TextView latitude;

    /**
     * Kind 0 is attached to the name field in populateNavPoints.
     */
    public final FieldTextWatcher nameWatcher = new FieldTextWatcher(this, 0);
    public final FieldTextWatcher altWatcher = new FieldTextWatcher(this, 1);

    private void defineDisplayedTab(View sender) {
        // Maps each tab button id to its page: button 1 to page 0, button 2 to page 1, button 3 to
        // page 2; any other view is ignored.
        switch (sender.getId()) {
            case R.id.tabButton1:
                showTab(0);
                break;
            case R.id.tabButton2:
                showTab(1);
                break;
            case R.id.tabButton3:
                showTab(2);
                break;
            default:
                break;
        }
    }

    /**
     * Opens page 1, the page reached through tabButton2.
     */
    public static void showEditTab(NearbyHost host) {
        host.defineDisplayedTab(host.tabButton2);
    }

    public static void onTabClicked(NearbyHost host, View sender) {
        host.defineDisplayedTab(sender);
    }

    /**
     * Longitude edits use ApplyValueRunnable kind 1 and latitude edits kind 0. The runnable
     * receives a Handler bound to the calling thread and the dialog, so the work runs off that
     * thread while the non-cancelable dialog blocks input.
     */
    @Override
    public final void onLongitudeChanged(double newLongitude) {
        // move the point in the background while a progress dialog is shown
        Handler myHandler = new Handler();
        ProgressDialog progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setTitle("Déplacement du point");
        progressDialog.setMessage(getResources().getText(R.string.recalculating_points));
        progressDialog.setCancelable(false);
        progressDialog.show();
        Thread newThread = new Thread(new ApplyValueRunnable(this, newLongitude, myHandler, progressDialog, 1));
        newThread.start();
    }

    @Override
    public final void onLatitudeChanged(double newLatitude) {
        // move the point in the background while a progress dialog is shown
        Handler myHandler = new Handler();
        ProgressDialog progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setTitle("Déplacement du point");
        progressDialog.setMessage(getResources().getText(R.string.recalculating_points));
        progressDialog.setCancelable(false);
        progressDialog.show();
        Thread newThread = new Thread(new ApplyValueRunnable(this, newLatitude, myHandler, progressDialog, 0));
        newThread.start();
    }

    public final void showTab(int index) {
        // Choosing the page already shown is a no-op and also skips the re-highlight.
        if (tabPager.getCurrentItem() != index) {
            // do not refresh if the tab is the current one
            tabPager.setCurrentItem(index);
            this.highlightTab(index);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.requestNoTitle();

        // load content
        rootView = inflater.inflate(R.layout.nearby_host, container, false);

        // hydrate point
        this.point = (NavPoint) AppState.getInstance().selectedPoint;
        Navigation nav = AppState.getInstance().navigation;
        this.selectedIndex = nav.points.indexOf(point);

        // set listeners on the tab buttons
        tabTitle = (TextView) rootView.findViewById(R.id.tabTitle);
        tabButton1 = (Button) rootView.findViewById(R.id.tabButton1);
        tabButton2 = (Button) rootView.findViewById(R.id.tabButton2);
        tabButton3 = (Button) rootView.findViewById(R.id.tabButton3);
        ViewClickListener onClick = new ViewClickListener(this, 0);
        tabButton1.setOnClickListener(onClick);
        tabButton2.setOnClickListener(onClick);
        tabButton3.setOnClickListener(onClick);
        // The first tab is highlighted before the pager is set up, matching the ViewPager starting
        // on page 0.
        this.highlightTab(0);

        // handle pager
        tabPager = (ViewPager) rootView.findViewById(R.id.tabPager);
        tabAdapter = new TabsPagerAdapter(this, tabPager, getChildFragmentManager());
        tabPager.setAdapter(tabAdapter);
        // The flag is cleared first, so a later rebuild of the view does not post the task again;
        // CheckTask kind 9 runs 300 ms later.
        if (startOnFirstTab) {
            startOnFirstTab = false;
            Handler handler = new Handler();
            handler.postDelayed(new CheckTask(9, this), 300L);
        }

        return rootView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // A moved or renamed point reaches the map of MainActivity or the tables of
        // LogDeNavActivity; other host activities get no refresh.
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            MapFragment mapFragment = ((MainActivity) activity).getMapFragment();
            if (mapFragment != null) {
                mapFragment.refreshWaypoints();
            }
        }

        if (activity instanceof LogDeNavActivity) {
            ((LogDeNavActivity) activity).refreshTables();
        }
    }


    public final void populateNavPoints() {
        // display point info
        EditText nameField = (EditText) rootView.findViewById(R.id.name);
        nameField.setText(point.name);
        // Removing before adding keeps a single watcher on the field when this method runs more
        // than once.
        nameField.removeTextChangedListener(nameWatcher);
        nameField.addTextChangedListener(nameWatcher);
        title = (TextView) rootView.findViewById(R.id.title);
        this.latitude = (TextView) rootView.findViewById(R.id.latitude);
        this.longitude = (TextView) rootView.findViewById(R.id.longitude);
        // Bearings are shown only when the point is tied to a waypoint; otherwise the title and
        // bearing fields keep their layout text.
        if (point.waypoint != null) {
            this.showPointCoordinates();
        }

        // list navaids sorted by distance from the point
        List<Navaid> nearbyPoints = new ArrayList<>();
        boolean addAfter;
        int insertIndex;
        Navaid nearbyPoint;
        DossierListAdapter adapter;
        for (Object item : AppState.getInstance().navaids) {
            Navaid point = (Navaid) item;
            // The distance is written onto the shared navaid object, so anyone else reading
            // AppState.navaids sees the value computed for this point.
            point.distance = FileUtils.haversineDistance(this.point.latitude, this.point.longitude, point.latitude, point.longitude, null);

            // insert point near its next brother
            addAfter = false;
            insertIndex = 0;
            for (int i = 0; i < nearbyPoints.size(); i++) {
                nearbyPoint = nearbyPoints.get(i);
                if (nearbyPoint.distance >= point.distance) {
                    // insert near nearby point
                    addAfter = true;
                    insertIndex = i;
                    break;
                }
            }

            // add in list
            if (!AppSettings.getInstance().prefs.getString("NAV_VOIRNDB", "YES").equals("YES") && point.type.equals("NDB")) {
                // do not add unwanted
                continue;
            }

            if (addAfter) {
                nearbyPoints.add(insertIndex, point);
            } else {
                nearbyPoints.add(point);
            }
        }


        // keep the 30 nearest points
        nearbyPoints = nearbyPoints.subList(0, Math.min(30, nearbyPoints.size()));

        // display nearby points
        ListView listView = (ListView) rootView.findViewById(R.id.nearbyPoints);
        adapter = new DossierListAdapter(this, getActivity(), nearbyPoints, 3);
        listView.setAdapter(adapter);
        ItemClickListener onItemClick = new ItemClickListener(this, adapter, 2);
        listView.setOnItemClickListener(onItemClick);

        ImageButton refresh = (ImageButton) rootView.findViewById(R.id.refresh);
        refresh.setOnClickListener(new ViewClickListener(this, 2));
    }


    // ---------- //
    // -- View -- //
    // ---------- //
    /**
     * Affiche les coordonnées métier du point.
     */
    public final void showPointCoordinates() {
        // The title reads "name (type) sur fallbackName".
        title.setText(point.waypoint.name
                + " (" + point.waypoint.type + ") sur "
                + point.waypoint.fallbackName);

        // The latitude and longitude fields show the QDM and QDR bearings, rounded to whole
        // degrees and zero-padded to three digits, so 45.6 becomes "046°"; Locale.US keeps ASCII
        // digits whatever the device locale.
        latitude.setText(String.format(Locale.US, "%03.0f°", point.qdm));
        longitude.setText(String.format(Locale.US, "%03.0f°", point.qdr));
    }

    /**
     * The chosen button gets a white background with bold text in brown_sddark, the other two
     * become transparent with dark gray normal text, and the tab title copies the chosen button's
     * label. An index outside 0 to 2 changes nothing.
     */
    public final void highlightTab(int index) {
        switch (index) {
            case 0:
                tabButton1.setBackgroundColor(Color.WHITE);
                tabButton1.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.brown_sddark));
                tabButton1.setTypeface(Typeface.DEFAULT_BOLD);
                tabButton2.setBackgroundColor(Color.TRANSPARENT);
                tabButton2.setTextColor(Color.DKGRAY);
                tabButton2.setTypeface(Typeface.DEFAULT);
                tabButton3.setBackgroundColor(Color.TRANSPARENT);
                tabButton3.setTextColor(Color.DKGRAY);
                tabButton3.setTypeface(Typeface.DEFAULT);
                tabTitle.setText(tabButton1.getText());
                break;
            case 1:
                tabButton1.setBackgroundColor(Color.TRANSPARENT);
                tabButton1.setTextColor(Color.DKGRAY);
                tabButton1.setTypeface(Typeface.DEFAULT);
                tabButton2.setBackgroundColor(Color.WHITE);
                tabButton2.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.brown_sddark));
                tabButton2.setTypeface(Typeface.DEFAULT_BOLD);
                tabButton3.setBackgroundColor(Color.TRANSPARENT);
                tabButton3.setTextColor(Color.DKGRAY);
                tabButton3.setTypeface(Typeface.DEFAULT);
                tabTitle.setText(tabButton2.getText());
                break;
            case 2:
                tabButton1.setBackgroundColor(Color.TRANSPARENT);
                tabButton1.setTextColor(Color.DKGRAY);
                tabButton1.setTypeface(Typeface.DEFAULT);
                tabButton2.setBackgroundColor(Color.TRANSPARENT);
                tabButton2.setTextColor(Color.DKGRAY);
                tabButton2.setTypeface(Typeface.DEFAULT);
                tabButton3.setBackgroundColor(Color.WHITE);
                tabButton3.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.brown_sddark));
                tabButton3.setTypeface(Typeface.DEFAULT_BOLD);
                tabTitle.setText(tabButton3.getText());
                break;
        }
    }
}
