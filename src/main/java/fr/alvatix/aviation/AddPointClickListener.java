/*
 * Saves a named point when its dialog button is clicked. The work runs off the UI thread. On click
 * it shows a progress dialog on the callout's activity, then starts a new thread running
 * PointSaveTask with the stored coordinates, a Handler and that dialog. The Handler is created on
 * the thread that handles the click, so it is bound to that thread's looper.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

public final class AddPointClickListener implements DialogInterface.OnClickListener {
    public final Callout owner;
    public final double longitude;
    public final double latitude;
    public final String name;

    public AddPointClickListener(double aLongitude, double aLatitude, Callout callout, String aName) {
        owner = callout;
        longitude = aLongitude;
        latitude = aLatitude;
        name = aName;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Callout callout = owner;

        final Handler handler = new Handler();
        final ProgressDialog progressDialog = new ProgressDialog(callout.activity);
        progressDialog.setTitle("Ajout du nouveau point");
        progressDialog.setMessage(callout.activity.getResources().getText(R.string.point_savingInProgress));
        // Not cancelable, so Back cannot close the dialog while the save thread is still running.
        progressDialog.setCancelable(false);
        progressDialog.show();

        double aLatitude = latitude;
        String aName = name;
        double aLongitude = longitude;
        // PointSaveTask takes longitude before latitude, the same order as this class's
        // constructor.
        new Thread(new PointSaveTask(callout, aLongitude, aLatitude, aName, handler, progressDialog)).start();
    }
}
