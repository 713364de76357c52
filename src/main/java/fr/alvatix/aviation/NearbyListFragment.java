/*
 * Child page that only inflates the nearby list layout without attaching it to the container; it
 * holds no logic of its own.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class NearbyListFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nearby_list_fragment, container, false);
    }
}
