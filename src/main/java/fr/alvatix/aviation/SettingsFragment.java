/*
 * Fragment that inflates view_settings and, once its host activity is created, asks that
 * SettingsActivity to set up its views.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment {

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_settings, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated comes after onCreateView, so view_settings is already inflated when
        // initViews runs.
        super.onActivityCreated(savedInstanceState);

        // A host that isn't a SettingsActivity throws ClassCastException here. A null activity
        // just skips initViews.
        SettingsActivity activity = (SettingsActivity) getActivity();

        if (activity != null)
            activity.initViews();
    }
}
