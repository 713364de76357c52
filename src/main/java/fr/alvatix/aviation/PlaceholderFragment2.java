/*
 * Child fragment showing the aerodrome placeholder layout. Once its activity exists, it calls
 * populateDetails on the parent, which must be an AerodromeFragment or the cast throws; without a
 * parent fragment, nothing is filled in.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class PlaceholderFragment2 extends Fragment {

    public PlaceholderFragment2() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aerodrome_placeholder, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AerodromeFragment parent = (AerodromeFragment) getParentFragment();
        if (parent != null) {
            parent.populateDetails();
        }
    }
}
