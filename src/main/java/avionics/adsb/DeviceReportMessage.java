/*
 * Decodes a device report into a charge fraction and a charging flag, reading data[0], data[1] and
 * data[4].
 */
package avionics.adsb;

public final class DeviceReportMessage extends AdsbMessage {
    public float batteryVoltage;
    public boolean isCharging;

    @Override
    public final void parse(byte[] data) {
        // Big-endian raw value less 3500, over 600, clamped to 0..1. So batteryVoltage holds a
        // fraction: raw 3800 gives 0.5, and raw 4100 or more gives 1.
        float voltage = (((data[0] & 0xFF) << 8) + (data[1] & 0xFF) - 3500) / 600.0F;

        if(voltage > 1) {
            batteryVoltage = 1F;
        } else if(voltage < 0) {
            batteryVoltage = 0F;
        } else {
            batteryVoltage = voltage;
        }

        // Charging is bit 2 of byte 4.
        isCharging = (data[4] & (1 << 2)) != 0;
    }

    @Override
    public final String toString() {
        return "DeviceReportMessage{" +
                "batteryVoltage=" + batteryVoltage +
                ", isCharging=" + isCharging +
                '}';
    }
}
