/*
 * Holds one airspace as a polygon together with its vertical limits and text fields. parse builds
 * it from a "lat,lon;lat,lon" string, and addPoint widens a latitude/longitude bounding box as
 * each vertex is added. containsPoint tests a position against the polygon, while intersectsBox
 * tests a segment only against the bounding box. The limit methods turn the unit and value pairs
 * into feet or comparisons, describe builds a one-line label, and queryFrequencies reads matching
 * radio frequencies from AeroDatabase. Every vertex keeps latitude in pointX and longitude in
 * pointY; only toPoints swaps that order.
 */
package fr.alvatix.aviation;

import android.database.Cursor;

import com.mousebird.maply.Point2d;

import java.util.ArrayList;
import java.util.Locale;

public class AirspaceZone {
    public String name;
    public String subName;
    public String adCode;
    public String unitSymbol;
    public String prefix;
    public String lowerUnit;
    public int lowerValue;
    public int lowerAglValue;
    public String upperUnit;
    public int upperValue;
    public int upperAglValue;
    public String label;
    public String frequencyFilter;
    public String details;
    public String rtbaFlag;
    /**
     * The bounds start reversed, each at the opposite extreme, so the first addPoint call sets all
     * four of them.
     */
    public double minLat = 90.0d;
    public double maxLat = -90.0d;
    public double minLon = 180.0d;
    public double maxLon = -180.0d;
    public ArrayList points = new ArrayList();

    /**
     * The input is trimmed and split on ';', keeping empty pieces. A piece without exactly one
     * comma is skipped. A number that fails to parse, or a result with no vertices, prints a stack
     * trace and returns null. Example: "45.1,5.2;45.3,5.4;" gives two vertices, and the empty last
     * piece is ignored.
     */
    public static AirspaceZone parse(String str) {
        try {
            AirspaceZone airspace = new AirspaceZone();
            for (String pair : str.trim().split(";", -1)) {
                String[] parts = pair.split(",", -1);
                if (parts.length == 2) {
                    // Values are parsed as float, so coordinates keep only single precision.
                    airspace.addPoint(new ScreenPoint(Float.parseFloat(parts[0]), Float.parseFloat(parts[1])));
                }
            }
            if (airspace.points.size() == 0) {
                throw new Exception("No SIA coordinates found");
            }
            return airspace;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Adds a vertex and widens the bounding box
    public final void addPoint(ScreenPoint point) {
        this.points.add(point);
        double lat = point.pointX;
        if (this.minLat > lat) {
            this.minLat = lat;
        }
        if (this.maxLat < lat) {
            this.maxLat = lat;
        }
        double lon = point.pointY;
        if (this.minLon > lon) {
            this.minLon = lon;
        }
        if (this.maxLon < lon) {
            this.maxLon = lon;
        }
    }

    /**
     * SFC always counts as exceeded. "ft ASFC" compares height above ground, FL compares value ×
     * 100 (FL65 against 6600 ft gives 6600 > 6500, so true) and "ft AMSL" compares raw altitude.
     * Any other unit, UNL included, gives false.
     */
    public final boolean isAboveUpperLimit(double altitude, double groundElevation) {
        if (this.upperUnit.equals("SFC")) {
            return true;
        }
        if (this.upperUnit.equals("ft ASFC") && altitude - groundElevation > this.upperValue) {
            return true;
        }
        if (this.upperUnit.equals("FL") && altitude > this.upperValue * 100) {
            return true;
        }
        return this.upperUnit.equals("ft AMSL") && altitude > this.upperValue;
    }

    public final String describe() {
        StringBuilder sb = new StringBuilder();
        // An empty prefix adds nothing, a unitSymbol of "." means no symbol is printed, and any
        // non-empty rtbaFlag adds "(RTBA)".
        if (!this.prefix.equals("")) {
            sb.append("[" + this.prefix + "] ");
        }
        sb.append(this.name + " " + this.subName + (!this.unitSymbol.equals(".") ? StringFormat.concat(" ", this.unitSymbol) : "") + (this.rtbaFlag.equals("") ? "" : " (RTBA)"));
        String lowerText;
        if (this.lowerUnit.equals("FL")) {
            // Flight levels are padded to three digits, so 45 becomes "FL045". A non-zero AGL
            // value adds a second figure in ft ASFC after " / ".
            lowerText = String.format(Locale.US, "FL%03d%s", Integer.valueOf(this.lowerValue), this.lowerAglValue != 0 ? StringFormat.concat(" / ", this.lowerAglValue, " ft ASFC") : "");
        } else if (this.lowerUnit.equals("UNL")) {
            lowerText = "UNL".concat(this.lowerAglValue != 0 ? StringFormat.concat(" / ", this.lowerAglValue, " ft ASFC") : "");
        } else {
            lowerText = this.lowerValue + " " + this.lowerUnit + (this.lowerAglValue != 0 ? StringFormat.concat(" / ", this.lowerAglValue, " ft ASFC") : "");
        }
        String upperText;
        if (this.upperUnit.equals("FL")) {
            upperText = String.format(Locale.US, "FL%03d%s", Integer.valueOf(this.upperValue), this.upperAglValue != 0 ? StringFormat.concat(" / ", this.upperAglValue, " ft ASFC") : "");
        } else if (this.upperUnit.equals("SFC")) {
            upperText = "SFC".concat(this.upperAglValue != 0 ? StringFormat.concat(" / ", this.upperAglValue, " ft ASFC") : "");
        } else {
            upperText = this.upperValue + " " + this.upperUnit + (this.upperAglValue != 0 ? StringFormat.concat(" / ", this.upperAglValue, " ft ASFC") : "");
        }
        // The upper text is printed in brackets before the lower text.
        sb.append(" [" + upperText + "] [" + lowerText + "]");
        return sb.toString().trim();
    }

    /**
     * The query finds the services of the aerodrome adCode, both directly and through airspaces
     * linked to that aerodrome, which is why adCode is bound twice. name is bound three times and
     * must be CTR, TMA or SIV to match TWR (Tour), APP or FIS. VDF services and frequencies above
     * 137 are left out, 'Sol' services are renamed GND, and rows are ordered by Suppletive.
     */
    public final ArrayList queryFrequencies(boolean includeSupplementary) {
        AeroDatabase instance = AeroDatabase.getInstance();
        String str = this.adCode;
        String str2 = this.name;
        Cursor cursor = instance.db.rawQuery("SELECT SS.Service, F.Frequence, F.Remarque, F.Suppletive, [REPLACE](SS.IndicService, '.', '') AS IndicService FROM (SELECT S.Service_pk, (CASE WHEN S.IndicService = 'Sol' THEN 'GND' ELSE S.Service END) AS Service, S.IndicService FROM ServiceS S INNER JOIN AdS A ON A.Ad_pk = S.Ad_pk AND A.Ad_lk = ? WHERE S.Service NOT IN ('VDF') UNION SELECT S.Service_pk, (CASE WHEN S.IndicService = 'Sol' THEN 'GND' ELSE S.Service END) AS Service, S.IndicService FROM ServiceS S INNER JOIN EspaceS E ON E.Espace_pk = S.Espace_pk INNER JOIN AdS A ON E.AdAssocie_pk = A.Ad_pk AND A.Ad_lk = ? WHERE S.Service NOT IN ('VDF')) SS INNER JOIN FrequenceS F ON SS.Service_pk = F.Service_pk WHERE ((? = 'CTR' AND SS.Service = 'TWR' AND SS.IndicService = 'Tour') OR (? = 'TMA' AND SS.Service = 'APP') OR (? = 'SIV' AND SS.Service = 'FIS')) AND F.Frequence <= 137 ORDER BY F.Suppletive ASC", new String[]{str, str, str2, str2, str2});
        ArrayList arrayList = new ArrayList();
        while (cursor.moveToNext()) {
            RouteLabel routeLabel = new RouteLabel();
            routeLabel.identifier = cursor.getString(0);
            // "%f" prints six decimals; trailing zeros and then a trailing separator are removed,
            // so 118.7 becomes "118.700000" and then "118.7", and 120.0 becomes "120".
            String frequency = String.format(Locale.US, "%f", Double.valueOf(cursor.getDouble(1)));
            routeLabel.title = frequency;
            // Strip trailing zeros and decimal separator
            if (frequency.contains(".") || routeLabel.title.contains(",")) {
                routeLabel.title = routeLabel.title.replaceAll("0*$", "").replaceAll("\\.$", "").replaceAll(",$", "");
            }
            routeLabel.suffix = cursor.getString(2) == null ? "" : cursor.getString(2);
            routeLabel.supplementary = cursor.getString(3) == null ? "" : cursor.getString(3);
            routeLabel.baseLabel = cursor.getString(4) != null ? cursor.getString(4) : "";
            arrayList.add(routeLabel);
        }
        cursor.close();
        if (!includeSupplementary) {
            ArrayList filtered = new ArrayList();
            for (Object item : arrayList) {
                RouteLabel routeLabel2 = (RouteLabel) item;
                // A row is kept whenever Suppletive is anything other than "oui"; empty values are
                // kept too.
                if (routeLabel2.supplementary.equals("") || !routeLabel2.supplementary.equals("oui")) {
                    filtered.add(routeLabel2);
                }
            }
            arrayList = filtered;
        }
        ArrayList matches = new ArrayList();
        boolean found = false;
        for (Object item : arrayList) {
            RouteLabel routeLabel3 = (RouteLabel) item;
            // A row is kept when its frequency text appears anywhere in frequencyFilter, or when
            // only one row exists. If nothing matches, the whole list is returned, so an empty
            // list is returned only when the query found nothing.
            if (this.frequencyFilter.contains(routeLabel3.title) || arrayList.size() == 1) {
                matches.add(routeLabel3);
                found = true;
            }
        }
        if (!found) {
            matches = arrayList;
        }
        return matches;
    }

    /**
     * Each vertex is passed as pointY (longitude) and then pointX (latitude), in the order
     * Point2d.FromDegrees takes them.
     */
    public final Point2d[] toPoints() {
        Point2d[] result = new Point2d[this.points.size()];
        int i = 0;
        for (Object item : this.points) {
            ScreenPoint point = (ScreenPoint) item;
            result[i] = Point2d.FromDegrees(point.pointY, point.pointX);
            i++;
        }
        return result;
    }

    /**
     * UNL maps to 99999, both foot units return the raw value, FL is multiplied by 100 (FL115
     * gives 11500), and any other unit, such as SFC, gives 0.
     */
    public final int lowerLimitFeet() {
        switch (this.lowerUnit) {
            case "UNL":
                return 99999;
            case "ft ASFC":
            case "ft AMSL":
                return this.lowerValue;
            case "FL":
                return this.lowerValue * 100;
            default:
                return 0;
        }
    }

    public final int upperLimitFeet() {
        switch (this.upperUnit) {
            case "UNL":
                return 99999;
            case "ft ASFC":
            case "ft AMSL":
                return this.upperValue;
            case "FL":
                return this.upperValue * 100;
            default:
                return 0;
        }
    }

    /**
     * True when the airspace's floor lies below the ceiling (ft); an ASFC floor sits on the ground
     * elevation. The floor (Plancher) is held in upper*, the top (Plafond) in lower*.
     */
    public final boolean isAffectedAt(double ceiling, double groundElevation) {
        // Example: upper "ft ASFC" 1500 over ground at 800 ft gives 2300, which is below a ceiling
        // of 3000, so true.
        return this.upperLimitFeet() + (this.upperUnit.equals("ft ASFC") ? groundElevation : 0) < ceiling;
    }

    /**
     * True when the limit is measured from the ground (SFC or ft ASFC) rather than from sea level
     * or as a flight level.
     */
    public final boolean isLowerSurface() {
        String unit = this.lowerUnit;
        return unit.equals("SFC") || unit.equals("ft ASFC");
    }

    public final boolean isUpperSurface() {
        String unit = this.upperUnit;
        return unit.equals("SFC") || unit.equals("ft ASFC");
    }

    // Ray casting test of the point against the polygon
    public final boolean containsPoint(double lat, double lon) {
        // previous starts at the last vertex, so the first edge closes the polygon. An edge counts
        // only when lat lies in its half-open latitude range, which keeps a shared vertex from
        // being counted twice and means edges of equal latitude never reach the division. Each
        // crossing east of lon flips inside; an odd count means inside, and an empty polygon gives
        // false.
        int previous = this.points.size() - 1;
        boolean inside = false;
        for (int i = 0; i < this.points.size(); i++) {
            ScreenPoint current = (ScreenPoint) this.points.get(i);
            ScreenPoint prior = (ScreenPoint) this.points.get(previous);
            float currentX = current.pointX;
            double currentLat = currentX;
            if ((currentLat <= lat && lat < prior.pointX) || (prior.pointX <= lat && lat < currentLat)) {
                float priorY = prior.pointY;
                float currentY = current.pointY;
                if (lon < ((lat - currentLat) * (priorY - currentY)) / (prior.pointX - currentX) + currentY) {
                    inside = !inside;
                }
            }
            previous = i;
        }
        return inside;
    }

    // True when the segment has an end inside the bounding box or crosses one of its edges
    public final boolean intersectsBox(double startLat, double startLon, double endLat, double endLon, double[] result) {
        // The bounds checks are strict, so an endpoint lying exactly on the box edge is not caught
        // here.
        if (this.minLat < startLat && startLat < this.maxLat && this.minLon < startLon && startLon < this.maxLon) {
            return true;
        }
        if (this.minLat < endLat && endLat < this.maxLat && this.minLon < endLon && endLon < this.maxLon) {
            return true;
        }
        // Four computeOrientation calls test the segment against the top (maxLat), right (maxLon),
        // bottom (minLat) and left (minLon) edges. Each call overwrites result[0], and 1.0 is
        // taken as a crossing, so result must hold at least one element.
        FileUtils.computeOrientation(startLat, startLon, endLat, endLon, this.maxLat, this.minLon, this.maxLat, this.maxLon, result);
        if (result[0] == 1.0d) {
            return true;
        }
        FileUtils.computeOrientation(startLat, startLon, endLat, endLon, this.maxLat, this.maxLon, this.minLat, this.maxLon, result);
        if (result[0] == 1.0d) {
            return true;
        }
        FileUtils.computeOrientation(startLat, startLon, endLat, endLon, this.minLat, this.maxLon, this.minLat, this.minLon, result);
        if (result[0] == 1.0d) {
            return true;
        }
        FileUtils.computeOrientation(startLat, startLon, endLat, endLon, this.minLat, this.minLon, this.maxLat, this.minLon, result);
        return result[0] == 1.0d;
    }
}
