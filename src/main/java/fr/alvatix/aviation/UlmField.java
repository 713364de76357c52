/*
 * One ULM field row held in public fields, every text column starting as "" so readers can use it
 * without null checks; getAltitude turns the altitude text into a number of feet.
 */
package fr.alvatix.aviation;

/** An ULM field (table ULM of SIA.s3db). Text fields are never null. */
public final class UlmField {
    public String code = "";
    public String name = "";
    public String city = "";
    public String type = "";
    public String category = "";
    public String altitude = "";
    public double latitude;
    public double longitude;
    public double distance;
    public String runwaySummary = "";
    public String runway1Designation = "";
    public String runway1Surface = "";
    public String runway1Length = "";
    public String runway1Width = "";
    public String runway1Preferred = "";
    public String runway2Designation = "";
    public String runway2Surface = "";
    public String runway2Length = "";
    public String runway2Width = "";
    public String runway2Preferred = "";
    public String remarks = "";
    public String additionalRemarks = "";
    public String notes = "";
    public String radio = "";
    public String contactEmail = "";
    public String phone = "";

    /** Altitude in feet, or -9999 when unknown. */
    public final double getAltitude() {
        try {
            // trim accepts surrounding spaces, so " 512 " gives 512.0; "", non-numeric text and
            // even a null altitude end in the catch and give -9999.
            return Double.parseDouble(altitude.trim());
        } catch (Exception e) {
            return -9999;
        }
    }
}
