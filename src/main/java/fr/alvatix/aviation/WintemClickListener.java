package fr.alvatix.aviation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

public final class WintemClickListener implements View.OnClickListener {

	public final WintemsExpandableAdapter adapter;
	public final int groupIndex;
	public final int itemIndex;
	
	public WintemClickListener(WintemsExpandableAdapter adapter, int groupIndex, int itemIndex) {
		this.adapter = adapter;
		this.groupIndex = groupIndex;
		this.itemIndex = itemIndex;
	}
	
	@Override
	public void onClick(View v) {
		// Get the activity that is showing the expandable list
		WintemsActivity activity = adapter.activity;

		// Find out the corresponding wintem to this item
		WaypointInfo wintem = (WaypointInfo) ((ArrayList) activity.groupChildren.get(groupIndex)).get(itemIndex);
		
		// Find wintem index in the overlay list
		int wintemIndex = -1;
		for (int i = 0; i < AppState.getInstance().winds.size(); i++)
			if (wintem.equals(AppState.getInstance().winds.get(i))) {
				wintemIndex = i; break;
			}
		
		// Now close the activity and return
		Intent returnIntent = new Intent();
		returnIntent.putExtra("wintemLayerIndex", wintemIndex);
		activity.setResult(Activity.RESULT_OK, returnIntent);
		activity.finish();
	}
}
