/*
 * Holds one chart tile's name, layer, date stamp, bounds and rotation, and builds its file name
 * from the first three fields.
 */
package fr.alvatix.aviation;

public final class ChartTile {
    public String mapName;
    public String layerType;
    public String dateStamp;
    public float minLon;
    public float maxLon;
    public float maxLat;
    public float minLat;
    public float rotation;
    public boolean primary;

    public final String fileName() {
        String ext;
        // GMC and PDC layers get png and every other layer gets jpg, so map A, layer GMC and date
        // D give "A_GMC_D.png"; layerType must be non-null.
        if (layerType.equals("GMC") || layerType.equals("PDC")) {
            ext = "png";
        } else {
            ext = "jpg";
        }
        return new StringBuilder().append(mapName).append("_").append(layerType).append("_").append(dateStamp).append(".").append(ext).toString();
    }
}
