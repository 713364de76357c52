/*
 * Timer task that does no UI work itself: each run posts a UiTaskRunnable to the handler, with
 * task code 9, 10 or 11 for phases 0 to 2 and 12 for any other phase, passing itself and the
 * target view.
 */
package fr.alvatix.aviation;

import android.os.Handler;
import android.widget.TextView;

import java.util.TimerTask;

public final class ScheduledUpdateTask extends TimerTask {
    public final int phase;
    public final TextView view;
    public final Handler handler;
    public final MainActivity activity;

    public ScheduledUpdateTask(MainActivity mainActivity, Handler handler, TextView textView, int i) {
        this.phase = i;
        this.activity = mainActivity;
        this.handler = handler;
        this.view = textView;
    }

    @Override
    public final void run() {
        // Phase is fixed at construction, so one instance posts the same code on every tick.
        switch (this.phase) {
            case 0: {
                UiTaskRunnable task = new UiTaskRunnable(this, 9, this.view);
                handler.post(task);
                break;
            }
            case 1: {
                UiTaskRunnable task = new UiTaskRunnable(this, 10, this.view);
                handler.post(task);
                break;
            }
            case 2: {
                UiTaskRunnable task = new UiTaskRunnable(this, 11, this.view);
                handler.post(task);
                break;
            }
            default: {
                // Negative phases and phases above 2 all land here.
                UiTaskRunnable task = new UiTaskRunnable(this, 12, this.view);
                handler.post(task);
                break;
            }
        }
    }
}
