/*
 * Holds one airport's fields and looks up the radio services and the NOTAM entry that belong to
 * it. loadServices runs a single SQL query over services attached to the airport itself or to
 * airspaces associated with it, turning each row into a RouteLabel with a trimmed frequency
 * string. findAd scans the shared AppState NOTAM list for an entry titled with this airport's ICAO
 * code.
 */
package fr.alvatix.aviation;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

public final class AirportInfo {
    public String icao;
    public int type;
    public String name;
    public boolean isPrivate;
    public String city;
    public double longitude;
    public double latitude;
    public int altitude;
    public double distance = 0.0d;
    public int rangeNm;
    public boolean paved;
    public int runwayLength;
    public int runwayHeading;

    /**
     * The ICAO code is bound twice, once for each half of the UNION. The query skips VDF services
     * and frequencies above 137, renames services whose indicator is 'Sol' to GND, and orders rows
     * GND, ATIS, A/A, TWR, FIS, APP, then the rest, each group by Suppletive. When withSuppletive
     * is false, labels marked "oui" are dropped.
     */
    public final ArrayList loadServices(boolean withSuppletive) {
        AeroDatabase db = AeroDatabase.getInstance();
        String icaoString = this.icao;
        String[] param = {icaoString, icaoString};
        ArrayList<RouteLabel> labels = new ArrayList<>();
        String sql = "SELECT SS.Service, F.Frequence, F.Remarque, F.Suppletive, [REPLACE](SS.IndicService, '.', '') AS IndicService FROM (SELECT S.Service_pk, (CASE WHEN S.IndicService = 'Sol' THEN 'GND' ELSE S.Service END) AS Service, S.IndicService FROM ServiceS S INNER JOIN AdS A ON A.Ad_pk = S.Ad_pk AND A.Ad_lk = ? WHERE S.Service NOT IN ('VDF') UNION SELECT S.Service_pk, (CASE WHEN S.IndicService = 'Sol' THEN 'GND' ELSE S.Service END) AS Service, S.IndicService FROM ServiceS S INNER JOIN EspaceS E ON E.Espace_pk = S.Espace_pk INNER JOIN AdS A ON E.AdAssocie_pk = A.Ad_pk AND A.Ad_lk = ? WHERE S.Service NOT IN ('VDF')) SS INNER JOIN FrequenceS F ON SS.Service_pk = F.Service_pk WHERE F.Frequence <= 137 ORDER BY (CASE WHEN SS.Service = 'GND' THEN 0 WHEN SS.Service = 'ATIS' THEN 1 WHEN SS.Service = 'A/A' THEN 2 WHEN SS.Service = 'TWR' THEN 3 WHEN SS.Service = 'FIS' THEN 4 WHEN SS.Service = 'APP' THEN 5 ELSE 6 END) ASC, F.Suppletive ASC";
        Cursor cur = db.db.rawQuery(sql, param);
        while (cur.moveToNext()) {
            RouteLabel label = new RouteLabel();
            label.identifier = cur.getString(0);
            // Locale.US forces a dot separator, so 118.5 becomes "118.500000" and ends as "118.5",
            // while 120.0 goes "120.000000" to "120." to "120".
            String freq = String.format(Locale.US, "%f", cur.getDouble(1));
            // Strip trailing zeros and a trailing decimal separator
            label.title = (freq.contains(".") || freq.contains(",")) ? freq.replaceAll("0*$", "").replaceAll("\\.$", "").replaceAll(",$", "") : freq;
            // Null text columns become "", so the equals checks in the filter below never meet
            // null.
            label.suffix = cur.getString(2) == null ? "" : cur.getString(2);
            label.supplementary = cur.getString(3) == null ? "" : cur.getString(3);
            label.baseLabel = cur.getString(4) == null ? "" : cur.getString(4);
            labels.add(label);
        }
        // The cursor is closed once all rows are copied, before any filtering.
        cur.close();
        ArrayList<RouteLabel> filtered = labels;
        if (!withSuppletive) {
            filtered = new ArrayList<>();
            for (RouteLabel label : labels) {
                // Any value other than "oui" is kept, the empty string included.
                if (label.supplementary.equals("") || !label.supplementary.equals("oui")) {
                    filtered.add(label);
                }
            }
        }
        return filtered;
    }

    /**
     * Returns the first entry in AppState.notamsAd whose title equals icao, or null when none
     * matches.
     */
    public final FlightPlanEntry findAd() {
        for (FlightPlanEntry plri : (ArrayList<FlightPlanEntry>) AppState.getInstance().notamsAd) {
            if (plri.title.equals(icao)) {
                return plri;
            }
        }
        return null;
    }
}
