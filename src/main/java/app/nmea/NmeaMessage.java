/*
 * Base for NMEA sentence types. The constructor checks the trailing two-hex-digit checksum and
 * splits the body on commas, and subclasses read those fields in parse. Static helpers turn
 * ddmm.mmm coordinates into signed decimal degrees and hhmmss.sss times into epoch milliseconds.
 * fields and valid are set only when the checksum matches.
 */
package app.nmea;

import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class NmeaMessage {

    /**
     * Stays null when the checksum fails or the input is too short; index 0 holds the sentence id,
     * such as "$GPRMC".
     */
    public  String[] fields;

    public boolean valid;

    public NmeaMessage(String message) {
        message = message.trim();
        //-- Check message integrity
        try {
            String checksum = message.substring(message.length() - 2);
            byte[] msgBytes = message.getBytes();

            //-- Do not include tail in checksum
            int calculatedChecksumInt = 0;
            // XORs the bytes after the leading '$' up to, but not including, "*hh": for "$AB*03",
            // 'A' (0x41) ^ 'B' (0x42) = 0x03.
            for (int i = 1; i < msgBytes.length - 3; i++) {
                calculatedChecksumInt ^= msgBytes[i] & 0xFF;
            }
            // Formatted as two upper-case hex digits, which must match the received characters
            // exactly.
            String calculatedChecksum = String.format("%02X", calculatedChecksumInt);

            if (!calculatedChecksum.equals(checksum)) {
                throw new Exception("Bad checksum!");
            }


            //-- Trim checksum at the end and split fields
            message = message.substring(0, message.length() - 3);
            fields = message.split(",");
            valid = true;


        } catch (Exception e) {
            Log.e("NmeaMessage", message);
            Log.e("NmeaMessage", "Unable to parse message: " + e.getMessage());
        }
    }

    public abstract void parse();

    public static double parseLatitude(String rawLatitude, String direction) {
        double latitude = Double.parseDouble(rawLatitude);
        // For example, 4807.038 gives deg 48 and min 7.038 / 60 = 0.1173, so 48.1173; "S" makes it
        // negative.
        double deg = (int) latitude / 100;
        double min = (latitude - deg * 100) / 60f;
        double decimalLatitude = min + deg;
        return direction.equals("S") ? -1f * decimalLatitude : decimalLatitude;
    }

    public static double parseLongitude(String rawLongitude, String direction) {
        double longitude = Double.parseDouble(rawLongitude);
        double deg = (int) longitude / 100;
        double min = (longitude - deg * 100) / 60f;
        double decimalLongitude = min + deg;
        return direction.equals("W") ? -1f * decimalLongitude : decimalLongitude;
    }

    public static long parseTime(String timeString) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Only the time of day is set, so the date part comes from the current UTC date on the
        // device.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeString.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(timeString.substring(2, 4)));
        calendar.set(Calendar.SECOND, Integer.parseInt(timeString.substring(4, 6)));

        if (timeString.contains(".")) {
            // The fraction is padded or cut to three digits: ".5" gives 500 ms and ".12345" gives
            // 123.
            String fraction = (timeString.split("\\.")[1] + "000").substring(0, 3);
            calendar.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
        }

        return calendar.getTimeInMillis();
    }
}
