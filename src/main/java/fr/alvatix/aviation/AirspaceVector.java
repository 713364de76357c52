package fr.alvatix.aviation;

import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.VectorObject;

/**
 * A line drawn as a wide vector with its outline (route legs, traffic tracks), with the record it
 * shows and whether it was refreshed by the latest update.
 */
public final class AirspaceVector extends VectorObject {
    public ComponentObject component;
    public ComponentObject outlineComponent;
    public RecordInfo style;
    public boolean recent;
}
