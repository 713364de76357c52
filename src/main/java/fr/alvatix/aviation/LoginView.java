/*
 * Account panel of the settings screen that rebuilds itself either as a login form or as a sync
 * status view, depending on whether EncryptedStore reports loaded credentials. Each build scrolls
 * the settings scroll view to the top, removes the current children, inflates the matching layout
 * and wires its buttons to listener objects. The login build also forwards the first pending user
 * message from the recent sync logs as a local broadcast. The context must be a SettingsActivity,
 * since both builds cast it.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class LoginView extends LinearLayout {

    public static final int DEFAULT = 0;

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Building in the constructor makes the view show the right layout as soon as it is
        // inflated.
        refreshView();
    }

    /**
     * A non-null tag on the TextView shows every recent log; otherwise output stops after the
     * tenth entry and '...' is appended, even when there were exactly ten.
     */
    public static void showMessages(TextView view) {
        boolean showAll;
        if (view.getTag() != null) {
            showAll = true;
        } else {
            showAll = false;
        }
        view.setText("");
        int i = 0;
        for (SyncLog syncLogEntry : (ArrayList<SyncLog>) UserDatabase.getInstance().getRecentSyncLogs()) {
            // Log times are stored in seconds, hence the multiplication by 1000 before formatting.
            StringBuilder append = new StringBuilder()
                    .append(SyncLog.dateFormat.format(new Date(syncLogEntry.time.longValue() * 1000L))).append(" - ");
            append.append(syncLogEntry.text).append("\n");
            view.append(append.toString());
            i++;
            if (!showAll && i >= 10) {
                view.append("...");
                return;
            }
        }
    }

    public final void refreshView() {
        if (EncryptedStore.getInstance().loaded) {
            buildSyncView();
        } else {
            buildLoginView();
        }
    }

    public final void buildLoginView() {
        ScrollView scrollView = (ScrollView) ((SettingsActivity) getContext()).findViewById(R.id.settings_scrollview);
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        removeAllViews();
        inflate(getContext(), R.layout.main_account_not_logged, this);
        ArrayList<SyncLog> messages = UserDatabase.getInstance().getRecentSyncLogs();
        if (!messages.isEmpty()) {
            Iterator it = messages.iterator();
            while (true) {
                if (it.hasNext()) {
                    SyncLog entry = (SyncLog) it.next();
                    // Only the first USER_MSG entry is handled: deleteSyncLogs(true) is called,
                    // its text is broadcast under the same action name, and the scan stops.
                    if (entry.action.equals("USER_MSG")) {
                        UserDatabase.getInstance().deleteSyncLogs(true);
                        Intent intent = new Intent("USER_MSG");
                        intent.putExtra("USER_MSG", entry.text);
                        LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        ((Button) findViewById(R.id.subscribe_button)).setOnClickListener(new LoginClickListener(this, 0));
        final EditText login = (EditText) findViewById(R.id.login_login);
        final EditText password = (EditText) findViewById(R.id.login_password);
        final Handler mainHandler = new Handler();
        ((Button) findViewById(R.id.login_button)).setOnClickListener(new LoginClickListener2(this, login, password, mainHandler));
    }

    public final void buildSyncView() {
        ScrollView scrollView = (ScrollView) ((SettingsActivity) getContext()).findViewById(R.id.settings_scrollview);
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        removeAllViews();
        inflate(getContext(), R.layout.main_account_logged, this);
        final Handler mainHandler = new Handler();
        TextView lastSynced = (TextView) findViewById(R.id.account_synced_info);
        // LAST_SYNC_OK is read in milliseconds and divided down to seconds; 0, the default when
        // nothing was saved, shows the never-synced text, and so does any stored value below 1000,
        // which also rounds down to 0.
        long age = AppSettings.getInstance().prefs.getLong("LAST_SYNC_OK", 0) / 1000;
        if (age == 0) {
            lastSynced.setText(R.string.never_synced);
        } else {
            lastSynced.setText(getResources().getString(R.string.last_synced) + " " + FileUtils.formatTimestamp(age));
        }
        final TextView messages = (TextView) findViewById(R.id.account_msg_recent);
        showMessages(messages);
        messages.setOnClickListener(new LoginClickListener(this, 1));
        Button syncAccountButton = (Button) findViewById(R.id.account_sync_button);
        syncAccountButton.setOnClickListener(new LoginClickListener(this, 2));
        syncAccountButton.setOnLongClickListener(new OptionLongClickListener(this, 1));
        ((Button) findViewById(R.id.logout_button)).setOnClickListener(new ActionClickListener(this, 5, mainHandler));
    }

}
