/*
 * Plain holder for a titled list of items with an index and a count; it has no behavior of its
 * own.
 */
package fr.alvatix.aviation;

import java.util.ArrayList;

public final class FlightPlanEntry {
    public String title;
    public int index;
    public int count;
    public ArrayList items;
}
