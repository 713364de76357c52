/*
 * Models one planned flight as an ordered list of NavPoint legs plus planning integers, and
 * computes each leg's distance, heading, terrain clearance, wind correction and climb, cruise and
 * descent timing. recalculate is the core: it walks the points in order and carries the altitude
 * reached at the end of one leg into the next. addPoint, setPointPosition, refresh and reset first
 * flag the affected legs through isVisible, so only those legs get their terrain resampled. Wind
 * comes from AppState.winds through findNearestAltitudeLayer, findNearestWindLayer and
 * computeLayerWinds. The plan is kept as a custom XML string in a SQLite Navigations table, and
 * can be exported as GPX, as a JiBX-marshalled flight plan or as a filled .pln text template.
 */
package fr.alvatix.aviation;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garmin.www8.xmlschemas.flightplan.v1.EmailT;
import com.garmin.www8.xmlschemas.flightplan.v1.FlightPlanT;
import com.garmin.www8.xmlschemas.flightplan.v1.PersonT;
import com.garmin.www8.xmlschemas.flightplan.v1.RoutePointT;
import com.garmin.www8.xmlschemas.flightplan.v1.RouteT;
import com.garmin.www8.xmlschemas.flightplan.v1.WaypointT;
import com.garmin.www8.xmlschemas.flightplan.v1.WaypointTableT;
import com.garmin.www8.xmlschemas.flightplan.v1.WaypointTypeT;
import com.veltedex.gpx.GpxType;
import com.veltedex.gpx.MetadataType;
import com.veltedex.gpx.PersonType;
import com.veltedex.gpx.RteType;
import com.veltedex.gpx.WptType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IMarshallingContext;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Only the fields annotated with SerializedName travel through Gson; every transient field is
 * skipped by Gson and is rebuilt from xml (through setXml and parseXml) or by recalculate.
 */
public final class Navigation {

   /**
    * Remote aircraft identifier, only stored and returned here; aircraft resolution uses
    * localAircraftId instead.
    */
   @com.google.gson.annotations.SerializedName("aircraftId")
   private Integer aircraftId;

   /**
    * Server row identifier, mapped to the JSON key "id"; a non-null value is what lets updateInDb
    * promote a NEW tag to PUSH.
    */
   @com.google.gson.annotations.SerializedName("id")
   private Integer serverId;

   /**
    * Local aircraft key; setLocalAircraftId also resolves the aircraft field from it.
    */
   @com.google.gson.annotations.SerializedName("localAircraftId")
   private Integer localAircraftId;

   /**
    * SQLite row id of this navigation; insertInDb sets it to -1 when the database is not open.
    */
   @com.google.gson.annotations.SerializedName("localId")
   private Integer localId;

   /**
    * Raw log entries from JSON; getLogs substitutes an empty list for null.
    */
   @com.google.gson.annotations.SerializedName("logs")
   private List<Object> logs;

   /**
    * Sync tag string; null is read as the NEW tag by getTag.
    */
   @com.google.gson.annotations.SerializedName("tag")
   private String tag;

   @com.google.gson.annotations.SerializedName("version")
   private Integer version;

   /**
    * Serialized XML form of the plan; setXml parses it into the transient fields and toXml
    * rebuilds and overwrites it.
    */
   @com.google.gson.annotations.SerializedName("xml")
   private String xml;
   /**
    * Supplies the cruise, climb and descent speeds and rates that recalculate and
    * computeLayerWinds dereference whenever there is at least one leg.
    */
   public transient Aircraft aircraft;
   /**
    * Index into points of the active point; reset sets it to 1 and refresh may move it;
    * out-of-range values make getDistanceFromCurrent return -9999.
    */
   public transient int activeIndex;
   public transient int alternateReserve;
   /**
    * distanceKm and distanceNm are sums of the leg great-circle distances, recomputed from zero on
    * every recalculate.
    */
   public transient double distanceKm;
   public transient double distanceNm;
   /**
    * The three devis strings are written out in a Devis block only when devisDeparture is
    * non-null.
    */
   public transient String devisAlternate;
   public transient String devisArrival;
   public transient String devisDeparture;
   /**
    * loadShedding, margin, mania, taxi, supplement and the two reserve fields are plain integers
    * round-tripped through the Devis block of the XML.
    */
   public transient int loadShedding;
   public transient int mania;
   public transient int margin;
   /**
    * Set by recalculate when at least one leg found no wind point.
    */
   public transient boolean missingLayers;
   /**
    * Order defines the legs: each point except the last holds the computed values for the leg to
    * the following point.
    */
   public transient ArrayList<NavPoint> points;
   public transient int reserveFinale;
   /**
    * Free float values persisted one per station element.
    */
   public transient ArrayList<Float> stations;
   public transient int supplement;
   public transient String title;
   /**
    * Sum of per-leg xtkAccum (distance × 60 / speed, no wind); totalWindDuration is the same sum
    * for timeAccum, the wind-corrected time.
    */
   public transient double totalDuration;
   public transient double totalWindDuration;
   public transient int taxi;
   public transient long updateTime;
   /**
    * Epoch milliseconds used to pick wind data by time; 0 means use the current clock.
    */
   public transient long referenceTime;

   /**
    * Runs reset, so AppState documentation must be loaded before construction to supply a default
    * aircraft.
    */
   public Navigation() {
      reset();
   }

   // Instance vide, sans valeurs par défaut
   public Navigation(int i) {
      points = new ArrayList<>();
      stations = new ArrayList<>();
   }

   /**
    * Advances one event: on TEXT it returns the text and moves on to the closing tag; on an empty
    * element it returns "" with the parser already on END_TAG, so callers' loops always resume
    * just after the element.
    */
   public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
      String result = "";
      if (parser.next() == XmlPullParser.TEXT) {
         result = parser.getText();
         parser.nextTag();
      }
      return result;
   }

   /**
    * Linear scan of AppState navaids for the first exact ident match; an empty name or no match
    * returns false and leaves point.waypoint untouched.
    */
   public static boolean attachNavaid(String navName, NavPoint point){
      if (!navName.equals("")) {
         for (Navaid navaid : AppState.getInstance().navaids) {
            if (navaid.ident.equals(navName)) {
               point.waypoint = navaid;
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Tries three sources in order, each skipped when it yields -9999: an aerodrome whose icao
    * equals the point name (its type value is returned), a heliport with the same name, then SRTM
    * at the point's coordinates; otherwise 0, also for a null point.
    */
   public static double getElevation(NavPoint pt) {
      if (pt == null) return 0;

      // Check if aerodrome
      for (AirportInfo airportInfo : AppState.getInstance().aerodromes){
         if (airportInfo.icao.equals(pt.name) && airportInfo.type != -9999){
            return airportInfo.type;
         }
      }

      // Check if heliport
      for (Heliport ulmField : AppState.getInstance().helistations){
         if (ulmField.name.equals(pt.name) && ulmField.altitude != -9999.0){
            return ulmField.altitude;
         }
      }

      // If not, get SRTM elevation value
      if (SrtmDatabase.getInstance().isDatabaseOpen() ) {
         double srtmAlt = SrtmDatabase.getInstance().getElevationFeet(pt.latitude, pt.longitude);
         if (srtmAlt != -9999.0){
            return srtmAlt;
         }
      }
      return 0;
   }

   /**
    * Grid codes are turned into coordinates as lat = latCode/2 − 90 and lon = lonCode/2, less 360
    * when lonCode ≥ 360; for example latCode 270 and lonCode 700 give 45° and −10°.
    */
   public static WindInfo findNearestWindLayer(double latitude, double longitude, WaypointInfo waypointInfo) {
      // A null layer (from findNearestAltitudeLayer finding nothing in time) yields null.
      if (waypointInfo == null) return null;
      double minDistance = -1; // infinite
      WindInfo minWindInfo = null;

      for (WindInfo wi : waypointInfo.items) {
         double distanceToWaypoint = FileUtils.haversineDistance(latitude, longitude, (wi.latCode / (double) 2) - 90, (wi.lonCode < 360 ? (wi.lonCode / (double) 2) : (wi.lonCode / (double) 2) - 360), "NM");

         // A candidate within 10 NM that beats the current best is returned at once without
         // scanning the rest, so list order decides among close points.
         if (minDistance == -1 || distanceToWaypoint < minDistance) {
            if (distanceToWaypoint > 10) {
               minDistance = distanceToWaypoint;
               minWindInfo = wi;
            } else {
               return wi;
            }
         }
      }
      // Nothing within 50 NM yields null; an empty items list also yields null since minWindInfo
      // stays unset.
      if (minDistance > 50) return null; // > 50NM

      return minWindInfo;
   }

   /**
    * Latitude and longitude come from FileUtils.formatDms; altitude is rounded, signed and
    * zero-padded to seven characters, so 1234.6 ft gives "+001235.00".
    */
   public static String formatPosition(double latitude, double longitude, double altitude) {
      String sLat = FileUtils.formatDms(latitude, true);
      String sLon = FileUtils.formatDms(longitude, false);
      return String.format(Locale.US, "%s,%s,%+07d.00", sLat, sLon, (int) Math.round(altitude));
   }

   /**
    * Returns the text of the first name element inside metadata, consuming other metadata children
    * through readText; on any exception (logged) or when no such name exists it falls back to the
    * file name.
    */
   public static String readGpxName(String gpxFullPath){
      try (FileInputStream inputStream = new FileInputStream(gpxFullPath)) {
         XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
         factory.setNamespaceAware(true);
         XmlPullParser parser = factory.newPullParser();
         parser.setInput(inputStream, null);

         for (int eventCode = parser.getEventType();
              eventCode != XmlPullParser.END_DOCUMENT;
              eventCode = parser.next()) {
            String tagName = null;
            switch (eventCode) {
               case XmlPullParser.START_TAG:
                  tagName = parser.getName();
                  if ("metadata".equals(tagName)) {
                     // Loops until the END_TAG of metadata, relying on readText to leave the
                     // parser on each child's closing tag.
                     while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                           continue;
                        }
                        tagName = parser.getName();
                        if (tagName.equals("name")) {
                           return readText(parser);
                        } else {
                           readText(parser);
                        }
                     }
                  }
                  break;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return new File(gpxFullPath).getName();
   }

   /**
    * Moyenne les vents (composante de vent / dérive) des couches traversées entre deux altitudes.
    * Si aucune couche n'est trouvée, on utilise la couche la plus proche de l'altitude moyenne.
    */
   public final double[] computeLayerWinds(NavPoint startPoint, NavPoint endPoint, double start, double end, boolean climb) {
      Log.d("Navigation", String.format(Locale.US, "\tVE/DE entre %s et %s (%.0f ft <--> %.0f ft)", startPoint.name, endPoint.name, start, end));
      // The climb or descent speed, not the cruise speed, converts wind speed into drift for this
      // band.
      double vzRate = climb ? aircraft.getClimbSpeed() : aircraft.getDescentSpeed();
      // Distinct wind-layer altitudes inside the band, with both bounds shifted down by
      // startPoint.distanceAccum (the leg's mean ground elevation set by recalculate); e.g. band
      // 1500–4500 ft over 500 ft ground keeps layers from 1000 to 4000.
      ArrayList<Integer> filteredLayers = new ArrayList<>();
      for (WaypointInfo wi : AppState.getInstance().winds) {
         if (climb) {
            if ((start - startPoint.distanceAccum) <= wi.altitude && wi.altitude <= (end - startPoint.distanceAccum)) {
               if (!filteredLayers.contains(wi.altitude)) {
                  filteredLayers.add(wi.altitude);
               }
               continue;
            }
         } else {
            // Descending bands have start above end, so the comparisons are reversed.
            if ((start - startPoint.distanceAccum) >= wi.altitude && wi.altitude >= (end - startPoint.distanceAccum)) {
               if (!filteredLayers.contains(wi.altitude)) {
                  filteredLayers.add(wi.altitude);
               }
            }
         }
      }
      int nbWi = 0;
      double finalQdr = 0;
      double finalQdm = 0;

      // Wind timestamps are in seconds, hence the division of this millisecond value by 1000
      // below.
      long tempoTimestamp = referenceTime == 0 ? System.currentTimeMillis() : referenceTime;

      // On recherche la couche la plus proche dans le temps
      for (Integer layer : filteredLayers) {
         WaypointInfo minLayer = null;
         long minTimeDiff = -1;
         for (WaypointInfo waypointInfo : AppState.getInstance().winds) {
            if (waypointInfo.altitude == layer) {
               // Among all wind sets at this layer, the one whose timestamp is closest to the
               // reference time wins; first one wins on a tie.
               if (minTimeDiff == -1 || Math.abs(waypointInfo.timestamp - (tempoTimestamp / 1000)) < minTimeDiff) {
                  minTimeDiff = Math.abs(waypointInfo.timestamp - (tempoTimestamp / 1000));
                  minLayer = waypointInfo;
               }
            }
         }

         // A best set more than 3 hours (10800 s) away is discarded, so that layer adds nothing to
         // the average.
         if (minLayer != null && minTimeDiff < 3 * 3600) { // < 3h
            // On recherche le point de vent le plus proche
            WindInfo windInfo = findNearestWindLayer(startPoint.latitude, startPoint.longitude, minLayer);
            if (windInfo != null) {
               // qdm is the angle between wind heading and the leg bearing.
               double qdr = FileUtils.bearing(startPoint.latitude, startPoint.longitude, endPoint.latitude, endPoint.longitude, false);
               double qdm = windInfo.heading - qdr;
               // Drift = |sin(qdm)| × windSpeed × 60 / speed; wind 20 at speed 80 gives 15, and
               // qdm 30° gives 7.5.
               double vertDist = 60 / vzRate * windInfo.speed;
               double qdmValue = Math.abs(Math.sin(Math.toRadians(qdm)) * vertDist);
               // Wind component along the leg, from StringFormat.windComponent with the wind speed
               // negated; it is added to a speed by the callers.
               double qdrValue = StringFormat.windComponent(qdm, windInfo.speed * -1);

               finalQdm += qdmValue;
               finalQdr += qdrValue;
               nbWi++;

               Log.d("Navigation", String.format(Locale.US, "\t\tRange layer : %s / ve = %.1f kts / de = %.1f\u00b0 (Wind info : %s)", minLayer.label, qdrValue, qdmValue, windInfo.toString()));
            }
         }
      }
      // On applique la couche la plus proche
      if (nbWi == 0) {
         // Midpoint of the band above mean ground, e.g. band 1500–4500 ft over 500 ft ground looks
         // up the layer nearest 2500 ft.
         double middle = (end + start) / 2 - startPoint.distanceAccum;
         WaypointInfo rangeLayer = findNearestAltitudeLayer(middle);
         WindInfo windInfo = findNearestWindLayer(startPoint.latitude, startPoint.longitude, rangeLayer);  // At the middle of the range
         if (windInfo != null) {
            Log.d("Navigation", "\t\tJust one layer...");
            double qdr = FileUtils.bearing(startPoint.latitude, startPoint.longitude, endPoint.latitude, endPoint.longitude, false);
            double qdm = windInfo.heading - qdr;
            double vertDist = 60 / vzRate * windInfo.speed;
            finalQdm = Math.abs(Math.sin(Math.toRadians(qdm)) * vertDist);
            finalQdr = StringFormat.windComponent(qdm, windInfo.speed * -1);
            nbWi++;
         }
      }

      Log.d("Navigation", String.format(Locale.US, "\t\tVe moyen = %.1f kts / De moyenne = %.1f\u00b0", nbWi == 0 ? 0 : finalQdr / nbWi, nbWi == 0 ? 0 : finalQdm / nbWi));
      // Returns [mean wind component, mean drift] over the layers used, or [0, 0] when none was
      // found.
      return new double[]{nbWi == 0 ? 0 : finalQdr / nbWi, nbWi == 0 ? 0 : finalQdm / nbWi};
   }

   /**
    * Any UNIT_DISTANCE value other than "NM" selects kilometres.
    */
   public final double getDistance() {
      return AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("NM") ? distanceNm : distanceKm;
   }

   public final Integer getAircraftId() {
      return aircraftId;
   }

   /**
    * Starts at 2000 ft, so an empty or low route still reports 2000.
    */
   public final double getMaxAltitude(){
      double maxAltitude = 2000;
      for (NavPoint pt : points){
         if (maxAltitude < pt.altitudeFt) maxAltitude = pt.altitudeFt;
      }
      return maxAltitude;
   }

   public final NavPoint getLastPoint() {
      return points.size() > 0 ? points.get(points.size() - 1) : null;
   }

   public final NavPoint getFirstPoint() {
      return points.size() > 0 ? points.get(0) : null;
   }

   public final NavPoint getPoint(int index){
      return (index >= 0 && index < points.size()) ? points.get(index) : null;
   }

   /**
    * Great-circle distance from AppState origin to the active point in the given unit; -9999 when
    * activeIndex is outside points.
    */
   public final double getDistanceFromCurrent(String unit) {
      NavPoint activePoint = getPoint(activeIndex);
      if (activePoint != null) {
         return FileUtils.haversineDistance(AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude,
                 activePoint.latitude, activePoint.longitude, unit);
      }
      return -9999;
   }

   /**
    * First pass finds the wind altitude closest to the request (layers 2000 and 5000 for 3000 ft
    * give 2000); second pass picks the set at that altitude closest in time to referenceTime.
    */
   public final WaypointInfo findNearestAltitudeLayer(double altitude){
      int minAltitude = -1;
      double minDiff = -1;
      for (WaypointInfo layer : AppState.getInstance().winds) {
         if (minDiff == -1 || Math.abs(layer.altitude - altitude) < minDiff) {
            minDiff = Math.abs(layer.altitude - altitude);
            minAltitude = layer.altitude;
         }
      }

      // On recherche la couche la plus proche dans le temps
      long tempoTimestamp = referenceTime == 0 ? System.currentTimeMillis() : referenceTime;
      WaypointInfo minLayer = null;
      long minTimeDiff = -1;
      for (WaypointInfo waypointInfo : AppState.getInstance().winds) {
         if (waypointInfo.altitude == minAltitude) {
            if (minTimeDiff == -1 || Math.abs(waypointInfo.timestamp - (tempoTimestamp / 1000)) < minTimeDiff) {
               minTimeDiff = Math.abs(waypointInfo.timestamp - (tempoTimestamp / 1000));
               minLayer = waypointInfo;
            }
         }
      }

      // A best match 3 hours or more away, or an empty winds list, leaves the result null.
      if (minTimeDiff >= 3 * 3600) { // 3h
         minLayer = null;
      }

      return minLayer;
   }

   /**
    * Nearest point to the aircraft position other than requestedPoint (compared with equals); the
    * first point is never a candidate, so fewer than two points gives null.
    */
   public final NavPoint findNearestPoint(NavPoint requestedPoint){
      NavPoint activePoint = null;
      double currentDistance = -1;
      for (int index = 1; index < points.size(); index++) {
         NavPoint point = points.get(index);
         double distanceFromPlane = FileUtils.haversineDistance(point.latitude, point.longitude, AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, "NM");
         if (!point.equals(requestedPoint) && (activePoint == null || distanceFromPlane < currentDistance)) {
            currentDistance = distanceFromPlane;
            activePoint = point;
         }
      }
      return activePoint;
   }

   public final Integer getLocalId() {
      return localId;
   }

   /**
    * Never returns null, so callers can iterate the result directly.
    */
   public final List getLogs() {
      return logs == null ? (List) (new ArrayList()) : logs;
   }

   public final Integer getServerId() {
      return serverId;
   }

   /**
    * Stored tag, or the NEW tag string when none is set.
    */
   public final String getTag() {
      return tag == null ? SDVfrApiTag.NEW.getTag() : tag;
   }

   public final Integer getVersion() {
      return version;
   }

   public final String getXml() {
      return xml;
   }

   /**
    * isVisible is the flag recalculate reads to resample terrain on the leg starting at index;
    * out-of-range indexes are ignored, so callers may pass index − 1 or size − 2 freely.
    */
   public final void markDirty(int index) {
      if (index < 0 || index >= points.size()) return;
      points.get(index).isVisible = true;
   }

   /**
    * Clears points, stations, devis fields and referenceTime, and keeps an existing aircraft;
    * recalculate on the empty list only zeroes the totals.
    */
   public final void reset() {
      points = new ArrayList<>();
      activeIndex = 1;
      if (aircraft == null) {
         // Needs AppState documentation loaded; this is where the no-arg constructor gets its
         // aircraft.
         aircraft = AppState.getInstance().documentation.findDefaultAircraft();
      }
      title = "Nouvelle navigation";
      stations = new ArrayList<>();
      resetFields();
      referenceTime = 0;

      recalculate();
   }

   public final void resetFields() {
      devisDeparture = null;
      devisArrival = null;
      devisAlternate = null;
      taxi = 0;
      loadShedding = 0;
      margin = 0;
      alternateReserve = 0;
      reserveFinale = 0;
      mania = 0;
      supplement = 0;
   }

   /**
    * Flags every leg so recalculate resamples all terrain, then, when autoActivePoint is on, may
    * choose a new active point from the aircraft position.
    */
   public final void refresh() {
      for (int index = 0; index < points.size(); index++) {
         markDirty(index);
      }
      recalculate();

      // Choix automatique du point actif d'après la position de l'avion
      int newActiveIndex = -1;
      if (AppSettings.getInstance().autoActivePoint) {
         NavPoint nearestPoint = findNearestPoint(null);
         if (nearestPoint != null) {
            // The second candidate excludes the first, and both skip index 0.
            NavPoint secondNearestPoint = findNearestPoint(nearestPoint);
            if (secondNearestPoint != null) {
               newActiveIndex = points.indexOf(nearestPoint);
               int secondIndex = points.indexOf(secondNearestPoint);
               // Origin speed at or above climb speed counts as flying; below it the aircraft is
               // treated as on the ground.
               if (AppState.getInstance().origin.getSpeed() >= aircraft.getClimbSpeed()) {
                  // En vol : écart entre la route actuelle et le relèvement de chaque point
                  double nearestDiff = angleDiff(FileUtils.bearing(AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude,
                          nearestPoint.latitude, nearestPoint.longitude, false), AppState.getInstance().origin.track);
                  // Switches to the second point only when it lies closer to the current track and
                  // the nearest is over 100° off track; e.g. nearest 170° off and second 20° off
                  // selects the second.
                  if (angleDiff(FileUtils.bearing(AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude,
                          secondNearestPoint.latitude, secondNearestPoint.longitude, false), AppState.getInstance().origin.track) < nearestDiff
                          && nearestDiff > 100) {
                     newActiveIndex = secondIndex;
                  }
               } else {
                  // On the ground the earlier of the two points in route order wins.
                  newActiveIndex = Math.min(newActiveIndex, secondIndex);
               }
            } else {
               // Only one candidate: it becomes active.
               newActiveIndex = points.indexOf(nearestPoint);
            }
         }
      }
      // With no candidate, or autoActivePoint off, activeIndex keeps its value.
      if (newActiveIndex != -1) {
         activeIndex = newActiveIndex;
      }
   }

   /**
    * Smallest angle between two bearings, in 0–180; 350° and 10° give 340 % 360 = 340, then 360 −
    * 340 = 20.
    */
   private static double angleDiff(double a, double b) {
      double diff = Math.abs(a - b) % 360;
      return diff > 180 ? 360 - diff : diff;
   }

   public final void recalculate() {
      if (points.size() > 0) {
         Log.d("Navigation", "reCalculer");
      }

      // Totals restart at zero so repeated calls don't add up.
      distanceNm = 0;
      distanceKm = 0;

      for (int index = 1; index < points.size(); index++) {
         NavPoint point = points.get(index);
         NavPoint previousPoint = points.get(index - 1);
         distanceNm += FileUtils.haversineDistance(point.latitude, point.longitude, previousPoint.latitude, previousPoint.longitude, "NM");
         distanceKm += FileUtils.haversineDistance(point.latitude, point.longitude, previousPoint.latitude, previousPoint.longitude, "KM");
      }
      totalWindDuration = 0;
      totalDuration = 0;
      missingLayers = false;

      // distance counts the remaining NM down leg by leg, while lastAverageElevation, as used
      // here, accumulates the NM already covered.
      double distance = distanceNm;
      double lastAverageElevation = 0;
      // Starts as the departure elevation, then carries the altitude reached at the end of each
      // leg into the next leg's climb or descent.
      double startAverageElevation = getElevation(getFirstPoint());
      // Arrival elevation, used as the base of the final descent target.
      double endAverageElevation = getElevation(getLastPoint());

      for (int index = 0; index < points.size(); index++) {
         NavPoint point = points.get(index);
         if (point.waypoint != null) point.updateBearings();

         // The last point has no outgoing leg, so resetValues clears it instead.
         if (index != points.size() - 1) {
            NavPoint nextPoint = points.get(index + 1);
            // Per-leg storage: heading gets the bearing, altitudeDelta the leg length in NM,
            // verticalSpeed the same in km.
            point.heading = FileUtils.bearing(point.latitude, point.longitude, nextPoint.latitude, nextPoint.longitude, true);
            point.altitudeDelta = FileUtils.haversineDistance(point.latitude, point.longitude, nextPoint.latitude, nextPoint.longitude, "NM");
            point.verticalSpeed = FileUtils.haversineDistance(point.latitude, point.longitude, nextPoint.latitude, nextPoint.longitude, "KM");
            // Before-leg and remaining distances in NM and km (×1.852); legs of 10 and 20 NM give
            // the first point 0 covered and 30 remaining, the second 10 and 20.
            point.lastDistance = lastAverageElevation;
            point.windSpeed = lastAverageElevation * 1.852;
            point.windDirection = distance;
            point.driftAngle = distance * 1.852;
            lastAverageElevation += point.altitudeDelta;
            distance -= point.altitudeDelta;

            // Legs not flagged through markDirty keep their earlier terrain values; they are also
            // kept unchanged when SRTM is closed.
            if (point.isVisible && SrtmDatabase.getInstance().isDatabaseOpen()) {
               // Relief le long de la branche : un échantillon tous les 0.1 NM, 200 au plus
               SrtmDatabase srtmDatabase = SrtmDatabase.getInstance();
               double legLength = FileUtils.haversineDistance(point.latitude, point.longitude, nextPoint.latitude, nextPoint.longitude, "NM");
               double legBearing = FileUtils.bearing(point.latitude, point.longitude, nextPoint.latitude, nextPoint.longitude, false);
               double steps = legLength / 0.1;
               // Above 200 steps the spacing grows, so a 40 NM leg is sampled every 0.2 NM.
               if (steps > 200) {
                  steps = 200;
               }
               int maxAlt = -9999;
               // steps may be fractional; step runs from 0 while step <= steps, taking
               // floor(steps)+1 samples, e.g. 51 for a 5 NM leg.
               for (int step = 0; step <= steps; step++) {
                  GeoPoint sample = FileUtils.destinationPoint(point.latitude, point.longitude, (float) legBearing, step * legLength / steps);
                  int elevation = srtmDatabase.getElevationFeet(sample.latitude, sample.longitude);
                  if (elevation > maxAlt) {
                     maxAlt = elevation;
                  }
               }
               point.speedAverage = maxAlt;
               // Terrain found: speedAverage becomes the highest ground rounded up to 500 ft plus
               // 500, e.g. 1230 ft gives 1500 + 500 = 2000.
               if (maxAlt != -9999) {
                  point.speedSum = maxAlt * 0.3048;
                  point.speedAverage = Math.ceil(maxAlt / 500.0) * 500 + 500;
                  // Same rule in metres with 150 m steps: 1230 ft ≈ 374.9 m gives 450 + 150 = 600.
                  point.speedSum = Math.ceil(point.speedSum / 150) * 150 + 150;

                  // Altitude moyenne du sol, sans les échantillons inconnus
                  double sampleCount = Math.floor(steps) + 1;
                  int elevationSum = 0;
                  for (int step = 0; step <= steps; step++) {
                     GeoPoint sample = FileUtils.destinationPoint(point.latitude, point.longitude, (float) legBearing, step * legLength / steps);
                     int elevation = srtmDatabase.getElevationFeet(sample.latitude, sample.longitude);
                     if (elevation != -9999) {
                        elevationSum += elevation;
                     } else {
                        sampleCount -= 1;
                     }
                  }
                  // Mean ground elevation, stored in distanceAccum and later subtracted from
                  // altitudes when choosing wind layers.
                  point.distanceAccum = (int) Math.round(elevationSum / sampleCount);
                  // isActive false marks known terrain; addPoint only applies its automatic
                  // altitude in that case.
                  point.isActive = false;
               } else {
                  point.speedAverage = 0;
                  point.speedSum = 0;
                  point.distanceAccum = 0;
                  // No sample known: clearance values are zeroed and isActive is set true.
                  point.isActive = true;
               }
               // Clears the dirty flag so later passes skip resampling this leg.
               point.isVisible = false;
            }

            Log.d("Navigation", "==============");
            Log.d("Navigation", "--> Start of compute from " + point.name + " to " + nextPoint.name);
            // Every per-leg result is reset before computing, so nothing stale from an earlier
            // pass survives.
            point.useMagnetic = false;
            point.isReversed = false;
            point.hasWind = false;
            // qdmValue records the altitude carried in from the previous leg; qdrValue the planned
            // altitude, replaced below when it is not reached.
            point.qdmValue = startAverageElevation;
            point.qdrValue = point.altitudeFt;
            point.groundSpeed = 0;
            point.crossTrack = 0;
            point.timeToPoint = 0;

            // Find altitude layer
            WaypointInfo rangeLayer = findNearestAltitudeLayer(point.qdrValue - point.distanceAccum);
            WindInfo windInfo = findNearestWindLayer(point.latitude, point.longitude, rangeLayer);
            // Cruise wind: legSpeed holds the wind heading and legTime the wind speed, from the
            // nearest wind point to this point.
            if (windInfo != null) {
               point.legSpeed = windInfo.heading;
               point.legTime = windInfo.speed;
               double qdr = FileUtils.bearing(point.latitude, point.longitude, nextPoint.latitude, nextPoint.longitude, false);
               double qdm = windInfo.heading - qdr;
               // Same drift rule as computeLayerWinds but at cruise speed and keeping the sign of
               // sin(qdm).
               double vertDist = (60 / this.aircraft.getCruiseSpeed()) * windInfo.speed;
               point.magneticVariation = Math.sin(Math.toRadians(qdm)) * vertDist;
               point.legDistance = StringFormat.windComponent(qdm, windInfo.speed * -1);
            } else {
               // Once set, missingLayers stays true for the rest of this pass.
               missingLayers = true;
               point.magneticVariation = 0;
               point.legSpeed = 0;
               point.legTime = 0;
               point.legDistance = 0;
            }

            double climbTime = 0;
            double climbWindTime = 0;
            // Positive vert means a climb from the carried altitude to this point's planned
            // altitude, negative a descent, 0 level flight.
            double vert = point.altitudeFt - startAverageElevation;
            if (vert != 0) {
               point.useMagnetic = vert > 0;
               point.isReversed = vert < 0;
               // Wind averaged over the layers crossed during the climb or descent.
               double[] resps = computeLayerWinds(point, nextPoint, startAverageElevation, point.altitudeFt, vert > 0);
               // With rateUnit 1 the climb rate is scaled by 60/0.3048 (2.5 becomes about 492);
               // descents always use getDescentRate.
               double vzRate = vert > 0 ? (aircraft.rateUnit == 1 ? aircraft.climbRate * 60 / 0.3048 : aircraft.climbRate) : aircraft.getDescentRate();
               double vzSpeed = vert > 0 ? aircraft.getClimbSpeed() : aircraft.getDescentSpeed();
               // A descent makes vzTime negative, which the Math.abs below undoes.
               double vzTime = vert / vzRate;
               // Ground distance needed for the altitude change: groundspeed from the averaged
               // drift and wind component times vzTime/60; e.g. 2000 ft at 500 ft/min and 75 kt
               // gives 4 min and 5 NM.
               double vzDistance = Math.abs((StringFormat.windComponent(resps[1], vzSpeed) + resps[0]) * vzTime / 60);
               // The change needs more distance than this leg offers.
               if (vzDistance > point.altitudeDelta) {
                  // Altitude non atteinte sur la branche
                  double legTime = point.altitudeDelta / (StringFormat.windComponent(resps[1], vzSpeed) + resps[0]) * 60;
                  // Altitude actually reached; e.g. 5 NM at 75 kt takes 4 min, and at 500 ft/min
                  // from 1000 ft a climb reaches 3000 ft.
                  double reachedAltitude = legTime * vzRate * (vert < 0 ? -1 : 1) + startAverageElevation;
                  // Winds are recomputed for the shorter band actually flown.
                  double[] reachedResps = computeLayerWinds(point, nextPoint, startAverageElevation, reachedAltitude, vert > 0);
                  // xtkAccum is the no-wind time and timeAccum the wind time, both for the whole
                  // leg at climb or descent speed.
                  point.xtkAccum = point.altitudeDelta * 60 / vzSpeed;
                  point.timeAccum = point.altitudeDelta * 60 / (StringFormat.windComponent(reachedResps[1], vzSpeed) + reachedResps[0]);
                  // hasWind marks a leg flown in climb or descent throughout; it also skips the
                  // final-descent block below.
                  point.hasWind = true;
                  point.qdrValue = reachedAltitude;
                  point.groundSpeed = point.altitudeDelta;
                  // The next leg continues from the altitude reached, not the planned one.
                  startAverageElevation = reachedAltitude;
               } else {
                  // Montée ou descente, puis palier
                  startAverageElevation = point.altitudeFt;
                  climbTime = vzDistance * 60 / vzSpeed;
                  // Climb or descent time plus the remainder at cruise speed: 5 NM at 70 kt (4.29
                  // min) plus 15 NM at 100 kt (9 min) gives 13.29 min.
                  point.xtkAccum = (point.altitudeDelta - vzDistance) * 60 / aircraft.getCruiseSpeed() + climbTime;
                  // Same split with wind: climb part from the averaged band wind, cruise part from
                  // this leg's cruise wind.
                  climbWindTime = vzDistance * 60 / (StringFormat.windComponent(resps[1], vzSpeed) + resps[0]);
                  point.timeAccum = (point.altitudeDelta - vzDistance) * 60 / (StringFormat.windComponent(point.magneticVariation, aircraft.getCruiseSpeed()) + point.legDistance) + climbWindTime;
                  point.groundSpeed = vzDistance;
               }
            } else {
               // Level leg: the no-wind time uses cruise speed alone.
               point.xtkAccum = point.altitudeDelta * 60 / aircraft.getCruiseSpeed();
               // With a missing wind layer the wind time equals the no-wind time.
               if (!missingLayers) {
                  point.timeAccum = point.altitudeDelta * 60 / (StringFormat.windComponent(point.magneticVariation, aircraft.getCruiseSpeed()) + point.legDistance);
               } else {
                  point.timeAccum = point.xtkAccum;
               }
            }
            // Descente finale sur la dernière branche
            if (points.size() >= 2 && points.get(points.size() - 2).equals(point)
                    && !point.hasWind) {
               // Runs only for the leg ending at the last point, when that leg did not stay in
               // climb or descent; the target is arrival elevation plus 1500 ft.
               point.crossTrack = endAverageElevation + 1000 + 500;
               // Only when above the target; e.g. 4500 ft over a 500 ft arrival descends 2500 ft.
               if (startAverageElevation - point.crossTrack > 0) {
                  double[] resps = computeLayerWinds(point, nextPoint, startAverageElevation, point.crossTrack, false);
                  // 2500 ft at 500 ft/min gives 5 min, which is 7.5 NM at 90 kt.
                  double descentTime = (startAverageElevation - point.crossTrack) / aircraft.getDescentRate();
                  double descentDistance = Math.abs((StringFormat.windComponent(resps[1], aircraft.getDescentSpeed()) + resps[0]) * descentTime / 60);
                  // groundSpeed holds the distance already used by a climb or descent on this leg;
                  // the descent must fit after it.
                  if (point.groundSpeed + descentDistance <= point.altitudeDelta) {
                     // Remaining cruise distance at cruise speed plus climbTime, which is non-zero
                     // only after a climb-then-level split.
                     double cruiseTime = (point.altitudeDelta - point.groundSpeed - descentDistance) * 60 / aircraft.getCruiseSpeed() + climbTime;
                     point.xtkAccum = descentDistance * 60 / aircraft.getDescentSpeed() + cruiseTime;
                     double cruiseWindTime = (point.altitudeDelta - point.groundSpeed - descentDistance) * 60 / (StringFormat.windComponent(point.magneticVariation, aircraft.getCruiseSpeed()) + point.legDistance) + climbWindTime;
                     point.timeAccum = descentDistance * 60 / (StringFormat.windComponent(resps[1], aircraft.getDescentSpeed()) + resps[0]) + cruiseWindTime;
                     // timeToPoint holds the descent distance in NM.
                     point.timeToPoint = descentDistance;
                  } else {
                     // Descent does not fit on the leg: flagged through hasWind with the times
                     // from above unchanged.
                     point.hasWind = true;
                  }
               } else {
                  // Already at or below the target: no final descent, flagged the same way.
                  point.hasWind = true;
               }
            }
            Log.d("Navigation", String.format(Locale.US, "<-- End of compute from %s to %s : %.2f / %.2f / %.2f / %.2f / %.2f", point.name, nextPoint.name, point.qdmValue, point.qdrValue, point.groundSpeed, point.crossTrack, point.timeToPoint));

            // Totals sum each leg's xtkAccum and timeAccum.
            totalDuration += point.xtkAccum;
            totalWindDuration += point.timeAccum;
         } else {
            point.resetValues();
         }
      }
   }

   public final void setAircraftId(Integer id) {
      aircraftId = id;
   }

   public final void setLocalId(Integer id) {
      localId = id;
   }

   /**
    * Also replaces the aircraft with the one documentation finds for this id.
    */
   public final void setLocalAircraftId(Integer id) {
      localAircraftId = id;
      aircraft = AppState.getInstance().documentation.findAircraftById(localAircraftId);
   }

   public final void setServerId(Integer id) {
      serverId = id;
   }

   public final void setTag(SDVfrApiTag tag) {
      this.tag = tag.getTag();
   }

   public final void setVersion(Integer version) {
      this.version = version;
   }

   public final String describe() {
      return "Navigation / localId = " + localId + ", serverId = " + serverId + ", version = " + version + ", tag = " + tag;
   }

   /**
    * Stores the plan as a new row: null serverId and version become SQL NULL, last_update is in
    * epoch seconds and xml comes from toXml, which also refreshes the xml field.
    */
   public final void insertInDb() {
      UserDatabase userDatabase = UserDatabase.getInstance();
      int insertedId = -1;
      if (userDatabase.isDatabaseOpen()) {
         SQLiteDatabase db = userDatabase.database;
         SQLiteStatement statement = db.compileStatement("INSERT INTO Navigations (server_id, version, last_update, aircraft_id, tag, xml) VALUES (?, ?, ?, ?, ?, ?)");

         // Bind values into statement (index start to 1)
         if (getServerId() != null) {
            statement.bindLong(1, getServerId());
         } else {
            statement.bindNull(1);
         }

         if (getVersion() != null) {
            statement.bindLong(2, getVersion());
         } else {
            statement.bindNull(2);
         }

         statement.bindLong(3, System.currentTimeMillis() / 1000);
         // aircraft must be set, since its local id is bound unconditionally.
         statement.bindLong(4, aircraft.getLocalId());
         statement.bindString(5, getTag());
         statement.bindString(6, toXml());

         // executeInsert gives the new rowid or -1 on error, narrowed to int.
         insertedId = (int) statement.executeInsert();

         statement.close();
      }

      // A closed database leaves localId at -1.
      localId = insertedId;
   }

   /**
    * index -1 appends; any other index inserts there, and that index must be at least 1 because
    * the new point copies its altitude from the previous point.
    */
   public final void addPoint(double latitude, double longitude, String name, int index, boolean autoAlt) {
      NavPoint newPoint = new NavPoint(name, latitude, longitude);
      if (index != -1) {
         points.add(index, newPoint);

         // Both legs touching the inserted point change, so both are flagged for terrain
         // resampling.
         markDirty(index - 1);
         markDirty(index);

         newPoint.altitudeFt = points.get(index - 1).altitudeFt;
         newPoint.altitudeM = newPoint.altitudeFt * 0.3048;
      } else {
         points.add(newPoint);
         // Appending changes only the leg from the old last point.
         markDirty(points.size() - 2);
      }
      // This first pass fills the terrain values the automatic altitude needs.
      recalculate();

      // Altitude automatic
      if (index == -1 && points.size() >= 2 && autoAlt) {
         NavPoint secondLastPoint = points.get(points.size() - 2);
         // Applies only when appending with autoAlt and terrain is known on the new leg (isActive
         // false).
         if (!secondLastPoint.isActive) {
            // speedAverage + 500 ft: terrain max 1230 ft gives speedAverage 2000 and an altitude
            // of 2500 ft; a second recalculate then uses it.
            secondLastPoint.altitudeFt = secondLastPoint.speedAverage + 500;
            secondLastPoint.altitudeM = secondLastPoint.altitudeFt * 0.3048;
            recalculate();
         }
      }

   }

   /**
    * index must be within points, since points.get throws otherwise; the legs before and after the
    * point are flagged.
    */
   public final void setPointPosition(int index, double latitude, double longitude) {
      NavPoint point = points.get(index);
      point.latitude = latitude;
      point.longitude = longitude;
      markDirty(index - 1);
      markDirty(index);
      recalculate();
   }

   /**
    * reset runs first, so points, stations and devis fields are replaced rather than merged; its
    * recalculate runs before any point is read, so call recalculate or refresh afterwards to fill
    * leg values.
    */
   public final void parseXml(StringReader xmlReader){
      try {
         reset();
         XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
         factory.setNamespaceAware(true);
         XmlPullParser parser = factory.newPullParser();
         parser.setInput(xmlReader);

         for (int eventCode = parser.getEventType();
              eventCode != XmlPullParser.END_DOCUMENT;
              eventCode = parser.next()) {
            String tagName = null;
            switch (eventCode) {
               case XmlPullParser.START_TAG:
                  tagName = parser.getName();
                  switch (tagName) {
                     case "titre":
                        title = readText(parser);
                        break;
                     case "station":
                        // Each station element adds one float in document order.
                        stations.add(Float.parseFloat(readText(parser)));
                        break;
                     case "NavigationPoint":
                        // The recoupement ident is kept and resolved only after all of the point's
                        // children are read.
                        String linkedRecoupement = "";
                        NavPoint point = new NavPoint("", 0, 0);
                        // Reads children until NavigationPoint's own END_TAG; unknown children are
                        // skipped because readText ends on their closing tag.
                        while (parser.next() != XmlPullParser.END_TAG) {
                           if (parser.getEventType() != XmlPullParser.START_TAG) {
                              continue;
                           }
                           tagName = parser.getName();
                           switch (tagName) {
                              case "latitude":
                                 point.latitude = Double.parseDouble(readText(parser));
                                 break;
                              case "longitude":
                                 point.longitude = Double.parseDouble(readText(parser));
                                 break;
                              case "nom":
                                 point.name = readText(parser);
                                 break;
                              case "altitudePieds":
                                 point.altitudeFt = Double.parseDouble(readText(parser));
                                 break;
                              case "altitudeMetres":
                                 point.altitudeM = Double.parseDouble(readText(parser));
                                 break;
                              case "recoupement":
                                 linkedRecoupement = readText(parser);
                                 break;
                              case "frequence":
                                 point.comment = readText(parser);
                                 break;
                           }
                        }
                        points.add(point);
                        // An ident with no matching navaid leaves the point without a waypoint.
                        attachNavaid(linkedRecoupement, point);
                        break;
                     case "Devis":
                        while (parser.next() != XmlPullParser.END_TAG) {
                           if (parser.getEventType() != XmlPullParser.START_TAG) {
                              continue;
                           }
                           tagName = parser.getName();
                           switch (tagName) {
                              case "edtDevisAeroDepart":
                                 devisDeparture = readText(parser);
                                 break;
                              case "edtDevisAeroArrivee":
                                 devisArrival = readText(parser);
                                 break;
                              case "edtDevisAeroDegagements":
                                 devisAlternate = readText(parser);
                                 break;
                              case "edtRoulage":
                                 // Integer.parseInt throws on an empty or non-numeric value, which
                                 // ends the whole parse through the outer catch with what was read
                                 // so far.
                                 taxi = Integer.parseInt(readText(parser));
                                 break;
                              case "edtDelestage":
                                 loadShedding = Integer.parseInt(readText(parser));
                                 break;
                              case "edtMarge":
                                 margin = Integer.parseInt(readText(parser));
                                 break;
                              case "edtReserveDegag":
                                 alternateReserve = Integer.parseInt(readText(parser));
                                 break;
                              case "edtReserveFinale":
                                 reserveFinale = Integer.parseInt(readText(parser));
                                 break;
                              case "edtMania":
                                 mania = Integer.parseInt(readText(parser));
                                 break;
                              case "edtSupplement":
                                 supplement = Integer.parseInt(readText(parser));
                                 break;
                           }
                        }
                        break;
                  }
                  break;
            }
         }
      } catch (Exception e) {
         // Errors are only logged; partially loaded state stays in place.
         e.printStackTrace();
      }
   }

   /**
    * The raw string is stored before parsing, so xml keeps the given text even when parsing fails.
    */
   public final void setXml(String xml){
      try {
         this.xml = xml;
         parseXml(new StringReader(xml));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Writes the elements that parseXml reads: title, each NavigationPoint, an optional Devis
    * block, then stations, so toXml followed by setXml round-trips these fields.
    */
   public final String toXml() {
      StringBuilder xmlStringBuilder = new StringBuilder();

      xmlStringBuilder.append("<Navigation>");

      // title
      xmlStringBuilder.append("<titre>");
      // Free-text values go through FileUtils.sanitizeHtml; the recoupement ident is written as
      // is.
      xmlStringBuilder.append(FileUtils.sanitizeHtml(title));
      xmlStringBuilder.append("</titre>");

      // points
      String magneticAirport ;
      String frequency ;
      for (NavPoint point : points){
         xmlStringBuilder.append("<NavigationPoint>");
         xmlStringBuilder.append("<latitude>");
         // Locale.US fixes the decimal point, so Double.parseDouble reads the value back whatever
         // the device locale; %f keeps six decimals.
         xmlStringBuilder.append(String.format(Locale.US, "%f", point.latitude));
         xmlStringBuilder.append("</latitude>");
         xmlStringBuilder.append("<longitude>");
         xmlStringBuilder.append(String.format(Locale.US, "%f", point.longitude));
         xmlStringBuilder.append("</longitude>");
         xmlStringBuilder.append("<nom>");
         xmlStringBuilder.append(FileUtils.sanitizeHtml(point.name));
         xmlStringBuilder.append("</nom>");
         xmlStringBuilder.append("<altitudePieds>");
         xmlStringBuilder.append(String.format(Locale.US, "%f", point.altitudeFt));
         xmlStringBuilder.append("</altitudePieds>");
         xmlStringBuilder.append("<altitudeMetres>");
         xmlStringBuilder.append(String.format(Locale.US, "%f", point.altitudeM));
         xmlStringBuilder.append("</altitudeMetres>");
         xmlStringBuilder.append("<recoupement>");
         // Only the navaid ident is stored; parseXml reattaches the navaid by that ident.
         magneticAirport = point.waypoint != null ? point.waypoint.ident : "";
         xmlStringBuilder.append(magneticAirport);
         xmlStringBuilder.append("</recoupement>");
         xmlStringBuilder.append("<frequence>");
         frequency = FileUtils.sanitizeHtml(point.comment);
         xmlStringBuilder.append(frequency);
         xmlStringBuilder.append("</frequence>");
         xmlStringBuilder.append("</NavigationPoint>");
      }

      // devis
      if (devisDeparture != null) {
         // Arrival and alternate write "" when null, so parseXml reads back "" instead of null.
         xmlStringBuilder.append("<Devis>");
         xmlStringBuilder.append("<edtDevisAeroDepart>");
         xmlStringBuilder.append(FileUtils.sanitizeHtml(devisDeparture));
         xmlStringBuilder.append("</edtDevisAeroDepart>");
         xmlStringBuilder.append("<edtDevisAeroArrivee>");
         xmlStringBuilder.append(FileUtils.sanitizeHtml(devisArrival == null ? "" : devisArrival));
         xmlStringBuilder.append("</edtDevisAeroArrivee>");
         xmlStringBuilder.append("<edtDevisAeroDegagements>");
         xmlStringBuilder.append(FileUtils.sanitizeHtml(devisAlternate == null ? "" : devisAlternate));
         xmlStringBuilder.append("</edtDevisAeroDegagements>");
         xmlStringBuilder.append("<edtRoulage>");
         xmlStringBuilder.append(taxi);
         xmlStringBuilder.append("</edtRoulage>");
         xmlStringBuilder.append("<edtDelestage>");
         xmlStringBuilder.append(loadShedding);
         xmlStringBuilder.append("</edtDelestage>");
         xmlStringBuilder.append("<edtMarge>");
         xmlStringBuilder.append(margin);
         xmlStringBuilder.append("</edtMarge>");
         xmlStringBuilder.append("<edtReserveDegag>");
         xmlStringBuilder.append(alternateReserve);
         xmlStringBuilder.append("</edtReserveDegag>");
         xmlStringBuilder.append("<edtReserveFinale>");
         xmlStringBuilder.append(reserveFinale);
         xmlStringBuilder.append("</edtReserveFinale>");
         xmlStringBuilder.append("<edtMania>");
         xmlStringBuilder.append(mania);
         xmlStringBuilder.append("</edtMania>");
         xmlStringBuilder.append("<edtSupplement>");
         xmlStringBuilder.append(supplement);
         xmlStringBuilder.append("</edtSupplement>");
         xmlStringBuilder.append("</Devis>");
      }

      // stations
      for (Float station : stations){
         // Stations also use Locale.US with six decimals.
         xmlStringBuilder.append("<station>");
         xmlStringBuilder.append(String.format(Locale.US, "%f", station));
         xmlStringBuilder.append("</station>");
      }

      xmlStringBuilder.append("</Navigation>");

      // Update xml field
      xml = xmlStringBuilder.toString();

      // Also replaces the xml field with this text as a side effect.
      return xmlStringBuilder.toString();
   }

   /**
    * Also sets localId to NavigationId, which is bound as the row to update.
    */
   public final void updateInDb(int NavigationId) {
      localId = NavigationId;
      UserDatabase userDatabase = UserDatabase.getInstance();
      if (userDatabase.isDatabaseOpen()) {
         SQLiteDatabase db = userDatabase.database;
         // Rewrites every stored column, with last_update in epoch seconds and xml from toXml.
         SQLiteStatement statement = db.compileStatement("UPDATE Navigations SET server_id = ?, version = ?, last_update = ?, aircraft_id = ?, xml = ?, tag = ? WHERE id = ?");

         // Bind values into statement (index start to 1)
         if (getServerId() != null) {
            statement.bindLong(1, getServerId());
         } else {
            statement.bindNull(1);
         }

         if (getVersion() != null) {
            statement.bindLong(2, getVersion());
         } else {
            statement.bindNull(2);
         }

         // aircraft must be non-null here as well.
         statement.bindLong(3, System.currentTimeMillis() / 1000);
         statement.bindLong(4, aircraft.getLocalId());
         statement.bindString(5, toXml());
         statement.bindString(6, getTag());
         statement.bindLong(7, getLocalId());

         statement.executeUpdateDelete();

         statement.close();

         // Change NEW tag to PUSH
         statement = db.compileStatement("UPDATE Navigations SET tag = (CASE WHEN tag = ? THEN ? ELSE tag END) WHERE server_id IS NOT NULL AND id = ?");

         // Second statement: a row that has a server_id and still holds the NEW tag is switched to
         // PUSH; other tags stay, so the order after the main update matters.
         statement.bindString(1, SDVfrApiTag.NEW.getTag());
         statement.bindString(2, SDVfrApiTag.PUSH.getTag());
         statement.bindLong(3, getLocalId());

         statement.executeUpdateDelete();
         statement.close();
      }
   }

   /**
    * Builds a GPX 1.1 document through JiBX with each point written twice: as a standalone
    * waypoint and as a point of one route; on any exception an alert is shown and null returned.
    */
   public final String toGpx(final LogDeNavActivity activity) {
      String gpxContent = null;
      try {
         GpxType gpxType = new GpxType();
         gpxType.setVersion("1.1");
         gpxType.setCreator("NavWorks");

         // The JiBX binding for GpxType must be present on the classpath, or this throws into the
         // catch.
         IMarshallingContext mctx = org.jibx.runtime.BindingDirectory.getFactory(com.veltedex.gpx.GpxType.class).createMarshallingContext();

         // Metadata
         MetadataType gpxMetadata = new MetadataType();
         PersonType gpxAuthor = new PersonType();
         gpxAuthor.setName("NavWorks");
         gpxMetadata.setAuthor(gpxAuthor);
         gpxMetadata.setName(this.title);
         gpxType.setMetadata(gpxMetadata);

         // Waypoints
         List<WptType> gpxWaypoints = new ArrayList<>();
         gpxType.setWptList(gpxWaypoints);
         for (NavPoint point : points) {
            WptType gpxWaypoint = new WptType();
            // new BigDecimal(double) gives the exact binary value, which setScale rounds half-up
            // to 8 decimals.
            gpxWaypoint.setLat(new BigDecimal(point.latitude).setScale(8, RoundingMode.HALF_UP));
            gpxWaypoint.setLon(new BigDecimal(point.longitude).setScale(8, RoundingMode.HALF_UP));
            gpxWaypoint.setName(point.name);
            gpxWaypoint.setCmt(point.comment);
            if (point.waypoint != null) {
               // Description is set only for points linked to a navaid.
               gpxWaypoint.setDesc(point.waypoint.name + " " + point.waypoint.frequency + " / " + point.getDmeLabel() + " | " + point.waypoint.ident);
            }
            // Magnetic declination at each point with altitude 0, to 2 decimals; elevation comes
            // from altitudeM.
            gpxWaypoint.setMagvar(new BigDecimal(FileUtils.magneticDeclination(point.latitude, point.longitude, 0.0)).setScale(2, RoundingMode.HALF_UP));
            gpxWaypoint.setEle(new BigDecimal(point.altitudeM).setScale(4, RoundingMode.HALF_UP));
            gpxWaypoints.add(gpxWaypoint);
         }

         // Path
         RteType gpxRoute = new RteType();
         // The route point list repeats the waypoint fields so the route holds the same
         // coordinates.
         List<WptType> gpxRoutePoints = new ArrayList<>();
         gpxRoute.setRteptList(gpxRoutePoints);
         List<RteType> gpxRoutes = new ArrayList<>();
         gpxRoutes.add(gpxRoute);

         gpxType.setRteList(gpxRoutes);
         for (NavPoint point : points) {
            WptType gpxRoutePoint = new WptType();
            gpxRoutePoint.setLat(new BigDecimal(point.latitude).setScale(8, RoundingMode.HALF_UP));
            gpxRoutePoint.setLon(new BigDecimal(point.longitude).setScale(8, RoundingMode.HALF_UP));
            gpxRoutePoint.setName(point.name);
            gpxRoutePoint.setCmt(point.comment);
            if (point.waypoint != null) {
               gpxRoutePoint.setDesc(point.waypoint.name + " " + point.waypoint.frequency + " / " + point.getDmeLabel() + " | " + point.waypoint.ident);
            }
            gpxRoutePoint.setMagvar(new BigDecimal(FileUtils.magneticDeclination(point.latitude, point.longitude, 0.0)).setScale(2, RoundingMode.HALF_UP));
            gpxRoutePoint.setEle(new BigDecimal(point.altitudeM).setScale(4, RoundingMode.HALF_UP));
            gpxRoutePoints.add(gpxRoutePoint);
         }

         StringWriter outputString = new StringWriter();
         mctx.setOutput(outputString);
         // Output is indented with one tab per level and newline line ends.
         mctx.setIndent(1, "\n", '\t');
         mctx.marshalDocument(gpxType);

         gpxContent = outputString.toString();

      } catch (Exception e) {
         e.printStackTrace();
         // Failures are shown to the user as well as logged; the method still returns null.
         FileUtils.showAlert(R.string.toolbar_title_loginError, activity, e.getLocalizedMessage());
      }
      return gpxContent;
   }

   /**
    * Marshals a JiBX flight plan with a waypoint table and one route built from the same
    * identifiers, so route points match waypoints by identifier; on error an alert is shown and
    * null returned.
    */
   public final String toFlightPlan(final androidx.fragment.app.FragmentActivity fragment) {
      String flightPlanContent = null;
      try {
         FlightPlanT flightPlanT = new FlightPlanT();

         IMarshallingContext mctx = BindingDirectory.getFactory(FlightPlanT.class).createMarshallingContext();

         EmailT emailT = new EmailT();
         emailT.setId("info");
         emailT.setDomain("navworks.example");

         PersonT personT = new PersonT();
         personT.setAuthorName("NavWorks");
         personT.setEmail(emailT);
         personT.setLink("https://navworks.example");
         flightPlanT.setAuthor(personT);

         // The creation date is the current time.
         flightPlanT.setCreated(new Date());
         flightPlanT.setFileDescription(this.title);
         flightPlanT.setLink("");

         WaypointTableT waypointTableT = new WaypointTableT();
         List<WaypointT> waypointList = new ArrayList<>();
         waypointTableT.setWaypointList(waypointList);
         flightPlanT.setWaypointTable(waypointTableT);
         // nbPoint is the point's position, used to keep truncated identifiers distinct.
         int nbPoint = 0;
         for (NavPoint point : points) {
            WaypointT waypointT = new WaypointT();
            waypointT.setLat(new BigDecimal(point.latitude).setScale(6, RoundingMode.HALF_UP));
            waypointT.setLon(new BigDecimal(point.longitude).setScale(6, RoundingMode.HALF_UP));

            // Identifier limited to 5 characters
            String waypoint = FileUtils.stripAccents(point.name).toUpperCase();
            if (waypoint.length() > 5) waypoint = waypoint.substring(0, 5);
            // First and last keep the bare identifier; others get their position appended, so
            // "Relais" at position 2 becomes RELAI2.
            if (nbPoint == 0 || nbPoint == points.size() - 1) {
               waypointT.setIdentifier(waypoint);
            } else {
               waypointT.setIdentifier(waypoint + nbPoint);
            }

            waypointT.setCountryCode("");
            waypointT.setType(WaypointTypeT.USERWAYPOINT);
            waypointT.setComment("");
            waypointList.add(waypointT);
            nbPoint++;
         }

         RouteT routeT = new RouteT();
         // Route name is the title without accents, uppercased and cut to 25 characters.
         String routeName = FileUtils.stripAccents(this.title).toUpperCase(); // max 25 characters
         if (routeName.length() > 25) routeName = routeName.substring(0, 25);

         routeT.setRouteName(routeName);
         // Always flight plan index 1 with a single route.
         routeT.setFlightPlanIndex(BigInteger.valueOf(1));
         List<RoutePointT> routePointList = new ArrayList<>();
         routeT.setRoutePointList(routePointList);
         flightPlanT.setRoute(routeT);

         nbPoint = 0;
         for (NavPoint point : points) {
            RoutePointT routePointT = new RoutePointT();

            // Identifier limited to 5 characters
            String waypoint = FileUtils.stripAccents(point.name).toUpperCase();
            if (waypoint.length() > 5) waypoint = waypoint.substring(0, 5);
            // Same identifier rule as the waypoint table, so each route point names an existing
            // waypoint.
            if (nbPoint == 0 || nbPoint == points.size() - 1) {
               routePointT.setWaypointIdentifier(waypoint);
            } else {
               routePointT.setWaypointIdentifier(waypoint + nbPoint);
            }

            routePointT.setWaypointCountryCode("");
            routePointT.setWaypointType(WaypointTypeT.USERWAYPOINT);

            routePointList.add(routePointT);
            nbPoint++;
         }

         StringWriter outputString = new StringWriter();
         mctx.setOutput(outputString);
         mctx.setIndent(1, "\n", '\t');
         mctx.marshalDocument(flightPlanT);

         flightPlanContent = outputString.toString();

      } catch (Exception e) {
         e.printStackTrace();
         FileUtils.showAlert(R.string.toolbar_title_loginError, fragment, e.getLocalizedMessage());
      }
      return flightPlanContent;
   }

   /**
    * Fills two asset text templates; returns null when there are no points or when no airport is
    * found near the first or last point.
    */
   public final String toFsxFlightPlan(final androidx.fragment.app.FragmentActivity fragment) {
      NavPoint firstPoint = getFirstPoint();
      NavPoint lastPoint = getLastPoint();
      if (firstPoint != null && lastPoint != null) {

         // Departure and arrival come from the airports nearest the first and last points, which
         // may differ from the points themselves.
         AirportInfo depAirport = FileUtils.findNearestNavPoint(firstPoint.latitude, firstPoint.longitude);
         AirportInfo arrAirport = FileUtils.findNearestNavPoint(lastPoint.latitude, lastPoint.longitude);

         if (depAirport != null && arrAirport != null) {
            // The fragment is used only as the context for reading the asset templates.
            String flightPlanContent = FileUtils.readAssetText(fragment, "SDVfrFsxFlightPlanTemplate.pln");
            String waypointTemplate = FileUtils.readAssetText(fragment, "SDVfrFsxWaypointTemplate.pln");
            StringBuilder listWaypoints = new StringBuilder();
            for (NavPoint point : points) {

               // 10 characters max
               String waypoint = FileUtils.stripAccents(point.name).toUpperCase();
               // Names are accent-stripped, uppercased and cut to 10 characters, unlike the 5 used
               // in toFlightPlan.
               if (waypoint.length() > 10) waypoint = waypoint.substring(0, 10);

               String fwp = waypointTemplate.replace("{WPT_NAME}", waypoint);
               // Each waypoint gets its own altitude through formatPosition.
               fwp = fwp.replace("{WPT_LOCATION}", formatPosition(point.latitude, point.longitude, point.altitudeFt));

               listWaypoints.append("\t\t");
               listWaypoints.append(fwp);
               listWaypoints.append("\n");
            }
            // Header
            flightPlanContent = flightPlanContent.replace("{TITRE}", FileUtils.stripAccents(this.title));
            // At least 2000 ft, from getMaxAltitude.
            flightPlanContent = flightPlanContent.replace("{MAX_ALTITUDE}", String.format(Locale.US, "%.0f", getMaxAltitude()));

            // Points
            flightPlanContent = flightPlanContent.replace("{DEP_ICAO}", depAirport.icao);
            flightPlanContent = flightPlanContent.replace("{ARR_ICAO}", arrAirport.icao);
            flightPlanContent = flightPlanContent.replace("{DEP_NAME}", depAirport.name);
            flightPlanContent = flightPlanContent.replace("{ARR_NAME}", arrAirport.name);
            // Airport positions use the airport's type value as altitude, as getElevation does.
            flightPlanContent = flightPlanContent.replace("{DEP_LOCATION}", formatPosition(depAirport.latitude, depAirport.longitude, depAirport.type));
            flightPlanContent = flightPlanContent.replace("{ARR_LOCATION}", formatPosition(arrAirport.latitude, arrAirport.longitude, arrAirport.type));

            // Waypoints
            flightPlanContent = flightPlanContent.replace("{LIST_WAYPOINTS}", listWaypoints.toString());

            return flightPlanContent;
         }
      }
      return null;
   }

   /**
    * Distance to the active point divided by the aircraft speed.
    */
   public final double getEstimatedTime() {
      // A null unit is passed on to FileUtils.haversineDistance.
      double distance = getDistanceFromCurrent(null);
      // -9999 : distance unknown
      if (distance != -9999 && AppState.getInstance().origin.speed > 0) {
         return distance / AppState.getInstance().origin.getSpeed();
      }
      // -1 when the active point is invalid or the speed field is not positive.
      return -1;
   }
}
