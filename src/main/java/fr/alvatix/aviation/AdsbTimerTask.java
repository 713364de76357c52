/*
 * Timer task with two behaviours chosen by mode: mode 0 prunes expired traffic entries under a
 * lock and posts a UI refresh, while any other mode shows the no-target message and restarts GPS
 * through the activity's bound service.
 */
package fr.alvatix.aviation;

import android.widget.TextView;

import java.util.TimerTask;

public final class AdsbTimerTask extends TimerTask {
    public final int mode;
    public final AdsbActivity activity;

    public AdsbTimerTask(AdsbActivity adsbActivity, int i) {
        this.mode = i;
        this.activity = adsbActivity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Locking traffic keeps the pruning from interleaving with other code that
                // synchronizes on the same object, and the lock is released before the UI update
                // is posted.
                synchronized (this.activity.traffic) {
                    this.activity.traffic.removeExpiredEntries();
                }
                AdsbActivity adsbActivity = this.activity;
                adsbActivity.getClass();
                // This runs on the Timer's thread, so the refresh is handed to the UI thread with
                // runOnUiThread.
                adsbActivity.runOnUiThread(new AdsbUpdateRunnable(adsbActivity, 0));
                return;
            }
            default: {
                AdsbActivity adsbActivity2 = this.activity;
                String string = adsbActivity2.getResources().getString(R.string.no_cible_trouvee);
                int i = AdsbActivity.DEFAULT_MODE;
                TextView textView = (TextView) adsbActivity2.findViewById(R.id.label_extra_info);
                textView.setTextColor(-16777216);
                textView.setText(string);
                SdvfrService gpsService = adsbActivity2.boundService;
                // The service is stopped and then started again, so GPS is restarted rather than
                // started a second time.
                gpsService.stopGps();
                gpsService.startGps();
                return;
            }
        }
    }
}
