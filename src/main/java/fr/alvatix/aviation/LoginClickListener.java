/*
 * Handles three clicks on the login view, chosen by action. Action 0 opens the registration page
 * in a browser, and action 1 toggles a flag on the clicked text view before its messages are
 * redrawn. Any other action asks for confirmation before a forced sync.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final LoginView loginView;

    public LoginClickListener(LoginView view, int action) {
        this.action = action;
        loginView = view;
    }

    @Override
    public void onClick(View v) {
        switch(action) {
            case 0:
                // If no installed app handles ACTION_VIEW for this URL, startActivity throws
                // ActivityNotFoundException.
                String url = AppSettings.getInstance().websiteUrl + "/fr_FR/register";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                loginView.getContext().startActivity(intent);
                break;
            case 1:
                // The tag acts as a two-state flag, flipped between null and a non-null marker on
                // each click before showMessages receives the view.
                v.setTag(v.getTag() != null ? null : "notnull");
                LoginView.showMessages((TextView) v);
                break;
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(loginView.getContext());
                builder.setMessage("Forcer une synchronisation ?").setTitle(loginView.getResources().getText(R.string.menu_session_sync));
                // Yes and No get separate listener instances, built with codes 0 and 23.
                builder.setPositiveButton(loginView.getResources().getText(R.string.yes_title), new DialogClickListener3(0));
                builder.setNegativeButton(loginView.getResources().getText(R.string.no_title), new DialogClickListener3(23));

                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }
    }
}
