package fr.alvatix.aviation;

import java.util.Locale;

/** A user waypoint (table UserWaypoints of USR.s3db). type is its layer (UW_TYPE_n). */
public final class CustomWaypoint {
    public int id;
    public String name = "";
    public String description = "";
    public double latitude;
    public double longitude;
    public short type;
    public short shape;
    public short color;
    public double distance;

    public CustomWaypoint() {
    }

    public CustomWaypoint(int id) {
        this.id = id;
    }

    /** Copies everything but the id. */
    public final void copyFrom(CustomWaypoint other) {
        name = other.name;
        description = other.description;
        latitude = other.latitude;
        longitude = other.longitude;
        type = other.type;
        shape = other.shape;
        color = other.color;
        distance = other.distance;
    }

    /** Icons depend on shape, colour and the type letter. */
    public final String iconKey() {
        return shape + "_" + color + "_" + type;
    }

    /** nom;desc;lat;lon;type;shape;color, the columns the CSV import reads. */
    public final String toCsvLine() {
        return String.format(Locale.US, "%s;%s;%.6f;%.6f;%d;%d;%d", name, description, latitude, longitude, type, shape, color);
    }
}
