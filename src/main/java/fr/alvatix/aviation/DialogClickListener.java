/*
 * Click listener for a NotamDialogFragment that does one of three things, chosen by the action
 * code given at construction. Code 0 switches the displayed tab using the clicked view, and code 1
 * opens a web page through an ACTION_VIEW intent. Any other code asks a yes/no question about
 * accepting the terms of use. The yes answer goes to DialogActionListener(3) with the fragment,
 * and the no answer goes to DialogClickListener3(11).
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final NotamDialogFragment owner;

    public DialogClickListener(NotamDialogFragment owner, int action) { this.action = action; this.owner = owner; }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                this.owner.defineDisplayedTab(view);
                return;
            case 1: {
                Fragment beanProvider = this.owner;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://community.example"));
                // startActivity throws ActivityNotFoundException if no installed app handles the
                // view intent.
                beanProvider.startActivity(intent);
                return;
            }
            default: {
                Fragment beanProvider = this.owner;
                // Built from the clicked view's context so the dialog belongs to the same window.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
                alertDialogBuilder.setMessage("J'ai lu et j'approuve les conditions générales d'utilisation de SDVFR ?").setTitle(beanProvider.getResources().getText(R.string.text_question));
                alertDialogBuilder.setPositiveButton(beanProvider.getResources().getText(R.string.text_yes), new DialogActionListener(3, beanProvider));
                alertDialogBuilder.setNegativeButton(beanProvider.getResources().getText(R.string.text_no), new DialogClickListener3(11));
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }
}
