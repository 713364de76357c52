package fr.alvatix.aviation;

import android.location.Location;

/** A {@link Location} carrying an extra integer value */
public final class GpsLocation extends Location {

    /**
     * Extra value stored beside the fix; Location itself never reads it.
     */
    public int tag;

    public GpsLocation(String provider) {
        super(provider);
    }

}
