/*
 * Child page of NearbyHost that inflates its form layout and, once the activity exists, asks the
 * parent dialog to fill in the point name, bearings and nearby navaids.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class NearbyFormFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nearby_form_fragment, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NearbyHost host = (NearbyHost) getParentFragment();
        // Without a NearbyHost parent there is nothing to fill in, and the page keeps its layout
        // as inflated.
        if (host == null) {
            return;
        }

        // Fill in entries
        host.populateNavPoints();
    }
}
