/*
 * TimerTask whose mode selects the job. Modes 0 to 3 forward work to a CheckTask on the owning
 * screen's UI thread, through runOnUiThread or the activity handler. Any other mode rebuilds a
 * ProfilDeVol's vertical profile on the timer thread. It samples terrain heights along the current
 * track, then records for each relevant airspace the distances at which the track crosses its
 * border, and finally requests a redraw with postInvalidate.
 */
package fr.alvatix.aviation;

import java.util.Collections;
import java.util.Iterator;
import java.util.TimerTask;

public final class RefreshTimerTask extends TimerTask {
    public final Object target;
    public final int mode;

    public RefreshTimerTask(int i, Object obj) {
        super();
        this.mode = i;
        this.target = obj;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            // Modes 0 and 3 get an InputWatcher whose owner is the activity. The CheckTask
            // receives this timer task.
            case 0:
                ((ExploDocActivity) ((InputWatcher) this.target).owner).runOnUiThread(new CheckTask(4, this));
                return;
            case 1:
                InputWatcher watcher = (InputWatcher) this.target;
                ((SearchFilterDialogFragment) watcher.owner).getActivity().runOnUiThread(new CheckTask(8, (SearchFilterDialogFragment) watcher.owner));
                return;
            case 2:
                ((MainActivity) this.target).handler.post(new CheckTask(16, this));
                return;
            case 3:
                ((ManageUWActivity) ((InputWatcher) this.target).owner).runOnUiThread(new CheckTask(17, this));
                return;
            default:
                ProfilDeVol vol = (ProfilDeVol) this.target;
                // The rebuild only happens while the profile view's refreshTimer is set. With the
                // SRTM database closed, the profile is just redrawn. The loading and drawing flags
                // stop a rebuild from starting during another rebuild or a draw.
                if (((MainActivity) vol.getContext()).profileView.refreshTimer != null) {
                    if (!SrtmDatabase.getInstance().isDatabaseOpen()) {
                        vol.postInvalidate();
                    } else if (!vol.loading && !vol.drawing) {
                        vol.loading = true;
                        vol.terrainHeights.clear();
                        double startLatitude = AppState.getInstance().origin.latitude;
                        double startLongitude = AppState.getInstance().origin.longitude;
                        double bearingDegrees = AppState.getInstance().origin.track;
                        // baseAltitude starts at -9999 and then holds the previous sample. A -9999
                        // reading therefore repeats the last height, and leading missing samples
                        // stay at -9999.
                        vol.baseAltitude = -9999;
                        LatLon endPoint = new LatLon(0.0d, 0.0d);
                        float minAltitude = 99999.0f;
                        float maxAltitude = -9999.0f;
                        // Sample the terrain elevation at 101 points along the track ahead
                        for (int step = 0; ((float) step) <= 100.0f; step++) {
                            // The distance is step * 20 / 100, running from 0 to 20 in steps of
                            // 0.2, so step 50 gives 10.0. After the loop, endPoint is the farthest
                            // sample and serves as the end of the track segment tested below.
                            endPoint = FileUtils.destinationLatLon(startLatitude, startLongitude, bearingDegrees, (((float) step) * 20.0f) / 100.0f);
                            int altitude = SrtmDatabase.getInstance().getElevationFeet(endPoint.latitude, endPoint.longitude);
                            if (altitude == -9999) {
                                altitude = vol.baseAltitude;
                            }
                            vol.terrainHeights.add(altitude);
                            vol.baseAltitude = altitude;
                            float fAltitude = (float) altitude;
                            // The minimum feeds the airspace filter below, and only the maximum is
                            // stored on the view.
                            if (minAltitude > fAltitude) {
                                minAltitude = fAltitude;
                            }
                            if (maxAltitude < fAltitude) {
                                maxAltitude = fAltitude;
                            }
                        }
                        vol.maxAltitude = maxAltitude;
                        vol.segments.clear();
                        // Shared buffer filled by intersectsBox and computeOrientation. The code
                        // treats result[0] == 1 as a crossing, located at result[1] and result[2].
                        double[] result = {0.0d, 0.0d, 0.0d, 0.0d, 0.0d};
                        Iterator<AirspaceZone> it = AppState.getInstance().airspaces.iterator();
                        while (it.hasNext()) {
                            AirspaceZone airspace = it.next();
                            // Only airspaces enabled for the profile and affected at the view's
                            // ceiling and the lowest sampled terrain are tested.
                            if (ProfilDeVol.isProfileEnabled(airspace)) {
                                if (airspace.isAffectedAt(vol.ceiling, minAltitude)) {
                                    boolean inclu = false;
                                    if (airspace.intersectsBox(startLatitude, startLongitude, endPoint.latitude, endPoint.longitude, result)) {
                                        // Each pair of consecutive border points is tested as one
                                        // edge against the start-to-end segment.
                                        for (int i = 0; i < airspace.points.size() - 1; i++) {
                                            ScreenPoint p1 = (ScreenPoint) airspace.points.get(i);
                                            ScreenPoint p2 = (ScreenPoint) airspace.points.get(i + 1);
                                            FileUtils.computeOrientation(startLatitude, startLongitude, endPoint.latitude, endPoint.longitude, p1.pointX, p1.pointY, p2.pointX, p2.pointY, result);
                                            if (result[0] == 1.0d) {
                                                inclu = true;
                                                RouteHolder found = null;
                                                // Looks for an existing holder for this airspace, so
                                                // that all crossings of one airspace collect in a
                                                // single RouteHolder.
                                                Iterator<RouteHolder> it2 = vol.segments.iterator();
                                                while (true) {
                                                    if (!it2.hasNext()) {
                                                        break;
                                                    }
                                                    RouteHolder hit2 = it2.next();
                                                    if (hit2.selectedItem.equals(airspace)) {
                                                        found = hit2;
                                                        break;
                                                    }
                                                }
                                                // Distance in NM from the start to the crossing. The
                                                // list is re-sorted after each addition, and loaded
                                                // records whether the start lies inside the
                                                // airspace.
                                                double distance = FileUtils.haversineDistance(result[1], result[2], startLatitude, startLongitude, "NM");
                                                if (found == null) {
                                                    found = new RouteHolder();
                                                    found.selectedItem = airspace;
                                                    found.loaded = airspace.containsPoint(startLatitude, startLongitude);
                                                    vol.segments.add(found);
                                                }
                                                found.items.add(distance);
                                                Collections.sort(found.items, new SortComparator(3));
                                            }
                                        }
                                    }
                                    // No border crossed but the start point lies inside: cover the whole profile
                                    if (!inclu && airspace.containsPoint(startLatitude, startLongitude)) {
                                        RouteHolder hit = new RouteHolder();
                                        hit.selectedItem = airspace;
                                        hit.loaded = false;
                                        vol.segments.add(hit);
                                        // The bounds -5 and 25 lie beyond the 0 to 20 sampled
                                        // range on both sides.
                                        hit.items.add(-5.0);
                                        hit.items.add(25.0);
                                    }
                                }
                            }
                        }
                        // extraSegments gets the same holders as segments. loading is cleared
                        // before postInvalidate, so the redraw sees the finished data.
                        vol.extraSegments.clear();
                        vol.extraSegments.addAll(vol.segments);
                        vol.loading = false;
                        vol.postInvalidate();
                        return;
                    }
                }
                return;
        }
    }
}
