/*
 * Builds the dossier weather tab. For each leg of the current navigation it gathers the METARs and
 * TAFs whose position lies in the leg's corridor. It then draws them as station headers and report
 * rows, followed by links to the MeteoFranceData PDFs that exist on disk. weatherItems and
 * distances are parallel lists: one index holds a report and its signed cross-track distance from
 * the leg. refreshContent works only when rootView exists and the inherited active flag is set,
 * and it clears that flag at the end, so later calls return early until the flag is set again.
 */
package fr.alvatix.aviation;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import androidx.core.content.ContextCompat;

public class WeatherTabFragment extends BaseTabFragment {
    /**
     * A mixed list of MetarData and WeatherInfo, grouped by the leg that first found each report.
     * Within a group, items are ordered by distance from that leg's start point.
     */
    public final ArrayList weatherItems = new ArrayList<>();
    /**
     * Boxed doubles matched to weatherItems by index. The sign gives the side of the leg. When a
     * report falls in several corridors, the value smallest in magnitude is kept.
     */
    public final ArrayList distances = new ArrayList<>();
    public View rootView;

    @Override
    public final void refreshContent() {
        Log.d("DossierTabWeather", "init");
        // There is nothing to draw into until onCreateView has inflated the layout.
        if (rootView == null) return;
        if (!active) return;
        weatherItems.clear();
        distances.clear();
        // Walks consecutive point pairs. With fewer than two points no leg runs, and only the
        // documentation section is drawn.
        for (int i = 0; i < AppState.getInstance().navigation.points.size() - 1; i++) {
            NavPoint p1 = (NavPoint) AppState.getInstance().navigation.points.get(i);
            NavPoint p2 = (NavPoint) AppState.getInstance().navigation.points.get(i + 1);
            boolean isDirect = true;
            AirspaceZone corridor = DossierActivity.buildCorridor(p1, p2, isDirect);
            // Items for this leg are inserted at or after this index, so earlier legs' items are
            // never reordered.
            int start = weatherItems.size();
            // metars must hold only MetarData, or the loop throws ClassCastException.
            for (MetarData m : (ArrayList<MetarData>) AppState.getInstance().metars) {
                if (corridor.containsPoint(m.latitude, m.longitude)) {
                    double lateralDist = FileUtils.crossTrackDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude, m.latitude, m.longitude);
                    // A report already listed by an earlier leg keeps its place. Only its lateral
                    // distance is replaced, and only when this leg passes closer.
                    if (weatherItems.contains(m)) {
                        int index = weatherItems.indexOf(m);
                        double oldDistance = (double) distances.get(index);
                        if (Math.abs(oldDistance) > Math.abs(lateralDist)) {
                            distances.remove(index);
                            distances.add(index, lateralDist);
                        }
                    } else {
                        // The great-circle distance in NM from the leg's start is stored on the
                        // report itself and serves as the sort key.
                        m.distance = FileUtils.haversineDistance(p1.latitude, p1.longitude, m.latitude, m.longitude, "NM");
                        if (weatherItems.size() != 0) {
                            // Items of the current leg stay sorted by distance from the leg start
                            int iDest = weatherItems.size();
                            // Steps back from the end past items whose distance is not smaller
                            // than the new one. For example, with leg items at 5, 12 and 20 NM, a
                            // new 15 NM report stops at 12 and is inserted between 12 and 20. An
                            // item with an equal distance ends up after the new one.
                            for (int m2 = weatherItems.size() - 1; m2 >= start; m2--) {
                                Object dm = weatherItems.get(m2);
                                if ((dm instanceof MetarData ? ((MetarData) dm).distance : ((WeatherInfo) dm).distance) < m.distance) {
                                    break;
                                }
                                iDest--;
                            }
                            weatherItems.add(iDest, m);
                            distances.add(iDest, lateralDist);
                        } else {
                            weatherItems.add(m);
                            distances.add(lateralDist);
                        }
                    }
                }
            }
            // TAFs share this leg's sorted segment with the METARs. A TAF at the same distance as
            // a METAR already placed is inserted before it.
            for (WeatherInfo t : (ArrayList<WeatherInfo>) AppState.getInstance().tafs) {
                if (corridor.containsPoint(t.latitude, t.longitude)) {
                    double lateralDist = FileUtils.crossTrackDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude, t.latitude, t.longitude);
                    if (weatherItems.contains(t)) {
                        int index = weatherItems.indexOf(t);
                        double oldDistance = (double) distances.get(index);
                        if (Math.abs(oldDistance) > Math.abs(lateralDist)) {
                            distances.remove(index);
                            distances.add(index, lateralDist);
                        }
                    } else {
                        t.distance = FileUtils.haversineDistance(p1.latitude, p1.longitude, t.latitude, t.longitude, "NM");
                        if (weatherItems.size() != 0) {
                            int iDest = weatherItems.size();
                            for (int m2 = weatherItems.size() - 1; m2 >= start; m2--) {
                                Object dm = weatherItems.get(m2);
                                if ((dm instanceof MetarData ? ((MetarData) dm).distance : ((WeatherInfo) dm).distance) < t.distance) {
                                    break;
                                }
                                iDest--;
                            }
                            weatherItems.add(iDest, t);
                            distances.add(iDest, lateralDist);
                        } else {
                            weatherItems.add(t);
                            distances.add(lateralDist);
                        }
                    }
                }
            }
        }
        // The container is rebuilt from scratch on every refresh.
        LinearLayout mainContent = rootView.findViewById(R.id.main_content);
        mainContent.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A header is added only when the station differs from the previous item's, so consecutive
        // reports for one station share one title.
        String previousId = "";
        for (Object obj : weatherItems) {
            if (obj instanceof MetarData) {
                MetarData m = (MetarData) obj;
                // The contains check above keeps each report listed once, so indexOf returns this
                // item's own slot.
                double distance = (double) distances.get(weatherItems.indexOf(obj));
                if (!previousId.equals(m.station)) {
                    previousId = m.station;
                    TextView title = new TextView(getContext());
                    String header = "";
                    // Stations whose absolute distance is below 0.5 are labelled "(sur la route)".
                    // Farther ones show the absolute distance rounded to a whole number, with
                    // "gauche" when negative and "droite" otherwise. For example, -3.4 prints 3
                    // and "gauche".
                    if (Math.abs(distance) >= 0.5) {
                        Locale l = Locale.US;
                        // The station code is matched against the upper-cased airport code. A
                        // station missing from AeroDatabase gets an empty name.
                        Cursor cursor = AeroDatabase.getInstance().db.rawQuery("SELECT AdNomComplet FROM AdS WHERE UPPER(Ad_lk) = ?", new String[]{m.station});
                        String fullName = cursor.moveToFirst() ? cursor.getString(0) : "";
                        cursor.close();
                        header = header + String.format(l, "%s %s (%.0f %s / %s)", m.station, fullName, Math.abs(distance), FileUtils.getDistanceUnit(), distance < 0 ? "gauche" : "droite");
                    } else {
                        Cursor cursor = AeroDatabase.getInstance().db.rawQuery("SELECT AdNomComplet FROM AdS WHERE UPPER(Ad_lk) = ?", new String[]{m.station});
                        String fullName = cursor.moveToFirst() ? cursor.getString(0) : "";
                        cursor.close();
                        header = (header + m.station + " " + fullName) + " (sur la route)";
                    }
                    title.setText(header);
                    title.setTextSize(18);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    mainContent.addView(title);
                }
                // The row is inflated with the parent only for layout parameters, then added to
                // mainContent below.
                View el = inflater.inflate(R.layout.list_item_weather, (ViewGroup) rootView.getParent(), false);
                ImageView categoryColor = el.findViewById(R.id.category_color);
                // flightCategory must be non-null for this switch. Values other than the four
                // listed keep the unknown icon.
                int res = R.drawable.weather_unknown;
                switch (m.flightCategory) {
                    case "VFR":
                        res = R.drawable.weather_vfr;
                        break;
                    case "IFR":
                        res = R.drawable.weather_ifr;
                        break;
                    case "MVFR":
                        res = R.drawable.weather_mvfr;
                        break;
                    case "LIFR":
                        res = R.drawable.weather_lifr;
                        break;
                }
                categoryColor.setBackgroundResource(res);
                // INVISIBLE rather than GONE keeps every row's layout the same whether or not the
                // marker shows.
                el.findViewById(R.id.is_new_to_read).setVisibility(m.isNew ? View.VISIBLE : View.INVISIBLE);
                ((TextView) el.findViewById(R.id.station_info)).setText("METAR : " + m.rawText);
                mainContent.addView(el);
            }
            if (obj instanceof WeatherInfo) {
                WeatherInfo t = (WeatherInfo) obj;
                // As with METARs, each TAF appears once, so this is its own slot.
                double distance = (double) distances.get(weatherItems.indexOf(obj));
                if (!previousId.equals(t.id)) {
                    previousId = t.id;
                    TextView title = new TextView(getContext());
                    String header = "";
                    // Same header rule as for METARs, keyed by the TAF's id.
                    if (Math.abs(distance) >= 0.5) {
                        Locale l = Locale.US;
                        Cursor cursor = AeroDatabase.getInstance().db.rawQuery("SELECT AdNomComplet FROM AdS WHERE UPPER(Ad_lk) = ?", new String[]{t.id});
                        String fullName = cursor.moveToFirst() ? cursor.getString(0) : "";
                        cursor.close();
                        header = header + String.format(l, "%s %s (%.0f %s / %s)", t.id, fullName, Math.abs(distance), FileUtils.getDistanceUnit(), distance < 0 ? "gauche" : "droite");
                    } else {
                        Cursor cursor = AeroDatabase.getInstance().db.rawQuery("SELECT AdNomComplet FROM AdS WHERE UPPER(Ad_lk) = ?", new String[]{t.id});
                        String fullName = cursor.moveToFirst() ? cursor.getString(0) : "";
                        cursor.close();
                        header = (header + t.id + " " + fullName) + " (sur la route)";
                    }
                    title.setText(header);
                    title.setTextSize(18);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    mainContent.addView(title);
                }
                View el = inflater.inflate(R.layout.list_item_weather, (ViewGroup) rootView.getParent(), false);
                ((ImageView) el.findViewById(R.id.category_color)).setBackgroundResource(t.getCategoryIconRes());
                el.findViewById(R.id.is_new_to_read).setVisibility(t.isNew ? View.VISIBLE : View.INVISIBLE);
                ((TextView) el.findViewById(R.id.station_info)).setText("TAF " + (t.isLong ? "LONG" : "COURT") + " : " + t.rawText);
                mainContent.addView(el);
            }
        }
        // The documentation heading is always added, even when no leg found any reports.
        TextView aviationDoc = new TextView(getContext());
        aviationDoc.setText(getResources().getText(R.string.aviation_documentation));
        aviationDoc.setTextSize(18);
        aviationDoc.setTypeface(Typeface.DEFAULT_BOLD);
        mainContent.addView(aviationDoc);
        // A single listener with action 4 serves every link. Each link's tag carries its PDF path.
        ActionClickListener2 clickListener = new ActionClickListener2(4, this);
        // A new MeteoFranceData is built on each refresh, and only entries whose PDF already
        // exists on disk get a link.
        for (SavedFileInfo savedFile : new MeteoFranceData().items) {
            if (new File(savedFile.buildFilePath("PDF")).exists()) {
                TextView pdfLink = new TextView(getContext());
                // savedFile.date is read as seconds and multiplied by 1000 for Date. A non-numeric
                // value throws NumberFormatException.
                pdfLink.setText(savedFile.code + " " + savedFile.title + " " + savedFile.kind + " " + savedFile.region + " (" + new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(new Date(Long.parseLong(savedFile.date) * 1000)) + ")");
                pdfLink.setTag(savedFile.buildFilePath("PDF"));
                pdfLink.setTextSize(18);
                pdfLink.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.blueLink));
                pdfLink.setTypeface(Typeface.DEFAULT_BOLD);
                pdfLink.setOnClickListener(clickListener);
                mainContent.addView(pdfLink);
                // -2 is WRAP_CONTENT for both dimensions. The 20 dp start margin indents the links
                // under the heading.
                LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.setMarginStart((int) FileUtils.dpToPx(20.0f, rootView.getContext()));
                pdfLink.setLayoutParams(params);
            }
        }
        active = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before refreshContent runs, because that method returns at once
        // while it is null.
        rootView = inflater.inflate(R.layout.content_dossier_weather, container, false);
        refreshContent();
        return rootView;
    }
}
