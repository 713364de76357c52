package fr.alvatix.aviation;

import com.mousebird.maply.VectorObject;

/**
 * A map area with a name and the object it was drawn from (SIGMET, SUP AIP, zone...).
 */
public final class AreaVector extends VectorObject {
    public final String name;
    public Object data;
    public boolean active;

    public AreaVector(String name) {
        this.name = name;
    }
}
