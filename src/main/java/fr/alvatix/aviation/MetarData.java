package fr.alvatix.aviation;

/**
 * One METAR station, read from a 7-field '|' record:
 * station|issueTime|detail|isActive|rawText|flightCategory|isNew, where station is the ICAO code,
 * issueTime the issue time in seconds since the epoch (0 when not a number) and the flags "1" or "0".
 */
public final class MetarData {
    public String station;
    public long issueTime;
    public boolean detail;
    public boolean isActive;
    public String rawText;
    public String flightCategory;
    public boolean isNew;
    public double latitude;
    public double longitude;
    public int altitude;
    public double distance;

    /** Parses a pipe-separated record; fewer than seven fields throws. */
    public final void parseRecord(String str) {
        String[] split = str.split("\\|", -1);
        this.station = split[0];
        try {
            this.issueTime = Long.parseLong(split[1].trim());
        } catch (NumberFormatException e) {
            this.issueTime = 0;
        }
        this.detail = split[2].equals("1");
        this.isActive = split[3].equals("1");
        this.rawText = split[4];
        this.flightCategory = split[5];
        this.isNew = split[6].equals("1");
    }
}
