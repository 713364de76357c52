/*
 * Map screen marker that carries a recent flag and its ComponentObject.
 */
package fr.alvatix.aviation;

import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.ScreenMarker;

public final class MapScreenMarker extends ScreenMarker {
    public boolean recent;

    public ComponentObject component;
}
