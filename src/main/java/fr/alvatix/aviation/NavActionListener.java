/*
 * Dialog click handler whose mode picks an action on the current navigation in AppState. Mode 0
 * replaces it with an empty Navigation and clears the saved NAVIGATION_XML; mode 1 exports it in
 * the format of the clicked item; any other mode reverses the route. For exports the host must
 * belong to a LogDeNavActivity.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public final class NavActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final FlightSettingsDialog host;

    public NavActionListener(FlightSettingsDialog host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        if (mode == 0){
            AppState.getInstance().navigation = new Navigation();
            AppSettings.getInstance().prefsEditor.putString("NAVIGATION_XML", "").apply();
            host.dismiss();
            return;
        }

        if (mode == 1){

            String filetype;
            LogDeNavActivity activity = (LogDeNavActivity)host.getActivity();
            // Item 0 exports a PDF through the activity; items 1 to 3 build GPX, PLN or FPL text
            // written to the personal folder; any other index does nothing.
            if (which == 0) {
                filetype = "PDF";
                activity.exportPdf();
            } else {
                String fileString;
                if (which == 1) {
                    filetype = "GPX";
                    fileString = AppState.getInstance().navigation.toGpx(activity);
                } else if (which == 2) {
                    filetype = "PLN";
                    fileString = AppState.getInstance().navigation.toFsxFlightPlan(host.getActivity());
                } else if (which == 3) {
                    filetype = "FPL";
                    fileString = AppState.getInstance().navigation.toFlightPlan(host.getActivity());
                } else {
                    return;
                }

                // A null text means no plan could be generated, and nothing is written.
                if (fileString == null){
                    FileUtils.showAlert(2131755280, host.getActivity(), "Impossible de générer le plan de vol demandé. Vérifiez que vous avez bien au moins 2 points.");
                    return;
                }
                try {
                    // The file name comes from buildFileName with the lowercase extension, such as
                    // 'gpx'; getBytes uses the platform default charset.
                    File fi = new File(AppSettings.getInstance().persoDir.getPath() + "/" + LogDeNavActivity.buildFileName(filetype.toLowerCase()));
                    try (FileOutputStream fileOutputStream = new FileOutputStream(fi)) {
                        fileOutputStream.write(fileString.getBytes());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FileUtils.showAlert(2131755280, host.getActivity(), "Impossible d'écrire le fichier " + filetype + " dans le répertoire " + AppSettings.getInstance().persoDir.getPath());
                    return;
                }
            }

            // Reached after the PDF call and after each successful write.
            FileUtils.showAlert(2131755285,  host.getActivity(), "La navigation au format " + filetype + " a été générée avec succès. Vous la trouverez dans l'explorateur de documents (onglet \"PERSO\") ou directement dans le répertoire " + AppSettings.getInstance().persoDir.getPath());

        } else {

            Navigation nav = AppState.getInstance().navigation;
            // With points P0..P3 at altitudes a0..a3, tmp holds a2, a1, a0; after reversal P3, P2
            // and P1 receive them in that order, while P0, now last, keeps a0. Metres are derived
            // from feet at 0.3048. With fewer than two points tmp stays empty.
            ArrayList<Double> tmp = new ArrayList<>();
            for (int i = nav.points.size() - 2 ; i >= 0 ; i--){
                tmp.add(((NavPoint) nav.points.get(i)).altitudeFt);
            }
            Collections.reverse(nav.points);
            for (int i = 0 ; i < tmp.size() ; i++){
                NavPoint point = (NavPoint) nav.points.get(i);
                nav.markDirty(i);
                point.altitudeFt = tmp.get(i);
                point.altitudeM = tmp.get(i) * 0.3048;
            }
            nav.activeIndex = 1;
            nav.resetFields();
            nav.recalculate();

            host.dismiss();
        }

    }
}
