package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

/**
 * Document sources of ExploDocActivity (CheckTask 3): one row per DocumentListLoader
 * (DossierListAdapter type 1) with its switch (expanded) and its empty button; the sync button
 * downloads every document of the switched-on sources (ActionClickListener2 5, DispatchRunnable 3).
 */
public class DocFilterDialog extends SizedDialogFragment {
    public ListView listView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestNoTitle();
        rootView = inflater.inflate(R.layout.dialog_doc_filter, container, false);
        listView = (ListView) rootView.findViewById(R.id.docFilterList);
        ((Button) rootView.findViewById(R.id.docFilterSync)).setOnClickListener(new ActionClickListener2(5, this));
        populateList();
        return rootView;
    }

    /** Rebuilds the rows from the documentation categories. */
    public final void populateList() {
        if (listView == null) return;
        listView.setAdapter(new DossierListAdapter(this, getActivity(), DocumentationManager.getInstance().items, 1));
        listView.invalidateViews();
    }

    /** The explorer list is filtered again, since documents may have been added or removed. */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof ExploDocActivity) {
            ((ExploDocActivity) activity).btnFiltreTouched(null);
        }
    }
}
