package fr.alvatix.aviation;

import java.util.ArrayList;

/**
 * A base map ("fond"): a local MBTiles archive (location folder and fileName), an online tile
 * address (location with {x}/{y}/{z}, online true), or "Automatique" with its zoom ranges.
 */
public final class FondInfo {
    public final String name;
    public String location;
    public String fileName;
    public String format;
    public boolean online;
    public boolean builtin;
    public int minZoom = 0;
    public int maxZoom = 20;
    public final ArrayList<MapZoomRange> ranges = new ArrayList<>();

    public FondInfo(String name) {
        this.name = name;
    }
}
