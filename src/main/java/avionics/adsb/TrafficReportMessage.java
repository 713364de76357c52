/*
 * Decodes a traffic report from fixed offsets 0 to 26, so data needs at least 27 bytes. Position
 * uses AdsbCodec.decodeAngle24, and the ICAO address is rendered with HEX_DIGITS. Unlike
 * OwnshipMessage, altitude stays in feet and horizontal velocity is not converted. The callsign
 * falls back to the ICAO address, and isModeS is derived from the final callsign.
 */
package avionics.adsb;

public final class TrafficReportMessage extends AdsbMessage {
    public int status;
    public int addressType;
    public String icaoAddress;

    public float lat;
    public float lon;
    public int altitude;
    public int miscIndicator;
    public int nic;
    public int nacp;

    public int horizVelocity;
    public int vertVelocity;
    public float heading;
    public int emitterCategory;
    public int emergencyPriorityCode;
    public String callsign;

    public int relativeVertical;
    public boolean isModeS;


    @Override
    public final void parse(byte[] data) {
        // In byte 0, the high nibble is status and the low nibble is address type.
        status = (data[0] & 0xF0) >> 4;
        addressType = data[0] & 0x0F;

        // Bytes 1 to 3 become six uppercase hex digits, high nibble first, so 0xAB 0x12 0x3C gives
        // "AB123C".
        byte icaoRawBytes[] = new byte[3];
        System.arraycopy(data, 1, icaoRawBytes, 0, 3);

        char[] icaoHexChars = new char[6];
        for (int j = 0; j < 3; j++) {
            int v = icaoRawBytes[j] & 0xFF;
            icaoHexChars[j * 2] = AdsbCodec.HEX_DIGITS[v >>> 4];
            icaoHexChars[j * 2 + 1] = AdsbCodec.HEX_DIGITS[v & 0x0F];
        }
        icaoAddress = new String(icaoHexChars);

        lat = AdsbCodec.decodeAngle24(data[4] & 0xFF, data[5] & 0xFF, data[6] & 0xFF);
        lon = AdsbCodec.decodeAngle24(data[7] & 0xFF, data[8] & 0xFF, data[9] & 0xFF);

        // Decode Altitude
        altitude = ((data[10] & 0xFF) << 4) + ((data[11] & 0xF0) >> 4);
        // The value stays in feet and has no sentinel check, so raw 200 gives 4000 and 0xFFF gives
        // 101375.
        altitude = altitude * 25 - 1000;

        // The low nibble of byte 11.
        miscIndicator = data[11] & 0x0F;

        // Decode nic
        nic = (data[12] & 0xF0) >> 4;

        // Decode nacp
        nacp = data[12] & 0x0F;

        // Decode Horizontal Velocity
        horizVelocity = ((data[13] & 0xFF) << 4) | ((data[14] & 0xF0) >> 4);
        // 0xFFF gives -1. Other values are left raw.
        if(horizVelocity == 0xFFF) {
            horizVelocity = -1;
        }

        // Decode Vertical Velocity
        vertVelocity = ((data[14] & 0x0F) << 8) | (data[15] & 0xFF);
        // Same signed 12-bit scheme as OwnshipMessage: the listed values and ranges become 0, and
        // other values above 0x7FF are reduced by 0x1000.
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

        // Scaled only after sign handling, so 0xFFF gives -64.
        vertVelocity = vertVelocity * 64;

        //Decocde heading
        heading = (data[16] & 0xFF) * (360.0F / 256.0F);

        // Decode emitter category
        emitterCategory = data[17] & 0xFF;

        // Decode callsign
        byte[] callsignBytes = new byte[8];
        // Bytes 18 to 25 hold the eight callsign characters, decoded with the platform default
        // charset.
        callsignBytes[0] = data[18];
        callsignBytes[1] = data[19];
        callsignBytes[2] = data[20];
        callsignBytes[3] = data[21];
        callsignBytes[4] = data[22];
        callsignBytes[5] = data[23];
        callsignBytes[6] = data[24];
        callsignBytes[7] = data[25];
        callsign = new String(callsignBytes);
        // Removes non-printable characters and then surrounding spaces. A result of two or fewer
        // characters falls back to the ICAO hex address.
        callsign = callsign.replaceAll("\\P{Print}", "");
        callsign = callsign.trim();
        if (callsign.isEmpty() || (callsign.length() <= 2)) {
            callsign = icaoAddress;
        }

        // The ICAO fallback holds only hex digits, so it never contains "MODE" and gives false.
        isModeS = callsign.contains("MODE");


        // Decode emergency/priority code
        emergencyPriorityCode = (data[26] & 0xF0) >> 4;
    }

    @Override
    public final String toString() {
        return "TrafficReportMessage{" +
                "status=" + status +
                ", addressType=" + addressType +
                ", icaoAddress='" + icaoAddress + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", altitude=" + altitude +
                ", miscIndicator=" + miscIndicator +
                ", nic=" + nic +
                ", nacp=" + nacp +
                ", horizVelocity=" + horizVelocity +
                ", vertVelocity=" + vertVelocity +
                ", heading=" + heading +
                ", emitterCategory=" + emitterCategory +
                ", emergencyPriorityCode=" + emergencyPriorityCode +
                ", callsign='" + callsign + '\'' +
                ", relativeVertical=" + relativeVertical +
                '}';
    }
}
