package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * First page of WaypointEditFragment (name, description, type, shape, colour). Asks the parent
 * to fill the form once the page exists; without such a parent nothing happens.
 */
public class TrackFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.waypoint_edit_form, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WaypointEditFragment parent = (WaypointEditFragment) getParentFragment();
        if (parent != null) {
            parent.populateForm();
        }
    }
}
