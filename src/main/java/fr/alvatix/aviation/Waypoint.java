/*
 * Mutable named point with coordinates and a short type code. The default constructor starts with
 * an empty name, coordinates 0, 0 and type 4, and the copy constructor copies all four fields.
 */
package fr.alvatix.aviation;

public final class Waypoint {
    public String name;
    public double latitude;
    public double longitude;
    public short type;

    public Waypoint() {
        this.name = "";
        this.latitude = 0.0d;
        this.longitude = 0.0d;
        this.type = 4;
    }

    public Waypoint(Waypoint point) {
        this.name = point.name;
        this.latitude = point.latitude;
        this.longitude = point.longitude;
        this.type = point.type;
    }
}
