package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Effectue généralement une deuxième action avec longClick après click sur l'élément (passage en mode édition)
 */
public final class ListLongClickListener implements AdapterView.OnItemLongClickListener {

    // objet sur lequel l'évènement a été capturé
    public final Object owner;

    // type d'action
    public final int kind;

    // Constructeur
    public ListLongClickListener(final int kind, final Object owner) {

        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id
    ) {
        // The owner type depends on kind: 0 ExploDocActivity, 1 NavigationListFragment, 2
        // ManageUWActivity, any other kind TracesListView.
        switch (this.kind) {

            /* effacement d'un point de la liste */
            case 2:
            {
                final ManageUWActivity manageUWActivity = (ManageUWActivity) this.owner;
                final CustomWaypoint waypoint = (CustomWaypoint) manageUWActivity.adapter.getItem(position);

                // A null item shows no dialog, but the long click is still consumed below.
                if (waypoint != null) {

                    // boite de dialogue de confirmation
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                    builder.setMessage("Supprimer le point " + waypoint.name + " ?")
                            .setTitle(manageUWActivity.getResources().getText(R.string.validation));

                    // gestion de l'action de la boite de dialogue
                    builder.setPositiveButton(manageUWActivity.getResources().getText(R.string.oui), new DialogActionListener2(
                            manageUWActivity,
                            10,
                            waypoint
                    ));
                    builder.setNegativeButton(manageUWActivity.getResources().getText(R.string.non), new DialogClickListener3(
                            28
                    ));

                    // gestion du clic sur le bouton
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
            break;


            /* effacement d'une trace au long click */
            default:
            {
                final TracesListView tracesListView = (TracesListView) this.owner;
                // Only a finished trace can be deleted. A long click on an unfinished one does
                // nothing.
                final TraceExporter station = (TraceExporter) tracesListView.adapter.items.get(position);

                if (station != null && station.finished) {

                    // boite de dialogue de confirmation
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                    builder.setMessage("Supprimer la trace " + station.buildTitle() + " ?")
                            .setTitle(tracesListView.getResources().getText(R.string.validation));

                    // gestion de l'action de la boite de dialogue
                    builder.setPositiveButton(tracesListView.getResources().getText(R.string.oui), new DialogActionListener2(
                            tracesListView,
                            13,
                            station
                    ));
                    builder.setNegativeButton(tracesListView.getResources().getText(R.string.non), new DialogButtonClickListener(
                            8
                    ));

                    // gestion du clic sur le bouton
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
            break;

            /* effacement d'une notion de navigation */
            case 1:
            {
                final NavigationListFragment listFragment = (NavigationListFragment) this.owner;
                final RouteEntry routeEntry = (RouteEntry) listFragment.adapter.items.get(position);
                // The dialog uses the fragment's activity as its context, and getActivity returns
                // null once the fragment is detached.
                if (routeEntry != null) {

                    // boite de dialogue de confirmation
                    AlertDialog.Builder builder = new AlertDialog.Builder(listFragment.getActivity());

                    builder.setMessage("Supprimer la navigation sélectionnée ?")
                            .setTitle(listFragment.getResources().getText(R.string.validation));

                    // gestion de l'action de la boite de dialogue
                    builder.setPositiveButton(listFragment.getResources().getText(R.string.oui), new ConfirmClickListener(
                            listFragment,
                            routeEntry,
                            1
                    ));
                    builder.setNegativeButton(listFragment.getResources().getText(R.string.non), new DialogClickListener3(
                            22
                    ));

                    // gestion du clic sur le bouton
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
            break;


            /* effacement d'un document de la liste, l'action part d'un long click (SUPAIP, RTBA, ROC) */
            case 0:
            {
                final ExploDocActivity docActivity = (ExploDocActivity) this.owner;
                final Document selectedDocument = (Document) docActivity.adapter.getItem(position);

                // The confirm action is handed both the document and the clicked view.
                if (selectedDocument != null) {

                    // boite de dialogue de confirmation
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                    builder.setMessage("Supprimer le document " + selectedDocument.getFileName() + " ?")
                            .setTitle(docActivity.getResources().getText(R.string.validation));

                    // gestion de l'action de la boite de dialogue
                    builder.setPositiveButton(docActivity.getResources().getText(R.string.oui), new ExportDialogClickListener(
                            docActivity,
                            selectedDocument,
                            view,
                            0
                    ));
                    builder.setNegativeButton(docActivity.getResources().getText(R.string.non), new DialogClickListener3(
                            9
                    ));

                    // gestion du clic sur le bouton
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
            break;
        }

        // Always true, so the long click counts as handled even when no dialog was shown.
        return true;
    }
}
