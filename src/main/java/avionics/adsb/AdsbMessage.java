package avionics.adsb;

/**
 * Base of the decoded GDL90 messages. parse receives the message body (id and CRC removed).
 */
public abstract class AdsbMessage {

    /** GDL90 CRC-16-CCITT table (polynomial 0x1021), used by FrameDecoder. */
    public static final int[] crcTable = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc << 1) ^ ((crc & 0x8000) != 0 ? 0x1021 : 0);
            }
            crcTable[i] = crc & 0xffff;
        }
    }

    public abstract void parse(byte[] data);
}
