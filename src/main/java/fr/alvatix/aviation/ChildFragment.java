/*
 * Child fragment that inflates a fixed layout and then asks its parent NotamDialogFragment to bind
 * its status views, so that binding happens only after this child's view exists.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ChildFragment extends Fragment {

    public ChildFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blank, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast throws ClassCastException under any other parent type, and a fragment with no
        // parent skips the call.
        NotamDialogFragment parent = (NotamDialogFragment) getParentFragment();
        if (parent != null)
            parent.bindStatusViews();
    }
}
