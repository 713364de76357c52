/*
 * Dialog listing saved navigations, whose title reads Charger when mode is 2 and Sauvegarder
 * otherwise; in mode 2 it also lists GPX files from the personal folder. onCreateView wires the
 * title, the optional action button, two sort spinners and the list, then calls loadEntries.
 * loadEntries gathers RouteEntry items and hands them to refreshAdapter for sorting and binding.
 * listView must be assigned before loadEntries runs, since refreshAdapter binds to it. The stored
 * sort order preference decides whether the sorted list is reversed.
 */
package fr.alvatix.aviation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NavigationListFragment
extends SizedDialogFragment {
    /**
     * Rebuilt on every refreshAdapter call.
     */
    public MixedListAdapter adapter;
    /**
     * Another dialog, closed along with this one when shouldDismissDialog is true.
     */
    public Dialog dialog;
    /**
     * RouteEntry items, replaced with a new list on every loadEntries call.
     */
    public ArrayList entries;
    public ListView listView;
    /**
     * 2 lists GPX files and shows the Charger title, 1 enables the action button, and other values
     * do neither.
     */
    public int mode;
    public boolean shouldDismissDialog = false;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.requestNoTitle();
        this.rootView = layoutInflater.inflate(2131492971, viewGroup, false);
        ((TextView) this.rootView.findViewById(2131296652)).setText(this.mode == 2 ? "Charger" : "Sauvegarder");
        View actionButton = (ImageButton) this.rootView.findViewById(2131296446);
        // Outside mode 1 the action button is collapsed to 0 by 0 rather than hidden.
        if (this.mode == 1) {
            actionButton.setOnClickListener(new ActionClickListener2(0, this));
        } else {
            actionButton.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }
        Spinner orderSpinner = (Spinner) this.rootView.findViewById(2131297069);
        Spinner styleSpinner = (Spinner) this.rootView.findViewById(2131297070);
        SpinnerItemListener spinnerItemListener = new SpinnerItemListener(2, this);
        // Preferences store sort choices starting from 1 while spinner positions start at 0, hence
        // the - 1; with no saved value both spinners select position 0.
        orderSpinner.setSelection(AppSettings.getInstance().prefs.getInt("SORT_NAV_ORDER", 1) - 1);
        styleSpinner.setSelection(AppSettings.getInstance().prefs.getInt("SORT_NAV_STYLE", 1) - 1);
        orderSpinner.setOnItemSelectedListener(spinnerItemListener);
        styleSpinner.setOnItemSelectedListener(spinnerItemListener);
        this.listView = (ListView) this.rootView.findViewById(2131296903);
        this.loadEntries();
        this.listView.setOnItemClickListener(new ItemClickHandler(5, this));
        this.listView.setOnItemLongClickListener(new ListLongClickListener(1, this));
        return this.rootView;
    }

    /**
     * Rebuilds entries from scratch. Any exception skips refreshAdapter and leaves the previous
     * adapter in place.
     */
    public final void loadEntries() {
        // A fresh list on each call, so entries never accumulate across reloads.
        this.entries = new ArrayList();
        try {
            UserDatabase userDatabase = UserDatabase.getInstance();
            boolean hasTrack = false;
            ArrayList navigations = userDatabase.getNavigations(false);
            // An empty database gets a built-in demonstration navigation inserted, then is queried
            // again so the new row appears as stored.
            if (navigations.size() == 0) {
                // Stores a demonstration navigation when none exists yet
                Navigation demoNavigation = new Navigation();
                demoNavigation.setXml("<Navigation><titre>Navigation de d\u00e9monstration</titre><NavigationPoint><latitude>46.780277</latitude><longitude>0.550556</longitude><nom>LFCA</nom><altitudePieds>3000.000000</altitudePieds><altitudeMetres>914.400000</altitudeMetres><recoupement>[LF][VOR POI]</recoupement><frequence>120.05 LFCA A/A</frequence></NavigationPoint><NavigationPoint><latitude>46.566005</latitude><longitude>0.869511</longitude><nom>St Savin</nom><altitudePieds>3000.000000</altitudePieds><altitudeMetres>914.400000</altitudeMetres><recoupement>[LF][VOR POI]</recoupement><frequence>124.0 SIV POITIERS</frequence></NavigationPoint><NavigationPoint><latitude>46.212759</latitude><longitude>1.387620</longitude><nom>Autoroute / La Souterraine</nom><altitudePieds>3000.000000</altitudePieds><altitudeMetres>914.400000</altitudeMetres><recoupement>[LF][VOR-DME LMG]</recoupement><frequence>124.05 SIV LIMOGES</frequence></NavigationPoint><NavigationPoint><latitude>45.955891</latitude><longitude>1.759151</longitude><nom>Bourganeuf</nom><altitudePieds>5000.000000</altitudePieds><altitudeMetres>1524.000000</altitudeMetres><recoupement>[LF][VOR-DME LMG]</recoupement><frequence>124.05 SIV LIMOGES</frequence></NavigationPoint><NavigationPoint><latitude>45.754623</latitude><longitude>2.044591</longitude><nom>Eoliennes / Peyrelevade</nom><altitudePieds>5000.000000</altitudePieds><altitudeMetres>1524.000000</altitudeMetres><recoupement>[LF][VOR-DME LMG]</recoupement><frequence>124.05 SIV LIMOGES</frequence></NavigationPoint><NavigationPoint><latitude>45.534881</latitude><longitude>2.354274</longitude><nom>Autoroute / Ussel</nom><altitudePieds>6000.000000</altitudePieds><altitudeMetres>1828.800000</altitudeMetres><recoupement>[LF][VOR-DME CFA]</recoupement><frequence>118.75 LFCU A/A</frequence></NavigationPoint><NavigationPoint><latitude>45.298948</latitude><longitude>2.683437</longitude><nom>Riom TG</nom><altitudePieds>6000.000000</altitudePieds><altitudeMetres>1828.800000</altitudeMetres><recoupement>[LF][VOR-DME CFA]</recoupement><frequence>119.375 SIV CLERMONT</frequence></NavigationPoint><NavigationPoint><latitude>45.074921</latitude><longitude>2.992636</longitude><nom>LFHQ</nom><altitudePieds>2000.000000</altitudePieds><altitudeMetres>609.600000</altitudeMetres><recoupement>[LF][VOR-DME MEN]</recoupement><frequence>120.05 LFHQ A/A</frequence></NavigationPoint></Navigation>");
                demoNavigation.insertInDb();
                navigations = UserDatabase.getInstance().getNavigations(false);
            }
            // Database navigations become level 1 entries with an owner and no code.
            for (Navigation navigation : (ArrayList<Navigation>) navigations) {
                RouteEntry routeEntry = new RouteEntry();
                routeEntry.label = navigation.title;
                routeEntry.owner = navigation;
                routeEntry.code = null;
                routeEntry.date = new Date(navigation.updateTime);
                routeEntry.level = 1;
                this.entries.add(routeEntry);
            }
            if (this.mode == 2) {
                File[] files = new File(AppSettings.getInstance().persoDir.getPath()).listFiles();
                // listFiles returns null when the folder is missing or unreadable, which is
                // treated here as empty.
                if (files == null) {
                    files = new File[0];
                }
                int count = files.length;
                int index = 0;
                do {
                    if (index >= count) break;
                    File file = files[index];
                    // Only files whose extension equals gpx exactly are considered.
                    if (FileUtils.getFileExtension(file.getPath()).equals("gpx")) {
                        String path = file.getPath();
                        FileInputStream inputStream = null;
                        try {
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            factory.setNamespaceAware(true);
                            XmlPullParser parser = factory.newPullParser();
                            inputStream = new FileInputStream(path);
                            parser.setInput(inputStream, null);
                            int eventType = parser.getEventType();
                            // GPX files holding a track are not listed
                            do {
                                // Parser events 1 and 2 are END_DOCUMENT and START_TAG; the scan
                                // stops at the first trk start tag or at the end of the document.
                                if (eventType == 1) break;
                                if (eventType == 2 && "trk".equals(parser.getName())) {
                                    hasTrack = true;
                                    break;
                                }
                                eventType = parser.next();
                            } while (true);
                            // hasTrack is reset before skipping so the next file starts clean; the
                            // finally block still closes the stream on this path.
                            if (hasTrack) {
                                hasTrack = false;
                                ++index;
                                continue;
                            }
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                }
                                catch (Exception closeException) {
                                    closeException.printStackTrace();
                                }
                            }
                        }
                        // GPX files become level 2 entries identified by file name, with no owner
                        // and the file's modification time as their date.
                        RouteEntry routeEntry = new RouteEntry();
                        routeEntry.label = Navigation.readGpxName(file.getPath());
                        routeEntry.owner = null;
                        routeEntry.code = file.getName();
                        routeEntry.date = new Date(file.lastModified());
                        routeEntry.level = 2;
                        this.entries.add(routeEntry);
                    }
                    ++index;
                } while (true);
            }
            this.refreshAdapter();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Dialog ownedDialog;
        super.onDismiss(dialogInterface);
        // The extra dialog is closed only when requested and when one was set.
        if (this.shouldDismissDialog && (ownedDialog = this.dialog) != null) {
            ownedDialog.dismiss();
        }
    }

    public final void refreshAdapter() {
        // Sorting happens before the optional reverse, so an order preference of 1 shows the
        // comparator's order backwards and any other value keeps it.
        Collections.sort(this.entries, new SortComparator(2));
        if (AppSettings.getInstance().prefs.getInt("SORT_NAV_ORDER", 1) == 1) {
            Collections.reverse(this.entries);
        }
        // A new adapter is built on every refresh rather than updating the old one.
        this.adapter = new MixedListAdapter(this.getActivity(), this.entries, 3);
        this.listView.setAdapter(this.adapter);
        this.listView.invalidate();
    }
}
