/*
 * Plain holder for a route option's note, identifier, label and enabled flag.
 */
package fr.alvatix.aviation;

public final class RouteOption {
    public String note;
    public String identifier;
    public String label;
    public boolean enabled;
}
