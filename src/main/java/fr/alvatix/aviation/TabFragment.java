/*
 * Shows one aerodrome detail tab by inflating ad_details_tab_row. Once the activity is created, it
 * asks the enclosing AerodromeFragment to populate the details, and it skips this step when there
 * is no parent fragment.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class TabFragment extends Fragment {
    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        AerodromeFragment aerodromeFragment = (AerodromeFragment) getParentFragment();
        if (aerodromeFragment != null) {
            aerodromeFragment.populateDetails();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.ad_details_tab_row, viewGroup, false);
    }
}
