/*
 * Base for tab fragments, pairing a public active flag with an abstract refreshContent hook.
 */
package fr.alvatix.aviation;

import androidx.fragment.app.Fragment;

public abstract class BaseTabFragment
extends Fragment {
    public boolean active = true;

    public abstract void refreshContent();
}
