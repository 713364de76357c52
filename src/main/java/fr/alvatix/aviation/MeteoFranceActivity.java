/*
 * Weather screen holding a list view and a MeteoFranceData store, refreshed by a timer every
 * minute while the activity is visible. startSync starts a BackgroundWorker unless the syncing
 * flag is already set, and swaps the sync button for a progress bar. The timer is created in
 * onCreate, cancelled and cleared in onStop, and recreated in onStart only when it is null.
 */
package fr.alvatix.aviation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.Timer;

public class MeteoFranceActivity extends BaseActivity {
    public ListView listView;
    public Timer refreshTimer;
    public boolean syncing = false;
    public MeteoFranceData dataStore;

    public void btnConfigMFTouched(View v){
        ListDialogFragment listDialog = new ListDialogFragment();
        listDialog.show(getSupportFragmentManager(), "MeteoFranceConfig");
    }

    public void btnForceSyncTouched(View v){
        startSync();
    }

    public void btnOpenSatTouched(View v){
        startActivity(new Intent(this, SatActivity.class));
    }

    public final void startSync(){
        // Repeated taps while syncing is true are ignored.
        if (syncing){
            return;
        }
        syncing = true;


        // A 0 by 0 size hides the sync button, while the bar takes a 40 dp square with a 10 dp
        // left margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int)FileUtils.dpToPx(40, this), (int)FileUtils.dpToPx(40, this));
        params2.gravity = Gravity.CENTER;
        params2.leftMargin = (int)FileUtils.dpToPx(10, this);


        ImageButton btn = (ImageButton)findViewById(R.id.account_sync_button);
        ProgressBar bar = (ProgressBar)findViewById(R.id.meteofrance_progress_bar);
        btn.setLayoutParams(params);
        bar.setLayoutParams(params2);


        // Created on the main thread, so it is bound to the main thread's looper.
        final Handler postExecuteHandler = new Handler();
        BackgroundWorker backgroundWorker = new BackgroundWorker(this, postExecuteHandler, 1);
        backgroundWorker.start();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meteofrance_layout);

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new ItemClickHandler(7,this));
        dataStore = new MeteoFranceData();


        final Handler refreshUIHandler = new Handler();
        refreshTimer = new Timer("SDVfrMeteoFranceChecked");
        DelayedPostTask refreshAction = new DelayedPostTask(this, refreshUIHandler, 1);
        // First run immediately, then every 60000 ms, one minute.
        refreshTimer.scheduleAtFixedRate(refreshAction, 0, 60000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the periodic refresh when the activity becomes visible again.
        if (refreshTimer == null) {
            refreshTimer = new Timer("SDVfrMeteoFranceChecked");
            refreshTimer.scheduleAtFixedRate(new DelayedPostTask(this, new Handler(), 1), 0, 60000);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Clearing the field lets onStart build a new timer, since a cancelled Timer cannot be
        // scheduled again.
        refreshTimer.cancel();
        refreshTimer = null;
    }
}
