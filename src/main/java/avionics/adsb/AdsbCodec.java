/*
 * Decoding helpers shared by the ADS-B message classes: an uppercase hex digit table and a signed
 * 24-bit angle decoder.
 */
package avionics.adsb;

public abstract class AdsbCodec {

    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Arguments must be 0..255, which is why callers mask with 0xFF. Bit 23 sign-extends, so
     * 0x800000 gives -8388608 and about -180 degrees.
     */
    public static float decodeAngle24(int byte1, int byte2, int byte3) {
        int decoded = (byte1 << 8 << 8) | (byte2 << 8) | byte3;

        if ((decoded & (1 << 23)) != 0) {
            decoded = decoded | 0xFF000000;
        } else {
            decoded = decoded & 0x007FFFFF;
        }
        // 24-bit two's complement value, 360 / 2^24 degrees per LSB
        return (float) ((float) decoded * 2.1457672e-05);
    }
}
