package fr.alvatix.aviation;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Tâche programmée chargée de poster un runnable dans un handler
 */
public final class DelayedPostTask extends TimerTask {

    // objet à l'origine de la demande
    public final Object target;

    // handler recevant le runnable
    public final Handler handler;

    // type d'action / objet
    public final int kind;

    /**
     * Constructeur
     */
    public DelayedPostTask(final Object target, final Handler handler, final int kind) {
        super();

        this.kind = kind;
        this.target = target;
        this.handler = handler;
    }

    @Override
    public void run() {

        // This runs on the Timer thread, so display work is handed to the handler as an
        // CheckTask with code 10, 20 or 23.
        switch (this.kind) {

            /* rafraichissement de l'affichage */
            case 0:
                final CheckTask refreshMeteoFranceDisplay = new CheckTask(10, this);
                this.handler.post(refreshMeteoFranceDisplay);
                break;

            /* rechargement des données Météo France */
            case 1:
                ((MeteoFranceActivity) target).dataStore.refresh();

                // The data refresh above runs on the Timer thread before anything is posted. For
                // kind 1, target must be a MeteoFranceActivity.
                final CheckTask refreshMeteoFranceData = new CheckTask(20, this);
                this.handler.post(refreshMeteoFranceData);
                break;

            /* autres demandes de rafraichissement */
            default:
                final CheckTask refreshTrackList = new CheckTask(23, this);
                this.handler.post(refreshTrackList);
                break;
        }
    }
}
