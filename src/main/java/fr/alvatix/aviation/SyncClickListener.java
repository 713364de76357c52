/*
 * On each click, starts a BackgroundWorker in mode 2 with this listener and a Handler created on
 * the clicking thread.
 */
package fr.alvatix.aviation;

import android.os.Handler;
import android.view.View;

public final class SyncClickListener implements View.OnClickListener {

    public final SettingsActivity activity;

    public SyncClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        // new Handler() binds to the current thread's Looper, and clicks arrive on the main
        // thread, so anything the worker posts to it runs there.
        Handler handler = new Handler();
        new BackgroundWorker(this, handler, 2).start();
    }
}
