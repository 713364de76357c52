/*
 * Holds one aircraft profile: ids and a sync tag that Gson serializes, plus performance figures,
 * unit codes, points and stations that exist only as transient fields and travel inside the xml
 * string. parseXml fills the transient fields from that XML and toXml rebuilds it from them,
 * caching the result in xml, so tag names in both must stay in step. save writes the profile to
 * the Aircrafts table, inserting when localId is null and updating by localId otherwise, with
 * toXml supplying the stored XML. Speed and descent-rate getters convert stored values according
 * to their unit codes.
 */
package fr.alvatix.aviation;

import android.database.sqlite.SQLiteStatement;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class Aircraft {
    /**
     * Only these annotated fields reach JSON; Gson skips the transient fields, whose data travels
     * inside xml instead.
     */
    @SerializedName("logs")
    private List<Object> logs;
    @SerializedName("id")
    private Integer serverId;
    /**
     * Row id in the local Aircrafts table; null means the profile has not been inserted yet, which
     * makes save choose INSERT.
     */
    @SerializedName("localId")
    private Integer localId;
    @SerializedName("version")
    private Integer version;
    /**
     * Holds the string from SDVfrApiTag.getTag(); a null value is read back as the NEW tag by
     * getTag.
     */
    @SerializedName("tag")
    private String tag;
    @SerializedName("xml")
    private String xml;
    /**
     * Filled by parseXml from immatriculation and modele; initDefaults does not touch them, so
     * they keep earlier values when the XML lacks those tags.
     */
    public transient String registration;
    public transient String model;
    /**
     * Speed values are converted only for codes 1 and 2; any other code makes the speed getters
     * return the stored number.
     */
    public transient short speedUnit;
    public transient double cruiseSpeed;
    public transient double climbSpeed;
    public transient double descentSpeed;
    /**
     * Only code 1 triggers conversion in getDescentRate.
     */
    public transient short rateUnit;
    public transient double climbRate;
    public transient double descentRate;
    /**
     * Codes 0, 1 and 2 map to l, gal.US and gal.IMP in getFuelUnitLabel.
     */
    public transient short fuelUnit;
    public transient double fuelConsumption;
    public transient double density;
    /**
     * Arm codes 0 to 3 and mass codes 0 to 1 have labels; other codes label as "error".
     */
    public transient short armUnit;
    public transient short massUnit;
    /**
     * points holds CoordinatePair items whose latitude comes from bras and longitude from masse;
     * stations holds Waypoint items. initDefaults replaces both with fresh lists.
     */
    public transient ArrayList points;
    public transient ArrayList stations;

    /**
     * Leaves points and stations null; toXml, isSameAs and the copy constructor iterate them, so
     * initDefaults or setXml must run before those are used on an object made this way.
     */
    public Aircraft() {
    }

    /**
     * initDefaults runs again inside parseXml; the call here matters when new StringReader(null)
     * throws before parsing starts, which would otherwise leave the lists null.
     */
    public Aircraft(Integer num, String str) {
        initDefaults();
        this.localId = num;
        setXml(str);
    }

    /**
     * Returns the text of the element whose start tag is current and moves the parser onto its end
     * tag; if the next event is not text, as for an empty element, it returns an empty string and
     * the parser stays on that event.
     */
    public static String readText(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        String str = "";
        if (xmlPullParser.next() == XmlPullParser.TEXT) {
            str = xmlPullParser.getText();
            xmlPullParser.nextTag();
        }
        return str;
    }

    /**
     * Turns this profile into an unsaved copy: with localId null the next save inserts a new row,
     * and with serverId and version null it no longer refers to a server record. Performance data,
     * points and stations are kept; only registration is blanked.
     */
    public final void reset() {
        this.localId = null;
        this.serverId = null;
        this.version = null;
        setTag(SDVfrApiTag.NEW);
        this.registration = "";
    }

    /**
     * Compares profile content only, ignoring ids, version and tag. Doubles use exact ==, so 120.0
     * and 120.0000001 differ, and points and stations must match element by element in the same
     * order; a reordered list counts as different.
     */
    public final boolean isSameAs(Aircraft other) {
        if (other == null) {
            return false;
        }
        if (this.registration.equals(other.registration) && this.model.equals(other.model) && this.speedUnit == other.speedUnit && this.cruiseSpeed == other.cruiseSpeed && this.climbSpeed == other.climbSpeed && this.descentSpeed == other.descentSpeed && this.rateUnit == other.rateUnit && this.climbRate == other.climbRate && this.descentRate == other.descentRate && this.fuelUnit == other.fuelUnit && this.fuelConsumption == other.fuelConsumption && this.density == other.density && this.armUnit == other.armUnit && this.massUnit == other.massUnit && this.points.size() == other.points.size() && this.stations.size() == other.stations.size()) {
            // Sizes were checked equal above, so the same index is in range for both lists.
            for (int i2 = 0; i2 < this.points.size(); i2++) {
                CoordinatePair pVar = (CoordinatePair) this.points.get(i2);
                CoordinatePair pVar2 = (CoordinatePair) other.points.get(i2);
                if (pVar.latitude != pVar2.latitude || pVar.longitude != pVar2.longitude) {
                    return false;
                }
            }
            for (int i3 = 0; i3 < this.stations.size(); i3++) {
                Waypoint waypoint = (Waypoint) this.stations.get(i3);
                Waypoint waypoint2 = (Waypoint) other.stations.get(i3);
                if (!waypoint.name.equals(waypoint2.name) || waypoint.latitude != waypoint2.latitude || waypoint.longitude != waypoint2.longitude || waypoint.type != waypoint2.type) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Resets unit codes and lists, then dispatches each start tag to the field it fills, ignoring
     * unknown tags. Any exception, such as a number that fails to parse, is caught and printed,
     * leaving whatever was read before it in place.
     */
    public final void parseXml(StringReader stringReader) {
        try {
            initDefaults();
            XmlPullParserFactory instance = XmlPullParserFactory.newInstance();
            instance.setNamespaceAware(true);
            XmlPullParser xmlPullParser = instance.newPullParser();
            xmlPullParser.setInput(stringReader);
            // Only START_TAG events are dispatched; text and end tags between elements are skipped
            // here because readText consumes each value itself.
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                if (eventType != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (xmlPullParser.getName()) {
                    case "immatriculation":
                        this.registration = readText(xmlPullParser);
                        break;
                    case "modele":
                        this.model = readText(xmlPullParser);
                        break;
                    case "unit_vitesse":
                        this.speedUnit = Short.parseShort(readText(xmlPullParser));
                        break;
                    case "vitesse_croisiere":
                        this.cruiseSpeed = Double.parseDouble(readText(xmlPullParser));
                        break;
                    case "vitesse_montee":
                        this.climbSpeed = Double.parseDouble(readText(xmlPullParser));
                        break;
                    case "vitesse_descente":
                        this.descentSpeed = Double.parseDouble(readText(xmlPullParser));
                        break;
                    case "unit_taux":
                        this.rateUnit = Short.parseShort(readText(xmlPullParser));
                        break;
                    case "taux_montee":
                        this.climbRate = Double.parseDouble(readText(xmlPullParser));
                        break;
                    case "taux_descente":
                        this.descentRate = Double.parseDouble(readText(xmlPullParser));
                        break;
                    case "unit_conso":
                        this.fuelUnit = Short.parseShort(readText(xmlPullParser));
                        break;
                    case "conso_value":
                        this.fuelConsumption = Double.parseDouble(readText(xmlPullParser));
                        break;
                    case "densite":
                        this.density = Double.parseDouble(readText(xmlPullParser));
                        break;
                    case "unit_bras":
                        this.armUnit = Short.parseShort(readText(xmlPullParser));
                        break;
                    case "unit_masse":
                        this.massUnit = Short.parseShort(readText(xmlPullParser));
                        break;
                    // After each bras or masse child, readText leaves the parser on that child's
                    // end tag, so the inner loop stops at the next end tag, the closing
                    // AircraftPoint.
                    case "AircraftPoint": {
                        CoordinatePair pVar = new CoordinatePair();
                        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }
                            switch (xmlPullParser.getName()) {
                                case "bras":
                                    pVar.latitude = Double.parseDouble(readText(xmlPullParser));
                                    break;
                                case "masse":
                                    pVar.longitude = Double.parseDouble(readText(xmlPullParser));
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The pair is appended even when a child is missing, leaving that
                        // coordinate at whatever CoordinatePair() set.
                        this.points.add(pVar);
                        break;
                    }
                    // Same child loop as AircraftPoint, mapping nom, type, bras and max_value onto
                    // name, type, latitude and longitude.
                    case "AircraftStation": {
                        Waypoint waypoint = new Waypoint();
                        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
                            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }
                            switch (xmlPullParser.getName()) {
                                case "nom":
                                    waypoint.name = readText(xmlPullParser);
                                    break;
                                case "type":
                                    waypoint.type = Short.parseShort(readText(xmlPullParser));
                                    break;
                                case "bras":
                                    waypoint.latitude = Double.parseDouble(readText(xmlPullParser));
                                    break;
                                case "max_value":
                                    waypoint.longitude = Double.parseDouble(readText(xmlPullParser));
                                    break;
                                default:
                                    break;
                            }
                        }
                        this.stations.add(waypoint);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores str before parsing, so getXml returns the given text even when parsing stops partway
     * and the transient fields hold only what parsed.
     */
    public final void setXml(String str) {
        Exception e;
        try {
            this.xml = str;
            parseXml(new StringReader(str));
        } catch (Exception e2) {
            e = e2;
            e.printStackTrace();
        }
    }

    public final Integer getLocalId() {
        return this.localId;
    }

    /**
     * Returns a new empty list when logs is null, for example when the JSON had no logs; items
     * added to that list are not kept on the object.
     */
    public final List getLogs() {
        List list = this.logs;
        return list == null ? new ArrayList<>() : list;
    }

    public final Integer getServerId() {
        return this.serverId;
    }

    /**
     * Code 1 divides the stored value by 1.852 and code 2 by 1.15078; any other code returns it
     * unchanged. With code 1 and 185.2 stored, the result is 100.0.
     */
    public final double getDescentSpeed() {
        double d;
        double d2;
        int i = this.speedUnit;
        if (i == 1) {
            d = this.descentSpeed;
            d2 = 1.852d;
        } else if (i != 2) {
            return this.descentSpeed;
        } else {
            d = this.descentSpeed;
            d2 = 1.15078d;
        }
        return d / d2;
    }

    /**
     * Same conversion as getDescentSpeed applied to cruiseSpeed; with code 2 and 115.078 stored it
     * returns 100.0.
     */
    public final double getCruiseSpeed() {
        double d;
        double d2;
        int i = this.speedUnit;
        if (i == 1) {
            d = this.cruiseSpeed;
            d2 = 1.852d;
        } else if (i != 2) {
            return this.cruiseSpeed;
        } else {
            d = this.cruiseSpeed;
            d2 = 1.15078d;
        }
        return d / d2;
    }

    /**
     * Same conversion as getDescentSpeed, applied to climbSpeed.
     */
    public final double getClimbSpeed() {
        double d;
        double d2;
        int i = this.speedUnit;
        if (i == 1) {
            d = this.climbSpeed;
            d2 = 1.852d;
        } else if (i != 2) {
            return this.climbSpeed;
        } else {
            d = this.climbSpeed;
            d2 = 1.15078d;
        }
        return d / d2;
    }

    /**
     * The fallback keeps save from passing null to bindString, which Android rejects.
     */
    public final String getTag() {
        String str = this.tag;
        return str == null ? SDVfrApiTag.NEW.getTag() : str;
    }

    /**
     * Codes 0 to 3 give m, mm, ft and in; anything else gives "error".
     */
    public final String getArmUnitLabel() {
        short b = this.armUnit;
        if (b == 0) {
            return "m";
        }
        if (b == 1) {
            return "mm";
        }
        if (b == 2) {
            return "ft";
        }
        if (b == 3) {
            return "in";
        }
        return "error";
    }

    /**
     * Codes 0 to 2 give a label; anything else gives "error".
     */
    public final String getFuelUnitLabel() {
        short b = this.fuelUnit;
        if (b == 0) {
            return "l";
        }
        if (b == 1) {
            return "gal.US";
        }
        if (b == 2) {
            return "gal.IMP";
        }
        return "error";
    }

    /**
     * Codes 0 and 1 give kg and lbs; anything else gives "error".
     */
    public final String getMassUnitLabel() {
        short b = this.massUnit;
        if (b == 0) {
            return "kg";
        }
        if (b == 1) {
            return "lbs";
        }
        return "error";
    }

    public final Integer getVersion() {
        return this.version;
    }

    /**
     * For rateUnit 1 the value is multiplied by 60 and divided by 0.3048, so 1.0 becomes about
     * 196.85; any other code returns it unchanged.
     */
    public final double getDescentRate() {
        if (this.rateUnit == 1) {
            return (this.descentRate * 60.0d) / 0.3048d;
        }
        return this.descentRate;
    }

    public final String getXml() {
        return this.xml;
    }

    /**
     * The lists are replaced rather than cleared, so lists obtained earlier by reference keep
     * their old contents.
     */
    public final void initDefaults() {
        this.speedUnit = 0;
        this.rateUnit = 0;
        this.fuelUnit = 0;
        this.armUnit = 0;
        this.massUnit = 0;
        this.points = new ArrayList();
        this.stations = new ArrayList();
    }

    /**
     * Inserts when localId is null and stores the new row id in localId; if the database is not
     * open, or executeInsert reports failure, localId becomes -1, and because that is not null a
     * later save takes the update branch with id -1. Both branches stamp last_update and bind
     * toXml(), which also refreshes the cached xml.
     */
    public final void save() {
        int executeInsert;
        if (this.localId == null) {
            UserDatabase instance = UserDatabase.getInstance();
            if (instance.isDatabaseOpen()) {
                // The INSERT binds tag at index 4 and xml at 5, while the UPDATE below binds xml
                // at 4 and tag at 5, so the indexes differ between branches.
                SQLiteStatement compileStatement = instance.database.compileStatement("INSERT INTO Aircrafts (server_id, version, last_update, tag, xml) VALUES (?, ?, ?, ?, ?)");
                if (getServerId() != null) {
                    compileStatement.bindLong(1, getServerId().intValue());
                } else {
                    compileStatement.bindNull(1);
                }
                if (getVersion() != null) {
                    compileStatement.bindLong(2, getVersion().intValue());
                } else {
                    compileStatement.bindNull(2);
                }
                // Integer division drops the milliseconds, so 12345 ms would bind as 12 seconds.
                compileStatement.bindLong(3, System.currentTimeMillis() / 1000);
                compileStatement.bindString(4, getTag());
                compileStatement.bindString(5, toXml());
                executeInsert = (int) compileStatement.executeInsert();
                compileStatement.close();
            } else {
                executeInsert = -1;
            }
            this.localId = executeInsert;
            return;
        }
        UserDatabase instance2 = UserDatabase.getInstance();
        if (instance2.isDatabaseOpen()) {
            SQLiteStatement compileStatement2 = instance2.database.compileStatement("UPDATE Aircrafts SET server_id = ?, version = ?, last_update = ?, xml = ?, tag = ? WHERE id = ?");
            if (getServerId() != null) {
                compileStatement2.bindLong(1, getServerId().intValue());
            } else {
                compileStatement2.bindNull(1);
            }
            if (getVersion() != null) {
                compileStatement2.bindLong(2, getVersion().intValue());
            } else {
                compileStatement2.bindNull(2);
            }
            compileStatement2.bindLong(3, System.currentTimeMillis() / 1000);
            compileStatement2.bindString(4, toXml());
            compileStatement2.bindString(5, getTag());
            compileStatement2.bindLong(6, (long) getLocalId().intValue());
            compileStatement2.executeUpdateDelete();
            compileStatement2.close();
        }
    }

    @Override
    public final String toString() {
        return this.registration + " / " + this.model;
    }

    public final void setServerId(Integer num) {
        this.serverId = num;
    }

    public final void setTag(SDVfrApiTag sDVfrApiTag) {
        this.tag = sDVfrApiTag.getTag();
    }

    public final void setVersion(Integer num) {
        this.version = num;
    }

    public final String toDebugString() {
        Locale locale = Locale.US;
        Integer num = this.localId;
        Integer num2 = this.serverId;
        Integer num3 = this.version;
        String str = this.tag;
        return "Aircraft / localId = " + num + ", serverId = " + num2 + ", version = " + num3 + ", tag = " + str;
    }

    /**
     * Writes the same tag names parseXml reads, with text passed through FileUtils.sanitizeHtml.
     * Doubles use %f with Locale.US, giving a dot separator and six decimals that
     * Double.parseDouble reads in any device locale: 120.5 becomes 120.500000, and 0.1234567 is
     * rounded to 0.123457. The result is also cached in xml.
     */
    public final String toXml() {
        StringBuilder sb = new StringBuilder("<Aircraft><immatriculation>");
        sb.append(FileUtils.sanitizeHtml(this.registration));
        sb.append("</immatriculation><modele>");
        sb.append(FileUtils.sanitizeHtml(this.model));
        sb.append("</modele><unit_vitesse>");
        sb.append(this.speedUnit);
        sb.append("</unit_vitesse><vitesse_croisiere>");
        Locale locale = Locale.US;
        sb.append(String.format(locale, "%f", new Object[]{Double.valueOf(this.cruiseSpeed)}));
        sb.append("</vitesse_croisiere><vitesse_montee>");
        sb.append(String.format(locale, "%f", new Object[]{Double.valueOf(this.climbSpeed)}));
        sb.append("</vitesse_montee><vitesse_descente>");
        sb.append(String.format(locale, "%f", new Object[]{Double.valueOf(this.descentSpeed)}));
        sb.append("</vitesse_descente><unit_taux>");
        sb.append(this.rateUnit);
        sb.append("</unit_taux><taux_montee>");
        sb.append(String.format(locale, "%f", new Object[]{Double.valueOf(this.climbRate)}));
        sb.append("</taux_montee><taux_descente>");
        sb.append(String.format(locale, "%f", new Object[]{Double.valueOf(this.descentRate)}));
        sb.append("</taux_descente><unit_conso>");
        sb.append(this.fuelUnit);
        sb.append("</unit_conso><conso_value>");
        sb.append(String.format(locale, "%f", new Object[]{Double.valueOf(this.fuelConsumption)}));
        sb.append("</conso_value><densite>");
        sb.append(String.format(locale, "%f", new Object[]{Double.valueOf(this.density)}));
        sb.append("</densite><unit_bras>");
        sb.append(this.armUnit);
        sb.append("</unit_bras><unit_masse>");
        sb.append(this.massUnit);
        sb.append("</unit_masse>");
        // Each point writes latitude as bras and longitude as masse, mirroring the parse mapping.
        Iterator it = this.points.iterator();
        while (it.hasNext()) {
            CoordinatePair pVar = (CoordinatePair) it.next();
            sb.append("<AircraftPoint><bras>");
            sb.append(String.format(Locale.US, "%f", new Object[]{Double.valueOf(pVar.latitude)}));
            sb.append("</bras><masse>");
            sb.append(String.format(Locale.US, "%f", new Object[]{Double.valueOf(pVar.longitude)}));
            sb.append("</masse></AircraftPoint>");
        }
        // Each station writes name, type, latitude as bras and longitude as max_value, in the
        // names the AircraftStation parse loop expects.
        Iterator it2 = this.stations.iterator();
        while (it2.hasNext()) {
            Waypoint waypoint = (Waypoint) it2.next();
            sb.append("<AircraftStation><nom>");
            sb.append(FileUtils.sanitizeHtml(waypoint.name));
            sb.append("</nom><type>");
            sb.append(waypoint.type);
            sb.append("</type><bras>");
            sb.append(String.format(Locale.US, "%f", new Object[]{Double.valueOf(waypoint.latitude)}));
            sb.append("</bras><max_value>");
            sb.append(String.format(Locale.US, "%f", new Object[]{Double.valueOf(waypoint.longitude)}));
            sb.append("</max_value></AircraftStation>");
        }
        sb.append("</Aircraft>");
        String sb2 = sb.toString();
        this.xml = sb2;
        return sb2;
    }

    /**
     * Builds the copy on fresh lists, with a new CoordinatePair for each point and a new Waypoint
     * built from each station, so adding to or removing from the copy's lists leaves the source's
     * lists unchanged. tag goes through getTag, so a null tag becomes NEW's string; xml and logs
     * are not copied, so xml stays null until toXml or setXml runs.
     */
    public Aircraft(Aircraft aircraft) {
        initDefaults();
        this.localId = aircraft.localId;
        this.serverId = aircraft.serverId;
        this.version = aircraft.version;
        this.tag = aircraft.getTag();
        this.registration = aircraft.registration;
        this.model = aircraft.model;
        this.speedUnit = aircraft.speedUnit;
        this.cruiseSpeed = aircraft.cruiseSpeed;
        this.climbSpeed = aircraft.climbSpeed;
        this.descentSpeed = aircraft.descentSpeed;
        this.rateUnit = aircraft.rateUnit;
        this.climbRate = aircraft.climbRate;
        this.descentRate = aircraft.descentRate;
        this.fuelUnit = aircraft.fuelUnit;
        this.fuelConsumption = aircraft.fuelConsumption;
        this.density = aircraft.density;
        this.armUnit = aircraft.armUnit;
        this.massUnit = aircraft.massUnit;
        Iterator it = aircraft.points.iterator();
        while (it.hasNext()) {
            CoordinatePair item = (CoordinatePair) it.next();
            ArrayList arrayList = this.points;
            CoordinatePair coordinatePair = new CoordinatePair(0);
            coordinatePair.latitude = item.latitude;
            coordinatePair.longitude = item.longitude;
            arrayList.add(coordinatePair);
        }
        Iterator it2 = aircraft.stations.iterator();
        while (it2.hasNext()) {
            this.stations.add(new Waypoint((Waypoint) it2.next()));
        }
    }
}
