/*
 * Routes item clicks from list views to one of three behaviours, chosen by the mode fixed at
 * construction. The owner and adapter are cast to concrete types per mode, so they must match that
 * mode or the click throws ClassCastException.
 */
package fr.alvatix.aviation;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Fragment owner;
    public final ArrayAdapter adapter;

    public ItemClickListener(Fragment owner, ArrayAdapter adapter, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        switch(mode) {
            // A detached fragment has no activity and the click is ignored. Otherwise the item is
            // put in shared state before the aerodrome dialog is shown.
            case 0: {
                FragmentActivity activity = ((TerrainTabFragment)owner).getActivity();
                if (activity != null) {
                    Object item = ((DossierListAdapter) adapter).items.get(pos);
                    AppState.getInstance().selectedItem = item;
                    AerodromeFragment infoFragment = new AerodromeFragment();
                    infoFragment.pendingTabSwitch = true;
                    infoFragment.show(activity.getSupportFragmentManager(), "InfoWindow");
                }
                break;
            }
            case 1: {
                NearbyHost sub = ((NearbyHost)owner);
                String[] item = (String[]) ((MixedListAdapter) adapter).items.get(pos);
                // Rows need at least three strings; the third is used both as the point comment
                // and as the displayed name, and shorter or null rows are ignored.
                if (item != null && item.length >= 3) {
                    sub.point.comment = item[2];
                    sub.name.setText(item[2]);
                }
                break;
            }
            default: {
                NearbyHost sub = ((NearbyHost)owner);
                // The chosen navaid becomes the point's waypoint. Bearings are recomputed before
                // the coordinates are redrawn.
                Navaid item = (Navaid) ((DossierListAdapter) adapter).items.get(pos);
                NavPoint point = sub.point;
                point.waypoint = item;
                point.updateBearings();
                sub.showPointCoordinates();
                break;
            }
        }
    }
}
