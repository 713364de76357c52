/*
 * Backs a list view with an ArrayList whose element type depends on a fixed mode, and builds each
 * row in getView by inflating that mode's layout or reusing a recycled row. In modes 0 and 1 the
 * list may mix several point types, told apart with instanceof, and each type fills a primary
 * label, a secondary label and an icon. Mode 1 also shows distance and bearing measured from
 * AppState's origin. Mode 2 expects String arrays and other modes expect RouteEntry objects, and
 * getItem casts to those same types, so an element of the wrong type fails with
 * ClassCastException.
 */
package fr.alvatix.aviation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class MixedListAdapter extends ArrayAdapter {
    /**
     * Chooses both the cast in getItem and the layout and binding in getView. Being final, one
     * adapter never switches modes, so every recycled row already has the right layout.
     */
    final public int mode;
    /**
     * Only used to get a LayoutInflater for new rows.
     */
    final public FragmentActivity context;
    /**
     * The same list is handed to ArrayAdapter, so the row count it reports and the elements read
     * here come from one list.
     */
    final public ArrayList items;

    public MixedListAdapter(FragmentActivity context, ArrayList items, int mode) {
        // simple_list_item_1 only fills the constructor argument: getView is overridden for every
        // mode and never calls the superclass.
        super(context, android.R.layout.simple_list_item_1, items);
        this.mode = mode;
        this.context = context;
        this.items = items;
    }

    @Override
    public final Object getItem(int i)
    {
        switch (mode) {
            case 0:
                return items.get(i);

            case 1:
                return items.get(i);

            case 2:
                return (String[]) items.get(i);

            default:
                return (RouteEntry) items.get(i);
        }
    }

    // mode 0: search results, 1: nearby points with distance and bearing, 2: shop product preferences, others: saved routes
    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        switch (mode) {
            case 0: {
                // A recycled row is reused as is and every field below is overwritten, which keeps
                // rows from being inflated again while scrolling.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.list_view_element2, parent, false);
                }

                TextView primaryLabel = view.findViewById(R.id.listViewRowPrimary);
                TextView secondaryLabel = view.findViewById(R.id.listViewRowSecondary);
                ImageView icon = view.findViewById(R.id.listViewRowImage);

                // An element of none of the types below leaves the labels and icon untouched, so a
                // recycled row keeps its previous content. OsmPlace is matched only in mode 1.
                Object obj = items.get(position);
                if (obj instanceof Heliport) {
                    Heliport heliport = (Heliport) obj;
                    primaryLabel.setText(heliport.name);
                    secondaryLabel.setText("");
                    icon.setImageResource(R.drawable.heliport_dipslay);
                } else if (obj instanceof Navaid) {
                    Navaid navaid = (Navaid) obj;
                    primaryLabel.setText(navaid.ident + " - " + navaid.type);
                    // When name is empty the fallbackName is shown instead, followed by a space
                    // and the frequency; for example an empty name with fallbackName "A" gives "A
                    // " plus the frequency.
                    String s = navaid.name.equals("") ? navaid.fallbackName : navaid.name;
                    s += " " + navaid.frequency;
                    secondaryLabel.setText(s);

                    // Only NDB and VORD have their own icons. Any other type string gets the VOR
                    // icon.
                    switch (navaid.type) {
                        case "NDB":
                            icon.setImageResource(R.drawable.ndb);
                            break;

                        case "VORD":
                            icon.setImageResource(R.drawable.vord);
                            break;

                        default:
                            icon.setImageResource(R.drawable.vor);
                            break;
                    }

                } else if (obj instanceof AirportInfo) {
                    AirportInfo aerodrome = (AirportInfo) obj;
                    primaryLabel.setText(aerodrome.icao);
                    secondaryLabel.setText(aerodrome.name);
                    icon.setImageResource(R.drawable.aeroport_dispay);
                } else if (obj instanceof UlmField) {
                    UlmField heliport = (UlmField) obj;
                    primaryLabel.setText(heliport.code);
                    secondaryLabel.setText(heliport.name);
                    icon.setImageResource(R.drawable.heliport_helisurface_dispay);
                } else if (obj instanceof CustomWaypoint) {
                    CustomWaypoint wpt = (CustomWaypoint) obj;
                    primaryLabel.setText(wpt.name);
                    secondaryLabel.setText(wpt.description);
                    icon.setImageResource(R.drawable.wpt);
                } else if (obj instanceof PathLocation) {
                    PathLocation pl = (PathLocation) obj;
                    primaryLabel.setText(pl.folder + "/" + pl.fileName);
                    secondaryLabel.setText(pl.label);
                    icon.setImageResource(R.drawable.loc);
                }
                break;
            }

            // Nearby rows follow the same label and icon rules as mode 0 and add a distance column
            // and a bearing column.
            case 1: {
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.wi_panneau_list_element, parent, false);
                }

                // In this layout, bearingTextView receives the bearing in degrees and
                // distanceTextView the item's distance followed by the distance unit.
                TextView bearingTextView = view.findViewById(R.id.listViewRowSecondary2);
                TextView distanceTextView = view.findViewById(R.id.listViewRowSecondary3);
                TextView primaryLabel = view.findViewById(R.id.listViewRowPrimary);
                TextView secondaryLabel = view.findViewById(R.id.listViewRowSecondary);
                ImageView icon = view.findViewById(R.id.listViewRowImage);

                // Bearing is always computed here, from AppState's origin to the item. Distance is
                // read from the item's distance field, except for the two last types.
                Object obj = items.get(position);
                if (obj instanceof Heliport) {
                    Heliport heliport = (Heliport) obj;
                    primaryLabel.setText(heliport.name);
                    secondaryLabel.setText("");
                    // %.0f rounds to whole units and Locale.US keeps plain digits whatever the
                    // device locale; a distance of 12.6 gives "13", a space, then the unit string
                    // from getDistanceUnit.
                    distanceTextView.setText(String.format(Locale.US, "%.0f %s", heliport.distance, FileUtils.getDistanceUnit()));
                    // The same true flag is passed to FileUtils.bearing for every item type, and
                    // the result is shown rounded to whole degrees with a degree sign, so 87.5
                    // shows as "88°".
                    bearingTextView.setText(String.format(Locale.US, "%.0f°", FileUtils.bearing(AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, heliport.latitude, heliport.longitude, true)));
                    icon.setImageResource(R.drawable.heliport_dipslay);
                } else if (obj instanceof Navaid) {
                    Navaid navaid = (Navaid) obj;
                    primaryLabel.setText(navaid.ident + " - " + navaid.type);
                    String s = navaid.name.equals("") ? navaid.fallbackName : navaid.name;
                    s += " " + navaid.frequency;
                    secondaryLabel.setText(s);
                    distanceTextView.setText(String.format(Locale.US, "%.0f %s", navaid.distance, FileUtils.getDistanceUnit()));
                    bearingTextView.setText(String.format(Locale.US, "%.0f°", FileUtils.bearing(AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, navaid.latitude, navaid.longitude, true)));
                    switch (navaid.type) {
                        case "NDB":
                            icon.setImageResource(R.drawable.ndb);
                            break;

                        case "VORD":
                            icon.setImageResource(R.drawable.vord);
                            break;

                        default:
                            icon.setImageResource(R.drawable.vor);
                            break;
                    }

                } else if (obj instanceof AirportInfo) {
                    AirportInfo aerodrome = (AirportInfo) obj;
                    primaryLabel.setText(aerodrome.icao);
                    secondaryLabel.setText(aerodrome.name);
                    distanceTextView.setText(String.format(Locale.US, "%.0f %s", aerodrome.distance, FileUtils.getDistanceUnit()));
                    bearingTextView.setText(String.format(Locale.US, "%.0f°", FileUtils.bearing(AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, aerodrome.latitude, aerodrome.longitude, true)));
                    icon.setImageResource(R.drawable.aeroport_dispay);
                } else if (obj instanceof UlmField) {
                    UlmField ulmField = (UlmField) obj;
                    primaryLabel.setText(ulmField.code);
                    secondaryLabel.setText(ulmField.name);
                    distanceTextView.setText(String.format(Locale.US, "%.0f %s", ulmField.distance, FileUtils.getDistanceUnit()));
                    bearingTextView.setText(String.format(Locale.US, "%.0f°", FileUtils.bearing(AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, ulmField.latitude, ulmField.longitude, true)));
                    icon.setImageResource(R.drawable.heliport_helisurface_dispay);
                } else if (obj instanceof CustomWaypoint) {
                    CustomWaypoint wpt = (CustomWaypoint) obj;
                    primaryLabel.setText(wpt.name);
                    secondaryLabel.setText(wpt.description);
                    distanceTextView.setText(String.format(Locale.US, "%.0f %s", wpt.distance, FileUtils.getDistanceUnit()));
                    bearingTextView.setText(String.format(Locale.US, "%.0f°", FileUtils.bearing(AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, wpt.latitude, wpt.longitude, true)));
                    icon.setImageResource(R.drawable.wpt);
                } else if (obj instanceof PathLocation) {
                    PathLocation star = (PathLocation) obj;
                    primaryLabel.setText(star.folder + "/" + star.fileName);
                    secondaryLabel.setText(star.label);
                    distanceTextView.setText(String.format(Locale.US, "%.0f %s", star.altitude, FileUtils.getDistanceUnit()));
                    bearingTextView.setText(String.format(Locale.US, "%.0f°", FileUtils.bearing(AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, star.latitude, star.longitude, true)));
                    icon.setImageResource(R.drawable.loc);
                }  else if (obj instanceof OsmPlace) {
                    OsmPlace obstacle = (OsmPlace) obj;
                    primaryLabel.setText(obstacle.name);
                    secondaryLabel.setText(obstacle.code);
                    // For an OsmPlace the distance is worked out when the row is bound, with
                    // haversineDistance between the place and the origin, instead of being read
                    // from a field.
                    distanceTextView.setText(String.format(Locale.US, "%.0f %s", FileUtils.haversineDistance(obstacle.latitude, obstacle.longitude, AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, null), FileUtils.getDistanceUnit()));
                    bearingTextView.setText(String.format(Locale.US, "%.0f°", FileUtils.bearing(AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, obstacle.latitude, obstacle.longitude, true)));
                    icon.setImageResource(R.drawable.obstacle);
                }
                break;
            }

            case 2: {
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.sdvfr_api_shop_product_preference_element, parent, false);
                }

                // Each element is a String array whose first two entries fill the title and
                // provider labels. A shorter array throws ArrayIndexOutOfBoundsException.
                String[] arr = (String[]) items.get(position);
                TextView primaryLabel = view.findViewById(R.id.sdvfrApiShopProductPreferenceTitle);
                TextView secondaryLabel = view.findViewById(R.id.sdvfrApiShopProductPreferenceProvider);
                primaryLabel.setText(arr[0]);
                secondaryLabel.setText(arr[1]);
                break;
            }

            default: {
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.savedroute_element, parent, false);
                }

                // Saved route rows show the route's label and date plus a NOTAM button.
                RouteEntry entry = (RouteEntry) items.get(position);
                TextView primaryLabel = view.findViewById(R.id.routeName);
                TextView secondaryLabel = view.findViewById(R.id.routeDate);
                primaryLabel.setText(entry.label);
                // The pattern gives day, month and year with a 24-hour time. A new formatter is
                // built for each bound row and, with no time zone set, uses the device's default
                // zone.
                secondaryLabel.setText((new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE)).format(entry.date));

                ImageButton notam = view.findViewById(R.id.routeNotam);
                // The NOTAM button is sized to its content only when level is 2, and zero-size
                // params hide it otherwise. Both branches are set on every bind, so a recycled row
                // never keeps the previous route's button state.
                notam.setLayoutParams(entry.level == 2 ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        : new LinearLayout.LayoutParams(0, 0));
            }
        }
        return view;
    }
}
