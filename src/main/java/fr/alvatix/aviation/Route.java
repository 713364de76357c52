/*
 * Plain holder for a route title and its untyped items list.
 */
package fr.alvatix.aviation;

import java.util.ArrayList;

public final class Route {
    public ArrayList items;
    public String title;
}
