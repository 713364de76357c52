/*
 * Lists the aerodromes, ULM fields and helicopter sites lying along the current route, leg by leg,
 * for the dossier terrains tab. refreshContent walks each pair of consecutive route points and
 * keeps the sites inside that leg's corridor. It fills terrains with the sites and distances with
 * their signed cross-track values at the same indices, which DossierListAdapter type 0 reads back
 * by row. Work is done only while active is true, and the flag is cleared afterwards so repeated
 * calls skip the rebuild until it is set again. onCreateView must have run first, since rootView
 * holds the list.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

public class TerrainTabFragment extends BaseTabFragment {
    /**
     * Set by onCreateView; refreshContent dereferences it to find the list.
     */
    public View rootView;
    /**
     * Parallel lists: entry i of distances is the cross-track distance of entry i of terrains, and
     * every add or remove below touches both.
     */
    public final ArrayList terrains = new ArrayList();
    public final ArrayList distances = new ArrayList();

    @Override
    public final void refreshContent() {
        AirportInfo airportInfo;
        Log.d("DossierTabTerrains", "init");
        if (active) {
            ArrayList arrayList = this.terrains;
            // Both lists are cleared and rebuilt from scratch; a route with fewer than two points
            // has no leg and ends with an empty list.
            arrayList.clear();
            ArrayList arrayList2 = this.distances;
            arrayList2.clear();
            int i = 0;
            while (i < AppState.getInstance().navigation.points.size() - 1) {
                NavPoint navPoint = (NavPoint) AppState.getInstance().navigation.points.get(i);
                NavPoint navPoint2 = (NavPoint) AppState.getInstance().navigation.points.get(i + 1);
                AirspaceZone airspaceZone = DossierActivity.buildCorridor(navPoint, navPoint2, false);
                // Entries of the current leg are inserted from this index on, sorted by distance
                int size = arrayList.size();
                // Each category is included when its preference is 1. Unset, aerodromes are
                // included and ULM and helicopter sites are not, as in RouteFilterDialog.
                if (AppSettings.getInstance().prefs.getInt("DOS_AD", 1) == 1) {
                    Iterator it = AppState.getInstance().aerodromes.iterator();
                    while (it.hasNext()) {
                        airportInfo = (AirportInfo) it.next();
                        if (airspaceZone.containsPoint(airportInfo.latitude, airportInfo.longitude)) {
                            double crossTrackDistance = FileUtils.crossTrackDistance(navPoint.latitude, navPoint.longitude, navPoint2.latitude, navPoint2.longitude, airportInfo.latitude, airportInfo.longitude);
                            // A site already listed from another leg stays where it is when its
                            // old cross-track magnitude is smaller or equal; only a strictly
                            // closer leg moves it. For example, an old value of -4 against a new
                            // 1.5 removes the old entry and re-inserts the site here.
                            if (arrayList.contains(airportInfo)) {
                                int indexOf = arrayList.indexOf(airportInfo);
                                if (!(Math.abs(((Double) arrayList2.get(indexOf)).doubleValue()) > Math.abs(crossTrackDistance))) {
                                    continue;
                                }
                                arrayList.remove(indexOf);
                                arrayList2.remove(indexOf);
                                // When the removed entry lay before this leg's block, the block
                                // shifts left by one, so its start index follows.
                                if (indexOf < size) size--;
                            }
                            // The distance from the leg's start point, in NM, is written onto the
                            // shared site object and is the sort key for the insertion below. An
                            // entry left in an earlier leg keeps the value computed there.
                            airportInfo.distance = FileUtils.haversineDistance(navPoint.latitude, navPoint.longitude, airportInfo.latitude, airportInfo.longitude, "NM");
                            if (arrayList.size() == 0) {
                                arrayList.add(airportInfo);
                                arrayList2.add(Double.valueOf(crossTrackDistance));
                            } else {
                                // The scan runs backward over this leg's block only and stops at
                                // the first entry strictly closer than the new site, which goes
                                // right after it; ties therefore go before equal entries. Example:
                                // block distances 2, 5, 9 and a new 6 check 9, then 5, and insert
                                // at the position of 9, giving 2, 5, 6, 9.
                                int size2 = arrayList.size();
                                for (int size3 = arrayList.size() - 1; size3 >= size; size3--) {
                                    Object obj2 = arrayList.get(size3);
                                    // Entries that are neither AirportInfo nor UlmField are read
                                    // as Heliport, the only other kind added.
                                    if ((obj2 instanceof AirportInfo ? ((AirportInfo) obj2).distance : obj2 instanceof UlmField ? ((UlmField) obj2).distance : ((Heliport) obj2).distance) < airportInfo.distance) {
                                        break;
                                    }
                                    size2--;
                                }
                                arrayList.add(size2, airportInfo);
                                arrayList2.add(size2, Double.valueOf(crossTrackDistance));
                            }
                        }
                    }
                }
                // ULM fields go through the same corridor, duplicate and ordered-insert steps, so
                // all three kinds share one distance order within a leg.
                if (AppSettings.getInstance().prefs.getInt("DOS_ULM", 2) == 1) {
                    Iterator it2 = AppState.getInstance().ulmBases.iterator();
                    while (it2.hasNext()) {
                        UlmField ulmField = (UlmField) it2.next();
                        if (airspaceZone.containsPoint(ulmField.latitude, ulmField.longitude)) {
                            double crossTrackDistance2 = FileUtils.crossTrackDistance(navPoint.latitude, navPoint.longitude, navPoint2.latitude, navPoint2.longitude, ulmField.latitude, ulmField.longitude);
                            if (arrayList.contains(ulmField)) {
                                int indexOf2 = arrayList.indexOf(ulmField);
                                if (!(Math.abs(((Double) arrayList2.get(indexOf2)).doubleValue()) > Math.abs(crossTrackDistance2))) {
                                    continue;
                                }
                                arrayList.remove(indexOf2);
                                arrayList2.remove(indexOf2);
                                if (indexOf2 < size) size--;
                            }
                            ulmField.distance = FileUtils.haversineDistance(navPoint.latitude, navPoint.longitude, ulmField.latitude, ulmField.longitude, "NM");
                            if (arrayList.size() == 0) {
                                arrayList.add(ulmField);
                                arrayList2.add(Double.valueOf(crossTrackDistance2));
                            } else {
                                int size4 = arrayList.size();
                                for (int size5 = arrayList.size() - 1; size5 >= size; size5--) {
                                    Object obj3 = arrayList.get(size5);
                                    if ((obj3 instanceof AirportInfo ? ((AirportInfo) obj3).distance : obj3 instanceof UlmField ? ((UlmField) obj3).distance : ((Heliport) obj3).distance) < ulmField.distance) {
                                        break;
                                    }
                                    size4--;
                                }
                                arrayList.add(size4, ulmField);
                                arrayList2.add(size4, Double.valueOf(crossTrackDistance2));
                            }
                        }
                    }
                }
                // Helicopter sites repeat the same steps, and their distance is likewise
                // overwritten only when they are added for this leg.
                if (AppSettings.getInstance().prefs.getInt("DOS_HELI", 2) == 1) {
                    Iterator it3 = AppState.getInstance().helistations.iterator();
                    while (it3.hasNext()) {
                        Heliport heliport = (Heliport) it3.next();
                        if (airspaceZone.containsPoint(heliport.latitude, heliport.longitude)) {
                            double crossTrackDistance3 = FileUtils.crossTrackDistance(navPoint.latitude, navPoint.longitude, navPoint2.latitude, navPoint2.longitude, heliport.latitude, heliport.longitude);
                            if (arrayList.contains(heliport)) {
                                int indexOf3 = arrayList.indexOf(heliport);
                                if (!(Math.abs(((Double) arrayList2.get(indexOf3)).doubleValue()) > Math.abs(crossTrackDistance3))) {
                                    continue;
                                }
                                arrayList.remove(indexOf3);
                                arrayList2.remove(indexOf3);
                                if (indexOf3 < size) size--;
                            }
                            heliport.distance = FileUtils.haversineDistance(navPoint.latitude, navPoint.longitude, heliport.latitude, heliport.longitude, "NM");
                            if (arrayList.size() == 0) {
                                arrayList.add(heliport);
                                arrayList2.add(Double.valueOf(crossTrackDistance3));
                            } else {
                                int size6 = arrayList.size();
                                for (int size7 = arrayList.size() - 1; size7 >= size; size7--) {
                                    Object obj4 = arrayList.get(size7);
                                    if ((obj4 instanceof AirportInfo ? ((AirportInfo) obj4).distance : obj4 instanceof UlmField ? ((UlmField) obj4).distance : ((Heliport) obj4).distance) < heliport.distance) {
                                        break;
                                    }
                                    size6--;
                                }
                                arrayList.add(size6, heliport);
                                arrayList2.add(size6, Double.valueOf(crossTrackDistance3));
                            }
                        }
                    }
                }
                i++;
            }
            // A new adapter is built on each refresh with type 0 and this fragment as owner, which
            // lets it read distances by row.
            DossierListAdapter dossierListAdapter = new DossierListAdapter(this, getActivity(), terrains, 0);
            ListView listView = (ListView) rootView.findViewById(R.id.tab_dossier_terrains_list);
            listView.setAdapter(dossierListAdapter);
            listView.invalidate();
            listView.setOnItemClickListener(new ItemClickListener(this, dossierListAdapter, 0));
            active = false;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.tab_dossier_terrains, viewGroup, false);
        rootView = inflate;
        return inflate;
    }
}
