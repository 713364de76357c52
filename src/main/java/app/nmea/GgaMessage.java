/*
 * Parses a GGA position sentence, already checked and split by NmeaMessage, into a UTC time,
 * signed decimal-degree latitude and longitude, and altitude. Callers run parse after
 * construction. A missing or malformed field marks the message invalid instead of throwing.
 */
package app.nmea;

import android.util.Log;

public final class GgaMessage extends NmeaMessage {

    // Parsed fields
    public long timestamp;
    public double latitude;
    public double longitude;
    public double altitude;

    public GgaMessage(String message) {
        super(message);
    }

    @Override
    public void parse() {
        try {
            timestamp = parseTime(fields[1]);

            // Latitude (ddmm.sss, N	latitude 2 digits, minutes (mm.sss) and direction (N/S))
            // Longitude (dddmm.sss, E	longitude 3 digits, minutes (mm.sss) and direction (E/W))
            latitude = parseLatitude(fields[2], fields[3]);
            longitude = parseLongitude(fields[4], fields[5]);

            // Field 9 is taken as reported; its units field is not read.
            altitude = Double.parseDouble(fields[9]);

        } catch (Exception e) {
            // Also reached when the constructor left fields null after a bad checksum; values
            // parsed before the failure are kept.
            valid = false;
            Log.e("GGAMessage", this.toString());
            Log.e("GGAMessage", "Unable to parse message: " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "GGAMessage{" +
                "timestamp=" + timestamp +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                '}';
    }
}
