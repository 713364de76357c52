/*
 * Orders lists in a mode chosen at construction, and each mode casts its arguments to its own
 * type. Mode 0 puts shop products newest first, by a year read from the SKU. Mode 1 sorts map
 * items by ascending distance, and mode 2 sorts route entries by date or by label. Mode 3 compares
 * Doubles, and any other mode compares Strings.
 */
package fr.alvatix.aviation;

import java.util.Calendar;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int sortMode;

    public SortComparator(int mode) {
        sortMode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (sortMode) {
            case 0:
                SDVfrApiShopProduct product1 = (SDVfrApiShopProduct) o1;
                SDVfrApiShopProduct product2 = (SDVfrApiShopProduct) o2;
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                String year = product1.getSku().length() >= 4 ? product1.getSku().substring(0, 4) : "";
                String year2 = product2.getSku().length() >= 4 ? product2.getSku().substring(0, 4) : "";
                // A SKU without a four-digit year prefix gets the key 10Y-1, where Y is the
                // current year. It therefore sorts after SKUs starting with Y (key 10Y) and before
                // those starting with Y-1 (key 10Y-10).
                int date1 = currentYear * 10 - 1;
                if (year.matches("^[0-9]{4}$")) {
                    date1 = Integer.parseInt(year) * 10;
                }
                int date2 = currentYear * 10 - 1;
                if (year2.matches("^[0-9]{4}$")) {
                    date2 = Integer.parseInt(year2) * 10;
                }
                // The arguments are swapped, so larger keys come first.
                return Integer.compare(date2, date1);
            case 1:
                // The key is picked by type: distance for airports, ULM fields, heliports, navaids
                // and custom waypoints, and altitude for PathLocation. Any other type gets 0.0.
                return Double.compare(o1 instanceof AirportInfo ? ((AirportInfo) o1).distance : o1 instanceof UlmField ? ((UlmField) o1).distance : o1 instanceof Heliport ? ((Heliport) o1).distance : o1 instanceof PathLocation ? ((PathLocation) o1).altitude : o1 instanceof Navaid ? ((Navaid) o1).distance : o1 instanceof CustomWaypoint ? ((CustomWaypoint) o1).distance : 0.0, o2 instanceof AirportInfo ? ((AirportInfo) o2).distance : o2 instanceof UlmField ? ((UlmField) o2).distance : o2 instanceof Heliport ? ((Heliport) o2).distance : o2 instanceof PathLocation ? ((PathLocation) o2).altitude : o2 instanceof Navaid ? ((Navaid) o2).distance : o2 instanceof CustomWaypoint ? ((CustomWaypoint) o2).distance : 0.0);
            case 2:
                RouteEntry file1 = (RouteEntry) o1;
                RouteEntry file2 = (RouteEntry) o2;
                // SORT_NAV_STYLE defaults to 1, which means date order. Any other stored value
                // sorts by label, ignoring case.
                return AppSettings.getInstance().prefs.getInt("SORT_NAV_STYLE", 1) == 1 ? file1.date.compareTo(file2.date) : file1.label.compareToIgnoreCase(file2.label);
            case 3:
                return Double.compare((Double) o1, (Double) o2);
        }

        // Negative modes and modes above 3 also end here.
        return ((String) o1).compareTo((String) o2);
    }
}
