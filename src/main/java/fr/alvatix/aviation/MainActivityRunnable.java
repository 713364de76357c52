/*
 * Runs one of three jobs for MainActivity, chosen by mode. Mode 1 is a long-lived background loop
 * that refreshes the shared application data about once a minute. On each pass it posts a mode 2
 * instance to the activity's handler, so the map, GPS status, NOTAM alert and live trace are
 * updated on the UI thread. Mode 0 only refreshes the navigation info.
 */
package fr.alvatix.aviation;

import android.util.Log;

public final class MainActivityRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public MainActivityRunnable(MainActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        MainActivity instance = this.activity;
        switch (mode)
        {
            case 0:
            {
                int mode = MainActivity.INITIAL_MODE;
                instance.refreshNavigationInfo(false);
                return;
            }
            case 1:
            {
                int mode = MainActivity.INITIAL_MODE;

                // Naming the thread makes this worker recognisable in logs and thread dumps.
                Thread.currentThread().setName("SDVfrBackgroundWorker");

                // The loop ends only through interruption: either the flag is seen here, or sleep
                // throws InterruptedException.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // We load data in background only if the state is not pending
                        if (!AppState.getInstance().busy) {
                            // The busy flag on the shared AppState keeps this pass from
                            // overlapping another refresh. If the flag is already set, the data
                            // load is skipped, but the UI update and login thread below still run.
                            AppState.getInstance().busy = true;

                            AppState.getInstance().refreshData(instance.getApplicationContext(), 0, false);
                            AppState.getInstance().refreshData(instance.getApplicationContext(), 1, false);
                            AppState.getInstance().refreshData(instance.getApplicationContext(), 2, false);
                            AppState.getInstance().refreshData(instance.getApplicationContext(), 3, false);
                            AppState.getInstance().refreshData(instance.getApplicationContext(), 4, false);
                            AppState.getInstance().refreshData(instance.getApplicationContext(), 5, false);
                            AppState.getInstance().refreshData(instance.getApplicationContext(), 6, false);
                            AppState.getInstance().refreshData(instance.getApplicationContext(), 7, false);
                            AppState.getInstance().refreshData(instance.getApplicationContext(), 8, false);
                            AppState.getInstance().refreshData(instance.getApplicationContext(), 9, false);
                            AppState.getInstance().refreshData(instance.getApplicationContext(), 10, false);

                            AppState.getInstance().busy = false;

                        }

                        // We execute this thing on the main UI
                        instance.handler.post(new MainActivityRunnable(instance, 2));

                        new Thread(new LoginRunnable(false)).start();

                        // We wait for a minute before retrying
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        Log.d("MainActivity", "InterruptedException received for main SDVFR background worker");
                        // Thread.sleep clears the interrupt flag when it throws. Without this
                        // break the while condition would stay true and the worker would keep
                        // running.
                        break;
                    }
                }
                return;
            }
            default:
            {
                int mode = MainActivity.INITIAL_MODE;
                // We refresh the map
                if (instance.getMapFragment() != null)
                    instance.getMapFragment().updateActiveZones();

                // We update the GPS status
                instance.updateGpsStatus(false);


                // We show the new notams alert once
                if (AppSettings.getInstance().prefs.getBoolean("NOTAMS_SDVFR_SHOWALERT", false) && instance.resumed) {
                    // We reset the flag
                    AppSettings.getInstance().prefsEditor.putBoolean("NOTAMS_SDVFR_SHOWALERT", false);
                    // The flag is cleared before the alert, so the alert appears once. apply
                    // writes to disk asynchronously, but the in-memory value changes at once, so
                    // the next run already sees false.
                    AppSettings.getInstance().prefsEditor.apply();

                    // And we show the alert
                    FileUtils.showAlert(R.string.WARNING_TITLE, instance, "De nouveaux notams SDVFR ont été émis. Veuillez les consulter via le bouton \"route crantée\" puis \"A propos...\"");
                }

                // A point is recorded on every mode 2 run; each background cycle posts one such
                // run. The status it returns drives the live trace drawn on the map.
                int statutSuivi = TraceRecorder.recordPoint(null);

                if (instance.getMapFragment() != null)
                {
                    instance.getMapFragment().updateLiveTrace(statutSuivi);
                }

                return;
            }
        }

    }
}
