/*
 * Holds a mutable latitude and longitude; both constructors leave them at zero and ignore the int
 * argument.
 */
package fr.alvatix.aviation;

public final class CoordinatePair {

    public double latitude;
    public double longitude;

    public CoordinatePair() {

        super();
        this.latitude = 0;
        this.longitude = 0;
    }

    public CoordinatePair(final int unused) {

        super();
    }
}
