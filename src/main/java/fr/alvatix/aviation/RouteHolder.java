/*
 * Holds two item lists, the selected airspace zone and a loaded flag.
 */
package fr.alvatix.aviation;

import java.util.ArrayList;

public final class RouteHolder {
    public final ArrayList items = new ArrayList<>();
    public final ArrayList otherItems = new ArrayList<>();

    public AirspaceZone selectedItem;
    public boolean loaded;
}
