/*
 * Mutable holder that ties a drawn Path to an index and an altitude.
 */
package fr.alvatix.aviation;

import android.graphics.Path;

public final class ProfileSegment {
    public Path path;
    public int index;
    public float altitude;
}
