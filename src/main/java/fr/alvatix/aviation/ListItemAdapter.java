/*
 * Adapts one list to rows in one of two layouts chosen by mode: mode 0 shows Document entries with
 * reference, title and offline status, and any other mode shows CustomWaypoint entries with name
 * and description. getView reuses a recycled row when one is given, otherwise inflates the layout
 * for the mode, then fills it from the item at that position.
 */
package fr.alvatix.aviation;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ListItemAdapter extends ArrayAdapter {
    /**
     * 0 selects document rows and any other value selects waypoint rows. The activity and the
     * items must match that choice, or the casts in getView throw.
     */
    public final int mode;
    public final BaseActivity activity;
    public final ArrayList items;

    public ListItemAdapter(BaseActivity activity, ArrayList items, int mode) {
        super(activity, android.R.layout.simple_list_item_1, items);
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    public final View getView(int position, View view, ViewGroup viewGroup) {
        switch (this.mode) {
            case 0:
                Document e;
                if (view == null) {
                    view = LayoutInflater.from((ExploDocActivity) this.activity).inflate(R.layout.item_document, viewGroup, false);
                }
                TextView referenceText = (TextView) view.findViewById(R.id.reference);
                TextView titleText = (TextView) view.findViewById(R.id.title);
                TextView statusText = (TextView) view.findViewById(R.id.status);
                e = (Document) this.items.get(position);
                referenceText.setText(e.reference);
                // Both branches set a color, and the status line below always gets text, so a
                // recycled row never keeps the previous document's look.
                referenceText.setTextColor(e.outdated ? Color.parseColor("#FF8C00") : Color.BLACK);
                titleText.setText(e.title);
                statusText.setText(e.downloaded ? "OFFLINE OK" : "");
                break;
            default:
                CustomWaypoint waypoint;
                if (view == null) {
                    view = LayoutInflater.from((ManageUWActivity) this.activity).inflate(R.layout.item_user_waypoint, viewGroup, false);
                }
                TextView name = (TextView) view.findViewById(R.id.nameTextView);
                TextView description = (TextView) view.findViewById(R.id.descriptionTextView);
                waypoint = (CustomWaypoint) this.items.get(position);
                name.setText(waypoint.name);
                description.setText(waypoint.description);
                break;
        }
        return view;
    }
}
