/*
 * Map screen label that carries a recent flag and its ComponentObject.
 */
package fr.alvatix.aviation;

import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.ScreenLabel;

public final class MapScreenLabel extends ScreenLabel {
    public boolean recent;

    public ComponentObject component;
}
