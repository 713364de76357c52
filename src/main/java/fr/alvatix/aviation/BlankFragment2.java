/*
 * Fragment that only shows the frag_blank layout; it inflates without attaching to the container
 * because the fragment manager adds the returned view itself.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BlankFragment2 extends Fragment {


    public BlankFragment2() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_blank, container, false);
    }

}
