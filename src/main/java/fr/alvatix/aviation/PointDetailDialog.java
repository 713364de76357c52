package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;

/**
 * Boîte de dialogue qui affiche la liste des paramètres liés au point courant
 */
public class PointDetailDialog extends SizedDialogFragment {

    // point courant et point précédent
    public NavPoint currentPoint;

    public NavPoint previousPoint;

    // timer de refraichissement
    public Timer refreshTimer;

    /* Met à jour l'affichage cap courant et cap calculé Route ou à l'initialisation du dialogue*/
    public final void refreshHeading() {

        // This does nothing until both points are set. It is called from onCreateView and again by
        // each timer refresh.
        if (previousPoint == null || currentPoint == null)
            return;

        // texte comportant le cap calculé en route
        final TextView xHeading = rootView.findViewById(R.id.x_heading);

        // si le vol n'est pas actif, on affiche le cap du segment
        if (!AppSettings.getInstance().flagX) {

            // The label is "Cm" in route mode and "Rm" otherwise. The heading is zero-padded to
            // three digits: 5.4 shows as "005°".
            String headingTitle = NavPoint.isRouteMode() ? "Cm" : "Rm";
            xHeading.setText(String.format(Locale.US, "%s %03.0f\u00b0", headingTitle, this.previousPoint.getHeading()));
        }
        // si le vol est actif, on affiche en plus le QDR entre notre position et le point courant
        else {

            double x = AppState.getInstance().origin.latitude, y = AppState.getInstance().origin.longitude;
            // quelle est notre destination ?
            double qdr = FileUtils.bearing(x, y, this.currentPoint.latitude, this.currentPoint.longitude, true);

            // récupération de la couleur associée au QDR courant depuis la préférence
            String colorString = "#" + AppSettings.getInstance().prefs.getString("COLOR_BRGLABEL", "#FFFF00FF").substring(3);
            // The colour preference is expected as "#AARRGGBB". substring(3) drops the '#' and the
            // alpha, so "#FFFF00FF" becomes "#FF00FF". A shorter string throws.
            String headingTitle = NavPoint.isRouteMode() ? "Cm" : "Rm";
            // In route mode the variation is added and the sum wrapped into 0–360: a QDR of 355
            // with a variation of 10 gives (355 + 10 + 360) % 360 = 5.
            xHeading.setText(Html.fromHtml(String.format(Locale.US, "%s %03.0f\u00b0 <font color=\"%s\">%03.0f\u00b0</font>", headingTitle, this.previousPoint.getHeading(), colorString, NavPoint.isRouteMode() ? (qdr + this.previousPoint.magneticVariation + 360) % 360 : qdr)));
        }

        // référence de la flèche dans la boite de dialogue
        final ArrowView arrowView = rootView.findViewById(R.id.x_arrow);
        // flèche pointant en dessous/au dessus de la hauteur de l'avion, pas quand il n'est pas actif (décollage roulage etc ...)
        if (!AppSettings.getInstance().flagX) {
            // A zero size hides the arrow while leaving it in the layout.
            arrowView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        } else {

            // The arrow is a square as tall as the heading text. Before the first layout pass that
            // height is 0.
            arrowView.setLayoutParams(new LinearLayout.LayoutParams(xHeading.getHeight(), xHeading.getHeight()));
            // on place +/-60 ft comme limite EXACT
            if (Math.abs(this.previousPoint.altitudeFt - AppState.getInstance().origin.getAltitude()) <= 60) {
                // A gap of 60 ft or less, inclusive, gives state 1. Otherwise the aircraft above
                // gives 3 and below gives 2.
                arrowView.setState((short) 1);
            } else {
                // au dessus
                if (AppState.getInstance().origin.getAltitude() > this.previousPoint.altitudeFt) {
                    arrowView.setState((short) 3);
                } else {
                    arrowView.setState((short) 2);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // pas d'entête
        requestNoTitle();

        // construction à partir du xml
        rootView = inflater.inflate(R.layout.dialog_pointdetail, container, false);

        LinearLayout trigramLayout = rootView.findViewById(R.id.trigram_layout);
        trigramLayout.setOnClickListener(new ActionClickListener2(11, this));

        // on récupère le point courant dans la navigation et le précédent pour avoir les vitesses, QDM etc...
        Navigation navigation = AppState.getInstance().navigation;
        this.currentPoint = navigation.getPoint(navigation.activeIndex);
        navigation = AppState.getInstance().navigation;
        this.previousPoint = navigation.getPoint(navigation.activeIndex - 1);

        // si l'on a bien trouvé les points et qu'il ne s'agit pas d'une erreur, on affiche le dialogue avec les valeur (si non, il ne s'affichera jamais)
        if (this.currentPoint != null && this.previousPoint != null) {

            // affichage du nom du point
            final TextView pointName = rootView.findViewById(R.id.point_name);
            pointName.setText(this.currentPoint.name);

            // mise à jour du cap
            refreshHeading();

            // altitude calculée au point ppécédent
            final TextView altitude = rootView.findViewById(R.id.point_altitude);
            // Feet are shown only when UNIT_ALTITUDE is "FT", which is the default. Any other
            // value shows metres.
            altitude.setText(String.format(Locale.US, "%.0f %s", AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT") ? this.previousPoint.altitudeFt : this.previousPoint.altitudeM, FileUtils.getAltitudeUnit()));

            // écart latéral et temps de rattrapage
            final TextView xtkTime = rootView.findViewById(R.id.point_xtk_time);
            xtkTime.setText(String.format(Locale.US, "%.0f' (%.0f')", this.previousPoint.xtkAccum, this.previousPoint.timeAccum));

            // "vitesse" calculée au point précédent et Vent à ce niveau (ou absent)
            final TextView vit = rootView.findViewById(R.id.point_vit);
            final TextView vent = rootView.findViewById(R.id.point_vent);

            // pas d'information de vent pour cette navigation, on affiche des tirets
            if (AppState.getInstance().navigation.missingLayers) {
                vit.setText("-");
                vent.setText("-");
            } else {
                vit.setText(String.format(Locale.US, "%03.0f\u00b0 / %.0f kts", this.previousPoint.legSpeed, this.previousPoint.legTime));

                // dérive gauche/droite et composante de vent arrière/de face
                String windString = this.previousPoint.magneticVariation >= 0 ? String.format(Locale.US, "%.0f\u00b0G", this.previousPoint.magneticVariation) : String.format(Locale.US, "%.0f\u00b0D", this.previousPoint.magneticVariation * -1);
                // As with the drift just above (-7 shows "7°D", 0 or more shows "G"), the sign
                // becomes a letter: -12 shows "12 kts H", and 0 or more shows "T".
                windString += " / " + (this.previousPoint.legDistance >= 0 ? String.format(Locale.US, "%.0f kts T", this.previousPoint.legDistance) : String.format(Locale.US, "%.0f kts H", this.previousPoint.legDistance * -1));
                vent.setText(windString);
            }

            // remarques
            final TextView comment = rootView.findViewById(R.id.point_comment);
            comment.setText(this.currentPoint.comment);

            // Informations liées au point, VOR NDB
            final TextView nav = rootView.findViewById(R.id.point_nav);
            // Waypoint
            final Navaid waypoint = this.currentPoint.waypoint;
            if (waypoint != null) {

                // Unlike the other formats here, this one uses the default locale.
                nav.setText(String.format("%s %s %s", waypoint.ident, waypoint.frequency, this.currentPoint.getQdmQdrLabel()));
            }
            // pas de NDB
            else {

                nav.setText(getResources().getText(R.string.noVorNdb));
            }

            // rafraichissement chaque 2 seconde
            Handler refreshHandler = new Handler();
            // on garde une instance au cas où on ait besoin de l'annuler si la boite de dialogue est fermée (décollage ou atterrissage)
            this.refreshTimer = new Timer("SDVfrMeteoFranceChecked");
            // The first run is immediate, then every 2000 ms. Each run posts CheckTask 10 to
            // a handler bound to this thread.
            this.refreshTimer.scheduleAtFixedRate(new DelayedPostTask(this, refreshHandler, 0), 0, 2000);
        }

        return rootView;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {

        super.onDismiss(dialog);

        // on coupe le timer
        if (this.refreshTimer != null) {
            // cancel stops future runs, but a runnable already posted to the handler may still
            // execute after dismissal.
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }
}
