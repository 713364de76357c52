/*
 * One list-item click listener shared by several screens. mode decides which class owner is cast
 * to and what a click at position does, so owner must be of the type its mode expects or the cast
 * throws ClassCastException. Each branch reads the clicked item from that owner's own list or
 * adapter. It then opens a confirmation or choice dialog whose listener carries the item, shows an
 * edit or import window, or acts at once (opening a file, dismissing a picker, toggling a map
 * background).
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object owner;

    public ItemClickHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AlertDialog.Builder builder;
        // Stays true unless the trace branch below finds that syncing is not possible.
        boolean canSync = true;
        switch (this.mode) {
            case 5: {
                NavigationListFragment navigationListFragment = (NavigationListFragment) this.owner;
                RouteEntry route = (RouteEntry) navigationListFragment.entries.get(position);
                // mode 1 asks before overwriting the clicked route and 2 asks before loading
                // it, passing 0 or 2 to ConfirmClickListener. Any other mode ignores the click.
                if (navigationListFragment.mode == 1) {
                    builder = new AlertDialog.Builder(navigationListFragment.getActivity());
                    builder.setMessage("Ecraser la navigation sélectionnée ?").setTitle(navigationListFragment.getResources().getText(R.string.confirmation));
                    builder.setPositiveButton(navigationListFragment.getResources().getText(R.string.yes), new ConfirmClickListener(navigationListFragment, route, 0));
                    builder.setNegativeButton(navigationListFragment.getResources().getText(R.string.no), new DialogClickListener3(20));
                    builder.create().show();
                } else if (navigationListFragment.mode == 2) {
                    builder = new AlertDialog.Builder(navigationListFragment.getActivity());
                    builder.setMessage("Charger la navigation sélectionnée ? Cela remplacera la navigation en cours.").setTitle(navigationListFragment.getResources().getText(R.string.confirmation));
                    builder.setPositiveButton(navigationListFragment.getResources().getText(R.string.yes), new ConfirmClickListener(navigationListFragment, route, 2));
                    builder.setNegativeButton(navigationListFragment.getResources().getText(R.string.no), new DialogClickListener3(21));
                    builder.create().show();
                    break;
                }
                break;
            }
            case 4: {
                TracesActivity tracesActivity = (TracesActivity) this.owner;
                // Entries are split on "|" with limit -1, which keeps empty trailing fields. A
                // first field of "Export" opens the export menu; otherwise the second field is
                // taken as a file name inside persoDir.
                String entry = (String) ((ArrayList) tracesActivity.exportAdapter.items).get(position);
                if (entry != null) {
                    String[] parts = entry.split("\\|", -1);
                    if (parts[0].equals("Export")) {
                        builder = new AlertDialog.Builder(view.getContext());
                        builder.setTitle("Export ?");
                        // Three choices; the export listener gets the split parts and the clicked
                        // view.
                        builder.setItems(new CharSequence[]{"Par email", "Dans le répertoire \"PERSO\"", tracesActivity.getResources().getText(R.string.Abandon)}, new ExportDialogClickListener(tracesActivity, parts, view, 1));
                        builder.create().show();
                        break;
                    }
                    WaypointImportDialog fmp = new WaypointImportDialog();
                    // The label has to be set before show so the dialog has the file path when it
                    // opens.
                    fmp.label = AppSettings.getInstance().persoDir.getPath() + "/" + parts[1];
                    fmp.show(tracesActivity.getActivity().getSupportFragmentManager(), "InfoWindowUWImpConfig");
                }
                break;
            }
            case 6: {
                ManageUWActivity manageUWActivity = (ManageUWActivity) this.owner;
                // The item is published in AppState before the window opens, so WaypointEditFragment can
                // pick it up.
                AppState.getInstance().selectedItem = manageUWActivity.adapter.getItem(position);
                WaypointEditFragment infoWindowProfileUW = new WaypointEditFragment();
                infoWindowProfileUW.editing = true;
                infoWindowProfileUW.deleteRequested = false;
                infoWindowProfileUW.show(manageUWActivity.getSupportFragmentManager(), "InfoWindowUW");
                break;
            }
            case 3: {
                DocumentsFragment documentsFragment = (DocumentsFragment) this.owner;
                String str = (String) documentsFragment.items.get(position);
                // The local copy is looked for in persoDir under the file name taken from the
                // stored path. A download is offered only when it is missing; when it exists the
                // click does nothing here.
                final String buildFileNameFromPath = FileUtils.getFileName(str);
                final File local = new File(AppSettings.getInstance().persoDir, buildFileNameFromPath);
                if (!local.exists()) {
                    builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage(documentsFragment.getResources().getString(R.string.DownloadDoc)).setTitle(documentsFragment.getResources().getText(R.string.confirmation));
                    builder.setPositiveButton(documentsFragment.getResources().getText(R.string.yes), new DialogActionListener2(documentsFragment, 6, str));
                    builder.setNegativeButton(documentsFragment.getResources().getText(R.string.no), new DialogClickListener3(13));
                    builder.create().show();
                    break;
                }
                break;
            }
            case 7: {
                MeteoFranceActivity meteoFranceActivity = (MeteoFranceActivity) this.owner;
                SavedFileInfo infoMetar = (SavedFileInfo) ((ArrayList) meteoFranceActivity.dataStore.items).get(position);
                // The path is built from the record's fields with the PDF extension; the document
                // opens only if that file exists.
                String path = infoMetar.buildFilePath("PDF");
                File file = new File(path);
                if (file.exists()) {
                    FileUtils.openDocument(meteoFranceActivity, Uri.fromFile(new File(path)));
                }
                break;
            }
            case 1:
                ListPickerFragment fragment = (ListPickerFragment) this.owner;
                // The selection is stored before dismiss so onDismiss sees the new item.
                fragment.selectedItem = fragment.adapter.items.get(position);
                fragment.dismiss();
                break;
            case 0: {
                FondsListView fondsListView = (FondsListView) this.owner;
                Log.d("FondsListView", "[Fond] Loading from spinner");
                MapFragment mapFragment = ((MainActivity) fondsListView.getContext()).getMapFragment();
                FondInfo fond = (FondInfo) AppState.getInstance().fonds.get(position);
                if (mapFragment != null) {
                    // When removeFond returns true the background is treated as already displayed,
                    // so the click removes it and saves. Otherwise it loads directly if it is
                    // built in, if nothing is displayed yet or if it is the "Automatique" entry;
                    // in any other case the user picks replace, add or abandon.
                    if (mapFragment.removeFond(fond.name)) {
                        Log.d("FondsListView", "[Fond] Already exists, removed");
                        mapFragment.saveFonds();
                    } else if (fond.builtin || mapFragment.displayedFonds.isEmpty() || fond.name.equals("Automatique")) {
                        mapFragment.loadFond(fond, true, false);
                        mapFragment.saveFonds();
                    } else {
                        builder = new AlertDialog.Builder(view.getContext());
                        builder.setTitle("Que souhaitez-vous faire ?");

                        ArrayList temp = new ArrayList<>();
                        temp.add("Remplacer");
                        temp.add("Ajouter");
                        temp.add(fondsListView.getResources().getString(R.string.Abandon));

                        builder.setItems((CharSequence[]) temp.toArray(new CharSequence[0]),
                                new DialogActionListener2(mapFragment, 5, fond));
                        builder.create().show();
                    }
                }
                // Runs even when no map fragment is found: the list scrolls back to its first item
                // and displayFondsView(null) is called.
                fondsListView.fondList.setSelectionAfterHeaderView();
                ((MainActivity) fondsListView.getContext()).displayFondsView(null);
                break;
            }
            case 2: {
                SearchFilterDialogFragment searchFilterDialogFragment = (SearchFilterDialogFragment) this.owner;
                // Stored before the dialog opens, so the choice listener can read the selected
                // result.
                searchFilterDialogFragment.pendingData = searchFilterDialogFragment.resultAdapter.items.get(position);

                builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(searchFilterDialogFragment.getResources().getText(R.string.confirmation));
                builder.setItems(new CharSequence[]{"Déroutement", "Voir le point", searchFilterDialogFragment.getResources().getText(R.string.Abandon)},
                        new DialogActionListener(4, searchFilterDialogFragment));
                builder.create().show();
                break;
            }
            default: {
                TracesListView tracesListView = (TracesListView) this.owner;
                TraceExporter traceSheduleExport = (TraceExporter) tracesListView.adapter.items.get(position);
                if (traceSheduleExport != null) {

                    // A trace that is not finished gets only the close prompt, not the action
                    // menu.
                    if (!traceSheduleExport.finished) {
                        builder = new AlertDialog.Builder(view.getContext());
                        builder.setMessage("Voulez-vous clôturer la trace en cours ?").setTitle(tracesListView.getResources().getText(R.string.confirmation));
                        builder.setPositiveButton(tracesListView.getResources().getText(R.string.yes), new TracesDialogClickListener(tracesListView, 1));
                        builder.setNegativeButton(tracesListView.getResources().getText(R.string.no), new DialogButtonClickListener(6));
                        builder.create().show();
                        break;
                    }
                    builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle("Que souhaitez-vous faire ?");

                    ArrayList temp = new ArrayList<>();
                    temp.add("Afficher la trace sur la carte");
                    temp.add("Exporter au format KML");
                    temp.add("Exporter au format GPX");
                    // Sync is offered only when EncryptedStore is loaded and the trace name is
                    // empty. The menu then has five items instead of four, and canSync is passed
                    // on so the listener can map the positions, e.g. Abandon sits at index 4
                    // rather than 3.
                    if (!EncryptedStore.getInstance().loaded || !traceSheduleExport.traceName.equals("")) {
                        canSync = false;
                    }
                    if (canSync) {
                        temp.add("Synchroniser sur mon compte");
                    }

                    temp.add(tracesListView.getResources().getString(R.string.Abandon));
                    builder.setItems((CharSequence[]) temp.toArray(new CharSequence[0]),
                            new TraceSaveDialogListener(tracesListView, view, traceSheduleExport, canSync));
                    builder.create().show();
                    break;
                }
                break;
            }
        }
    }
}
