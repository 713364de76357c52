/*
 * Dialog that lists the route options of a fresh MeteoFranceData model through a
 * DossierListAdapter. When it is dismissed, it restarts the host's sync if the host is a
 * MeteoFranceActivity.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class ListDialogFragment extends SizedDialogFragment {
    public MeteoFranceData model;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // Other hosts get no sync restart. A null activity after detachment also fails the
        // instanceof check.
        if (activity instanceof MeteoFranceActivity) {
            ((MeteoFranceActivity) activity).startSync();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestNoTitle();
        rootView = inflater.inflate(2131492976, container, false);
        // A new model is created each time the view is built, and the adapter is bound to its
        // routeOptions list.
        model = new MeteoFranceData();
        ListView listView = rootView.findViewById(R.id.mf_config_list);
        DossierListAdapter adapter = new DossierListAdapter(this, getActivity(), model.routeOptions, 5);
        listView.setAdapter(adapter);
        listView.invalidate();
        return rootView;
    }
}
