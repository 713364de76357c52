/*
 * Touch listener that stores the touched view on the activity before passing the event to a shared
 * GestureDetector. In mode 0 it stores the view as altSwitcher. In any other mode it stores it as
 * selectedView. The view must fit the cast for its mode.
 */
package fr.alvatix.aviation;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public final class GestureTouchListener implements View.OnTouchListener {
	
	public final int mode;
	public final LogDeNavActivity activity;
	public final GestureDetector detector;
	
	public GestureTouchListener(LogDeNavActivity activity, GestureDetector detector, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.detector = detector;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch(mode) {
		case 0:
			activity.altSwitcher = (ViewSwitcher)view;
			return detector.onTouchEvent(motionEvent);
		default:
			activity.selectedView = (TextView)view;
			return detector.onTouchEvent(motionEvent);
		}
		
	}
}
