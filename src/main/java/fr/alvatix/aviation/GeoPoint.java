package fr.alvatix.aviation;

import java.util.ArrayList;

/**
 * A position fix: degrees, altitude in metres, speed in m/s, track in degrees, time in ms since
 * the epoch. AppState.origin is the current one; history keeps the previous fixes.
 */
public final class GeoPoint {
    public double latitude;
    public double longitude;
    public double altitude;
    public double speed;
    public double track;
    public float accuracy;
    public double distance;
    public long time;
    public final ArrayList<GeoPoint> history = new ArrayList<>();

    public GeoPoint() {
    }

    public GeoPoint(GeoPoint other) {
        latitude = other.latitude;
        longitude = other.longitude;
        altitude = other.altitude;
        speed = other.speed;
        track = other.track;
        accuracy = other.accuracy;
        distance = other.distance;
        time = other.time;
    }

    /** In the user's altitude unit (UNIT_ALTITUDE: ft or m). */
    public final double getAltitude() {
        return FileUtils.getAltitudeUnit().equals("ft") ? getAltitudeFeet() : altitude;
    }

    public final double getAltitudeFeet() {
        return altitude / 0.3048d;
    }

    /** In the user's speed unit (UNIT_DISTANCE: kt or km/h). */
    public final double getSpeed() {
        return FileUtils.getSpeedUnit().equals("kts") ? getSpeedKnots() : speed * 3.6d;
    }

    public final double getSpeedKnots() {
        return speed * 3600.0d / 1852.0d;
    }

    public final double getBearing() {
        return track;
    }

    public final float getAccuracy() {
        return accuracy;
    }
}
