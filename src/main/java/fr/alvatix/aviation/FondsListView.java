/*
 * Shows the map backgrounds held in AppState's shared fonds list and restores the user's saved
 * choices onto the map. refreshFonds(true) rebuilds that list from local mbtiles files, a
 * preference listing, fixed online tile sources and the first JSON layer description found. It
 * then drops saved names that no longer match and binds the list to a MultiModeAdapter.
 * loadSavedFonds reads the semicolon-separated FONDS preference and asks the MainActivity's
 * MapFragment to load each match, falling back to the first fond in the list. The view's context
 * must be a MainActivity, since it is cast to one.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FondsListView extends LinearLayout {
    public ListView fondList;

    public FondsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.activity_fond, this);

        // Edit mode skips the list lookup so the layout can render in design tools.
        if (!isInEditMode()) {
            fondList = findViewById(R.id.fondListView);
            fondList.setOnItemClickListener(new ItemClickHandler(0, this));
        }
    }

    /**
     * Linear search by exact name; the first match wins, so with duplicate names the earliest
     * entry is returned, and null means no match.
     */
    public static FondInfo findFondByName(String searchName) {
        for (FondInfo fond : AppState.getInstance().fonds) {
            if (fond.name.equals(searchName)) {
                return fond;
            }
        }
        return null;
    }

    public final void loadSavedFonds () {
        // Replay saved fonds from configuration on app opening
        String fondsList = AppSettings.getInstance().prefs.getString("FONDS", "");
        // The -1 limit keeps empty entries; any entry without a matching fond is skipped.
        String[] elements = fondsList.split(";", -1);
        boolean first = true;
        for (String fondName : elements) {
            FondInfo fond = FondsListView.findFondByName(fondName);
            if (fond != null) {
                Log.d("FondsListView", "[Fond] Loading fond at init = " + fondName);
                MapFragment map = ((MainActivity) getContext()).getMapFragment();
                if (map != null) {
                    // Only the first fond loaded gets true, so FONDS "A;B" loads A with true and B
                    // with false.
                    map.loadFond(fond, first, false);
                    first = false;
                }
            }
        }
        // If nothing was loaded, because no name matched or no map fragment exists, the first fond
        // in the list is loaded with true and the selection is saved.
        if (first && AppState.getInstance().fonds.size() > 0) {

            // Load default fond
            Log.d("FondsListView", "[Fond] Loading default at init");
            MapFragment map = ((MainActivity) getContext()).getMapFragment();
            if (map != null) {
                map.loadFond(AppState.getInstance().fonds.get(0), true, false);
                map.saveFonds();
            }
        }
    }

    public final void refreshFonds(boolean forceRefresh) {
        // Without forceRefresh the existing list is only rebound to a new adapter.
        if (forceRefresh) {
            AppState.getInstance().fonds.clear();
            // Local mbtiles files are scanned only when the MLOG preference equals this install's
            // id.
            if (AppSettings.getInstance().prefs.getString("MLOG", "").equals(FileUtils.getInstallId(getContext()))) {
                for (File dir : AppSettings.getInstance().listExternalDirs(getContext(), "maps", true)) {
                    // Each .mbtiles file becomes a fond named after the file without its
                    // extension, so alps.mbtiles becomes "alps" with its directory as location.
                    for (File f : dir.listFiles()) {
                        if (FileUtils.getFileExtension(f.getPath()).equals("mbtiles")) {
                            FondInfo item = new FondInfo(f.getName().replace(".mbtiles", ""));
                            item.location = dir.getPath();
                            item.fileName = f.getName();
                            AppState.getInstance().fonds.add(item);
                        }
                    }
                }
            }

            String local_map_listing = AppSettings.getInstance().prefs.getString("FONDS_LIST_VIEW", "");
            if (!local_map_listing.equals("")) {
                // Each line must split into exactly two fields, name and location, so "Carte;/x/y"
                // adds "Carte" at "/x/y"; any other line is ignored.
                for (String line : local_map_listing.split("\n", -1)) {
                    String[] parts = line.split(";", -1);
                    if (parts.length == 2) {
                        FondInfo item = new FondInfo(parts[0]);
                        item.location = parts[1];
                        AppState.getInstance().fonds.add(item);
                    }
                }
            }

            // Online sources are appended after local ones, so when no mbtiles or listing entry
            // exists, index 0 used by the default fallback is "Google Plan".
            FondInfo item = new FondInfo("Google Plan");
            item.location = "https://mt.google.com/vt/lyrs=m&x={x}&y={y}&z={z}&scale=2";
            item.online = true;
            AppState.getInstance().fonds.add(item);

            item = new FondInfo("Google Satellite");
            item.location = "https://mt.google.com/vt/lyrs=s&x={x}&y={y}&z={z}&scale=2";
            item.online = true;
            AppState.getInstance().fonds.add(item);

            item = new FondInfo("Google Hybride");
            item.location = "https://mt.google.com/vt/lyrs=y&x={x}&y={y}&z={z}&scale=2";
            item.online = true;
            AppState.getInstance().fonds.add(item);

            item = new FondInfo("Google Terrain");
            item.location = "https://mt.google.com/vt/lyrs=p&x={x}&y={y}&z={z}&scale=2";
            item.online = true;
            AppState.getInstance().fonds.add(item);

            item = new FondInfo("OpenStreet Map Online");
            item.location = "https://b.tile.openstreetmap.fr/osmfr/{z}/{x}/{y}.png";
            item.online = true;
            // Only these two entries set format to png; the others keep FondInfo's default.
            item.format = "png";
            AppState.getInstance().fonds.add(item);

            item = new FondInfo("OpenTopo Map Online");
            item.location = "https://c.tile.opentopomap.org/{z}/{x}/{y}.png";
            item.online = true;
            item.format = "png";
            AppState.getInstance().fonds.add(item);

            // Only the first JSON description found is used
            for (File dir: AppSettings.getInstance().listExternalDirs(getContext(), "maps", true)) {
                boolean found = false;
                for (File f : dir.listFiles()) {
                    if (FileUtils.getFileExtension(f.getPath()).equals("json")) {
                        try {
                            // Builds one "Automatique" fond holding one range per array element;
                            // an element with a missing field or a non-integer zmin or zmax adds
                            // null, so indexes still line up with the array.
                            FondInfo item2 = new FondInfo("Automatique");
                            String rawJson = FileUtils.readTextFileIfExists(f.getPath());
                            JSONArray layers = new JSONArray(rawJson);
                            for (int i = 0; i < layers.length(); i++) {
                                JSONObject layer = layers.getJSONObject(i);
                                MapZoomRange range;
                                try {
                                    range = new MapZoomRange();
                                    range.map = layer.getString("map");
                                    range.maxZoom = Integer.parseInt(layer.getString("zmax"));
                                    range.minZoom = Integer.parseInt(layer.getString("zmin"));
                                } catch (JSONException | NumberFormatException e) {
                                    range = null;
                                }
                                item2.ranges.add(range);
                            }
                            // Added only when the whole array parses; a top-level parse error just
                            // prints the trace.
                            AppState.getInstance().fonds.add(item2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Set whatever the parse outcome, so only the first JSON file found in any
                        // directory is ever read.
                        found = true;
                        break;
                    }
                }
                if (found) break;
            }

            // Remove fonds if no more file exists
            MapFragment mapFragment = ((MainActivity) getContext()).getMapFragment();
            boolean save = false;
            if (mapFragment != null) {
                // Each saved name with no fond in the rebuilt list is removed from the map, and
                // the selection is saved again.
                String listAtRisk = AppSettings.getInstance().prefs.getString("FONDS", "");
                if (!listAtRisk.equals("")) {
                    String[] arr = listAtRisk.split(";", -1);
                    for (String str : arr) {
                        FondInfo fond = FondsListView.findFondByName(str);
                        if (fond == null) {
                            Log.d("FondsListView", "[Fond] Remove missing " + str);
                            mapFragment.removeFond(str);
                            mapFragment.saveFonds();
                            save = true;
                        }
                    }
                }
            }

            // Load saved fonds
            String fondsName = AppSettings.getInstance().prefs.getString("FONDS", "");
            // Reload happens only when something was removed and the saved list is now empty, so
            // loadSavedFonds falls back to the default fond.
            if (mapFragment != null && save && fondsName.equals("")) {
                loadSavedFonds();
            }
        }

        MultiModeAdapter adapter = new MultiModeAdapter(getContext(), AppState.getInstance().fonds, 0);
        fondList.setAdapter(adapter);
        fondList.invalidateViews();
        fondList.refreshDrawableState();
    }
}
