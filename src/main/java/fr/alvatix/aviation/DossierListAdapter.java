/*
 * One ArrayAdapter renders several kinds of list, and viewType chooses both the row layout and the
 * item type. The kinds are terrains along the route (0), document packs (1), document file paths
 * (2), navaids (3), 'description|url' strings (4), route options (5) and, for any other value,
 * route holders. owner is the hosting screen, cast per type to read extra state such as the
 * terrain distances or the selected route point. Buttons and switches get listeners built around
 * this adapter, with the row's item as tag. Rows are recycled, so each case sets every field it
 * may have changed before.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DossierListAdapter extends ArrayAdapter {
    /**
     * Selects both the row layout and how items and owner are cast, so it must match what the
     * caller put in items.
     */
    public final int viewType;
    public final Object owner;
    public final Context context;
    public final List items;

    public DossierListAdapter(Object obj, Context context, List items, int i) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.viewType = i;
        this.owner = obj;
        this.context = context;
        this.items = items;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public Object getItem(int i) {
        switch (viewType) {
            case 0: return ((ArrayList) items).get(i);
            case 1: return (DocumentListLoader) ((ArrayList) items).get(i);
            case 3: return (Navaid) items.get(i);
            case 4: return (String) ((ArrayList) items).get(i);
            default: return super.getItem(i);
        }
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup parent) {
        View view2 = view;
        Object owner = this.owner;
        List list = this.items;
        switch (viewType) {
            case 0: {
                String str = "";
                String str2;
                // A new row is inflated only when no recycled view is supplied; every case follows
                // the same pattern.
                if (view == null) {
                    view2 = LayoutInflater.from((FragmentActivity) context).inflate(R.layout.tab_terrains_row, parent, false);
                }
                TextView textView = (TextView) view2.findViewById(R.id.term_title);
                TextView textView2 = (TextView) view2.findViewById(R.id.term_desc);
                TextView textView3 = (TextView) view2.findViewById(R.id.term_dist);
                TextView textView4 = (TextView) view2.findViewById(R.id.term_info);
                ImageView imageView = (ImageView) view2.findViewById(R.id.term_img);
                Object item = ((ArrayList) list).get(i);
                // Title colour is reset to black on every bind because a recycled row may still be
                // blue from an ADM or MIL site.
                textView.setTextColor(ViewCompat.MEASURED_STATE_MASK);
                TerrainTabFragment terrainTabFragment = (TerrainTabFragment) owner;
                if (item instanceof AirportInfo) {
                    AirportInfo airportInfo = (AirportInfo) item;
                    str = airportInfo.name;
                    str2 = airportInfo.icao;
                    imageView.setImageResource(R.drawable.ic_terrain_a);
                    // Visibility 0 is VISIBLE; ULM and helicopter rows use 8, GONE, because only
                    // aerodromes get a notam line.
                    textView4.setVisibility(0);
                    // With no findAd result the row shows the no-notam string; otherwise it shows
                    // the count, plural above one, so index 3 gives '3 notams'.
                    FlightPlanEntry findAd = airportInfo.findAd();
                    StringBuilder sb3 = new StringBuilder();
                    if (findAd == null) {
                        sb3.append(terrainTabFragment.getResources().getString(R.string.airspace_no_notam));
                    } else {
                        sb3.append(String.format(Locale.US, "%d %s", Integer.valueOf(findAd.index), findAd.index > 1 ? "notams" : "notam"));
                    }
                    textView4.setText(sb3.toString());
                    if (airportInfo.city.equals("ADM") || airportInfo.city.equals("MIL")) {
                        textView.setTextColor(terrainTabFragment.getResources().getColor(R.color.blue_ialyon));
                    }
                } else if (item instanceof UlmField) {
                    UlmField ulmField = (UlmField) item;
                    str = ulmField.name;
                    str2 = ulmField.code;
                    imageView.setImageResource(R.drawable.ic_terrain_u);
                    textView4.setVisibility(8);
                } else if (item instanceof Heliport) {
                    Heliport heliport = (Heliport) item;
                    str = heliport.name;
                    imageView.setImageResource(R.drawable.ic_terrain_h);
                    textView4.setVisibility(8);
                    if (heliport.status.equals("ADM") || heliport.status.equals("MIL")) {
                        textView.setTextColor(terrainTabFragment.getResources().getColor(R.color.blue_ialyon));
                    }
                    str2 = "";
                } else {
                    str2 = "";
                }
                textView.setText(str);
                textView2.setText(str2);
                // distances is the owner's list kept parallel to terrains, so index i gives this
                // row's signed cross-track value.
                double doubleValue = ((Double) terrainTabFragment.distances.get(i)).doubleValue();
                // A value of at least 0.5 in magnitude is shown rounded, with the unit and a side,
                // negative picking gauche: -3.4 gives '3 <unit> / gauche' and 2.6 gives '3 <unit>
                // / droite'. Anything smaller shows 'sur la route'.
                textView3.setText(Math.abs(doubleValue) >= 0.5d ? String.format(Locale.US, "%.0f %s / %s", Double.valueOf(Math.abs(doubleValue)), FileUtils.getDistanceUnit(), doubleValue < 0.0d ? "gauche" : "droite") : "sur la route");
                return view2;
            }
            case 1: {
                if (view == null) {
                    view2 = LayoutInflater.from((FragmentActivity) context).inflate(R.layout.tab_doc_row, parent, false);
                }
                DocumentListLoader documentListLoader = (DocumentListLoader) ((ArrayList) list).get(i);
                TextView textView5 = (TextView) view2.findViewById(R.id.doc_title);
                TextView textView6 = (TextView) view2.findViewById(R.id.doc_desc);
                TextView textView7 = (TextView) view2.findViewById(R.id.doc_maj_dispo);
                textView5.setText(documentListLoader.prefKey);
                // Packs whose switch is off (expanded false) are drawn in light grey, -3355444
                // being 0xFFCCCCCC.
                textView5.setTextColor(documentListLoader.expanded ? ViewCompat.MEASURED_STATE_MASK : -3355444);
                StringBuilder sb = new StringBuilder();
                // Both counts are truncated to int before display, giving text such as '12 / 40
                // documents'.
                int i2 = (int) documentListLoader.downloadedCount;
                int i3 = (int) documentListLoader.totalCount;
                sb.append(i2);
                sb.append(" / ");
                sb.append(i3);
                sb.append(" documents");
                textView6.setText(sb.toString());
                textView6.setTextColor(documentListLoader.expanded ? ViewCompat.MEASURED_STATE_MASK : -3355444);
                // The update badge shows only for a switched-on pack with an update available;
                // INVISIBLE keeps its space so the row layout does not shift.
                textView7.setVisibility((documentListLoader.updateAvailable && documentListLoader.expanded) ? View.VISIBLE : View.INVISIBLE);
                Switch r10 = (Switch) view2.findViewById(R.id.doc_onoff);
                // The tag carries this row's loader so the switch and download listeners act on
                // the right item.
                r10.setTag(documentListLoader);
                // The old listener is removed before setChecked; otherwise setting the state of a
                // recycled switch would fire the listener built for its previous row.
                r10.setOnCheckedChangeListener(null);
                r10.setChecked(documentListLoader.expanded);
                r10.setOnCheckedChangeListener(new SwitchCheckListener2(this, r10));
                ImageButton imageButton = (ImageButton) view2.findViewById(R.id.doc_download);
                imageButton.setTag(documentListLoader);
                imageButton.setOnClickListener(new ActionClickListener2(6, this));
                return view2;
            }
            case 2: {
                if (view == null) {
                    view2 = LayoutInflater.from((FragmentActivity) context).inflate(R.layout.listview_doc_row, parent, false);
                }
                Object obj = ((ArrayList) list).get(i);
                // Items are path strings, and the name from getFileNameWithoutExtension has its
                // underscores turned into spaces, so Carte_VAC shows as 'Carte VAC'.
                String name = FileUtils.getFileNameWithoutExtension((String) obj);
                TextView textView8 = (TextView) view2.findViewById(R.id.pdfName);
                textView8.setText(name.replace("_", " "));
                DocumentsFragment documentsFragment = (DocumentsFragment) owner;
                // A file of the same name already present in persoDir makes the row dark green and
                // bold; the else branch restores black and normal weight for recycled rows.
                if (new File(AppSettings.getInstance().persoDir, FileUtils.getFileName((String) obj)).exists()) {
                    textView8.setTextColor(documentsFragment.getResources().getColor(R.color.dark_green));
                    textView8.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textView8.setTextColor(ViewCompat.MEASURED_STATE_MASK);
                    textView8.setTypeface(Typeface.DEFAULT);
                }
                return view2;
            }
            case 3: {
                if (view == null) {
                    view2 = LayoutInflater.from((FragmentActivity) context).inflate(R.layout.list_navaid_row, parent, false);
                }
                Navaid navaid = (Navaid) list.get(i);
                TextView textView9 = (TextView) view2.findViewById(R.id.add_desc);
                TextView textView10 = (TextView) view2.findViewById(R.id.statut_text);
                textView9.setText(navaid.ident + " - " + navaid.type);
                StringBuilder sb4 = new StringBuilder();
                // An empty frequency is replaced by fallbackName, and trim removes the joining
                // space when either part is empty.
                sb4.append(navaid.frequency.equals("") ? navaid.fallbackName : navaid.frequency);
                sb4.append(" ");
                sb4.append(navaid.name);
                textView10.setText(sb4.toString().trim());
                ((TextView) view2.findViewById(R.id.add_dist)).setText(String.format(Locale.US, "%.0f %s", Double.valueOf(navaid.distance), FileUtils.getDistanceUnit()));
                TextView textView11 = (TextView) view2.findViewById(R.id.add_route);
                // The text is cleared first so a recycled row does not keep another navaid's angle
                // when the block below is skipped.
                textView11.setText("");
                NearbyHost navPointDialogFragment = (NearbyHost) owner;
                // The angle is shown only when a route point is selected (-1 means none) and the
                // route has at least two points, so that a leg exists.
                if (navPointDialogFragment.selectedIndex != -1 && AppState.getInstance().navigation.points.size() > 1) {
                    double computeBearing;
                    NavPoint navPoint = navPointDialogFragment.point;
                    // The leg course is the inbound leg for the last point and the outbound leg
                    // for any other, so index 0 uses the leg to point 1.
                    if (navPointDialogFragment.selectedIndex == AppState.getInstance().navigation.points.size() - 1) {
                        NavPoint prev = (NavPoint) AppState.getInstance().navigation.points.get(navPointDialogFragment.selectedIndex - 1);
                        computeBearing = FileUtils.bearing(prev.latitude, prev.longitude, navPoint.latitude, navPoint.longitude, false);
                    } else {
                        NavPoint next = (NavPoint) AppState.getInstance().navigation.points.get(navPointDialogFragment.selectedIndex + 1);
                        computeBearing = FileUtils.bearing(navPoint.latitude, navPoint.longitude, next.latitude, next.longitude, false);
                    }
                    // The difference between the navaid-to-point bearing and the leg course is
                    // folded into 0 to 90 degrees by acos of the absolute cosine. A difference of
                    // 90 gives 90 and one of 170 gives 10, printed at least two digits wide, as in
                    // 'Ouverture 05°'.
                    textView11.setText(String.format(Locale.US, "Ouverture %02.0f\u00b0", Double.valueOf(Math.toDegrees(Math.acos(Math.abs(Math.cos(Math.toRadians(FileUtils.bearing(navaid.latitude, navaid.longitude, navPointDialogFragment.point.latitude, navPointDialogFragment.point.longitude, false) - computeBearing))))))));
                }
                ImageView imageView2 = (ImageView) view2.findViewById(R.id.navaid_img);
                String type = navaid.type;
                // NDB and VORD get their own icons, and any other type gets the default one.
                switch (type) {
                    case "NDB":
                        imageView2.setImageResource(R.drawable.ic_nav_ndb);
                        return view2;
                    case "VORD":
                        imageView2.setImageResource(R.drawable.ic_nav_vor);
                        return view2;
                    default:
                        imageView2.setImageResource(R.drawable.ic_terrain_v);
                        return view2;
                }
            }
            case 4: {
                if (view == null) {
                    view2 = LayoutInflater.from((FragmentActivity) context).inflate(R.layout.list_dos_ext_row, parent, false);
                }
                // Each entry is 'description|url'; limit -1 keeps a trailing empty field, so
                // 'Export|' still yields parts[1] as an empty string. Every entry must contain a
                // '|' for parts[1] to exist.
                String[] parts = ((String) ((ArrayList) list).get(i)).split("\\|", -1);
                TextView textView12 = (TextView) view2.findViewById(R.id.dosext_des);
                TextView textView13 = (TextView) view2.findViewById(R.id.dosext_url);
                textView12.setText(parts[0]);
                textView13.setText(parts[1]);
                ImageButton imageButton2 = (ImageButton) view2.findViewById(R.id.btn_show_picker);
                // The picker button is hidden with 4, INVISIBLE, only for the Export row, and it
                // still gets its listener.
                imageButton2.setVisibility(parts[0].equals("Export") ? 4 : 0);
                imageButton2.setOnClickListener(new ActionClickListener(this, 3, parts));
                return view2;
            }
            case 5: {
                if (view == null) {
                    view2 = LayoutInflater.from((FragmentActivity) context).inflate(R.layout.listroutes_item2, parent, false);
                }
                RouteOption routeOption = (RouteOption) ((ArrayList) list).get(i);
                TextView textView14 = (TextView) view2.findViewById(R.id.route_name);
                TextView textView15 = (TextView) view2.findViewById(R.id.route_stat);
                Switch r7 = (Switch) view2.findViewById(R.id.route_on);
                textView14.setText(routeOption.identifier);
                textView15.setText(routeOption.label + " - " + routeOption.note);
                r7.setTag(routeOption);
                // The switch reacts to clicks, not to checked changes, so setting its state here
                // for a recycled row fires nothing.
                r7.setChecked(routeOption.enabled);
                r7.setOnClickListener(new ActionClickListener2(14, this));
                return view2;
            }
            default: {
                if (view == null) {
                    // Only this case inflates from the plain context without casting it to
                    // FragmentActivity.
                    view2 = LayoutInflater.from(context).inflate(R.layout.list_route_row, parent, false);
                }
                RouteHolder routeHolder = (RouteHolder) ((ArrayList) list).get(i);
                ((TextView) view2.findViewById(R.id.route_name)).setText(routeHolder.selectedItem.describe());
                ((ImageButton) view2.findViewById(R.id.btn_remove_route)).setOnClickListener(new ActionClickListener(this, 7, routeHolder));
                return view2;
            }
        }
    }
}
