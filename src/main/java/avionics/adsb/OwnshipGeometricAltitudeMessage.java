/*
 * Decodes the ownship geometric altitude from bytes 0 and 1 into whole meters.
 */
package avionics.adsb;

public final class OwnshipGeometricAltitudeMessage extends AdsbMessage {
    public int altitudeWGS84;

    @Override
    public final void parse(byte[] data) {
        // The 16-bit big-endian raw value counts 5-foot steps. Values from 0xFFE0 up give the
        // fixed value -305. Otherwise raw 200 is 1000 feet, and the cast truncates 304.8 to 304.
        int altitudeWGS84Raw = ((data[0] & 0xFF) << 8) + (data[1] & 0xFF);

        if(altitudeWGS84Raw >= 0xFFE0) {
            this.altitudeWGS84 = -305;
        } else {
            this.altitudeWGS84 = (int)((altitudeWGS84Raw * 5.0) / 3.28084);
        }
    }

    @Override
    public final String toString() {
        return "OwnshipGeometricAltitudeMessage{" +
                "altitudeWGS84=" + altitudeWGS84 +
                '}';
    }
}
