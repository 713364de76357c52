package fr.alvatix.aviation;

public final class ChartTile {
    public String mapName;
    public String layerType;
    public String dateStamp;
    public float west;
    public float east;
    public float north;
    public float south;
    public float zoom;
    public boolean selected;

    /**
     * Builds "<map>_<layer>_<date>.<ext>". GMC and PDC layers use png and all others jpg.
     * layerType must be non-null.
     */
    public final String fileName() {
        String ext;
        if (layerType.equals("GMC") || layerType.equals("PDC")) {
            ext = "png";
        } else {
            ext = "jpg";
        }
        return H0.k_2.k(new StringBuilder().append(mapName).append("_").append(layerType).append("_").append(dateStamp), ".", ext);
    }
}
