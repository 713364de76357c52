package fr.alvatix.aviation;

/**
 * Une entrée nommée.
 */
public final class NamedEntry extends AirspaceZone {
    /**
     * An AirspaceZone that also carries a display label.
     */
    public String label;
}
