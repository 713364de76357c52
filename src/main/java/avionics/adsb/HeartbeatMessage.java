/*
 * Decodes a heartbeat into three status flags and a time of day, reading bytes 0 to 3.
 */
package avionics.adsb;

public final class HeartbeatMessage extends AdsbMessage {

    public int hours;
    public int minute;
    public int second;

    public Boolean gpsPositionValid;
    public Boolean batteryLow;
    public Boolean deviceRunning;

    @Override
    public final void parse(byte[] data) {
        // Bit 7 of the status byte is GPS valid, bit 3 is battery low and bit 0 is device running.
        int status = data[0] & 0xFF;
        gpsPositionValid = (status & (1 << 7)) != 0;
        batteryLow = (status & (1 << 3)) != 0;
        deviceRunning = (status & (1 << 0)) != 0;
        // 17-bit seconds since midnight: bit 16 in byte 1, then bytes 3 (high) and 2 (low)
        double time = (((data[1] & 0xFF & (1 << 7)) << 9) | ((data[3] & 0xFF) << 8) | (data[2] & 0xFF)) / 3600.0F;
        // Hours are the whole part, and minutes and seconds come from the fraction. Raw 45296
        // gives 12.582 hours, then 34.93 minutes, and the seconds round from 55.99 to 56.
        hours = (int) Math.floor(time);
        time -= hours;
        time *= 60;
        minute = (int) Math.floor(time);
        time -= minute;
        time *= 60;
        second = (int) Math.round(time);
        // Rounding can give 60 seconds, which carries into the minute, and 60 minutes carries into
        // the hour. Hours are not wrapped at 24.
        if (second == 60) {
            second = 0;
            ++minute;
        }
        if (minute == 60) {
            minute = 0;
            ++hours;
        }
    }

    @Override
    public final String toString() {
        return "HeartbeatMessage{" +
                "hours=" + hours +
                ", minute=" + minute +
                ", second=" + second +
                ", gpsPositionValid=" + gpsPositionValid +
                ", batteryLow=" + batteryLow +
                ", deviceRunning=" + deviceRunning +
                '}';
    }
}
