/*
 * Process-wide store whose one list, items, is filled by three separate paths. populateCategories
 * puts ten DocumentListLoader categories in it, loadAircraftFromStore replaces it with Aircraft
 * records, and the KML parsers append AirspaceZone outlines to it. The document lookups cast every
 * entry to DocumentListLoader and the aircraft lookups cast to Aircraft, so each group needs the
 * list in the matching state. getInstance builds the single instance once, already holding the
 * categories. The KML methods walk down through kml, Document, Folder, Placemark and geometry
 * elements, and each coordinates element that yields points becomes one zone in items.
 */
package fr.alvatix.aviation;

import android.util.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DocumentationManager {
    /**
     * Volatile so that the unlocked null check in getInstance sees either null or an instance that
     * is fully built and already holds its categories.
     */
    public static volatile DocumentationManager instance;

    public static DocumentationManager getInstance() {
        if (instance == null) {
            DocumentationManager manager;
            synchronized (DocumentationManager.class) {
                // Checked again under the lock so that two threads which both saw null cannot
                // build two instances.
                if (instance == null) {
                    Log.d("Documentation", "=====> Recreate Documentation singleton object !");
                    manager = new DocumentationManager();
                    // Categories are filled before the instance is published, so no caller ever
                    // sees items still null.
                    manager.populateCategories();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * Raw list with no element type. Each reader casts its entries, so running a lookup while the
     * list holds another kind of element throws ClassCastException.
     */
    public ArrayList items;

    /**
     * Consumes the whole subtree of the current start tag and leaves the parser on its matching
     * end tag. The callers' loops rely on that position, because their next call to next() then
     * moves past the skipped element.
     */
    public static void skipTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) throw new IllegalStateException();
        // Depth counts the open elements. For <a><b/></a>, starting on a the depth goes 1, then 2
        // at the start of b, then 1 at its end and 0 at the end of a, where the loop stops.
        for(int depth = 1; 0 != depth;) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    --depth;
                    break;
                case XmlPullParser.START_TAG:
                    ++depth;
                    break;
            }
        }
    }

	public void populateCategories() {
		
		// Replaces any previous content, including aircraft or zones, with a fresh list.
		items = new ArrayList();
		
		// Types 1 to 10 are assigned in list order. The lookups select categories by these
		// numbers: 1 by name and year code, 3 and 4 for VAC, 5 and 6 for geo VAC, 7 for ULM and 9
		// for helistations.
		items.add(new DocumentListLoader("SUP AIP", AppSettings.getInstance().supAipDocDir.getPath(), (short) 1));
		items.add(new DocumentListLoader("AZBA", AppSettings.getInstance().azbaDocDir.getPath(), (short) 2));
		// Types 3 and 4 are given the same directory path, as are 5 and 6, so only the type number
		// differs between the two entries of each pair.
		items.add(new DocumentListLoader("VAC METRO", AppSettings.getInstance().siaDocDir.getPath(), (short) 3));
		items.add(new DocumentListLoader("VAC OUTRE-MER", AppSettings.getInstance().siaDocDir.getPath(), (short) 4));
		items.add(new DocumentListLoader("GEO VAC METRO", AppSettings.getInstance().vacsDir.getPath(), (short) 5));
		items.add(new DocumentListLoader("GEO VAC OUTRE-MER", AppSettings.getInstance().vacsDir.getPath(), (short) 6));
		items.add(new DocumentListLoader("ULM", AppSettings.getInstance().ulmDocDir.getPath(), (short) 7));
		items.add(new DocumentListLoader("AIP FRANCE", AppSettings.getInstance().siaAipDocDir.getPath(), (short) 8));
		items.add(new DocumentListLoader("VAC HELISTATIONS", AppSettings.getInstance().siaVacHeliDocDir.getPath(), (short) 9));
		items.add(new DocumentListLoader("PERSO", AppSettings.getInstance().persoDir.getPath(), (short) 10));
	}
    
    public void reload() {
        // After this call items holds aircraft rather than categories.
        loadAircraftFromStore();

        // Re-points the navigation at the matching object in the freshly loaded list, or at the
        // first aircraft if its id is gone. navigation.aircraft must be non-null here, since its
        // id is read.
        if (AppState.getInstance().navigation != null)
            AppState.getInstance().navigation.aircraft = findAircraftById(AppState.getInstance().navigation.aircraft.getLocalId());
    }

    public void loadAircraftFromStore() {
        items = UserDatabase.getInstance().getAircrafts(false);

        // An empty store gets one sample aircraft, so when this method returns items holds at
        // least one entry.
        if (0 == items.size()) {
            final String xml = "<Aircraft><immatriculation>F-ZZZZ</immatriculation><modele>DR400-120 (Exemple)</modele><unit_vitesse>1</unit_vitesse><vitesse_croisiere>185</vitesse_croisiere><vitesse_montee>145</vitesse_montee><vitesse_descente>155</vitesse_descente><unit_taux>0</unit_taux><taux_montee>500</taux_montee><taux_descente>700</taux_descente><unit_conso>0</unit_conso><conso_value>25</conso_value><densite>0.72</densite><unit_bras>0</unit_bras><unit_masse>0</unit_masse><AircraftPoint><bras>0.205</bras><masse>650</masse></AircraftPoint><AircraftPoint><bras>0.205</bras><masse>750</masse></AircraftPoint><AircraftPoint><bras>0.428</bras><masse>900</masse></AircraftPoint><AircraftPoint><bras>0.564</bras><masse>900</masse></AircraftPoint><AircraftPoint><bras>0.564</bras><masse>650</masse></AircraftPoint><AircraftStation><nom>Appareil \u00e0 vide</nom><type>0</type><bras>0.341</bras><max_value>562.72</max_value></AircraftStation><AircraftStation><nom>Rang 1</nom><type>1</type><bras>0.41</bras><max_value>300</max_value></AircraftStation><AircraftStation><nom>Rang 2</nom><type>1</type><bras>1.19</bras><max_value>300</max_value></AircraftStation><AircraftStation><nom>Rang 3</nom><type>2</type><bras>1.9</bras><max_value>40</max_value></AircraftStation><AircraftStation><nom>Carburant</nom><type>3</type><bras>1.12</bras><max_value>109</max_value></AircraftStation></Aircraft>";
            Aircraft defaultAircraft = new Aircraft(null, xml);
            // Saved so that the next load finds the sample aircraft in the store instead of
            // building it again.
            defaultAircraft.save();
            items.add(defaultAircraft);
        }
    }

    /**
     * Matches on the local id. When nothing matches, it returns the first aircraft, or null only
     * if the list is empty.
     */
    public Aircraft findAircraftById(Integer id) {
        for (Object item : items) {
            Aircraft plane = (Aircraft) item;
            if (plane.getLocalId().equals(id)) return plane;
        }

        return (0 == items.size()) ? null : ((Aircraft) items.get(0));
    }

    /**
     * Matches on the server id. When nothing matches, it falls back to the aircraft chosen by
     * preference.
     */
    public Aircraft findAircraftByCode(Integer code) {
        for (Object item : items) {
            Aircraft plane = (Aircraft) item;
            if (plane.getServerId().equals(code)) return plane;
        }

        return findDefaultAircraft();
    }

    public Aircraft findDefaultAircraft() {
        // With no stored preference the id is -1, which normally matches no aircraft, so the
        // result is the first aircraft in the list.
        return findAircraftById(AppSettings.getInstance().prefs.getInt("DEFAULT_AIRCRAFT_ID", -1));
    }

    /**
     * Searches the type 5 category and then type 6, in list order, for a file key equal to the
     * tile's file name. The local path is resolved only when fetchPath is set.
     */
    public Document findGeoVacDocument(ChartTile reference, boolean fetchPath) {
        for(Object item: items)
        {
            DocumentListLoader category = (DocumentListLoader)item;
            if (category.type == 5 || category.type == 6)
                for(Object item2: category.items) {
                    Document doc = (Document) item2;
                    if(doc.fileKey.equals(reference.fileName())) {
                        if (fetchPath) doc.fetchLocalPath();
                        return doc;
                    }
                }
        }
        return null; // not found
    }

    /**
     * Unlike the geo lookup, a VAC match always has its local path resolved before it is returned.
     * The first match across types 3 and 4 wins.
     */
    public Document findVacDocument(String runwaysKey) {
        for(Object item: items)
        {
            DocumentListLoader category = (DocumentListLoader)item;
            if (category.type == 3
                    || category.type == 4)
                for(Object item2: category.items) {
                    Document doc = (Document) item2;
                    if(doc.fileKey.equals(runwaysKey)) {
                        doc.fetchLocalPath();
                        return doc;
                    }
                }
        }
        return null; // not found
    }

    /**
     * Exact file-key match in the type 7 category, with the local path resolved.
     */
    public Document findUlmDocument(String id) {
        for(Object item: items)
        {
            DocumentListLoader category = (DocumentListLoader)item;
            if (category.type == 7)
                for(Object item2: category.items) {
                    Document doc = (Document) item2;
                    if(doc.fileKey.equals(id)) {
                        doc.fetchLocalPath();
                        return doc;
                    }
                }
        }
        return null; // not found
    }

    /**
     * Exact file-key match in the type 9 category, with the local path resolved.
     */
    public Document findHeliDocument(String runwaysKey) {
        for(Object item: items)
        {
            DocumentListLoader category = (DocumentListLoader)item;
            if (category.type == 9)
                for(Object item2: category.items) {
                    Document doc = (Document) item2;
                    if(doc.fileKey.equals(runwaysKey)) {
                        doc.fetchLocalPath();
                        return doc;
                    }
                }
        }
        return null; // not found
    }

    /**
     * Exact file-name match, limited to the type 1 category. No local path is resolved.
     */
    public Document findDocumentByName(String name) {
        for(Object item: items)
        {
            DocumentListLoader category = (DocumentListLoader)item;
            if (category.type == 1)
                for(Object item2: category.items) {
                    Document doc = (Document) item2;
                    if(doc.getFileName().equals(name)) return doc;
                }
        }
        return null; // not found
    }

    public Document findDocumentByYearCode(String yearAndSerial) {
        // The -1 limit keeps empty trailing pieces, so "12/" still gives two parts, the second one
        // empty. Any count other than two is rejected.
        String[] fragments = yearAndSerial.split("/",-1);
        if(2 != fragments.length) return null; // fail

        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyy", Locale.FRANCE);
        final TimeZone utc = TimeZone.getTimeZone("GMT");
        df.setTimeZone(utc);
        String text = df.format(date);
        // The century is taken from the current UTC year, so a two-digit year always lands in the
        // current century.
        text = text.substring(0,2); // century (first two digits of the year)
        // now match year in selected Ad documents year
        for(Object item: items)
        {
            DocumentListLoader category = (DocumentListLoader)item;
            if (category.type != 1) continue;

            for(Object item2: category.items) {
                Document doc = (Document) item2;
                String name = doc.getFileName();
                // The second part is the year and the first is the serial. For "20/24" in year
                // 2024, the name must contain "2024". Once every "2024" has been removed, it must
                // still contain "20" elsewhere, so the serial cannot be matched by digits inside
                // the year.
                if(name.contains(StringFormat.builder(text).append(fragments[1]).toString()))
                    if(name.replace(StringFormat.builder(text).append(fragments[1]).toString(), "").contains(fragments[0]))
                        return doc;
            }
        }

        return null;
    }

    /**
     * Refreshes every category with this type. populateCategories gives each type to one category
     * only.
     */
    public void refreshCategory(short type) {
        for (Object item : items) {
            DocumentListLoader category = (DocumentListLoader) item;
            if (category.type == type) category.refresh();
        }
    }

    /**
     * The parser must sit on the kml start tag. It ends on the kml end tag. Only Document children
     * are read and any other element is skipped.
     */
    public void parseKml(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "kml");
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other non-tag events between elements are ignored. Each handler returns on
            // its element's end tag, so the next end tag that the loop sees belongs to the parent.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("Document")) {
                parser.require(XmlPullParser.START_TAG, null, "Document");

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    switch (parser.getName()) {
                        case "Placemark":
                            parsePlacemark(parser);
                            break;

                        case "Folder":
                            parseFolder(parser);
                            break;

                        default:
                            skipTag(parser);
                            break;
                    }
                }

                parser.require(XmlPullParser.END_TAG, null, "Document");
            } else {
                skipTag(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "kml");
    }

    /**
     * Handles nested folders by recursion, so placemarks at any depth are reached.
     */
    public void parseFolder(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Folder");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "Placemark":
                    parsePlacemark(parser);
                    break;

                case "Folder":
                    parseFolder(parser);
                    break;

                default:
                    skipTag(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Folder");
    }

    /**
     * Reads the coordinates of a LineString and of polygons, including those inside a
     * MultiGeometry. Any other geometry inside a MultiGeometry, and every other child element, is
     * skipped.
     */
    public void parsePlacemark(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Placemark");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "LineString":
                    parser.require(XmlPullParser.START_TAG, null, "LineString");
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String name2 = parser.getName();
                        if (name2.equals("coordinates")) {
                            parseCoordinates(parser);
                        } else {
                            skipTag(parser);
                        }
                    }
                    parser.require(XmlPullParser.END_TAG, null, "LineString");
                    break;

                case "Polygon":
                    parsePolygon(parser);
                    break;

                case "MultiGeometry":
                    parser.require(XmlPullParser.START_TAG, null, "MultiGeometry");
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String name2 = parser.getName();
                        if (name2.equals("Polygon")) {
                            parsePolygon(parser);
                        } else {
                            skipTag(parser);
                        }
                    }
                    parser.require(XmlPullParser.END_TAG, null, "MultiGeometry");
                    break;

                default:
                    skipTag(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Placemark");
    }

    /**
     * Reads only the outer ring's coordinates. Inner boundaries are skipped, so holes are not
     * recorded.
     */
    public void parsePolygon(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Polygon");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("outerBoundaryIs")) {
                parser.require(XmlPullParser.START_TAG, null, "outerBoundaryIs");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    name = parser.getName();
                    if (name.equals("LinearRing")) {
                        parser.require(XmlPullParser.START_TAG, null, "LinearRing");
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }
                            name = parser.getName();
                            if (name.equals("coordinates")) {
                                parseCoordinates(parser);
                            } else {
                                skipTag(parser);
                            }
                        }
                        parser.require(XmlPullParser.END_TAG, null, "LinearRing");
                    } else {
                        skipTag(parser);
                    }
                }
                parser.require(XmlPullParser.END_TAG, null, "outerBoundaryIs");
            } else {
                skipTag(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Polygon");
    }

    public void parseCoordinates(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "coordinates");

        String coordinates = "";
        // An empty element gives END_TAG here directly and leaves the text empty.
        if (parser.next() == XmlPullParser.TEXT) {
            coordinates = parser.getText();
            // Moves from the text to the coordinates end tag, where the require at the end of this
            // method expects the parser to be.
            parser.nextTag();
        }

        AirspaceZone zone = null;
        try {
            zone = new AirspaceZone();
            // Tuples are split on any run of whitespace. Each is lon,lat[,alt] and is stored latitude
            // first. Example: "2.35,48.85,0" becomes ScreenPoint(48.85, 2.35). Pieces with another
            // part count are skipped.
            String[] pointStrings = coordinates.trim().split("\\s+",-1);
            for (String pointStr : pointStrings) {
                String[] coordsStr = pointStr.split(",",-1);
                if(coordsStr.length != 2 && coordsStr.length != 3) continue;
                zone.addPoint(new ScreenPoint(Float.parseFloat(coordsStr[1]), Float.parseFloat(coordsStr[0]))); // Latitude first, then longitude
            }
            if(0 == zone.points.size()) {
                // Thrown only to reach the drop path below, so a zone with no points is never
                // added.
                throw new Exception("No KML coordinates found");
            }
        } catch(Exception e) {
            e.printStackTrace();
            zone = null;
        }

        if(null != zone) {
            items.add(zone);
        }

        // Reached whether or not a zone was kept, so the parser always ends on the coordinates end
        // tag.
        parser.require(XmlPullParser.END_TAG, null, "coordinates");
    }
}
