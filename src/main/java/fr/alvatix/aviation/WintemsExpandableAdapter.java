/*
 * Expandable list adapter over a list of group titles and a parallel list of WaypointInfo lists,
 * where groups[i] titles children[i]. Group rows show the title, and child rows show subLabel and
 * note, colored by the entry's age, with clicks going to WintemClickListener along with the group
 * and child positions. getGroup and getChild return null and every id is 0, so callers must work
 * from positions. inflater has to be assigned before the list requests any view.
 */
package fr.alvatix.aviation;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class WintemsExpandableAdapter extends BaseExpandableListAdapter {
    public final WintemsActivity activity;
    public LayoutInflater inflater;
    public final ArrayList<String> groups;
    public final ArrayList<ArrayList<WaypointInfo>> children;

    public WintemsExpandableAdapter(ArrayList<String> groups, ArrayList<ArrayList<WaypointInfo>> children, WintemsActivity activity) {
        this.groups = groups;
        this.children = children;
        this.activity = activity;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean lastChild, View view, ViewGroup v) {
        if (view == null) {
            // A recycled view is reused as is; a fresh row is inflated only when none is given.
            view = this.inflater.inflate(R.layout.list_waypoint_item, null);
        }
        ArrayList waypoints = this.children.get(groupPosition);
        TextView label = (TextView) view.findViewById(R.id.drawerActiveNavigationTextView);
        WaypointInfo wp = (WaypointInfo) waypoints.get(childPosition);
        label.setText(wp.subLabel+" - "+wp.note);
        // The timestamp is in seconds: entries more than 90 minutes (5400 s) away from now, in
        // either direction, are black, and others blue; an entry 100 minutes old (6000 s) is
        // black.
        label.setTextColor(Math.abs(System.currentTimeMillis()/1000-wp.timestamp)>90*60?Color.BLACK:Color.BLUE);
        // The listener is set on every bind, because a recycled row would otherwise keep the
        // positions of the item it last showed.
        view.setOnClickListener(new WintemClickListener(this, groupPosition, childPosition));
        return view;
    }

    @Override
    public final boolean hasStableIds() {
        // False is consistent with every id being 0.
        return false;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // children must hold a list for every group position, or this throws
        // IndexOutOfBoundsException.
        return ((ArrayList<?>) this.children.get(groupPosition)).size();
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup v) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.list_waypoint_group, null);
        }
        ((TextView) view.findViewById(R.id.drawerActiveNavigationTextView)).setText((String)this.groups.get(groupPosition));
        return view;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list itself; taps reach the per-row click
        // listener set in getChildView.
        return false;
    }
}
