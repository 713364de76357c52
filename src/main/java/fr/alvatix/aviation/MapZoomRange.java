package fr.alvatix.aviation;

/**
 * One entry of the "Automatique" description: the fond named map is shown from minZoom to maxZoom.
 */
public final class MapZoomRange {
    public String map;
    public int minZoom;
    public int maxZoom;
}
