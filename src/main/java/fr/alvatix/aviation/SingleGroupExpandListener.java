/*
 * Keeps at most one group expanded in the list. The activity records which group is open, and
 * expanding a new one collapses the previous one.
 */
package fr.alvatix.aviation;

import android.widget.ExpandableListView;

public final class SingleGroupExpandListener implements ExpandableListView.OnGroupExpandListener
{
	public final ExpandableListView listView;
	public final WintemsActivity	 activity;

	public SingleGroupExpandListener(WintemsActivity act, ExpandableListView listView1)
	{
		activity = act;
		listView = listView1;
	}

	@Override
	public final void onGroupExpand(int groupPosition)
	{
		// -1 means no group is open, and expanding the recorded group again collapses nothing.
		// With group 2 open, expanding 5 collapses 2 and records 5.
		int expandedGroup = this.activity.expandedGroup;
		if ((expandedGroup != -1) && (groupPosition != expandedGroup)) listView.collapseGroup(expandedGroup);
		this.activity.expandedGroup = groupPosition;
	}
}
