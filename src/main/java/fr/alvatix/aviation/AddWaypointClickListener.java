/*
 * Asks the user to confirm adding a navigation point at a stored position. The stored latitude,
 * longitude, callout and label go unchanged to the yes-button listener, so nothing is added until
 * the user answers yes.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.view.View;

public final class AddWaypointClickListener implements View.OnClickListener {
    public final Callout callout;
    public final String label;
    public final double lat;
    public final double lng;

    public AddWaypointClickListener(double d, double d2, Callout callout, String str) {
        this.callout = callout;
        this.label = str;
        this.lat = d;
        this.lng = d2;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is built from the clicked view's context, so it opens on whatever screen
        // holds the button.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        StringBuilder stringBuilder = new StringBuilder("Ajouter un point de navigation sur ");
        stringBuilder.append(this.label);
        stringBuilder.append(" ?");
        builder.setMessage(stringBuilder.toString()).setTitle(view.getResources().getText(R.string.app_name));
        builder.setPositiveButton(view.getResources().getText(R.string.dialog_button_yes), new AddPointClickListener(this.lat, this.lng, this.callout, this.label));
        builder.setNegativeButton(view.getResources().getText(R.string.dialog_button_no), new DialogButtonClickListener(0));
        builder.create().show();
    }
}
