/*
 * Watches one text field of the waypoint being edited. Field 0 copies the text into waypoint.name,
 * and any other value copies it into description. beforeTextChanged and onTextChanged forward to
 * private methods with empty bodies, so only afterTextChanged has an effect.
 */
package fr.alvatix.aviation;

import android.text.Editable;
import android.text.TextWatcher;

public final class TraceNameWatcher implements TextWatcher {
	public final int field;
	public final WaypointEditFragment owner;
	
	public TraceNameWatcher(WaypointEditFragment owner, int i) {
		this.field = i;
    	this.owner = owner;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		switch(this.field) {
			case 0:
				// Written after every edit, so the waypoint changes as the user types, whether or
				// not it is later committed.
				this.owner.waypoint.name = s.toString();
				break;
			default:
				this.owner.waypoint.description = s.toString();
		 }
	}

	/**
	 * This and the next three methods are empty; calls to them change nothing.
	 */
	private final void onIgnoredEventD(int start, int before, int count, CharSequence s) {
	}

	private final void onIgnoredEventB(int start, int before, int count, CharSequence s) {
	}

	private final void onIgnoredEventA(int start, int before, int count, CharSequence s) {
	}
	
	private final void onIgnoredEventC(int start, int before, int count, CharSequence s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
		switch(this.field) {
			case 0:
				this.onIgnoredEventC(start, before, count, s);
				break;
			default:
				this.onIgnoredEventD(start, before, count, s);
		}
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		switch(this.field) {
			case 0:
				this.onIgnoredEventA(start, before, count, s);
				break;
			default:
				this.onIgnoredEventB(start, before, count, s);
		 }
	}
}
