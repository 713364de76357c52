package fr.alvatix.aviation;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;


/**
 * Gère la déclaration du texteWatcher avec le type d'action en contrôle
 */
public final class InputWatcher implements TextWatcher {

    // type d'action
    public final int kind;

    /**
     * The owner type depends on kind: 0 AircraftActivity, 1 PointEditFragment, 2 CentrageActivity,
     * 3 DevisActivity, 4 ExploDocActivity, 5 SearchFilterDialogFragment, 6 ManageUWActivity.
     */
    public final Object owner;

    // vue surveillée, ou timer de rafraichissement différé
    public Object target;

    // Constructeur
    public InputWatcher(Object owner, View view, int kind) {

        // Use this constructor only for kinds 0 to 3 with an EditText view. Kinds 4 to 6, and any
        // unlisted kind, cast target to Timer, which only the dedicated constructors create.
        this.kind = kind;
        this.owner = owner;
        this.target = view;
    }

    // Constructeur du filtre des points utilisateur
    public InputWatcher(ManageUWActivity owner) {

        this.kind = 6;
        this.owner = owner;
        this.target = new Timer();
    }

    // Constructeur de la recherche avec rafraichissement différé
    public InputWatcher(SearchFilterDialogFragment owner) {

        this.kind = 5;
        this.owner = owner;
        this.target = new Timer();
    }

    // Constructeur du filtre de la documentation
    public InputWatcher(ExploDocActivity owner) {

        this.kind = 4;
        this.owner = owner;
        this.target = new Timer();
    }

    /* les trois méthodes du TextWatcher, je n'utilise que afterTextChanged */
    @Override
    public void beforeTextChanged(CharSequence s, int start,int count, int after) {

        // No kind acts here or in onTextChanged. All the work happens in afterTextChanged.
        switch (this.kind) {

            /* Menu manage UW */
            case 6:
                // rien
                break;

            /* Recherche avec rafraichissement différé */
            case 5:
                // rien
                break;

            /* Filtre sur la documentation */
            case 4:
                // rien
                break;

            /* Fiche avion */
            case 0:
                // rien
                break;

            /* modification des noms des points avancés */
            case 1:
                // rien
                break;

            /* modéfication des dispo et masses/leviers d'une notion d'avion */
            case 2:
                // rien
                break;

            /* modification de la quantité de carburant et marge de vol du devis */
            case 3:
                // rien
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        switch (this.kind) {

            /* Menu manage UW */
            case 6:
                // rien
                break;

            /* Recherche avec rafraichissement différé */
            case 5:
                // rien
                break;

            /* Filtre sur la documentation */
            case 4:
                // rien
                break;

            /* Fiche avion */
            case 0:
                // rien
                break;

            /* modification des noms des points avancés */
            case 1:
                // rien
                break;

            /* modéfication des dispo et masses/leviers d'une notion d'avion */
            case 2:
                // rien
                break;

            /* modification de la quantité de carburant et marge de vol du devis */
            case 3:
                // rien
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        final InputWatcher inputWatcher = this;
        // The default branch serves kind 6 and any other kind not listed below, all treated as the
        // user waypoint filter.
        switch (this.kind) {

            /* Menu manage UW */
            default:
            {
                // sauvegarde du filtre en préférence
                final SharedPreferences.Editor prefsEditor = AppSettings.getInstance().prefsEditor;
                // The filter is stored per tab, keyed by UW_ONGLET, and uses -1 when no tab was
                // saved.
                prefsEditor.putString(
                        StringFormat.prefKey(
                                AppSettings.getInstance().prefs.getInt("UW_ONGLET", -1),
                                "UW_FILTRE_"
                        ),
                        s.toString()
                );
                AppSettings.getInstance().prefsEditor.commit();

                // relance le timer
                ((Timer) inputWatcher.target).cancel();
                // A cancelled Timer cannot schedule again, so a new one replaces it. Each
                // keystroke pushes the refresh back by 400 ms, so it fires only after typing
                // pauses.
                inputWatcher.target = new Timer();
                // délai 400 ms
                ((Timer) inputWatcher.target).schedule(new RefreshTimerTask(3, inputWatcher), 400);
            }
            break;


            /* Recherche avec rafraichissement différé */
            case 5:
            {
                // relance le timer
                ((Timer) inputWatcher.target).cancel();
                inputWatcher.target = new Timer();
                // délai 400 ms
                ((Timer) inputWatcher.target).schedule(new RefreshTimerTask(1, inputWatcher), 400);
            }
            break;


            /* Filtre sur la documentation */
            case 4:
            {
                // sauvegarde du filtre en préférence
                final SharedPreferences.Editor prefsEditor = AppSettings.getInstance().prefsEditor;
                // As for kind 6, the filter key follows the saved EXPLO_ONGLET tab, with -1 when
                // none is saved.
                prefsEditor.putString(
                        StringFormat.prefKey(AppSettings.getInstance().prefs.getInt("EXPLO_ONGLET", -1), "EXPLO_FILTRE_"),
                        s.toString()
                );
                AppSettings.getInstance().prefsEditor.commit();

                // relance le timer
                ((Timer) inputWatcher.target).cancel();
                inputWatcher.target = new Timer();
                // délai 400 ms
                ((Timer) inputWatcher.target).schedule(new RefreshTimerTask(0, inputWatcher), 400);
            }
            break;


            /* Fiche avion */
            case 0:
            {

                // gère l'évènement en fonction du code du composant
                final EditText editText = (EditText) inputWatcher.target;

                int id;
                try {
                    // If the id cannot be read, break leaves the switch and nothing is updated.
                    id = editText.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

                final AircraftActivity activity = (AircraftActivity) inputWatcher.owner;
                try {

                    // Status Immat
                    if (id == R.id.edImmat) {
                        // The registration is stored before it is copied into the title label.
                        activity.aircraft.registration = s.toString();
                        // on reporte la valeur dans le libellé pour rafraichir
                        TextView tv = activity.findViewById(R.id.title_immat);
                        tv.setText(activity.aircraft.registration);
                    }
                    // marque et modèle
                    else if (editText.getId() == R.id.edType) {
                        activity.aircraft.model = s.toString();
                    }
                    // poids à vide
                    else if (editText.getId() == R.id.edPoidsVide) {
                        // parseDouble throws on empty or partial input such as "" or "-". The
                        // catch below then leaves the previous value unchanged.
                        activity.aircraft.cruiseSpeed = Double.parseDouble(s.toString());
                    }                          // poids maxi
                    else if (editText.getId() == R.id.edPoidsMax) {
                        activity.aircraft.climbSpeed = Double.parseDouble(s.toString());
                    }             // bras de levier
                    else if (editText.getId() == R.id.edLevier) {
                        activity.aircraft.descentSpeed = Double.parseDouble(s.toString());
                    }                   // moment
                    else if (editText.getId() == R.id.edMoment) {
                        activity.aircraft.climbRate = Double.parseDouble(s.toString());
                    }                 // quantité de carburant
                    else if (editText.getId() == R.id.edCarburant) {
                        activity.aircraft.descentRate = Double.parseDouble(s.toString());
                    }              // conso horaire
                    else if (editText.getId() == R.id.edConso) {
                        activity.aircraft.fuelConsumption = Double.parseDouble(s.toString());
                    }                // réserve
                    else if (editText.getId() == R.id.edReserve) {
                        activity.aircraft.density = Double.parseDouble(s.toString());
                    } else if (editText.getId() == R.id.station_mark) {
                        // The view tag must be an Integer row index into stations, or the cast
                        // throws and the catch skips the update.
                        final int index = (int) editText.getTag();
                        ((Waypoint) activity.aircraft.stations.get(index)).longitude = Double.parseDouble(s.toString());
                    } else if (editText.getId() == R.id.station_bras) {

                        final int index = (int) editText.getTag();
                        ((Waypoint) activity.aircraft.stations.get(index)).latitude = Double.parseDouble(s.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;


            /* modification des noms des points avancés */
            case 1:
            {
                // gère l'évènement en fonction du code du composant
                final EditText editText = (EditText) inputWatcher.target;

                int id;
                try {
                    id = editText.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

                PointEditFragment fragment = (PointEditFragment) inputWatcher.owner;
                try {

                    if (id == R.id.point_name) {
                        fragment.editedPoint.name = s.toString();
                    } else if (editText.getId() == R.id.latitude) {
                        fragment.editedPoint.latitude = Double.parseDouble(s.toString());
                    } else if (editText.getId() == R.id.longitude) {
                        fragment.editedPoint.longitude = Double.parseDouble(s.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;


            /* modéfication des dispo et masses/leviers d'une notion d'avion */
            case 2:
            {

                final EditText editText = (EditText) inputWatcher.target;
                final CentrageActivity activity = (CentrageActivity) inputWatcher.owner;
                // contrôle la ré entrance (la correction du texte relance le watcher)
                if (!activity.bFinishCentrage) {

                    // The flag is raised before setText, because setText calls this watcher again
                    // synchronously. Exceptions are caught, so the flag is always lowered below.
                    activity.bFinishCentrage = true;
                    try {

                        final int position = (Integer) editText.getTag();
                        // seekbar et poids associés à la ligne modifiée
                        final SeekBar seekBar = (SeekBar) activity.seekBars.get(position);
                        final Waypoint station = (Waypoint) AppState.getInstance().navigation.aircraft.stations.get(position);

                        // valeur saisie
                        double value = Double.parseDouble(s.toString());

                        // limite à la valeur max de la seekbar, si on la dépasse
                        final double maxValue = station.longitude;
                        // The value is clamped to the station maximum and the cursor is moved back
                        // to the end of the rewritten text. Negative values are not clamped.
                        if (value > maxValue) {
                            editText.setText(FileUtils.formatDecimal(maxValue));
                            editText.setSelection(editText.getText().length());
                            value = maxValue;
                        }
                        // Progress is a percentage of maxValue: 45 against a maximum of 90 gives
                        // 50.
                        seekBar.setProgress((int) Math.round(value * 100. / station.longitude));

                        // mise à jour des moments de la nav
                        activity.recomputeTotals();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    activity.bFinishCentrage = false;
                }
            }
            break;


            /* modification de la quantité de carburant et marge de vol du canvas devis */
            case 3:
            {
                DevisActivity activity = (DevisActivity) inputWatcher.owner;
                // contrôle la ré entrance (conso et réserve se mettent à jour)
                if (!activity.updating) {

                    EditText editText = (EditText) inputWatcher.target;
                    // After recalculating, the cursor is put back at the end in case the text was
                    // rewritten.
                    activity.recalculate(editText);

                    // positionne sur la fin du texte
                    editText.setSelection(editText.getText().length());
                }
            }
            break;
        }
    }
}
