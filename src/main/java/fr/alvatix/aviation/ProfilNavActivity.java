/*
 * Activity that shows the route's elevation profile in a horizontally scrolling view whose width
 * follows a zoom seek bar. When the SRTM database is open and the route has at least two points,
 * it sizes the view, shows a progress dialog that can't be cancelled and starts a background
 * DispatchRunnable with a Handler and that dialog. Otherwise it hides the zoom bar and shows a
 * help dialog instead. updateProfileWidth sets the first width and is run again on configuration
 * changes, while the seek bar's changes go to SeekBarChangeHandler.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

public class ProfilNavActivity extends BaseActivity {

    /**
     * Stays null when the profile can't be shown, and updateProfileWidth then does nothing.
     */
    public ProfilNavView profileView = null;
    public SeekBar seekBar = null;
    public static final int MIN_PROGRESS = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilnavactivity);

        seekBar = findViewById(R.id.zoomSeekBar);
        // The starting zoom of 50 matches the updateProfileWidth(50) call below.
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this, 1));

        if (SrtmDatabase.getInstance().isDatabaseOpen() && AppState.getInstance().navigation.points.size() >= 2) {
            ((HorizontalScrollView) findViewById(R.id.profileScroll)).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            profileView = findViewById(R.id.profileView);
            updateProfileWidth(50);

            // The Handler is bound to the looper of the thread running onCreate, the main thread,
            // and is passed with the dialog to the background task.
            Handler handler = new Handler();
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle("Calcul du profil de la navigation");
            dialog.setMessage("Veuillez patienter...");
            // Back presses can't close the dialog while the profile is being computed.
            dialog.setCancelable(false);
            dialog.show();
            new Thread(new app.tasks.DispatchRunnable(this, handler, dialog, 10)).start();
        } else {
            seekBar.setVisibility(View.INVISIBLE);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Le profil de la navigation permet de voir l'état du relief et des espaces aériens sur la totalité de votre trajet."
                    + " Pour l'activer, il suffit que votre navigation soit composée de minimum 2 points et que vous ayez téléchargé gratuitement les données de relief via le centre de téléchargements (bouton \"roue crantée\"). "
                    + "Vous pouvez également déplacer les segments jaunes de la navigation pour ajuster leur altitude. "
                    + "Enfin, un double-tap sur le profil donne les informations du ou des espaces tapés.")
                    .setTitle("Un peu d'aide...")
                    .setCancelable(false)
                    .setPositiveButton(getResources().getText(R.string.button_ok), new DialogActionListener(8, this));
            alertDialogBuilder.create().show();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The navigation state goes into the same bundle before the superclass saves its own
        // state.
        MainActivity.saveNavigationState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A rotation changes widthPixels, so the width is rebuilt from the current zoom; seekBar
        // is set in onCreate.
        if (seekBar != null) {
            updateProfileWidth(seekBar.getProgress());
        }
    }

    public final void updateProfileWidth(int progress) {

        if (profileView != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            double screenWidth = metrics.widthPixels;
            // Zoom scales up to 768 dp at 100. At 50 that is 384 dp, about 768 px at a density of
            // 2; with a distanceNm of 40 and a 1080 px screen the width is 40 * 768 / 20 + 1080 =
            // 2616 px. At zoom 0 the profile is just as wide as the screen.
            float extraPx = FileUtils.dpToPx(progress * 768.0F / 100.0F, this);
            // The profile is wider than the screen in proportion to the zoom level and the route distance
            int targetWidth = (int) Math.ceil(AppState.getInstance().navigation.distanceNm * extraPx / 20.0 + screenWidth);

            ViewGroup.LayoutParams params = profileView.getLayoutParams();
            params.width = targetWidth;
            profileView.setLayoutParams(params);
            // The view is invalidated so it redraws at the new width.
            profileView.invalidate();

        }
    }
}
