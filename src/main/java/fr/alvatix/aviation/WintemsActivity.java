/*
 * Shows the AppState winds in an expandable list grouped by label, built once in onCreate.
 * groupNames and groupChildren are parallel lists: entry i of each describes the same group.
 * Expansion events go to a SingleGroupExpandListener.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Iterator;

public class WintemsActivity
extends BaseActivity {
    public final ArrayList groupNames = new ArrayList();
    public final ArrayList groupChildren = new ArrayList();
    /**
     * Starts at -1; nothing in this class changes it.
     */
    public int expandedGroup = -1;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(2131492905);
        Iterator iterator = AppState.getInstance().winds.iterator();
        WaypointInfo groupHead = null;
        ArrayList children = null;
        // Consecutive items with the same label form one group
        while (iterator.hasNext()) {
            WaypointInfo waypointInfo = (WaypointInfo) iterator.next();
            // Only adjacent items merge; for example, labels A, A, B, A give groups A (2 items), B
            // (1) and A (1).
            if (groupHead == null || !groupHead.label.equals(waypointInfo.label)) {
                this.groupNames.add(waypointInfo.label);
                // The previous group's children are stored when a new label starts; the first
                // group has no earlier group to store.
                if (children != null) {
                    this.groupChildren.add(children);
                }
                children = new ArrayList();
                groupHead = waypointInfo;
            }
            children.add(waypointInfo);
        }
        // Stores the last group, which no later label closes; an empty winds list leaves both
        // lists empty.
        if (children != null) {
            this.groupChildren.add(children);
        }
        ExpandableListView listView = (ExpandableListView) this.findViewById(R.id.wintems_list);
        WintemsExpandableAdapter adapter = new WintemsExpandableAdapter(this.groupNames, this.groupChildren, this);
        // The inflater is set on the adapter after construction, before the adapter is attached.
        adapter.inflater = (LayoutInflater) this.getSystemService("layout_inflater");
        listView.setAdapter(adapter);
        listView.setOnGroupExpandListener(new SingleGroupExpandListener(this, listView));
    }
}
