/*
 * Builds the NOTAM tab of the flight dossier. refreshContent keeps each FIR zone from AppState
 * that the planned route touches, either because a route point lies inside it or because a route
 * leg crosses one of its edges. It lists those zones as radio buttons and shows the first one.
 * showNotam then fetches that FIR's NOTAM list and keeps the NOTAMs near each leg's corridor. It
 * applies the saved level, date and obstacle filters and renders everything as one HTML text. The
 * `read` flag on each NOTAM is shared state between the leg pass and the later passes.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class NotamTabFragment extends BaseTabFragment implements UrlHandler {
    /**
     * FIR zones crossed by the route, in firSpaces order; position i matches radio button tag i
     * and the selectedIndex that showNotam receives.
     */
    public final ArrayList notamList = new ArrayList();
    /**
     * Set only by onCreateView; refreshContent and showNotam find their views through it, so
     * neither may run before the view is created.
     */
    public View rootView;

    @Override
    public final void openUrl(String url) {
        // Only URLs ending in "pdf" are handled; the document is looked up by the full URL string
        // used as a name, and any other link is ignored.
        if (url.endsWith("pdf")) {
            FileUtils.runWithProgress(this.getActivity(), DocumentationManager.getInstance().findDocumentByName(url));
        }
    }

    @Override
    public final void refreshContent() {
        Log.d("DossierTabNotams", "init");
        // Work is done only while `active` is set, and it is cleared at the end, so repeated calls
        // do nothing until something sets it again.
        if (active) {
            notamList.clear();
            // Output buffer filled by computeOrientation; only element 0 is read, and a value of
            // 1.0 is taken as a crossing.
            double[] orientation = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};

            for (NamedEntry z : AppState.getInstance().firSpaces) {
                boolean isInternal = false;

                // First test: the zone is kept as soon as any route point lies inside it.
                for (NavPoint p : (ArrayList<NavPoint>) AppState.getInstance().navigation.points) {
                    if (z.containsPoint(p.latitude, p.longitude)) {
                        isInternal = true;
                        break;
                    }
                }

                // Second test, for zones with no route point inside: each pair of consecutive
                // boundary points (i, i+1) is checked against every leg, so a closing edge is
                // tested only if the last boundary point repeats the first.
                if (!isInternal) {
                    for (int i = 0; i < z.points.size() - 1; ++i) {
                        ScreenPoint sp1 = (ScreenPoint) z.points.get(i);
                        ScreenPoint sp2 = (ScreenPoint) z.points.get(i + 1);

                        for (int j = 1; j < AppState.getInstance().navigation.points.size(); ++j) {
                            NavPoint navPoint1 = (NavPoint) AppState.getInstance().navigation.points.get(j);
                            NavPoint navPoint2 = (NavPoint) AppState.getInstance().navigation.points.get(j - 1);
                            FileUtils.computeOrientation(navPoint2.latitude, navPoint2.longitude, navPoint1.latitude, navPoint1.longitude, sp1.pointX, sp1.pointY, sp2.pointX, sp2.pointY, orientation);
                            // One crossing is enough; the inner break and the check below leave
                            // both loops at once.
                            if (orientation[0] == 1.0) {
                                isInternal = true;
                                break;
                            }
                        }

                        if (isInternal) {
                            break;
                        }
                    }
                }

                if (isInternal) {
                    notamList.add(z);
                }
            }

            if (notamList.size() != 0) {
                RadioGroup notamGroup = (RadioGroup) rootView.findViewById(R.id.layoutNotamGroup);
                notamGroup.removeAllViews();
                // One listener serves every button; the button's tag tells it which notamList
                // index was picked.
                ActionClickListener2 notamListener = new ActionClickListener2(3, this);
                int i = 0;

                Iterator<NamedEntry> airspaceIterator = notamList.iterator();
                while (airspaceIterator.hasNext()) {
                    NamedEntry item = (NamedEntry) airspaceIterator.next();
                    RadioButton radioButton = new RadioButton(getContext());
                    radioButton.setText(item.label);
                    // The tag is the index into notamList, counted in the same order the iterator
                    // yields.
                    radioButton.setTag(i);
                    radioButton.setOnClickListener(notamListener);
                    notamGroup.addView(radioButton);
                    ++i;
                }

                // With a single FIR there is nothing to choose, so the group is hidden but the
                // button is still checked below.
                if (notamList.size() == 1) {
                    notamGroup.setVisibility(View.GONE);
                } else {
                    notamGroup.setVisibility(View.VISIBLE);
                }

                ((RadioButton) notamGroup.getChildAt(0)).setChecked(true);
            }
            // Called even when no zone matched; showNotam returns at once on an empty list, so the
            // text view keeps its previous contents.
            showNotam(0);
            active = false;
        }

    }

    /**
     * Renders the NOTAMs of notamList[selectedIndex] in three blocks: kept NOTAMs near the route
     * with an orange counter, then all inactive NOTAMs with a red counter, then filtered ones in
     * grey with their reason. Both counters show "n / total", where the total is patched in at the
     * end.
     */
    public final void showNotam(int selectedIndex) {
        if (notamList.size() != 0) {
            NamedEntry selectedAirspace = (NamedEntry) notamList.get(selectedIndex);
            StringBuilder sb = new StringBuilder();
            int notamCount = 0;
            double[] orientation = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
            // The preference is a slider step: step 40 means no limit (999), and any other step is
            // multiplied by 5, so step 10 becomes level 50.
            int minLevel = AppSettings.getInstance().prefs.getInt("NOTAM_FILTER_MIN_LEVEL", 0);
            if (minLevel == 40) minLevel = 999;
            else minLevel *= 5;
            int maxLevel = AppSettings.getInstance().prefs.getInt("NOTAM_FILTER_MAX_LEVEL", 40);
            if (maxLevel == 40) maxLevel = 999;
            else maxLevel *= 5;
            int minDate = AppSettings.getInstance().prefs.getInt("NOTAM_FILTER_MIN_DATE", 0);
            // The window opens at 00:00:00 UTC on today plus minDate days. With the defaults 0 and
            // 4 it runs from today 00:00:00 to 23:59:59 four days later.
            Calendar minDateCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            minDateCal.add(Calendar.DAY_OF_MONTH, minDate);
            minDateCal.set(Calendar.HOUR_OF_DAY, 0);
            minDateCal.set(Calendar.MINUTE, 0);
            minDateCal.set(Calendar.SECOND, 0);
            minDateCal.set(Calendar.MILLISECOND, 0);
            // Milliseconds are turned into seconds, the unit in which the bounds are compared with
            // startTime and endTime.
            long minDateLong = minDateCal.getTimeInMillis() / 1000L;
            int maxDate = AppSettings.getInstance().prefs.getInt("NOTAM_FILTER_MAX_DATE", 4);
            Calendar maxDateCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            maxDateCal.add(Calendar.DAY_OF_MONTH, maxDate);
            maxDateCal.set(Calendar.HOUR_OF_DAY, 23);
            maxDateCal.set(Calendar.MINUTE, 59);
            maxDateCal.set(Calendar.SECOND, 59);
            maxDateCal.set(Calendar.MILLISECOND, 0);
            long maxDateLong = maxDateCal.getTimeInMillis() / 1000L;
            boolean filterObstacles = AppSettings.getInstance().prefs.getBoolean("NOTAM_FILTER_OBSTACLES", false);
            ArrayList<NotamFormatter> filteredList = new ArrayList<>();
            ArrayList<String> reasons = new ArrayList<>();

            // The first Route whose title equals the zone label supplies the NOTAMs; with no match
            // the warning at 281 is shown.
            Route targetRoute = null;
            for (Route r : (ArrayList<Route>) AppState.getInstance().notamsFir) {
                if (r.title.equals(selectedAirspace.label)) {
                    targetRoute = r;
                    break;
                }
            }
            if (targetRoute != null) {
                ArrayList notamEntries = targetRoute.items;

                int filtered;

                // Resets read on every entry, so each entry is taken at most once across all
                // legs.
                for (Iterator<NotamFormatter> iterator = notamEntries.iterator(); iterator.hasNext(); (iterator.next()).read = false) ;

                Iterator<NotamFormatter> iterator;

                // `filtered` is the leg index here, and it is reused from 0 as the index into
                // `reasons` at 273.
                for (filtered = 0; filtered < AppState.getInstance().navigation.points.size() - 1; ++filtered) {
                    NavPoint wp1 = (NavPoint) AppState.getInstance().navigation.points.get(filtered);
                    NavPoint wp2 = (NavPoint) AppState.getInstance().navigation.points.get(filtered + 1);
                    // The corridor is rebuilt for each leg, between points filtered and
                    // filtered+1.
                    AirspaceZone corridor = DossierActivity.buildCorridor(wp1, wp2, false);

                    for (iterator = notamEntries.iterator(); iterator.hasNext(); ) {
                        NotamFormatter notamItem = iterator.next();
                        // Skipping NOTAMs already marked read means a NOTAM near two legs is
                        // handled once. Inactive NOTAMs are never tested here and are all picked
                        // up at 260.
                        if (!notamItem.read && notamItem.active) {
                            if (corridor.containsPoint(notamItem.latitude, notamItem.longitude)) {
                                notamItem.read = true;
                            } else {
                                double lat = (double) notamItem.latitude;
                                double lon = (double) notamItem.longitude;
                                short radiusNm = notamItem.radius;
                                // square enclosing the notam circle, corners at radius * sqrt(2)
                                AirspaceZone circle = new AirspaceZone();
                                double radius = (double) radiusNm * Math.sqrt(2.0);
                                LatLon ptA = FileUtils.destinationLatLon(lat, lon, 315.0, radius);
                                LatLon ptB = FileUtils.destinationLatLon(lat, lon, 225.0, radius);
                                LatLon ptC = FileUtils.destinationLatLon(lat, lon, 45.0, radius);
                                LatLon ptD = FileUtils.destinationLatLon(lat, lon, 135.0, radius);
                                // Corners are added NW, NE, SE, SW and then NW again, so the edge
                                // loop at 189 also covers the closing side.
                                circle.points.add(new ScreenPoint((float) ptA.latitude, (float) ptA.longitude));
                                circle.points.add(new ScreenPoint((float) ptC.latitude, (float) ptC.longitude));
                                circle.points.add(new ScreenPoint((float) ptD.latitude, (float) ptD.longitude));
                                circle.points.add(new ScreenPoint((float) ptB.latitude, (float) ptB.longitude));
                                circle.points.add(new ScreenPoint((float) ptA.latitude, (float) ptA.longitude));

                                // If either end of the leg lies inside the square, the NOTAM is
                                // taken without the edge tests.
                                if (circle.containsPoint(wp1.latitude, wp1.longitude) || circle.containsPoint(wp2.latitude, wp2.longitude)) {
                                    notamItem.read = true;
                                } else {
                                    // Last resort: each corridor edge is tested against each
                                    // square edge, and the first crossing marks the NOTAM read.
                                    for (int ci = 0; ci < corridor.points.size() - 1; ++ci) {
                                        ScreenPoint corridorStart = (ScreenPoint) corridor.points.get(ci);
                                        ScreenPoint corridorEnd = (ScreenPoint) corridor.points.get(ci + 1);

                                        for (int si = 0; si < circle.points.size() - 1; ++si) {
                                            ScreenPoint circleStart = (ScreenPoint) circle.points.get(si);
                                            ScreenPoint circleEnd = (ScreenPoint) circle.points.get(si + 1);
                                            FileUtils.computeOrientation(corridorStart.pointX, corridorStart.pointY, corridorEnd.pointX, corridorEnd.pointY, circleStart.pointX, circleStart.pointY, circleEnd.pointX, circleEnd.pointY, orientation);
                                            if (orientation[0] == 1.0) {
                                                notamItem.read = true;
                                                break;
                                            }
                                        }

                                        if (notamItem.read) {
                                            break;
                                        }
                                    }
                                }
                            }

                            if (notamItem.read) {
                                String reason = null;

                                // A NOTAM passes if its lower or upper limit falls inside
                                // [minLevel, maxLevel], or if its span covers the whole range.
                                // With the defaults (0 to 999) anything from 0 to 999 passes.
                                boolean filterByAltitude =
                                        (minLevel <= notamItem.lowerLimit && notamItem.lowerLimit <= maxLevel) ||
                                                (minLevel <= notamItem.upperLimit && notamItem.upperLimit <= maxLevel) ||
                                                (notamItem.lowerLimit <= minLevel && minLevel <= notamItem.upperLimit && notamItem.lowerLimit <= maxLevel && maxLevel <= notamItem.upperLimit);
                                // Later filters overwrite `reason`, so when several apply, the
                                // last one (obstacle, then date, then level) is the one shown.
                                if (!filterByAltitude) {
                                    reason = "niveau";
                                    Locale locale = Locale.US;
                                    Log.d("DossierTabNotams", "Notam level filtered " + notamItem.lowerLimit + "/" + notamItem.upperLimit + " (" + notamItem.text.substring(0, Math.min(13, notamItem.text.length())) + ")");
                                }
                                // For permanent NOTAMs this condition is true only when startTime
                                // is after maxDateLong. For example, a start before minDateLong
                                // fails both parts of the second clause and is kept.
                                if (notamItem.permanent) {
                                    if ((minDateLong > notamItem.startTime || notamItem.startTime > maxDateLong) &&
                                            (notamItem.startTime > minDateLong || notamItem.startTime > maxDateLong)) {
                                        reason = "date";
                                        Locale locale = Locale.US;
                                        Log.d("DossierTabNotams", "Notam date filtered " + notamItem.startTime + "~" + notamItem.endTime + " (" + notamItem.text.substring(0, Math.min(13, notamItem.text.length())) + ")");
                                    }
                                } else if ((minDateLong > notamItem.startTime || notamItem.startTime > maxDateLong)
                                        && (minDateLong > notamItem.endTime || notamItem.endTime > maxDateLong)
                                        && (notamItem.startTime > minDateLong || minDateLong > notamItem.endTime || notamItem.startTime > maxDateLong || maxDateLong > notamItem.endTime)) {
                                    // Reached for non-permanent NOTAMs whose start and end both
                                    // fall outside the window and whose interval does not span the
                                    // whole window.
                                    reason = "date";
                                    Locale locale = Locale.US;
                                    Log.d("DossierTabNotams", "Notam date filtered " + notamItem.startTime + "~" + notamItem.endTime + " (" + notamItem.text.substring(0, Math.min(13, notamItem.text.length())) + ")");
                                }
                                // Applies only when the obstacle preference is on and the
                                // reference is "OB". The height is the upper limit in hundreds of
                                // feet minus the SRTM ground elevation.
                                if (filterObstacles && notamItem.reference.equals("OB")) {
                                    int groundElevation = SrtmDatabase.getInstance().getElevationFeet(notamItem.latitude, notamItem.longitude);
                                    // For example, upperLimit 15 with ground at 1200 ft gives 1500
                                    // - 1200 = 300 ft, which is below 500, so the NOTAM is
                                    // filtered.
                                    int obstacleHeight = notamItem.upperLimit * 100 - groundElevation;
                                    // A lookup result of -9999 skips the obstacle test, and the
                                    // NOTAM keeps whatever reason it already had.
                                    if (groundElevation != -9999) {
                                        if (obstacleHeight < 500) {
                                            reason = "obstacle" + ", sol " + groundElevation + " ft, hauteur calculée " + obstacleHeight + " ft";
                                            Log.d("DossierTabNotams", String.format(Locale.US, "Notam obstacle filtered %d/%d ~ elevation = %d ~ calculatedHeight = %d (%s) [%.6f, %.6f]", notamItem.lowerLimit, notamItem.upperLimit, groundElevation, obstacleHeight, notamItem.text.substring(0, Math.min(13, notamItem.text.length())), notamItem.latitude, notamItem.longitude));
                                        } else {
                                            Log.d("DossierTabNotams", String.format(Locale.US, "Notam obstacle NOT filtered %d/%d ~ elevation = %d ~ calculatedHeight = %d (%s) [%.6f, %.6f]", notamItem.lowerLimit, notamItem.upperLimit, groundElevation, obstacleHeight, notamItem.text.substring(0, Math.min(13, notamItem.text.length())), notamItem.latitude, notamItem.longitude));
                                        }
                                    }
                                }

                                // Only kept NOTAMs raise notamCount; the count is written before
                                // the total is known, so the ##TOTAL_CPT## marker is patched in at
                                // 284.
                                if (reason == null) {
                                    ++notamCount;
                                    sb.append(NotamFormatter.formatText(notamItem.text));

                                    Locale locale = Locale.US;
                                    sb.append("<br><font color=\"#FF8C00\">----- " + notamCount + " / ##TOTAL_CPT## -----</font><br><br>");
                                } else {
                                    filteredList.add(notamItem);
                                    reasons.add(reason);
                                }
                            }
                        }
                    }
                }

                // Every inactive NOTAM is still unread at this point, so all of them are listed
                // whatever their position.
                for (iterator = notamEntries.iterator(); iterator.hasNext(); ) {
                    NotamFormatter notamItem = iterator.next();
                    if (!notamItem.read && !notamItem.active) {
                        notamItem.read = true;
                        ++notamCount;

                        sb.append(NotamFormatter.formatText(notamItem.text));

                        Locale locale = Locale.US;
                        sb.append("<br><font color=\"#FF0000\">----- " + notamCount + " / ##TOTAL_CPT## -----</font><br><br>");
                    }
                }

                // The filtered list and `reasons` were filled together, so the same index pairs
                // each NOTAM with its reason.
                filtered = 0;
                for (NotamFormatter notamFormatter : filteredList) {
                    sb.append(NotamFormatter.formatText(notamFormatter.text));

                    sb.append(String.format("<br><font color=\"#888888\">----- Filtré (%s) -----</font><br><br>", reasons.get(filtered)));
                    ++filtered;
                }
            } else {
                // No FIR NOTAM list matched the selected zone's label.
                sb.append("<font color=\"#FF0000\"><b>SDVFR n'a trouvé aucun notam. Nous vous conseillons de vérifier la source officielle.</b></font>");
            }

            // The total counts kept and inactive NOTAMs only; filtered ones are not included.
            String text = sb.toString().replace("##TOTAL_CPT##", String.valueOf(notamCount));
            TextView tv = rootView.findViewById(R.id.layoutNotamTextDossier);
            tv.setText(Html.fromHtml(text));
            // Taps on links in the text go through NotamLinkMethod with this fragment, whose
            // openUrl handles PDF names.
            tv.setMovementMethod(new NotamLinkMethod(this));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Kept in rootView for the later lookups in refreshContent and showNotam.
        rootView = layoutInflater.inflate(R.layout.dossier_tab_notams, viewGroup, false);
        return rootView;
    }
}
