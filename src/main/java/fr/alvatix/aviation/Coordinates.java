package fr.alvatix.aviation;

/** A latitude/longitude pair in degrees; (0, 0) means not found. */
public final class Coordinates {
    public double latitude;
    public double longitude;

    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
