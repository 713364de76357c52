/*
 * Holds one weather report parsed from a pipe-separated record and picks a map icon for it.
 * parseRecord fills the fields from nine columns, using the current flight category for the
 * forecast when that column is empty. getCategoryIconRes then maps the pair of categories to a
 * drawable. IFR, VFR, LIFR and MVFR each have their own colour and anything else is black; a
 * differing forecast gives a two-colour icon running from current to forecast.
 */
package fr.alvatix.aviation;

public final class WeatherInfo {
    public String id;
    public double latitude;
    public double longitude;
    public double distance;

    /**
     * Icon for the current flight category, or for its change to the forecast category
     * when both differ.
     */
    public final int getCategoryIconRes() {
        // After parseRecord the forecast is never empty, so the second test only matters for
        // objects filled another way. For example, current MVFR with forecast IFR gives
        // blue_to_red_circle; equal categories fall to the single-colour switch below.
        if (!this.flightCategory.equals(this.forecastCategory) && !this.forecastCategory.equals("")) {
            switch (this.flightCategory) {
                case "IFR":
                    switch (this.forecastCategory) {
                        case "VFR":
                            return R.drawable.red_to_green_circle;
                        case "LIFR":
                            return R.drawable.red_to_magenta_circle;
                        case "MVFR":
                            return R.drawable.red_to_blue_circle;
                        default:
                            return R.drawable.red_to_black_circle;
                    }
                case "VFR":
                    switch (this.forecastCategory) {
                        case "IFR":
                            return R.drawable.green_to_red_circle;
                        case "LIFR":
                            return R.drawable.green_to_magenta_circle;
                        case "MVFR":
                            return R.drawable.green_to_blue_circle;
                        default:
                            return R.drawable.green_to_black_circle;
                    }
                case "LIFR":
                    switch (this.forecastCategory) {
                        case "IFR":
                            return R.drawable.magenta_to_red_circle;
                        case "VFR":
                            return R.drawable.magenta_to_green_circle;
                        case "MVFR":
                            return R.drawable.magenta_to_blue_circle;
                        default:
                            return R.drawable.magenta_to_black_circle;
                    }
                case "MVFR":
                    switch (this.forecastCategory) {
                        case "IFR":
                            return R.drawable.blue_to_red_circle;
                        case "VFR":
                            return R.drawable.blue_to_green_circle;
                        case "LIFR":
                            return R.drawable.blue_to_magenta_circle;
                        default:
                            return R.drawable.blue_to_black_circle;
                    }
                // An unrecognised current category with a differing forecast starts from black;
                // two different unrecognised values give plain black_circle.
                default:
                    switch (this.forecastCategory) {
                        case "IFR":
                            return R.drawable.black_to_red_circle;
                        case "VFR":
                            return R.drawable.black_to_green_circle;
                        case "LIFR":
                            return R.drawable.black_to_magenta_circle;
                        case "MVFR":
                            return R.drawable.black_to_blue_circle;
                        default:
                            return R.drawable.black_circle;
                    }
            }
        }
        // Reached when both categories match; for example, VFR and VFR give green_circle.
        switch (this.flightCategory) {
            case "IFR":
                return R.drawable.red_circle;
            case "VFR":
                return R.drawable.green_circle;
            case "LIFR":
                return R.drawable.magenta_circle;
            case "MVFR":
                return R.drawable.blue_circle;
            default:
                return R.drawable.black_circle;
        }
    }

    public boolean isLong;
    public int issueTime;
    public int altitude;
    public String station;
    public boolean isActive;
    public String rawText;
    public String flightCategory;
    public String forecastCategory;
    public boolean isNew;

    /** Parses a pipe-separated record. */
    public final void parseRecord(String str) {
        // Limit -1 keeps trailing empty columns, so an empty last field still yields nine entries;
        // fewer than nine columns throws ArrayIndexOutOfBoundsException.
        String[] split = str.split("\\|", -1);
        this.id = split[0];
        this.station = split[1];
        // Flag columns count as true only when exactly "1"; any other text is false.
        this.isLong = split[2].equals("1");
        // A non-numeric time column throws NumberFormatException, leaving the earlier fields
        // already set.
        this.issueTime = Integer.parseInt(split[3]);
        this.isActive = split[4].equals("1");
        this.rawText = split[5];
        this.flightCategory = split[6];
        this.forecastCategory = split[7];
        // For example, a record ending "|VFR||0" gives VFR for both categories, so the icon is the
        // single green circle.
        if (this.forecastCategory.equals("")) {
            this.forecastCategory = this.flightCategory;
        }
        this.isNew = split[8].equals("1");
    }
}
