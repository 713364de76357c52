/*
 * Parses a traffic sentence that gives another aircraft's offset from own position in metres, its
 * address and callsign, its heading and its speeds. Speeds are converted to knots and feet per
 * minute. After parse, computePosition turns the north and east offsets into an absolute latitude
 * and longitude by two moves from the given own location. An empty east field marks the target as
 * bearingless, with an east offset of zero.
 */
package app.nmea;

import android.location.Location;
import android.util.Log;

import fr.alvatix.aviation.FileUtils;
import fr.alvatix.aviation.LatLon;

public final class RelativeTrafficMessage extends  NmeaMessage {
    // Parsed fields
    public int relativeNorth;
    public int relativeEast;
    public int relativeVertical;
    public String icaoAddress;
    public String callsign;
    public double heading;
    public int speed;
    public int verticalSpeed;
    public boolean bearingless;

    // Calculated from original position
    public double latitude;
    public double longitude;

    public RelativeTrafficMessage(String message) {
        super(message);
    }

    @Override
    public void parse() {
        try {
            bearingless = fields[3].isEmpty();

            relativeNorth = Integer.parseInt(fields[2]);
            relativeEast = bearingless ? 0 : Integer.parseInt(fields[3]);
            relativeVertical = Integer.parseInt(fields[4]);

            // Remove whitespace and any non printable characters
            String extract = fields[6].replaceAll("\\P{Print}", "").trim();
            // The identifier may be "address!callsign". The callsign is used only when it is
            // longer than two characters; otherwise the address is used for both. For example,
            // "ABC123!XY9Z" gives XY9Z, but "ABC123!XY" gives ABC123 twice.
            String[] parts = extract.split("!");
            if (parts.length > 1 && parts[1].length() > 2) {
                icaoAddress = parts[0];
                callsign = parts[1];
            } else {
                icaoAddress = parts[0];
                callsign = icaoAddress;
            }

            // Parsed as an integer, so a heading with decimals throws and invalidates the message.
            heading = fields[7].isEmpty() ? 0 : Integer.parseInt(fields[7]);

            // Convert m/s to knots/FPM
            speed = (int) (fields[9].isEmpty() ? 0 : Math.round(Double.parseDouble(fields[9]) * 1.94384));
            // For example, 2 m/s / 0.3048 × 60 = 393.7, which rounds to 394 fpm; this field has no
            // empty check, so an empty value invalidates the message.
            verticalSpeed = (int) Math.round(Double.parseDouble(fields[10]) / 0.3048 * 60f);

        } catch (Exception e) {
            valid = false;
            Log.e("LAAMessage", this.toString());
            Log.e("LAAMessage", "Unable to parse message: " + e.getMessage());
        }
    }

    /**
     * Moves north first, then east from that point; 1852 m is 1 NM. Call it after a successful
     * parse: with zero offsets the result is own position, and a bearingless target lands straight
     * north.
     */
    public void computePosition(Location ownPosition) {
        // Relative offsets are in meters, converted to nautical miles
        float relToNorthNm = relativeNorth / 1852f;
        float relToEastNm = relativeEast / 1852f;

        LatLon north = FileUtils.destinationLatLon(ownPosition.getLatitude(), ownPosition.getLongitude(), 0.0, relToNorthNm);
        LatLon latLon = FileUtils.destinationLatLon(north.latitude, north.longitude, 90.0, relToEastNm);
        latitude = latLon.latitude;
        longitude = latLon.longitude;
    }

    @Override
    public String toString() {
        return "LAAMessage{" +
                "relativeNorth=" + relativeNorth +
                ", relativeEast=" + relativeEast +
                ", relativeVertical=" + relativeVertical +
                ", icaoAddress='" + icaoAddress + '\'' +
                ", callsign='" + callsign + '\'' +
                ", heading=" + heading +
                ", speed=" + speed +
                ", verticalSpeed=" + verticalSpeed +
                ", bearingless=" + bearingless +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
