/*
 * Child fragment that inflates its layout and, once its activity exists, asks the enclosing
 * AerodromeFragment to fill in its details; with no parent fragment it does nothing.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ParentNotifyFragment extends Fragment {
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AerodromeFragment fragment = (AerodromeFragment) getParentFragment();
        if (fragment != null) {
            fragment.populateDetails();
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492960, container, false);
    }
}
