/*
 * Touch listener on the main screen: when a touch ends inside the mode label, it advances the
 * MODE_POINT preference and refreshes the navigation display. Every event, inside the label or
 * not, is also passed to a GestureDetector whose result is returned.
 */
package fr.alvatix.aviation;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


public final class ModeToggleTouchListener implements View.OnTouchListener {
    public final MainActivity activity;
    public final GestureDetector gestureDetector;

    public ModeToggleTouchListener(MainActivity mainActivity, MainActivity context) {
        this.activity = mainActivity;
        this.gestureDetector = new GestureDetector(context, new TouchListener(1, this));
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            MainActivity mainActivity = this.activity;
            TextView findViewById = mainActivity.findViewById(R.id.label_mode_point);
            int[] iArr = {0, 0};
            findViewById.getLocationOnScreen(iArr);
            // The label's screen rectangle is recomputed on each release and stored in the
            // activity's shared mapBounds, so it is compared with raw screen coordinates even
            // after the label moves.
            mainActivity.mapBounds.set(iArr[0], (float) iArr[1], ((float) findViewById.getWidth()) + ((float) iArr[0]), ((float) findViewById.getHeight()) + ((float) iArr[1]));
            // Tapping the mode label cycles MODE_POINT through 1..5
            if (mainActivity.mapBounds.contains(motionEvent.getRawX(), motionEvent.getRawY())) {
                int mode = AppSettings.getInstance().prefs.getInt("MODE_POINT", 1);
                // An unset preference reads as 1, so the first tap stores 2, and 5 wraps to 1.
                int newMode = (mode == 5) ? 1 : mode + 1;
                AppSettings.getInstance().prefsEditor.putInt("MODE_POINT", newMode);
                AppSettings.getInstance().prefsEditor.commit();
                mainActivity.refreshNavigationInfo(true);
            }
        }
        return this.gestureDetector.onTouchEvent(motionEvent);
    }
}
