package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Import/export tools of the user waypoints ("InfoWindowUWImpExp"). Each row is "Export|label|layer"
 * (layer -1 for every layer) or "Import|file" for a CSV file of the PERSO folder.
 */
public class TracesActivity extends SizedDialogFragment {
    public DossierListAdapter exportAdapter;
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestNoTitle();
        rootView = inflater.inflate(R.layout.uw_impexp, container, false);
        listView = rootView.findViewById(R.id.uw_impexp_list);
        listView.setOnItemClickListener(new ItemClickHandler(4, this));
        reload();
        return rootView;
    }

    /** Rebuilds the rows: one export per layer plus all layers, then the CSV files to import. */
    public final void reload() {
        ArrayList<String> items = new ArrayList<>();
        items.add("Export|Tous les points|-1");
        int[] defaults = {R.string.UW_TYPE_0, R.string.UW_TYPE_1, R.string.UW_TYPE_2, R.string.UW_TYPE_3, R.string.UW_TYPE_4};
        for (int layer = 0; layer < 5; layer++) {
            String name = AppSettings.getInstance().prefs.getString("UW_TYPE_" + layer, getResources().getString(defaults[layer]));
            items.add("Export|" + name + "|" + layer);
        }
        File[] files = AppSettings.getInstance().persoDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".csv")) {
                    items.add("Import|" + file.getName());
                }
            }
        }
        exportAdapter = new DossierListAdapter(this, getActivity(), items, 4);
        listView.setAdapter(exportAdapter);
    }

    /** After an export to the PERSO folder the new file is listed for import. */
    public final void onExportDone() {
        reload();
    }
}
