package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * Gère les menus et pop-up de la liste des points de navigation, le type d'action est défini par kind
 */
public final class PointMenuListener implements View.OnClickListener {

    // type d'action
    public final int kind;

    // callout père
    public final Callout host;

    // point associé à l'action
    public final NavPoint point;

    /**
     * Constructeur
     */
    public PointMenuListener(final Callout host, final NavPoint point, final int kind) {

        this.kind = kind;
        this.host = host;
        this.point = point;
    }

    @Override
    public void onClick(View v) {

        final NavPoint point = this.point;
        final Callout callout = this.host;
        switch (this.kind) {

            /* suppression du point */
            case 0:
                // message de chargement
                final Handler dialogHandler = new Handler();
                // The callout's activity is the context for the progress dialog and its text
                // resources.
                final Context context = callout.activity;
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Suppression du point");
                progressDialog.setMessage(context.getResources().getText(R.string.pleaseWait));
                progressDialog.setCancelable(false);
                // The dialog cannot be cancelled, so only the MapTask of kind 1 started below can
                // remove it. The handler created here binds to the thread running onClick, which
                // is where the task posts back.
                progressDialog.show();

                // lancement de la tache de suppression
                new Thread(new MapTask(callout, point, dialogHandler, progressDialog, 1)).start();
                break;

            /* menu d'actions d'un point de navigation (options) */
            case 1:
                // Item order must match the indexes that NavigationDialogListener of kind 0
                // handles.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // titre de la boite de dialogue
                builder.setTitle("Que souhaitez-vous faire ?");

                // éléments de la liste, reprise suivant numéros
                CharSequence[] list = new CharSequence[] {
                        "Créer un point personnalisé", "Effectuer un direct sur ce point", callout.activity.getResources().getText(R.string.AlternatesSearchGo)
                };
                builder.setItems(
                        list,
                        // action dans le gestionnaire de la liste
                        new NavigationDialogListener(callout, point, 0)
                );
                builder.create().show();
                break;

            /* demande de confirmation pour la sélection du point comme point de navigation courant */
            default:
                // The default covers every kind other than 0 and 1. Only the positive button
                // carries the point to NavigationDialogListener of kind 1.
                builder = new AlertDialog.Builder(v.getContext());

                builder.setMessage("Sélectionner ce point comme point de navigation courant ?")
                        .setTitle(v.getResources().getText(R.string.validation));

                builder
                        .setPositiveButton(v.getResources().getText(R.string.oui), new NavigationDialogListener(callout, point, 1));
                builder
                        .setNegativeButton(v.getResources().getText(R.string.non), new DialogButtonClickListener(1));
                builder.create().show();
                break;
        }
    }
}
