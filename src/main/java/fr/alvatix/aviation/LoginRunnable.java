/*
 * Refreshes the stored SDVfr API session token with a blocking Retrofit call, then triggers any
 * pending sync. The refresh runs only once EncryptedStore reports loaded. A new token and expiry
 * are written into the store and persisted. A bad-credentials or device-limit error wipes the
 * stored session and leaves a user message in SyncLog. Afterwards the AppSettings pendingSync flag
 * starts a sync and a shop products check and is then cleared.
 */
package fr.alvatix.aviation;

import retrofit2.Response;

public final class LoginRunnable
implements Runnable {
    /**
     * When true, logs in again regardless of the current token expiry.
     */
    public final boolean force;

    public LoginRunnable(boolean force) {
        this.force = force;
    }

    @Override
    public final void run() {
        try {
            // Nothing is attempted before the encrypted store has been loaded, or when reaching it
            // throws.
            if (!EncryptedStore.getInstance().loaded) {
                return;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        try {
            // Logs in again when forced or when the token expires within two hours
            if (this.force || EncryptedStore.getInstance().expiry - 7200L < System.currentTimeMillis() / 1000L) {
                // Expiry is compared in seconds; for example, with expiry 10000 and now at 3000 s,
                // 10000 - 7200 = 2800 < 3000, so a login request is sent.
                Response<SDVfrApiLoginResponse> response = SDVfrApiBuilder.getInstance().api().login(new SDVfrApiLoginRequest(AppSettings.getInstance().buildHash, EncryptedStore.getInstance().username, EncryptedStore.getInstance().deviceId, FileUtils.getDeviceName(), MyFirebaseMessagingService.token)).execute();
                SDVfrApiLoginResponse loginResponse = response.body();
                if (loginResponse != null && loginResponse.getToken() != null) {
                    EncryptedStore encryptedStore = EncryptedStore.getInstance();
                    String token = loginResponse.getToken();
                    long expiredAt = loginResponse.getExpiredAt();
                    encryptedStore.accessToken = token;
                    encryptedStore.expiry = expiredAt;
                    EncryptedStore storeToSave = EncryptedStore.getInstance();
                    try {
                        // Saving then loading re-reads the store from its persisted form; a
                        // failure here is only printed, and the new token stays in the in-memory
                        // fields.
                        storeToSave.save();
                        storeToSave.load();
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // HTTP 500 responses are not parsed as API errors, so a server failure never
                // clears the session.
                if (response.errorBody() != null && response.code() != 500) {
                    SDVfrApiError sDVfrApiError = SDVfrApiErrorUtils.parseError(response);
                    if (sDVfrApiError.badCredentials() || sDVfrApiError.maxDeviceLimitReached()) {
                        UserDatabase.getInstance().resetSyncState();
                        // Only these two errors clear the session; reaching the device limit also
                        // wipes user data.
                        EncryptedStore.getInstance().clear();
                        String message = sDVfrApiError.badCredentials() ? "Adresse email ou mot de passe incorrect" : "Vous avez atteint le nombre limite de terminaux";
                        new SyncLog("USER_MSG", message).save();
                        if (sDVfrApiError.maxDeviceLimitReached()) {
                            FileUtils.resetUserData();
                        }
                    }
                }
            }
            // Checked even when no login was needed; any exception above skips it, leaving
            // pendingSync set for a later run.
            if (AppSettings.getInstance().pendingSync) {
                SDVfrApiSyncHelper.getInstance().askForSync(false);
                SDVfrApiShopProductsChecker.getInstance().check();
                AppSettings.getInstance().pendingSync = false;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
