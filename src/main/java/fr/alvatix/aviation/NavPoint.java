/*
 * Mutable point of a navigation route that holds its position, name, altitude in both feet and
 * meters, wind, magnetic variation, and an optional reference Navaid, along with many computed leg
 * values. The constructor sets defaults, and resetValues zeroes the computed values so callers can
 * fill them in again later. updateBearings computes the bearings between the point and its Navaid,
 * which the QDM/QDR and DME labels then format according to preferences read on every call.
 * getHeading adds the variation only in route mode, which depends on shared settings and the
 * current navigation.
 */
package fr.alvatix.aviation;

import java.util.Date;
import java.util.Locale;

public final class NavPoint {
    public double xtkAccum;
    public double timeAccum;
    public double timeToPoint;
    public boolean isActive;
    public double crossTrack;
    public double qdmValue;
    public boolean hasWind;
    public boolean useMagnetic;
    public double legDistance;
    public double qdrValue;
    public double speedAverage;
    public double heading;
    public double altitudeDelta;
    public double lastDistance;
    public double verticalSpeed;
    public double legSpeed;
    public double driftAngle;
    public double groundSpeed;
    public double legTime;
    public double distanceAccum;
    public double latitude;
    public double longitude;
    public String name;
    public Date startTime;
    public Date endTime;
    public Navaid waypoint;
    public double qdr;
    public double qdm;
    public String comment;
    public double windSpeed;
    public double windDirection;
    public double speedSum;
    public double magneticVariation;
    public boolean isReversed;
    public boolean isVisible;
    public double altitudeFt;
    public double altitudeM;

    public NavPoint(String str, double d, double d2) {
        this.latitude = d;
        this.longitude = d2;
        if (str == null) {
            // A null name is replaced by a default label; the default altitude of 2000 ft matches
            // 609.6 m under the 0.3048 factor used by setAltitude.
            str = "Point tournant";
        }
        this.name = str;
        this.startTime = null;
        this.endTime = null;
        this.waypoint = null;
        this.qdr = 0.0d;
        this.qdm = 0.0d;
        this.comment = "";
        this.windSpeed = 0.0d;
        this.windDirection = 0.0d;
        this.speedSum = 0.0d;
        this.magneticVariation = 0.0d;
        // resetValues leaves wind, variation, name and altitude untouched, so computed results can
        // be cleared without losing the inputs.
        resetValues();
        this.isReversed = false;
        this.isVisible = true;
        this.altitudeFt = 2000.0d;
        this.altitudeM = 609.6d;
    }

    public static boolean isRouteMode() {
        // Route mode needs RM_OR_CM set to 2 (the default is 1) and a navigation without
        // missingLayers; AppState's navigation must be non-null here.
        return AppSettings.getInstance().prefs.getInt("RM_OR_CM", 1) == 2 && !AppState.getInstance().navigation.missingLayers;
    }

    public final void updateBearings() {
        // Requires a non-null waypoint: qdm is the bearing from this point to the Navaid, and qdr
        // is the bearing from the Navaid back to this point.
        this.qdm = FileUtils.bearing(this.latitude, this.longitude, this.waypoint.latitude, this.waypoint.longitude, true);
        this.qdr = FileUtils.bearing(this.waypoint.latitude, this.waypoint.longitude, this.latitude, this.longitude, true);
    }

    public final void resetValues() {
        this.legSpeed = 0.0d;
        this.driftAngle = 0.0d;
        this.verticalSpeed = 0.0d;
        this.altitudeDelta = 0.0d;
        this.lastDistance = 0.0d;
        this.timeAccum = 0.0d;
        this.timeToPoint = 0.0d;
        this.distanceAccum = 0.0d;
        this.xtkAccum = 0.0d;
        this.groundSpeed = 0.0d;
        this.legTime = 0.0d;
        this.heading = 0.0d;
        this.useMagnetic = false;
        this.hasWind = false;
        this.isActive = false;
        this.legDistance = 0.0d;
        this.qdmValue = 0.0d;
        this.crossTrack = 0.0d;
        this.speedAverage = 0.0d;
        this.qdrValue = 0.0d;
    }

    // In route mode the declination is added and the result kept within 0-360.
    public final double getHeading() {
        // Adding 360 before the modulo keeps small negative sums in range: heading 2 with
        // variation -5 gives 357, and heading 350 with variation 15 gives 725 % 360 = 5.
        return !isRouteMode() ? this.heading : (this.heading + this.magneticVariation + 360.0d) % 360.0d;
    }

    public final String getDmeLabel() {
        if (this.waypoint == null) {
            return "";
        }
        // DISTANCE_DME defaults to YES; any other value returns the bearing label without a
        // distance.
        if (!AppSettings.getInstance().prefs.getString("DISTANCE_DME", "YES").equals("YES")) {
            return getQdmQdrLabel();
        }
        String qdmQdrLabel = getQdmQdrLabel();
        Object[] objArr = new Object[3];
        objArr[0] = qdmQdrLabel;
        // The great-circle distance to the Navaid is printed with one decimal after the bearing
        // label, such as "QDR 090° - 12.3" followed by the unit.
        objArr[1] = Double.valueOf(FileUtils.haversineDistance(Double.valueOf(this.latitude), Double.valueOf(this.longitude), Double.valueOf(this.waypoint.latitude), Double.valueOf(this.waypoint.longitude), null));
        objArr[2] = FileUtils.getDistanceUnit();
        return String.format(Locale.US, "%s - %.1f %s", objArr);
    }

    public final String getQdmQdrLabel() {
        if (this.waypoint == null) {
            return "";
        }
        Object[] objArr;
        // QDM_QDR_BOTH = 1 shows QDM only, 2 (the default) QDR only, and any other value both;
        // %03.0f rounds and pads, so 45.4 prints as 045 and 359.6 as 360.
        if (AppSettings.getInstance().prefs.getInt("QDM_QDR_BOTH", 2) == 1) {
            objArr = new Object[1];
            objArr[0] = Double.valueOf(this.qdm);
            return String.format(Locale.US, "QDM %03.0f°", objArr);
        } else if (AppSettings.getInstance().prefs.getInt("QDM_QDR_BOTH", 2) == 2) {
            objArr = new Object[1];
            objArr[0] = Double.valueOf(this.qdr);
            return String.format(Locale.US, "QDR %03.0f°", objArr);
        } else {
            objArr = new Object[2];
            objArr[0] = Double.valueOf(this.qdm);
            objArr[1] = Double.valueOf(this.qdr);
            return String.format(Locale.US, "QDM %03.0f° - QDR %03.0f°", objArr);
        }
    }

    /**
     * The value is read in the current altitude unit, with FT as the default: 1000 ft stores 304.8
     * m, while with any other unit 300 m stores about 984.25 ft.
     */
    public final void setAltitude(double d) {
        if (AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT")) {
            this.altitudeFt = d;
            this.altitudeM = d * 0.3048d;
            return;
        }
        this.altitudeM = d;
        this.altitudeFt = d / 0.3048d;
    }
}
