/*
 * Click handler for the waypoint edit dialog, where mode picks the action. Mode 0 forwards to tab
 * handling, 1 dismisses, and 2 sets committed and dismisses. Any other mode asks to confirm
 * deleting the waypoint.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.view.View;

public final class TraceClickListener implements View.OnClickListener {

	public final int mode;
	public final WaypointEditFragment owner;
	
	public TraceClickListener(WaypointEditFragment owner, int i) {
		this.mode = i;
    	this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		switch(mode) {
			case 0:
				WaypointEditFragment.handleTabClick(this.owner, view);
				break;
			case 1:
				this.owner.dismiss();
				break;
			case 2:
				// Setting committed before dismiss is the only difference from mode 1.
				this.owner.committed = true;
    			this.owner.dismiss();
				break;
			default:
				WaypointEditFragment fragment = this.owner;
		 		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				// This click only shows the prompt, and the listeners on its two buttons act on
				// the answer.
				builder.setMessage("Supprimer le point " + fragment.waypoint.name + " ?").setTitle(fragment.getResources().getText(R.string.prompt_confirm));
				builder.setPositiveButton(fragment.getResources().getText(R.string.yes), new DialogActionListener(6, fragment));
				builder.setNegativeButton(fragment.getResources().getText(R.string.cancel), new DialogClickListener3(14));
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
		}
    }
}
