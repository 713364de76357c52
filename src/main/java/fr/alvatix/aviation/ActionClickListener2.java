/*
 * Routes clicks from many screens through one listener. The int given to the constructor picks a
 * branch of onClick, and the Object is cast to the type that branch needs, so a mismatched pair
 * throws ClassCastException when the click happens. Branches update AppSettings preferences, save
 * AppState's current navigation, switch pages, open files or dialogs, start DispatchRunnable
 * worker threads, or write CONFIG.TXT. Values 0 to 15 each have their own branch; any other value
 * reaches the default branch, which dumps logcat to a file and offers it through a share chooser.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.tasks.DispatchRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the onClick branch and is fixed at construction.
     */
    public final int action;
    /**
     * Host for the chosen branch; each case casts it to a different type, such as a fragment,
     * activity, adapter, Switch or EditText.
     */
    public final Object target;

    public ActionClickListener2(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        // Only case 13 uses this, as the font size step.
        int delta;
        switch (this.action) {
            case 0:

                // Saves the current navigation as a new stored copy, after checking that no
                // level-1 entry has a label equal to its title; a match shows an error and saves
                // nothing.
                NavigationListFragment navigationListFragment = (NavigationListFragment) this.target;
                Iterator<RouteEntry> it = navigationListFragment.entries.iterator();
                while (it.hasNext()) {
                    RouteEntry next = it.next();
                    if (AppState.getInstance().navigation.title.equals(next.label) && next.level == 1) {
                        FileUtils.showAlert(R.string.erreur, view.getContext(), "Une navigation ayant le même titre existe déjà.");
                        return;
                    }
                }
                // Tagging it NEW and clearing server id and version before insertInDb gives the
                // inserted row no server id or version; the sync request and loadEntries follow so
                // the list shows the new row.
                AppState.getInstance().navigation.setTag(SDVfrApiTag.NEW);
                AppState.getInstance().navigation.setServerId(null);
                AppState.getInstance().navigation.setVersion(null);
                AppState.getInstance().navigation.insertInDb();
                SDVfrApiSyncHelper.getInstance().askForSync(false);
                navigationListFragment.loadEntries();
                return;
            case 1:
                DossierActivity dossierActivity = (DossierActivity) this.target;
                Button button = (Button) view;
                // indexOf gives -1 when the button is not one of the tab buttons; the pager only
                // moves when the index is valid and differs from the current page.
                int index = dossierActivity.tabButtons.indexOf(button);
                if (index != -1 && dossierActivity.pager.getCurrentItem() != index) {
                    dossierActivity.pager.setCurrentItem(index);
                }
                return;
            case 2:

                // The target is the Switch itself; apply stores its state without waiting for the
                // disk write.
                AppSettings.getInstance().prefsEditor.putBoolean("NOTAM_FILTER_OBSTACLES", ((Switch) this.target).isChecked()).apply();
                return;
            case 3:

                NotamTabFragment notamTabFragment = (NotamTabFragment) this.target;
                // The clicked view's tag must be an Integer, and it is passed straight to
                // showNotam.
                notamTabFragment.showNotam(((Integer) view.getTag()).intValue());

                return;
            case 4:

                // The view's tag holds a file path string, which becomes a file Uri for
                // FileUtils.openFile.
                FileUtils.openFile(((WeatherTabFragment) this.target).getActivity(), Uri.fromFile(new File((String) view.getTag())));
                return;
            case 5:
                DocFilterDialog docFilterDialog = (DocFilterDialog) this.target;
                // The alert appears when FileUtils.isNetworkAvailable returns false; the sync starts
                // only when it returns true.
                if (!FileUtils.isNetworkAvailable(docFilterDialog.getActivity())) {
                    FileUtils.showAlert(R.string.erreur, view.getContext(), "Aucune connexion détectée. Veuillez-vous connecter à Internet pour synchroniser des documents.");
                    return;
                } else {

                    // The Handler is bound to the looper of the click thread; the horizontal
                    // progress dialog (style 1) is shown before the thread starts and is handed to
                    // DispatchRunnable with action 3.
                    Handler handler = new Handler();
                    ProgressDialog progressDialog = new ProgressDialog(docFilterDialog.getActivity());
                    progressDialog.setTitle("Synchronisation des documents");
                    progressDialog.setMessage("");
                    progressDialog.setProgressStyle(1);
                    progressDialog.show();
                    new Thread(new DispatchRunnable(docFilterDialog, handler, progressDialog, 3)).start();
                    return;
                }
            case 6:
                DossierListAdapter dossierListAdapter = (DossierListAdapter) this.target;
                // The button's tag carries the DocumentListLoader whose prefKey names the source
                // in the prompt; the adapter's owner must be a DocFilterDialog.
                DocumentListLoader documentListLoader = (DocumentListLoader) ((ImageButton) view).getTag();
                DocFilterDialog docFilterDialog2 = (DocFilterDialog) dossierListAdapter.owner;
                AlertDialog.Builder builder2 = new AlertDialog.Builder(docFilterDialog2.getActivity());
                builder2.setMessage("Vider l'intégralité de la source " + documentListLoader.prefKey + " ?").setTitle(docFilterDialog2.getResources().getText(R.string.menu_settings));
                // Nothing is emptied here: confirming hands the adapter and loader to
                // DialogActionListener2 with action 4, and cancelling goes to DialogClickListener3
                // with action 10.
                builder2.setPositiveButton(docFilterDialog2.getResources().getText(R.string.empty), new DialogActionListener2(dossierListAdapter, 4, documentListLoader));
                builder2.setNegativeButton(docFilterDialog2.getResources().getText(R.string.cancel), new DialogClickListener3(10));
                AlertDialog alertDialog = builder2.create();
                alertDialog.show();
                return;
            case 7:
                SettingsTask position = (SettingsTask) this.target;
                // Both coordinates must be BigDecimal; they are narrowed to float, so digits
                // beyond float precision are lost.
                AppSettings.getInstance().prefsEditor.putFloat("DEFAULT_LATITUDE", ((BigDecimal) position.latitude).floatValue()).apply();
                AppSettings.getInstance().prefsEditor.putFloat("DEFAULT_LONGITUDE", ((BigDecimal) position.longitude).floatValue()).apply();
                FileUtils.showAlert(R.string.position_par_defaut, view.getContext(), "Position par défaut enregistrée");
                return;
            case 8:
                ListPickerFragment listPickerFragment = (ListPickerFragment) this.target;
                // Clearing selectedItem before dismiss closes the picker with no selection.
                listPickerFragment.selectedItem = null;
                listPickerFragment.dismiss();
                return;
            case 9:
                SearchFilterDialogFragment filterDialog = (SearchFilterDialogFragment) this.target;
                // Each filter toggles between 1 and 2
                if (view.getId() == R.id.buttonAeroDromes) {
                    // A missing key reads as 1, so the first tap on a filter stores 2 and the next
                    // tap restores 1; at most one id matches, so each click flips a single filter.
                    if (AppSettings.getInstance().prefs.getInt("DIR_FILTRE_AD", 1) == 1) {
                        AppSettings.getInstance().prefsEditor.putInt("DIR_FILTRE_AD", 2);
                    } else {
                        AppSettings.getInstance().prefsEditor.putInt("DIR_FILTRE_AD", 1);
                    }
                }
                if (view.getId() == R.id.buttonUlm) {
                    if (AppSettings.getInstance().prefs.getInt("DIR_FILTRE_ULM", 1) == 1) {
                        AppSettings.getInstance().prefsEditor.putInt("DIR_FILTRE_ULM", 2);
                    } else {
                        AppSettings.getInstance().prefsEditor.putInt("DIR_FILTRE_ULM", 1);
                    }
                }
                if (view.getId() == R.id.buttonHelis) {
                    if (AppSettings.getInstance().prefs.getInt("DIR_FILTRE_HELI", 1) == 1) {
                        AppSettings.getInstance().prefsEditor.putInt("DIR_FILTRE_HELI", 2);
                    } else {
                        AppSettings.getInstance().prefsEditor.putInt("DIR_FILTRE_HELI", 1);
                    }
                }
                if (view.getId() == R.id.buttonReporting) {
                    if (AppSettings.getInstance().prefs.getInt("DIR_FILTRE_REPORT", 1) == 1) {
                        AppSettings.getInstance().prefsEditor.putInt("DIR_FILTRE_REPORT", 2);
                    } else {
                        AppSettings.getInstance().prefsEditor.putInt("DIR_FILTRE_REPORT", 1);
                    }
                }
                if (view.getId() == R.id.buttonNavaid) {
                    if (AppSettings.getInstance().prefs.getInt("DIR_FILTRE_NAVAID", 1) == 1) {
                        AppSettings.getInstance().prefsEditor.putInt("DIR_FILTRE_NAVAID", 2);
                    } else {
                        AppSettings.getInstance().prefsEditor.putInt("DIR_FILTRE_NAVAID", 1);
                    }
                }
                if (view.getId() == R.id.buttonPersonalPoint) {
                    if (AppSettings.getInstance().prefs.getInt("DIR_FILTRE_PERSO", 1) == 1) {
                        AppSettings.getInstance().prefsEditor.putInt("DIR_FILTRE_PERSO", 2);
                    } else {
                        AppSettings.getInstance().prefsEditor.putInt("DIR_FILTRE_PERSO", 1);
                    }
                }
                // commit writes the pending puts synchronously before the icons are redrawn and
                // the search reruns with the new filters.
                AppSettings.getInstance().prefsEditor.commit();
                filterDialog.updateFilterIcons();
                filterDialog.runSearch();
                return;
            case 10:

                AirspaceListFragment airspaceListFragment = (AirspaceListFragment) this.target;
                FragmentActivity activity6 = airspaceListFragment.getActivity();
                // Only a MainActivity host gets the map update and the dismiss; with any other
                // host the list stays open.
                if (activity6 instanceof MainActivity) {
                    MapFragment mapFragment = ((MainActivity) activity6).getMapFragment();
                    if (mapFragment != null) {
                        // Calls updateEspaces with null first, then with a one-element list
                        // holding the AirspaceZone from the clicked row's tag; without a map
                        // fragment the list still closes.
                        mapFragment.updateEspaces(null);
                        ArrayList<AirspaceZone> arrayList2 = new ArrayList<>();
                        arrayList2.add((AirspaceZone) view.getTag());
                        mapFragment.updateEspaces(arrayList2);
                    }
                    airspaceListFragment.dismiss();
                    return;
                }
                return;
            case 11:

                ((PointDetailDialog) this.target).dismiss();
                return;
            case 12:

                // Builds a default title from the first word of the first and last point names;
                // for example "LFPN Toussus" yields "LFPN", because split with limit 2 leaves the
                // rest of the name in the second slot. If either point is null, the title stays
                // null and the EditText is left unchanged.
                Navigation navigation = AppState.getInstance().navigation;
                NavPoint firstPoint = navigation.getFirstPoint();
                NavPoint lastPoint = navigation.getLastPoint();
                String title = null;
                if (firstPoint != null && lastPoint != null) {
                    String[] split = firstPoint.name.split(" ", 2);
                    String[] split2 = lastPoint.name.split(" ", 2);
                    title = StringFormat.concat(split[0], " ", split2[0]);
                    // The result is stored on the navigation as well as shown in the field.
                    navigation.title = title;
                }
                if (title != null) {
                    ((EditText) this.target).setText(title);
                }

                return;
            case 13:

                LogDeNavActivity logDeNavActivity = (LogDeNavActivity) this.target;
                // The minus button gives -1 and any other view gives +1; the delta builds up
                // without bounds from a default of 0, so two minus taps store -2.
                delta = view.getId() == R.id.log_font_minus ? -1 : 1;
                AppSettings.getInstance().prefsEditor.putInt("LOG_FONT_SIZE_DELTA", AppSettings.getInstance().prefs.getInt("LOG_FONT_SIZE_DELTA", 0) + delta);
                AppSettings.getInstance().prefsEditor.commit();
                logDeNavActivity.refreshTables();


                return;
            case 14:
                DossierListAdapter dossierListAdapter3 = (DossierListAdapter) this.target;
                Switch optionSwitch = (Switch) view;
                RouteOption routeOption = (RouteOption) optionSwitch.getTag();
                // The Switch's tag is the RouteOption to update; after its checked state is
                // copied, every enabled option of the ListDialogFragment model is written out
                // again.
                routeOption.enabled = optionSwitch.isChecked();
                MeteoFranceData loginViewHolder = ((ListDialogFragment) dossierListAdapter3.owner).model;
                StringBuilder sb = new StringBuilder();
                Iterator<RouteOption> it2 = loginViewHolder.routeOptions.iterator();
                while (it2.hasNext()) {
                    RouteOption next2 = it2.next();
                    if (next2.enabled) {
                        // Writes one line per enabled option, with identifier, label and note
                        // joined by "|"; when no option is enabled, an empty file is written.
                        sb.append(next2.identifier + "|" + next2.label + "|" + next2.note);
                        sb.append("\n");
                    }
                }
                FileOutputStream fileOutputStream = null;
                try {
                    File file = new File(AppSettings.getInstance().docMeteoFranceDir.getPath() + "/CONFIG.TXT");
                    // FileOutputStream without append truncates, so CONFIG.TXT is fully replaced;
                    // open or write errors are only printed, and close runs in finally whenever
                    // the stream was opened.
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(sb.toString().getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                return;
            case 15:
                // The ScaleView's context must be a MainActivity; the zoom level is shown in an
                // alert only when a map fragment exists.
                MapFragment scaleMapFragment = ((MainActivity) ((ScaleView) this.target).getContext()).getMapFragment();
                if (scaleMapFragment != null) {
                    FileUtils.showAlert(R.string.position_par_defaut, view.getContext(), "Zoom = " + scaleMapFragment.getZoomLevel());
                }
                return;
            default:
                // Reached for any action outside 0 to 15.
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                File logFile = new File(AppSettings.getInstance().persoDir, "logcat.txt");
                try {
                    // logcat -d dumps the current buffer and exits, and waitFor blocks the click
                    // thread until the file is written, so it is complete before being attached.
                    // An IOException is only printed; an interrupt restores the flag, and the
                    // share still goes ahead.
                    Runtime.getRuntime().exec("logcat -d -f " + logFile.getAbsolutePath()).waitFor();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Uri uri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(logFile) : FileProvider.getUriForFile(view.getContext(), view.getContext().getPackageName() + ".fileprovider", logFile);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("vnd.android.cursor.dir/email");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@app.example"});
                intent.putExtra("android.intent.extra.STREAM", uri);
                // The subject combines the app version, device name and Android release string.
                intent.putExtra("android.intent.extra.SUBJECT",
                        "[SDVFR " + FileUtils.getAppVersionName() + "] Logs de " + FileUtils.getDeviceName() + " (" + Build.VERSION.RELEASE + ")");
                // The chooser lets the user pick which app sends the email with the log attached.
                settingsActivity.startActivity(Intent.createChooser(intent, "Envoyer les logs"));
                return;
        }
    }
}
