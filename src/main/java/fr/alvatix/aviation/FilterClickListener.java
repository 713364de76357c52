/*
 * Dialog click handler that stores the picked item index as a UW annotation filter. It then
 * refreshes the UW markers when the owner's activity has a map fragment. Mode 0 writes the first
 * filter key and any other mode writes the second.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;

public final class FilterClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final FrameDecoder owner;

    public FilterClickListener(FrameDecoder aOwner, int aMode) {
        super();
        this.mode = aMode;
        this.owner = aOwner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        FrameDecoder owner = this.owner;
        switch (this.mode) {
            case 0: {
                owner.saveFilterValue(item, "UW_FILTER_ANNO_VALUE1");
                // The owner's owner is cast to MainActivity, so this listener needs that activity
                // as its host.
                MainActivity activity = (MainActivity) owner.owner;
                if (activity.getMapFragment() != null) {
                    activity.getMapFragment().updateUwMarkers();
                }
                break;
            }
            default: {
                owner.saveFilterValue(item, "UW_FILTER_ANNO_VALUE2");
                MainActivity activity = (MainActivity) owner.owner;
                if (activity.getMapFragment() != null) {
                    activity.getMapFragment().updateUwMarkers();
                }
                break;
            }
        }
    }
}
