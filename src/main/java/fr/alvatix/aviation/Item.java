/*
 * Plain holder for a list entry with two texts and two integer values.
 */
package fr.alvatix.aviation;

public final class Item {
    public String title;
    public String summary;
    public int primaryValue;
    public int secondaryValue;
}
