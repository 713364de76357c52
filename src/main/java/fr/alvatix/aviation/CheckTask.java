/*
 * Runs one of 24 numbered jobs (0 to 23) or a default job, chosen by the action code, and casts
 * target to the type that code expects, so a mismatched pair throws ClassCastException out of run.
 * Many cases reach the real object through a wrapper field such as DelayedPostTask.target,
 * RefreshTimerTask.target, BackgroundWorker.resource or InputWatcher.owner. The view-changing
 * cases depend on being run on the UI thread, as Android requires. Action 22 instead does blocking
 * network I/O and hands its result back through runOnUiThread. Action 2 parses a bundled asset
 * before setting a ready flag.
 */
package fr.alvatix.aviation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;


/** Runs one of several actions, selected by {@code action}, on {@code target}. */
public final class CheckTask
implements Runnable {
    /**
     * Selects the case in run; it is fixed at construction, so one instance always performs the
     * same job.
     */
    public final int action;
    /**
     * Object the selected case works on, either directly or through a wrapper whose field holds
     * the real object; its required type depends entirely on action.
     */
    public final Object target;

    public CheckTask(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        Object target = this.target;
        switch (this.action) {
            // Any action value without its own case, including negatives and values above 23,
            // lands here, so the target must then be a BackgroundWorker whose resource is a
            // SyncClickListener.
            default: {
                BackgroundWorker backgroundWorker = (BackgroundWorker) target;
                new NotamDialogFragment().show(((SyncClickListener) backgroundWorker.resource).activity.getSupportFragmentManager(), "infoWindowAbout");
                break;
            }
            // Refreshes the login block only when the current settings layout contains it, then
            // updates the labels in either case.
            case 23: {
                SettingsActivity settingsActivity = (SettingsActivity) ((DelayedPostTask) target).target;
                LoginView loginView = (LoginView) settingsActivity.findViewById(R.id.settings_login);
                if (loginView != null) {
                    loginView.refreshView();
                }
                settingsActivity.updateWhenLabels();
                break;
            }
            case 22: {
                SettingsTask settingsTask = (SettingsTask) target;
                BufferedReader bufferedReader = null;
                InputStreamReader inputStreamReader = null;
                try {
                    // Reads just the first line of a plain text version file under the configured
                    // base URL; connect and read each give up after 15 seconds.
                    String versionUrl = AppSettings.getInstance().dataBaseUrl + "sdoaci_version/sdoaci.version";
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(versionUrl).openConnection();
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setReadTimeout(15000);
                    inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                    bufferedReader = new BufferedReader(inputStreamReader);
                    String version = bufferedReader.readLine();
                    // An empty response body yields a null line, and then nothing is posted to the
                    // UI.
                    if (version != null) {
                        Log.d("SdoaciChecker", "Success to retrieve SDOACI version = " + version);
                        // The version string goes back to the UI thread in a UiTaskRunnable tagged
                        // with the same code 22; a null owner skips the post.
                        Activity activity = (BaseActivity) settingsTask.owner;
                        if (activity instanceof Activity) {
                            activity.runOnUiThread(new UiTaskRunnable(settingsTask, 22, version));
                        }
                    }
                    // On the normal path both readers are closed here and the break leaves the
                    // switch, so the cleanup block below runs only after an exception.
                    inputStreamReader.close();
                    bufferedReader.close();
                    break;
                }
                catch (Exception exception) {
                    Log.e("SdoaciChecker", "Error while retrieve SDOACI version = " + exception.getMessage());
                }
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            }
            case 21: {
                // Final step of a Meteo France list refresh: rebinds the list, clears the syncing
                // flag, then swaps the progress bar back for the refresh button.
                BackgroundWorker backgroundWorker = (BackgroundWorker) target;
                MeteoFranceActivity meteoFranceActivity = (MeteoFranceActivity) backgroundWorker.resource;
                MultiModeAdapter adapter = new MultiModeAdapter(meteoFranceActivity.listView.getContext(), (ArrayList) meteoFranceActivity.dataStore.items, 1);
                meteoFranceActivity.listView.setAdapter(adapter);
                meteoFranceActivity.listView.invalidateViews();
                meteoFranceActivity.listView.refreshDrawableState();
                meteoFranceActivity.syncing = false;
                // A 0 by 0 layout collapses the progress bar without touching its visibility; the
                // button gets WRAP_CONTENT in both dimensions (-2), Gravity.CENTER (17) and a 10
                // dp left margin converted to pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams2.gravity = 17;
                layoutParams2.leftMargin = (int) FileUtils.dpToPx(10.0f, meteoFranceActivity);
                View refreshButton = (ImageButton) meteoFranceActivity.findViewById(R.id.account_sync_button);
                View progressBar = (ProgressBar) meteoFranceActivity.findViewById(R.id.meteofrance_progress_bar);
                refreshButton.setLayoutParams(layoutParams2);
                progressBar.setLayoutParams(layoutParams);
                break;
            }
            case 20: {
                // Same list rebind as case 21, but the syncing flag and the button and progress
                // bar layouts are left as they are.
                DelayedPostTask delayedPostTask = (DelayedPostTask) target;
                MeteoFranceActivity meteoFranceActivity = (MeteoFranceActivity) delayedPostTask.target;
                MultiModeAdapter adapter = new MultiModeAdapter(meteoFranceActivity.listView.getContext(), (ArrayList) meteoFranceActivity.dataStore.items, 1);
                meteoFranceActivity.listView.setAdapter(adapter);
                meteoFranceActivity.listView.invalidateViews();
                meteoFranceActivity.listView.refreshDrawableState();
                break;
            }
            case 19: {
                MapFragment.refreshAttStickers((MapFragment) target);
                break;
            }
            case 18: {
                // Moves the callout down when it is clipped at the top, where its visible
                // rectangle starts below its drawing rectangle; for example, drawing top 0 and
                // visible top 40 shifts the view's Y by 40 pixels.
                Callout callout = (Callout) target;
                Rect rect = new Rect();
                Rect rect2 = new Rect();
                View view = callout.calloutView;
                view.getDrawingRect(rect);
                view.getLocalVisibleRect(rect2);
                if (rect.top != rect2.top) {
                    float offset = rect2.top;
                    view.setY(view.getY() + offset);
                    break;
                }
                break;
            }
            case 17: {
                // Calls the owner's btnFiltreTouched with that owner's currently selected button,
                // repeating that filter step.
                Object watcher = ((RefreshTimerTask) target).target;
                ((ManageUWActivity) ((InputWatcher) watcher).owner).btnFiltreTouched(((ManageUWActivity) ((InputWatcher) watcher).owner).selectedFilterButton);
                break;
            }
            case 16: {
                MainActivity mainActivity = (MainActivity) ((RefreshTimerTask) target).target;
                // With no map fragment there is nothing to update.
                if (mainActivity.getMapFragment() == null) break;
                mainActivity.getMapFragment().updateExternalSources();
                break;
            }
            case 15: {
                LoginCallback loginCallback = (LoginCallback) target;
                int ignored = LoginView.DEFAULT;
                loginCallback.target1.buildSyncView();
                break;
            }
            case 14: {
                LoginViewHolder loginViewHolder = (LoginViewHolder) target;
                int ignored = LoginView.DEFAULT;
                ((LoginView) loginViewHolder.view).buildLoginView();
                break;
            }
            case 13: {
                // Writes the store, then reads it back; the LOGIN_OK broadcast is sent through the
                // app-wide LocalBroadcastManager even if either step throws.
                EncryptedStore encryptedStore = (EncryptedStore) target;
                try {
                    encryptedStore.save();
                    encryptedStore.load();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                Intent intent = new Intent("LOGIN_OK");
                LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
                break;
            }
            case 12: {
                // Blanks every time label held by the activity without removing the views.
                for (TextView textView : (ArrayList<TextView>) ((LogDeNavActivity) target).timeViews) {
                    textView.setText("");
                }
                break;
            }
            case 11: {
                ((AlertDialog) target).show();
                break;
            }
            case 10: {
                ((PointDetailDialog) ((DelayedPostTask) target).target).refreshHeading();
                break;
            }
            case 9: {
                NearbyHost.showEditTab((NearbyHost) target);
                break;
            }
            case 8: {
                ((SearchFilterDialogFragment) target).runSearch();
                break;
            }
            case 7: {
                ((NotamDialogFragment) target).defineDisplayedTab(((NotamDialogFragment) target).tabSecond);
                break;
            }
            case 6: {
                AerodromeFragment.refreshDisplayedTab((AerodromeFragment) target);
                break;
            }
            case 5: {
                ((DocFilterDialog) target).populateList();
                break;
            }
            case 4: {
                // Same pattern as case 17, but through ExploDocActivity and its activeFilter.
                ExploDocActivity exploDocActivity = (ExploDocActivity) ((InputWatcher) ((RefreshTimerTask) target).target).owner;
                exploDocActivity.btnFiltreTouched(exploDocActivity.activeFilter);
                break;
            }
            case 3: {
                // Finishes an ExploDoc sync: resets the loading views, opens the document filter
                // dialog and clears the syncing flag.
                int ignored = ExploDocActivity.NO_TAB;
                ExploDocActivity exploDocActivity = (ExploDocActivity) target;
                exploDocActivity.resetLoadingViews();
                DocFilterDialog docFilterDialog = new DocFilterDialog();
                docFilterDialog.show(exploDocActivity.getSupportFragmentManager(), "ExploDocSync");
                exploDocActivity.syncing = false;
                break;
            }
            case 2: {
                Egm9615Singleton egm9615Singleton = (Egm9615Singleton) target;
                Context context = App.instance.getApplicationContext();
                try {
                    long startTime = System.currentTimeMillis();
                    // Loads the bundled asset into a freshly allocated short array of fixed size.
                    InputStream inputStream = context.getAssets().open("EGM9615_ROUND_SHORT");
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    egm9615Singleton.data = new short[1038961];
                    StringBuilder stringBuilder = new StringBuilder();
                    // index counts completed values; for example, the text 12,-3,7 fills
                    // data[0]=12, data[1]=-3 and data[2]=7.
                    int index = 0;
                    // The asset holds comma separated values
                    while (true) {
                        int character;
                        if ((character = bufferedReader.read()) == -1) break;
                        // 44 is the character code of a comma.
                        if (character == 44) {
                            ((short[]) egm9615Singleton.data)[index] = Short.parseShort(stringBuilder.toString());
                            stringBuilder.setLength(0);
                            ++index;
                            continue;
                        }
                        stringBuilder.append((char) character);
                    }
                    ((short[]) egm9615Singleton.data)[index] = Short.parseShort(stringBuilder.toString());
                    inputStream.close();
                    bufferedReader.close();
                    // Elapsed time is logged in milliseconds.
                    Log.d("EGM9615", "EGM9615 loaded in " + (System.currentTimeMillis() - startTime));
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Set even after a failure, so ready means the load attempt finished, not that
                // data is complete.
                egm9615Singleton.ready = true;
                break;
            }
            case 1: {
                int ignored = AircraftActivity.DEFAULT;
                ((ScrollView) target).fullScroll(130);
                break;
            }
            case 0: {
                SDVfrApiShopProductsChecker.runCheck((SDVfrApiShopProductsChecker) target);
                break;
            }
        }
    }
}
