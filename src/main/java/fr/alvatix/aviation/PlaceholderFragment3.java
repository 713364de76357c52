package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Settings page 3 (display: layer switches and airspace colour swatches). TabsPagerAdapter binds
 * its views when the page is selected.
 */
public class PlaceholderFragment3 extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_display, container, false);
    }
}
