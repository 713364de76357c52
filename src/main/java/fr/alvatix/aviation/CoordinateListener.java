/*
 * Contract through which a parsed coordinate, in decimal degrees, is reported.
 */
package fr.alvatix.aviation;

public interface CoordinateListener {
    void onLongitudeChanged(double newLongitude);

    void onLatitudeChanged(double newLatitude);
}
