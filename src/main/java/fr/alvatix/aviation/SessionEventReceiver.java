/*
 * Broadcast receiver for the settings screen that reacts to three session actions: a successful
 * login requests a sync, a forced logout shows a toast with the reason from the USER_MSG extra,
 * and a sync progress event refreshes the login view. Intents with no action or any other action
 * are ignored.
 */
package fr.alvatix.aviation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public final class SessionEventReceiver extends BroadcastReceiver {
    public final SettingsActivity activity;

    public SessionEventReceiver(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            String action = intent.getAction();
            action.getClass();

            switch (action) {
                case "LOGIN_OK":
                    SDVfrApiSyncHelper.getInstance().askForSync(false);
                    break;
                case "USER_MSG":
                    // Uses the context passed to onReceive for the toast; a missing extra is
                    // printed as null.
                    Toast.makeText(context, "Vous avez été déconnecté pour la raison suivante : " + intent.getStringExtra("USER_MSG"), Toast.LENGTH_LONG).show();
                    break;
                case "SYNC_PROCESS":
                    ((LoginView) this.activity.findViewById(R.id.settings_login)).refreshView();
                    break;
            }
        }
    }
}
