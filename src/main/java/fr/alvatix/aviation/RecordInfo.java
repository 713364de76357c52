/*
 * Plain mutable record of an entry's text, count, distance, level, timestamp, position, index and
 * enabled state.
 */
package fr.alvatix.aviation;

public final class RecordInfo {
    public String title;
    public String description;
    public int count;

    public double distance;

    public int level;
    public long timestamp;

    public double longitude;

    public double latitude;

    public int index;

    public boolean enabled;

}
