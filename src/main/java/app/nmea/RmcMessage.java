/*
 * Parses an RMC sentence into a UTC time of day, a signed decimal-degree position, ground speed in
 * m/s and heading in degrees. Call parse after construction. Empty speed or heading fields leave
 * those values unchanged, which is zero on a new object. Other parse failures clear valid.
 */
package app.nmea;

import android.util.Log;

public final class RmcMessage extends NmeaMessage {

    // Parsed fields
    public long timestamp;
    public double latitude;
    public double longitude;
    public double speed;
    public double heading;

    public RmcMessage(String message) {
        super(message);
    }

    @Override
    public void parse() {
        try {
            // Field 2, the status flag, is not read, so the position is parsed whatever the fix
            // status.
            timestamp = parseTime(fields[1]);

            // Latitude (ddmm.sss, N	latitude 2 digits, minutes (mm.sss) and direction (N/S))
            // Longitude (dddmm.sss, E	longitude 3 digits, minutes (mm.sss) and direction (E/W))
            latitude = parseLatitude(fields[3], fields[4]);
            longitude = parseLongitude(fields[5], fields[6]);

            // Speed knots to m/s
            if (!fields[7].equals("")) {
                // For example, 10 kn × 0.5144444 = 5.144 m/s.
                speed = Double.parseDouble(fields[7]) * 0.5144444;
            }

            // Heading
            if (!fields[8].equals("")) {
                heading = Double.parseDouble(fields[8]);
            }

        } catch (Exception e) {
            valid = false;
            Log.e("RMCMessage", this.toString());
            Log.e("RMCMessage", "Unable to parse message: " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "RMCMessage{" +
                "timestamp=" + timestamp +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", speed=" + speed +
                ", heading=" + heading +
                '}';
    }
}
