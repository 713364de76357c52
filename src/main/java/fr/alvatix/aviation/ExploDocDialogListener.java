package fr.alvatix.aviation;

import android.content.DialogInterface;

/**
 * Gestion des boites de dialogue de l'exploration des doc
 */
public final class ExploDocDialogListener implements DialogInterface.OnClickListener {

    // type d'action
    public final int kind;

    // activité d'exploitation des documents
    public final ExploDocActivity activity;

    public ExploDocDialogListener(final ExploDocActivity activity, final int kind) {

        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        final ExploDocActivity activity = this.activity;
        // Kind 0 moves files. Every other kind handles the choice in the SUP AIP sort list.
        switch (this.kind) {

            case 0: /* déplacement fichiers */

                activity.moveFiles(null, -1);
                break;

            // Only the first two items are handled. Their index is stored shifted by one (0 → 1, 1
            // → 2), and any other index changes nothing.
            default: /* type de tri SUP-AIP */

                // tri SUP AIP
                if (which == 0 || which == 1) {
                    // conversion du numéro touché, c'est le numéro précédent +1
                    AppSettings.getInstance().prefsEditor.putInt("SUPAIP_ORDERBY", which + 1);
                    AppSettings.getInstance().prefsEditor.commit();

                    // Refreshing category 1 makes the list re-read the SUPAIP_ORDERBY value just
                    // committed.
                    DocumentationManager.getInstance().refreshCategory((short) 1);

                    // ouverture de la boite de filtre SUP AIP
                    activity.btnFiltreTouched(null);
                }
                break;
        }
    }
}
