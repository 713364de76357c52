/*
 * Gson-mapped holder for one point of a server trace. Each field maps to the JSON key in its
 * annotation, and every getter and setter passes the value through unchanged, with no check or
 * conversion.
 */
package fr.alvatix.aviation;

import com.google.gson.annotations.SerializedName;

/**
 * One trace point as exchanged with the server: position, altitude, speed, course and time in
 * seconds.
 */
class SDVfrApiTracePoint {
    /**
     * The JSON key comes from the annotation, not the field name, so a renamed field keeps its
     * wire key while an edited annotation no longer matches what the server exchanges.
     */
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;
    @SerializedName("alt")
    private double alt;
    @SerializedName("speed")
    private double speed;
    @SerializedName("crs")
    private double crs;
    @SerializedName("timestamp")
    private long timestamp;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getCrs() {
        return crs;
    }

    public void setCrs(double crs) {
        this.crs = crs;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
