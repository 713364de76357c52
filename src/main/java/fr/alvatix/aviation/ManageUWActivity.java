/*
 * Screen listing the user's custom waypoints, split into tabs by waypoint type and narrowed by a
 * free-text filter. Each Button in the uw_filters layout is a tab whose tag holds its type number
 * as a string. btnFiltreTouched highlights the chosen tab, saves it as UW_ONGLET, restores that
 * tab's saved filter text and rebuilds the list adapter from getFilteredPoints. onCreate labels
 * the tabs from preferences, attaches the list handlers and selects the saved tab. The add, delete
 * and tools buttons open a fragment or a confirmation dialog handled by other classes.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

public class ManageUWActivity extends BaseActivity {

    public ListView pointList;
    /**
     * Current tab; getFilteredPoints parses its tag, so it must be set before the list is built.
     */
    public Button selectedFilterButton;
    public EditText filterEdit;


    /**
     * Replaced by a new adapter on every call to btnFiltreTouched rather than updated in place.
     */
    public ListItemAdapter adapter;

    /**
     * A single watcher instance, so it can be removed and re-added without stacking duplicates on
     * filterEdit.
     */
    public final InputWatcher filterWatcher = new InputWatcher(this);

    /**
     * Keeps waypoints whose type equals the selected tab's number. With non-blank filter text, the
     * trimmed text must appear, ignoring case, in the name and description joined together, so a
     * match may span both: name 'AB' with description 'CD' matches 'BC'. Blank text keeps every
     * waypoint of that type.
     */
    public final ArrayList getFilteredPoints(){
        ArrayList<CustomWaypoint> points = new ArrayList<>();
        for (CustomWaypoint cw : (ArrayList<CustomWaypoint>) AppState.getInstance().waypoints){
            if (cw.type == Short.parseShort((String)selectedFilterButton.getTag())) {
                if (!filterEdit.getText().toString().trim().equals("")){
                    if ((cw.name + cw.description).toUpperCase().contains(filterEdit.getText().toString().trim().toUpperCase())){
                        points.add(cw);
                    }
                } else {
                    points.add(cw);
                }
            }
        }
        return points;
    }


    public void btnManageUWAddClicked(View v){
        WaypointEditFragment waypointEditFragment = new WaypointEditFragment();
        // A new fragment with editing and deleteRequested both false.
        waypointEditFragment.editing = false;
        waypointEditFragment.deleteRequested = false;
        waypointEditFragment.show(getSupportFragmentManager(), "InfoWindowUW");
    }

    public void btnManageUWDeleteClicked(View v){
        final Handler mhandler = new Handler();
        // The progress dialog is not shown here; it is handed, with the handler, to the listener
        // of the confirm button.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Suppression");
        progressDialog.setMessage(getResources().getText(R.string.delete_all_user_waypoint));
        progressDialog.setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setMessage("Supprimer tous les points visibles dans la liste de cet écran ?")
                .setTitle(getResources().getText(R.string.dialog_title_warning));
        builder.setPositiveButton(getResources().getText(R.string.pulldata), new ExportDialogClickListener(this, progressDialog, mhandler, 2));
        builder.setNegativeButton(getResources().getText(R.string.dialog_cancel), new DialogClickListener3(27));
        AlertDialog dialog1 = builder.create();
        dialog1.show();
    }

    public void btnManageUWToolsClicked(View v){
        TracesActivity WaypointActionDialog = new TracesActivity();
        WaypointActionDialog.show(getSupportFragmentManager(), "InfoWindowUWImpExp");
    }


    /**
     * Passing null reapplies the current tab, refreshing the list from its saved filter text.
     */
    public void btnFiltreTouched(View view) {
        // On desactive le bouton courant s'il existe :
        if (view == null){
            view = selectedFilterButton;
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.uw_filters);
        // Every Button child is reset to the unselected style first, so only the new tab stays
        // highlighted.
        for (int i=0; i<layout.getChildCount(); i++) {
            View current = layout.getChildAt(i);
            if (current instanceof Button) {
                Button currentButton = (Button) current;
                currentButton.setBackgroundColor(0);
                currentButton.setTextColor(Color.DKGRAY);
                currentButton.setTypeface(Typeface.DEFAULT);
            }
        }


        selectedFilterButton = (Button) view;
        // On selectionne le nouveau bouton :
        selectedFilterButton.setBackgroundColor(Color.WHITE);
        selectedFilterButton.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.globalPrimary));
        selectedFilterButton.setTypeface(Typeface.DEFAULT_BOLD);
        // The tab is committed before being read back below to build the filter key, e.g.
        // UW_FILTRE_2 for tag '2'.
        AppSettings.getInstance().prefsEditor.putInt("UW_ONGLET", Integer.parseInt((String) selectedFilterButton.getTag()));
        AppSettings.getInstance().prefsEditor.commit();
        // The watcher is detached while the saved text is restored, so setText does not trigger
        // it, then reattached.
        filterEdit.removeTextChangedListener(filterWatcher);
        filterEdit.setText(AppSettings.getInstance().prefs.getString(String.format(Locale.US,"UW_FILTRE_%d", AppSettings.getInstance().prefs.getInt("UW_ONGLET", -1)), ""));

        // Puts the cursor at the end of the restored text.
        filterEdit.setSelection(filterEdit.getText().toString().length());
        filterEdit.addTextChangedListener(filterWatcher);
        adapter =  new ListItemAdapter(this, getFilteredPoints(), 1);
        pointList.setAdapter(adapter);
        pointList.invalidateViews();
        pointList.refreshDrawableState();



    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uw_layout);

        filterEdit = (EditText) findViewById(R.id.uw_filter_editText);
        filterEdit.removeTextChangedListener(filterWatcher);
        filterEdit.addTextChangedListener(filterWatcher);

        Button uwtemp = (Button) findViewById(R.id.uw_tag_0);
        Button uwproc = (Button) findViewById(R.id.uw_tag_1);
        Button uwobst = (Button) findViewById(R.id.uw_tag_2);
        Button uwspecialroutes = (Button) findViewById(R.id.uw_tag_3);
        Button uwspecialcircuits = (Button) findViewById(R.id.uw_tag_4);

        // Tab labels can be overridden through the preferences UW_TYPE_0 to UW_TYPE_4, falling
        // back to the string resources.
        uwtemp.setText(AppSettings.getInstance().prefs.getString("UW_TYPE_0", getResources().getString(R.string.UW_TYPE_0)));
        uwproc.setText(AppSettings.getInstance().prefs.getString("UW_TYPE_1", getResources().getString(R.string.UW_TYPE_1)));
        uwobst.setText(AppSettings.getInstance().prefs.getString("UW_TYPE_2", getResources().getString(R.string.UW_TYPE_2)));
        uwspecialroutes.setText(AppSettings.getInstance().prefs.getString("UW_TYPE_3", getResources().getString(R.string.UW_TYPE_3)));
        uwspecialcircuits.setText(AppSettings.getInstance().prefs.getString("UW_TYPE_4", getResources().getString(R.string.UW_TYPE_4)));

        // One shared long-click listener serves all five tabs.
        OptionLongClickListener menuListener = new OptionLongClickListener(this, 2);
        uwtemp.setOnLongClickListener(menuListener);
        uwproc.setOnLongClickListener(menuListener);
        uwobst.setOnLongClickListener(menuListener);
        uwspecialroutes.setOnLongClickListener(menuListener);
        uwspecialcircuits.setOnLongClickListener(menuListener);


        pointList = (ListView) findViewById(R.id.uw_liste);
        pointList.setOnItemClickListener(new ItemClickHandler(6, this));
        pointList.setOnItemLongClickListener(new ListLongClickListener(2, this));


        LinearLayout layout = (LinearLayout) findViewById(R.id.uw_filters);
        // The uw_tag_2 button is the fallback when UW_ONGLET is unset (-1) or matches no tab.
        // Every Button child must carry a numeric tag, as each one is parsed here.
        Button defaultButton = uwobst;
        for (int i=0; i<layout.getChildCount(); i++) {
            View current = layout.getChildAt(i);
            if (current instanceof Button && (AppSettings.getInstance().prefs.getInt("UW_ONGLET", -1) == Integer.parseInt((String) ((Button) current).getTag()))) {
                defaultButton = (Button) current;
                break;
            }
        }
        // Selecting the tab fills the list for the first time.
        btnFiltreTouched(defaultButton);
    }
}
