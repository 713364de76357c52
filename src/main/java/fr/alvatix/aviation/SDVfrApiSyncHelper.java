/*
 * Runs a two-way exchange of the account's aircraft and navigations with the server and applies
 * its answer to the local database. askForSync starts a worker thread at once or schedules one
 * delayed request on the main-thread handler, guarded by postDelayedAsked. runSync makes the
 * blocking HTTP call under syncLock, then applyAircrafts and applyNavigations delete, update or
 * insert rows by matching local and server ids. When a run gets past its preconditions, listeners
 * get SYNC_PROCESS at its start and again at its end, whatever the outcome.
 */
package fr.alvatix.aviation;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Account sync of aircraft and navigations (POST synchronization/sync). A sync asked "now" runs at
 * once on a worker thread; otherwise it is delayed a little so several edits go in one sync. Without
 * network the sync is left pending (AppSettings.pendingSync) for LoginRunnable. Each run writes the
 * SYNC_ACTION logs, stores LAST_SYNC_OK (ms) on success and broadcasts SYNC_PROCESS.
 */
public final class SDVfrApiSyncHelper {
    private static final String TAG = "SDVfrApiSyncHelper";
    /**
     * Delay of a non-immediate request: 10 000 ms, so edits within those 10 s share one sync.
     */
    private static final long SYNC_DELAY_MS = 10000L;
    private static SDVfrApiSyncHelper instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the scheduling of a delayed request until runDelayedSync clears it; guarded by the
     * instance lock.
     */
    private boolean postDelayedAsked;
    /**
     * Separate from the instance lock, so askForSync never waits on a running sync.
     */
    private final Object syncLock = new Object();

    public static synchronized SDVfrApiSyncHelper getInstance() {
        if (instance == null) {
            instance = new SDVfrApiSyncHelper();
        }
        return instance;
    }

    public synchronized boolean isPostDelayedAsked() {
        return postDelayedAsked;
    }

    public synchronized void askForSync(boolean now) {
        if (now) {
            new Thread(new SyncRunnable(this, 1)).start();
        } else if (!postDelayedAsked) {
            postDelayedAsked = true;
            handler.postDelayed(new SyncRunnable(this, 0), SYNC_DELAY_MS);
        }
    }

    /** The delayed request is due: clear the flag and sync on a worker thread. */
    public static void runDelayedSync(SDVfrApiSyncHelper helper) {
        // The flag is cleared before the worker starts, so an edit made during the sync schedules
        // a new one.
        synchronized (helper) {
            helper.postDelayedAsked = false;
        }
        new Thread(new SyncRunnable(helper, 1)).start();
    }

    public static void runSync(SDVfrApiSyncHelper helper) {
        // Serializes runs: an immediate and a delayed sync on two threads run one after the other.
        synchronized (helper.syncLock) {
            // Without an unlocked store or an open database the run ends silently, without a log
            // entry, broadcast or pending flag.
            if (!EncryptedStore.getInstance().loaded || !UserDatabase.getInstance().isDatabaseOpen()) {
                return;
            }
            // Nothing is sent; the pendingSync flag marks the sync for a later run.
            if (!FileUtils.isNetworkAvailable(App.context)) {
                AppSettings.getInstance().pendingSync = true;
                return;
            }
            try {
                SyncLog.logSync("Synchronisation en cours");
                broadcast();
                List<Aircraft> aircrafts = UserDatabase.getInstance().getAircrafts(true);
                List<Navigation> navigations = UserDatabase.getInstance().getNavigations(true);
                // Rows are fetched with true and sent with their tags, and the same lists are
                // reused below to match the answer.
                SDVfrApiSyncRequest request = new SDVfrApiSyncRequest(AppSettings.getInstance().buildHash, FileUtils.getDeviceName(), aircrafts, navigations);
                Response<SDVfrApiSyncResponse> response = SDVfrApiBuilder.getInstance().api()
                        .sync(EncryptedStore.getInstance().authorizationHeader(), request).execute();
                SDVfrApiSyncResponse body = response.body();
                if (response.isSuccessful() && body != null) {
                    applyAircrafts(aircrafts, body.getAircrafts());
                    applyNavigations(navigations, body.getNavigations());
                    AppState.getInstance().documentation.reload();
                    // commit writes the preferences synchronously on this worker thread; the
                    // stored time is in milliseconds.
                    AppSettings.getInstance().prefsEditor.putLong("LAST_SYNC_OK", System.currentTimeMillis()).commit();
                    SyncLog.logSync("Synchronisation terminée");
                    // The installed products are then checked against the account's.
                    helper.handler.post(new CheckTask(0, SDVfrApiShopProductsChecker.getInstance()));
                } else {
                    // Any non-2xx answer, or a 2xx one without a body, is logged with its parsed
                    // error code.
                    SDVfrApiError error = SDVfrApiErrorUtils.parseError(response);
                    SyncLog.logSync("Erreur de synchronisation (code = " + error.getCode() + ")");
                    if (response.code() == 401) {
                        // The token is renewed by LoginRunnable, which then runs the pending sync.
                        AppSettings.getInstance().pendingSync = true;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Sync failed: " + e.getMessage());
                SyncLog.logSync("Erreur de synchronisation : " + e.getMessage());
                // A network or parsing exception leaves the sync pending, like a 401.
                AppSettings.getInstance().pendingSync = true;
            }
            broadcast();
        }
    }

    private static void broadcast() {
        LocalBroadcastManager.getInstance(App.context).sendBroadcast(new Intent("SYNC_PROCESS"));
    }

    /**
     * Writes each server message to the sync log through String.valueOf.
     */
    private static void logItem(List logs) {
        for (Object log : logs) {
            SyncLog.logSync(String.valueOf(log));
        }
    }

    /**
     * Must run before applyNavigations, which resolves aircraft by server id and needs the rows
     * saved here.
     */
    private static void applyAircrafts(List<Aircraft> sent, List<Aircraft> received) {
        // Local removals have been sent: their rows go.
        for (Aircraft aircraft : sent) {
            // Tags are compared as text, so only rows tagged exactly "REMOVE" are deleted.
            if (aircraft.getTag().equals(SDVfrApiTag.REMOVE.getTag())) {
                UserDatabase.getInstance().deleteAircraft(aircraft);
            }
        }
        // A null list means the server sent no aircraft; only the local removals above apply.
        if (received == null) {
            return;
        }
        for (Aircraft remote : received) {
            logItem(remote.getLogs());
            Aircraft local = null;
            // A remote item matches a sent row by local id or by server id; with no break, the
            // last matching row wins.
            for (Aircraft aircraft : sent) {
                if ((remote.getLocalId() != null && remote.getLocalId().equals(aircraft.getLocalId()))
                        || (remote.getServerId() != null && remote.getServerId().equals(aircraft.getServerId()))) {
                    local = aircraft;
                }
            }
            if (remote.getTag().equals(SDVfrApiTag.REMOVE.getTag())) {
                if (local != null) {
                    UserDatabase.getInstance().deleteAircraft(local);
                }
                continue;
            }
            // An unmatched item becomes a new aircraft with no local id, built from the server
            // XML.
            Aircraft target = local != null ? local : new Aircraft(null, remote.getXml());
            // A null XML keeps the local XML, while server id and version are always replaced.
            if (remote.getXml() != null) {
                target.setXml(remote.getXml());
            }
            target.setServerId(remote.getServerId());
            target.setVersion(remote.getVersion());
            target.setTag(SDVfrApiTag.PULL);
            target.save();
            if (local == null) {
                // Adding the new row lets a later item with the same server id update it instead
                // of creating a second row.
                sent.add(target);
            }
        }
    }

    /**
     * Same rules as applyAircrafts, plus linking each navigation to its aircraft.
     */
    private static void applyNavigations(List<Navigation> sent, List<Navigation> received) {
        for (Navigation navigation : sent) {
            if (navigation.getTag().equals(SDVfrApiTag.REMOVE.getTag())) {
                UserDatabase.getInstance().deleteNavigation(navigation);
            }
        }
        if (received == null) {
            return;
        }
        // The aircraft list navigations resolve their aircraft in must hold the ones just received.
        AppState.getInstance().documentation.loadAircraftFromStore();
        List<Aircraft> aircrafts = AppState.getInstance().documentation.items;
        for (Navigation remote : received) {
            logItem(remote.getLogs());
            Navigation local = null;
            for (Navigation navigation : sent) {
                if ((remote.getLocalId() != null && remote.getLocalId().equals(navigation.getLocalId()))
                        || (remote.getServerId() != null && remote.getServerId().equals(navigation.getServerId()))) {
                    local = navigation;
                }
            }
            if (remote.getTag().equals(SDVfrApiTag.REMOVE.getTag())) {
                if (local != null) {
                    UserDatabase.getInstance().deleteNavigation(local);
                }
                continue;
            }
            Navigation target = local != null ? local : new Navigation();
            if (remote.getXml() != null) {
                target.setXml(remote.getXml());
            }
            // The navigation's aircraft is named by its server id.
            Aircraft aircraft = null;
            // Matched by server id; e.g. aircraftId 12 picks the item whose server id is 12, and
            // with no break the last one wins.
            for (Aircraft candidate : aircrafts) {
                if (remote.getAircraftId() != null && remote.getAircraftId().equals(candidate.getServerId())) {
                    aircraft = candidate;
                }
            }
            if (aircraft != null) {
                target.setLocalAircraftId(aircraft.getLocalId());
            }
            // A navigation whose aircraft is still unresolved gets the default aircraft.
            if (target.aircraft == null) {
                target.aircraft = AppState.getInstance().documentation.findDefaultAircraft();
            }
            target.setServerId(remote.getServerId());
            target.setVersion(remote.getVersion());
            target.setTag(SDVfrApiTag.PULL);
            // A matched row is updated under its own local id; an unmatched one is inserted as
            // new.
            if (local != null) {
                target.updateInDb(local.getLocalId());
            } else {
                target.insertInDb();
            }
        }
    }
}
