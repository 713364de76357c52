/*
 * Holds a labelled geographic point (latitude, longitude, altitude) and a folder and file name,
 * which getPath joins with one slash.
 */
package fr.alvatix.aviation;

public final class PathLocation {
    public String folder;
    public String fileName;
    public String label;
    public double latitude;
    public double longitude;
    public double altitude;

    public final String getPath() { return folder + "/" + fileName; }
}
