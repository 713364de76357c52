package fr.alvatix.aviation;

import java.util.Date;
import java.util.Locale;

/**
 * One route point with its computed leg values, which resetValues clears together.
 */
public final class NavPoint {
    public double legFuel;
    public double totalFuel;
    public double remainingFuel;
    public boolean computed;
    public double windCorrection;
    public double trueAirspeed;
    public boolean windApplied;
    public boolean fuelShortage;
    public double headwind;
    public double crosswind;
    public double safetyAltitude;
    public double course;
    public double distance;
    public double totalDistance;
    public double trueHeading;
    public double magneticHeading;
    public double driftAngle;
    public double groundSpeed;
    public double legTime;
    public double totalTime;
    public double latitude;
    public double longitude;
    public String name;
    public Date estimatedTime;
    public Date actualTime;
    public Navaid navaid;
    public double qdr;
    public double qdm;
    public String remark;
    public double windSpeed;
    public double windDirection;
    public double minimumAltitude;
    public double declination;
    public boolean passed;
    public boolean visible;
    public double altitudeFt;
    public double altitudeM;

    /**
     * A null name falls back to "Point tournant". The default altitude is 2000 ft, also stored as
     * 2000 × 0.3048 = 609.6 m.
     */
    public NavPoint(String str, double d, double d2) {
        this.latitude = d;
        this.longitude = d2;
        if (str == null) {
            str = "Point tournant";
        }
        this.name = str;
        this.estimatedTime = null;
        this.actualTime = null;
        this.navaid = null;
        this.qdr = 0.0d;
        this.qdm = 0.0d;
        this.remark = "";
        this.windSpeed = 0.0d;
        this.windDirection = 0.0d;
        this.minimumAltitude = 0.0d;
        this.declination = 0.0d;
        resetValues();
        this.passed = false;
        this.visible = true;
        this.altitudeFt = 2000.0d;
        this.altitudeM = 609.6d;
    }

    /**
     * True only when RM_OR_CM is 2 (an unset value reads as 1) and the navigation does not use
     * true north.
     */
    public static boolean isRouteMode() {
        return Config.getInstance().prefs.getInt("RM_OR_CM", 1) == 2 && !AppState.getInstance().currentNavigation.useTrueNorth;
    }

    /**
     * Requires a non-null navaid. QDM is the bearing from this point to the navaid, and QDR the
     * bearing from the navaid to this point.
     */
    public final void updateBearings() {
        this.qdm = AppUtils.bearing(this.latitude, this.longitude, this.navaid.latitude, this.navaid.longitude, true);
        this.qdr = AppUtils.bearing(this.navaid.latitude, this.navaid.longitude, this.latitude, this.longitude, true);
    }

    /**
     * Clears only computed leg values. Position, name, wind, navaid and altitude are kept.
     */
    public final void resetValues() {
        this.magneticHeading = 0.0d;
        this.driftAngle = 0.0d;
        this.trueHeading = 0.0d;
        this.distance = 0.0d;
        this.totalDistance = 0.0d;
        this.totalFuel = 0.0d;
        this.remainingFuel = 0.0d;
        this.totalTime = 0.0d;
        this.legFuel = 0.0d;
        this.groundSpeed = 0.0d;
        this.legTime = 0.0d;
        this.course = 0.0d;
        this.fuelShortage = false;
        this.windApplied = false;
        this.computed = false;
        this.headwind = 0.0d;
        this.trueAirspeed = 0.0d;
        this.windCorrection = 0.0d;
        this.safetyAltitude = 0.0d;
        this.crosswind = 0.0d;
    }

    // In route mode the declination is added and the result kept within 0-360.
    public final double getHeading() {
        // e.g. course 350 and declination 15 give (350 + 15 + 360) % 360 = 5.
        return !isRouteMode() ? this.course : (this.course + this.declination + 360.0d) % 360.0d;
    }

    public final String getDmeLabel() {
        if (this.navaid == null) {
            return "";
        }
        // DISTANCE_DME defaults to "YES". Any other value drops the distance and shows bearings
        // only.
        if (!Config.getInstance().prefs.getString("DISTANCE_DME", "YES").equals("YES")) {
            return getQdmQdrLabel();
        }
        String qdmQdrLabel = getQdmQdrLabel();
        Object[] objArr = new Object[3];
        objArr[0] = qdmQdrLabel;
        objArr[1] = Double.valueOf(AppUtils.haversineDistance(Double.valueOf(this.latitude), Double.valueOf(this.longitude), Double.valueOf(this.navaid.latitude), Double.valueOf(this.navaid.longitude), null));
        objArr[2] = AppUtils.getDistanceUnit();
        // Locale.US keeps a dot as the decimal separator, e.g. "QDR 045° - 12.3" followed by the
        // unit.
        return String.format(Locale.US, "%s - %.1f %s", objArr);
    }

    public final String getQdmQdrLabel() {
        if (this.navaid == null) {
            return "";
        }
        Object[] objArr;
        // QDM_QDR_BOTH 1 shows QDM only, 2 (the default) shows QDR only, and any other value shows
        // both. %03.0f rounds and pads, so 45.4 prints as 045.
        if (Config.getInstance().prefs.getInt("QDM_QDR_BOTH", 2) == 1) {
            objArr = new Object[1];
            objArr[0] = Double.valueOf(this.qdm);
            return String.format(Locale.US, "QDM %03.0f°", objArr);
        } else if (Config.getInstance().prefs.getInt("QDM_QDR_BOTH", 2) == 2) {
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
     * The argument is in the UNIT_ALTITUDE unit (default FT). Both fields are updated so they stay
     * consistent, e.g. 1000 m gives about 3280.8 ft.
     */
    public final void setAltitude(double d) {
        if (Config.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT")) {
            this.altitudeFt = d;
            this.altitudeM = d * 0.3048d;
            return;
        }
        this.altitudeM = d;
        this.altitudeFt = d / 0.3048d;
    }
}
