/*
 * Decodes an ownship report from fixed offsets 4 to 16, so data needs at least 17 bytes. Position
 * uses AdsbCodec.decodeAngle24. Altitude is converted from feet to meters and horizontal velocity
 * from knots to m/s. Vertical velocity uses the same signed 12-bit scheme as TrafficReportMessage.
 */
package avionics.adsb;

public final class OwnshipMessage extends AdsbMessage {

    public int horizVelocity;
    public int vertVelocity;
    public float direction;

    public float latitude;
    public float longitude;
    public int altitude;

    public boolean isAirborne;
    public boolean isExtrapolated;
    public int trackType;

    public boolean isTrackHeadingValid;
    public boolean isTrackHeadingTrueTrackAngle;
    public boolean isTrackHeadingHeading;
    public boolean isTrackHeadingTrueHeading;

    public int nic;
    public int nacp;

    @Override
    public final void parse(byte[] data) {
        latitude = AdsbCodec.decodeAngle24(data[4] & 0xFF, data[5] & 0xFF, data[6] & 0xFF);
        longitude = AdsbCodec.decodeAngle24(data[7] & 0xFF, data[8] & 0xFF, data[9] & 0xFF);
        // Twelve bits: all of byte 10, then the high nibble of byte 11. 0xFFF gives -305.
        // Otherwise raw 200 means 200*25-1000 = 4000 feet, which rounds to 1219 meters.
        int altitudeRaw = ((data[10] & 0xFF) << 4) + ((data[11] & 0xF0)  >> 4);
        if(altitudeRaw == 0xFFF) {
            altitude = -305;
        } else {
            altitude = Math.round((altitudeRaw * 25 - 1000) / 3.28084F);
        }

        // In the low nibble of byte 11, bit 3 is airborne, bit 2 is extrapolated and bits 0 to 1
        // are the track type.
        isAirborne = (data[11] & (1 << 3)) != 0;
        isExtrapolated = (data[11] & (1 << 2)) != 0;

        trackType = data[11] & 0x3;

        // nic is the high nibble of byte 12 and nacp is the low nibble.
        nic = ((data[12] & 0xF0) >> 4) & 0x0F;
        nacp = data[12] & 0x0F;

        // Twelve bits from byte 13 and the high nibble of byte 14. 0xFFF gives -1. Otherwise knots
        // become m/s, so 100 becomes 51.
        horizVelocity = ((data[13] & 0xFF) << 4) | ((data[14] & 0xF0) >> 4);
        if(horizVelocity == 0xFFF) {
            horizVelocity = -1;
        } else {
            horizVelocity = Math.round(horizVelocity * 0.514444F);
        }

        // Signed 12-bit value. 0x800 and the ranges 0x1FF-0x7FF and 0x801-0xE01 become 0. Other
        // values above 0x7FF are sign-extended, so 0xFFF becomes -1.
        vertVelocity = ((data[14] & 0x0F) << 8) | (data[15] & 0xFF);
        if (vertVelocity == 0x800) {
            vertVelocity = 0;
        } else if ((vertVelocity >= 0x1FF) && (vertVelocity <= 0x7FF)) {
            vertVelocity = 0;
        } else if ((vertVelocity >= 0x801) && (vertVelocity <= 0xE01)) {
            vertVelocity = 0;
        } else {
            if (vertVelocity > 0x7FF) {
                vertVelocity = vertVelocity - 0x1000;
            }
        }

        // Applied after sign handling, so -1 becomes -64 and 16 becomes 1024.
        vertVelocity = vertVelocity * 64;

        // trackType is 0 to 3. Valid is true for 1 to 3, TrueTrackAngle for 1 and 3, Heading for 2
        // and 3, and TrueHeading for 1 to 3.
        isTrackHeadingValid = (trackType & 0xF) != 0;

        isTrackHeadingTrueTrackAngle = ((trackType & 1) & (trackType ^ 2)) != 0;
        isTrackHeadingHeading = (trackType & 2) != 0;
        isTrackHeadingTrueHeading = (trackType & 3) != 0;

        // Each step is 1.40625 degrees, so 128 gives 180.
        direction = (data[16] & 0xFF) * (360 / 256.0F);
    }

    @Override
    public final String toString() {
        return "OwnshipMessage{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", isAirborne=" + isAirborne +
                ", isExtrapolated=" + isExtrapolated +
                ", trackType=" + trackType +
                ", nic=" + nic +
                ", nacp=" + nacp +
                ", horizVelocity=" + horizVelocity +
                ", vertVelocity=" + vertVelocity +
                ", altitude=" + altitude +
                ", isTrackHeadingValid=" + isTrackHeadingValid +
                ", isTrackHeadingTrueTrackAngle=" + isTrackHeadingTrueTrackAngle +
                ", isTrackHeadingHeading=" + isTrackHeadingHeading +
                ", isTrackHeadingTrueHeading=" + isTrackHeadingTrueHeading +
                ", direction=" + direction +
                '}';
    }
}
