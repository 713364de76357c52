/*
 * Immutable latitude and longitude pair, fixed in the constructor.
 */
package fr.alvatix.aviation;

public final class LatLon {
    public final double latitude;
    public final double longitude;

    public LatLon(double aLatitude, double aLongitude) {
        latitude = aLatitude;
        longitude = aLongitude;
    }
}
