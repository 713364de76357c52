/*
 * Fragment with no behaviour of its own, shown as a fixed blank_fragment layout; onCreateView
 * inflates it without attaching it, leaving that to the fragment manager.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BlankFragment extends Fragment {

    public BlankFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blank_fragment, container, false);
    }
}
