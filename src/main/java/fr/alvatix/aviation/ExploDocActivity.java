/*
 * Shows documents from DocumentationManager, filtered by a tab button and a search string, and
 * offers sync, library and storage-move actions. onCreate refreshes three categories, wires the
 * listeners, finds the button whose tag matches the saved EXPLO_ONGLET preference and calls
 * btnFiltreTouched. That method restyles the buttons, saves the tab, restores that tab's search
 * text and rebuilds the list adapter. The syncing flag is set when a sync starts, and while it is
 * true the back button is ignored. resetLoadingViews swaps the loader back to the sync icon.
 * moveFiles shows a progress dialog and hands the work to a StorageTransferTask on its own thread.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

public class ExploDocActivity extends BaseActivity {

    public ListView resultList;
    public EditText searchField;
    public Button activeFilter;
    public ListItemAdapter adapter;
    public boolean syncing = false;
    /** EXPLO_ONGLET value when no tab is saved. */
    public static final int NO_TAB = -1;
    /**
     * A single watcher instance is kept so it can be detached and reattached around text set by
     * code.
     */
    public final InputWatcher searchWatcher = new InputWatcher(this);

    /**
     * Passing null reapplies the current tab; otherwise sender must be one of the filter Buttons
     * and carry a numeric String tag, or the cast or parseInt below throws.
     */
    public void btnFiltreTouched(View sender) {
        if (sender == null) {
            sender = activeFilter;
        }

        LinearLayout buttonsLayout = findViewById(R.id.exploDocFiltres);
        // Every Button in the filter bar is reset to the unselected style, so only the chosen one
        // ends up highlighted.
        for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
            View child = buttonsLayout.getChildAt(i);
            if (child instanceof Button) {
                Button btn = (Button) child;
                btn.setBackgroundColor(Color.TRANSPARENT);
                btn.setTextColor(Color.DKGRAY);
                btn.setTypeface(Typeface.DEFAULT);
            }
        }

        activeFilter = (Button) sender;
        activeFilter.setBackgroundColor(Color.WHITE);
        activeFilter.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        activeFilter.setTypeface(Typeface.DEFAULT_BOLD);

        // Save new filter in settings
        AppSettings.getInstance().prefsEditor.putInt("EXPLO_ONGLET", Integer.parseInt((String) activeFilter.getTag()));
        // commit writes the change before the tab index is read back below to build the per-tab
        // search key.
        AppSettings.getInstance().prefsEditor.commit();

        // Restore search filter for current tab
        searchField.removeTextChangedListener(searchWatcher);
        // The key embeds the tab index, so tab 3 reads EXPLO_FILTRE_3, defaulting to an empty
        // search; the watcher is detached so this restore does not fire it.
        searchField.setText(AppSettings.getInstance().prefs.getString(String.format(Locale.US, "EXPLO_FILTRE_%d", AppSettings.getInstance().prefs.getInt("EXPLO_ONGLET", -1)), ""));
        // Places the cursor after the restored text.
        searchField.setSelection(searchField.getText().toString().length());
        searchField.addTextChangedListener(searchWatcher);

        ArrayList<Document> docs = new ArrayList<>();
        DocumentationManager manager = DocumentationManager.getInstance();
        ArrayList<Document> allDocuments = new ArrayList<>();
        // Flattens the items of every category into one list; the cast assumes manager.items holds
        // DocumentListLoader objects.
        for (DocumentListLoader category : (ArrayList<DocumentListLoader>) manager.items) {
            allDocuments.addAll(category.items);
        }
        // The search is decomposed, stripped of combining marks, trimmed and upper-cased, so "
        // évreux" becomes "EVREUX".
        String search = Normalizer.normalize(searchField.getText().toString(), Normalizer.Form.NFD);
        search = search.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "").trim().toUpperCase();

        for (Document doc : allDocuments) {
            // Maps each filter button id to document types: the atlas filter takes types 3 and 4,
            // and types matching no listed pair never show.
            boolean typeFilterOk = (
                    (activeFilter.getId() == R.id.exploDocFiltreSectionAndTable && doc.type == 1) ||
                    (activeFilter.getId() == R.id.exploDocFiltreSection && doc.type == 2) ||
                    (activeFilter.getId() == R.id.exploDocFiltreAtlas && (doc.type == 3 || doc.type == 4)) ||
                    (activeFilter.getId() == R.id.exploDocFiltreTerrainList && doc.type == 7) ||
                    (activeFilter.getId() == R.id.exploDocFiltrePlanesList && doc.type == 8) ||
                    (activeFilter.getId() == R.id.exploDocFiltreEnaein && doc.type == 9) ||
                    (activeFilter.getId() == R.id.exploDocFiltreEnaeau && doc.type == 10)
            );

            if (typeFilterOk) {
                // An empty search keeps every document of the selected type.
                if (!search.equals("")) {
                    String reference = Normalizer.normalize(doc.reference, Normalizer.Form.NFD);
                    reference = reference.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
                    // Matching runs on reference followed directly by title, accent-stripped and
                    // upper-cased, so a search can span the end of the reference and the start of
                    // the title.
                    String name = Normalizer.normalize(reference + doc.title, Normalizer.Form.NFD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
                    if (name.toUpperCase().contains(search)) {
                        docs.add(doc);
                    }
                } else {
                    docs.add(doc);
                }
            }
        }

        // A new adapter is built on each call, replacing the previous result list.
        adapter = new ListItemAdapter(this, docs, 0);
        resultList.setAdapter(adapter);
        resultList.invalidateViews();
        resultList.refreshDrawableState();
    }

    public void displayExploDocSyncPopup(View v) {
        // Stays true until code elsewhere clears it, and until then onBackPressed does nothing.
        syncing = true;
        LinearLayout.LayoutParams invisible_params = new LinearLayout.LayoutParams(0, 0);
        // The loader becomes a centred 40dp square while the sync icon collapses to 0×0;
        // resetLoadingViews reverses this.
        int dp40 = (int) FileUtils.dpToPx(40f, this);
        LinearLayout.LayoutParams justify_params = new LinearLayout.LayoutParams(dp40, dp40);
        justify_params.gravity = Gravity.CENTER;
        View syncIcon = findViewById(R.id.exploDocSyncIcon);
        View syncLoader = findViewById(R.id.exploDocSyncLoader);
        syncIcon.setLayoutParams(invisible_params);
        syncLoader.setLayoutParams(justify_params);

        final Handler uiHandler = new Handler();
        // The Handler is created on the calling UI thread, so the background task can post results
        // back to it.
        new Thread(new UiTaskRunnable(this, 1, uiHandler)).start();
    }

    public void displayLibrary(View v) {
        new DocumentsFragment().show(getSupportFragmentManager(), "InfoWindowLibrary");
    }

    public void displayStorageMode(View v) {
        // When DOC_ON_SDCARD is 1 the user is offered a switch back to internal storage; any other
        // value, including the default 2 when unset, leads to the list of external directories.
        if (AppSettings.getInstance().prefs.getInt("DOC_ON_SDCARD", 2) == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("La documentation PDF est actuellement en mode SDCARD.\nSouhaitez-vous la re-basculer en stockage interne ?")
                    .setTitle("Choix du stockage");
            builder.setPositiveButton(
                    this.getResources().getText(R.string.cmd_ok),
                    new ExploDocDialogListener(this, 0)
            );
            builder.setNegativeButton(
                    this.getResources().getText(R.string.cmd_cancel),
                    new DialogClickListener3(8)
            );
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            ArrayList<File> paths = new ArrayList<>();
            ArrayList<String> items = new ArrayList<>();
            ArrayList<File> externalDirs = AppSettings.getInstance().listExternalDirs(this, null, false);
            for (File path : externalDirs) {
                paths.add(path);
                // Free space is shown in decimal megabytes, so 2,500,000,000 free bytes shows as
                // 2500 Mo.
                items.add(path.getPath() + " (" + (path.getFreeSpace() / 1000 / 1000) + " Mo disponibles)");
            }
            // This extra entry comes after the directories, so its index equals paths.size() and
            // the listener gets one more item than there are paths.
            items.add(getResources().getString(R.string.msg_no_external));

            // Checked after the entries are built, so with no external directory only the warning
            // is shown and no chooser appears.
            if (paths.size() == 0) {
                FileUtils.showAlert(R.string.title_warning, this, "Vous ne disposez pas de stockage externe.");
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choix du stockage");
            builder.setItems(items.toArray(new CharSequence[0]), new DialogActionListener2(this, 3, paths));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public final void resetLoadingViews() {
        LinearLayout.LayoutParams invisible_params = new LinearLayout.LayoutParams(0, 0);
        LinearLayout.LayoutParams justify_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        justify_params.gravity = Gravity.CENTER;
        View syncIcon = findViewById(R.id.exploDocSyncIcon);
        View syncLoader = findViewById(R.id.exploDocSyncLoader);
        syncIcon.setLayoutParams(justify_params);
        syncLoader.setLayoutParams(invisible_params);
    }

    public final void moveFiles(ArrayList<File> files, int toStorage) {

        // Display progress dialog
        final Handler uiHandler = new Handler();
        ProgressDialog myMoveProgressDialog;
        myMoveProgressDialog = new ProgressDialog(this);
        myMoveProgressDialog.setTitle("Déplacement des fichiers");
        myMoveProgressDialog.setCancelable(false);
        // Not cancelable, so neither the back button nor a touch outside dismisses it.
        myMoveProgressDialog.show();

        // Start background thread
        new Thread(new StorageTransferTask(
                this, files, this, toStorage, uiHandler, myMoveProgressDialog
        )).start();
    }

    @Override
    public final void onBackPressed() {
        if (!syncing)
            super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_explo_doc);

        // Load cached documents list
        DocumentationManager.getInstance().refreshCategory((short) 1);
        DocumentationManager.getInstance().refreshCategory((short) 2);
        DocumentationManager.getInstance().refreshCategory((short) 10);

        // Bind search event listener
        searchField = findViewById(R.id.searchEditText);
        // Removing first ensures the same watcher is never registered twice.
        searchField.removeTextChangedListener(searchWatcher);
        searchField.addTextChangedListener(searchWatcher);

        // Bind search result click listener
        resultList = findViewById(R.id.exploDocSearchResultList);
        resultList.setOnItemClickListener(new ExploDocItemClickListener(this));
        resultList.setOnItemLongClickListener(new ListLongClickListener(0, this));

        // Bind long click listener for the first filter
        Button defaultFilter = findViewById(R.id.exploDocFiltreSectionAndTable);
        defaultFilter.setOnLongClickListener(new OptionLongClickListener(this, 0));

        // Restore filter and search setting from preferences
        LinearLayout buttonsLayout = findViewById(R.id.exploDocFiltres);
        View defaultChild = defaultFilter;
        // Looks for the button whose numeric tag equals the saved tab; if none matches, for
        // example NO_TAB on first launch, the first filter stays the default.
        for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
            View child = buttonsLayout.getChildAt(i);
            if (child instanceof Button) {
                Button btn = (Button) child;
                if (AppSettings.getInstance().prefs.getInt("EXPLO_ONGLET", -1) == Integer.parseInt((String) btn.getTag())) {
                    defaultChild = child;
                    break;
                }
            }
        }
        // Applying the filter also saves the tab and fills the result list.
        btnFiltreTouched(defaultChild);
    }
}
