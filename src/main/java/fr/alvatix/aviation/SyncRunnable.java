/*
 * Starts one of two sync entry points on SDVfrApiSyncHelper: action 0 runs runDelayedSync, and
 * every other value runs runSync.
 */
package fr.alvatix.aviation;

public final class SyncRunnable
implements Runnable {
    public final int action;
    public final SDVfrApiSyncHelper helper;

    public SyncRunnable(SDVfrApiSyncHelper helper, int action) {
        this.action = action;
        this.helper = helper;
    }

    @Override
    public final void run() {
        switch (this.action) {
            default: {
                SDVfrApiSyncHelper.runSync(this.helper);
                break;
            }
            case 0: {
                SDVfrApiSyncHelper.runDelayedSync(this.helper);
            }
        }
    }
}
