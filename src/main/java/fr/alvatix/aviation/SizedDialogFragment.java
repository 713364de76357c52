/*
 * Dialog base class that sizes its window to a share of the display. In portrait the window is 90%
 * of the width and 80% of the height; in every other orientation it is 80% by 90%. The size is
 * applied on start and again on each configuration change.
 */
package fr.alvatix.aviation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

public class SizedDialogFragment extends DialogFragment
{
	public View rootView;

	/**
	 * Needs a live dialog and must be called before its content is set.
	 */
	public final void requestNoTitle() {
		final Window w = getDialog().getWindow();
		if (null != w) {
			w.requestFeature(Window.FEATURE_NO_TITLE);
		}
	}

	public final void resizeWindow(int orientation) {
		final Activity activity = getActivity();
		if (null == activity) return; // not yet created or destroyed
		final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		if (null == wm) return;
		final Display d = wm.getDefaultDisplay();
		final Point localSize = new Point();
		d.getSize(localSize);
		final int width = localSize.x, height = localSize.y;
		final Window w = getDialog().getWindow();
		if (null != w) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Multiplying before dividing keeps integer precision. A 1080x2400 portrait
				// display gives 972x1920.
				w.setLayout(90 * width / 100, 80 * height / 100);
			} else {
				w.setLayout(80 * width / 100, 90 * height / 100);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resizeWindow(newConfig.orientation);
	}

	@Override
	public final void onStart() {
		super.onStart();
		// no dialog to resize
		if (null == getDialog()) return;
		resizeWindow(getResources().getConfiguration().orientation);
	}

}
