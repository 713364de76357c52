/*
 * Builds export files for one recorded trace identified by its database id. The constructor reads
 * the trace's first and last points from TracesPoints and turns them into position labels, which
 * feed buildTitle and buildFileName. buildGpx and buildKml load every point of the trace and
 * render it as GPX through JiBX or as KML by filling asset templates. saveGpx and saveKml write
 * that text into the personal directory under the generated name. parseSensorLine reads speed and
 * heading back from a point description in the format both exports write.
 */
package fr.alvatix.aviation;

import android.database.Cursor;

import com.veltedex.gpx.GpxType;
import com.veltedex.gpx.MetadataType;
import com.veltedex.gpx.PersonType;
import com.veltedex.gpx.TrkType;
import com.veltedex.gpx.TrksegType;
import com.veltedex.gpx.WptType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;

public final class TraceExporter {

    /**
     * First and last points of the trace, null when the database is closed or the trace has no
     * point; buildFileName reads both times directly and buildKml uses firstPoint.time as the
     * origin of its time markers.
     */
    public final GeoPoint firstPoint;
    public final GeoPoint lastPoint;

    /**
     * Set from isClosed; buildTitle shows the end label and time only when this is true.
     */
    public final boolean finished;
    public final String startLabel;
    public final String endLabel;
    public final String traceName;
    public final int traceId;

    public TraceExporter(
            final int id,
            final String name,
            final boolean isClosed
    ) {

        super();
        this.traceId = id;
        this.traceName = name;

        // première position du tracé
        final UserDatabase database = UserDatabase.getInstance();
        GeoPoint first = null;
        if (database.isDatabaseOpen()) {
            // Ordering by id ascending with LIMIT 0,1 yields the earliest inserted point; the
            // second query uses descending order for the latest.
            final Cursor cursor = database.database.rawQuery(
                    "SELECT lat, lon, alt, spd, crs, timestamp FROM TracesPoints WHERE trace_id = ? ORDER BY id ASC LIMIT 0,1",
                    new String[]{String.valueOf(id)}
            );
            if (cursor.moveToFirst()) {
                first = new GeoPoint();
                first.latitude = cursor.getDouble(0);
                first.longitude = cursor.getDouble(1);
                first.altitude = cursor.getDouble(2);
                first.speed = cursor.getDouble(3);
                first.track = cursor.getDouble(4);
                // The stored timestamp is scaled by 1000 to milliseconds, the unit Date expects:
                // 1000 becomes 1000000.
                first.time = cursor.getLong(5) * 1000L;
            }
            cursor.close();
        }
        this.firstPoint = first;

        // dernière position du tracé
        final UserDatabase database1 = UserDatabase.getInstance();
        GeoPoint last = null;
        if (database1.isDatabaseOpen()) {
            final Cursor cursor = database1.database.rawQuery(
                    "SELECT lat, lon, alt, spd, crs, timestamp FROM TracesPoints WHERE trace_id = ? ORDER BY id DESC LIMIT 0,1",
                    new String[]{String.valueOf(id)}
            );
            if (cursor.moveToFirst()) {
                last = new GeoPoint();
                last.latitude = cursor.getDouble(0);
                last.longitude = cursor.getDouble(1);
                last.altitude = cursor.getDouble(2);
                last.speed = cursor.getDouble(3);
                last.track = cursor.getDouble(4);
                last.time = cursor.getLong(5) * 1000L;
            }
            cursor.close();
        }
        this.lastPoint = last;

        // Labels come from FileUtils.describePosition applied to each end point and are reused in
        // titles and file names.
        this.startLabel = FileUtils.describePosition(this.firstPoint);
        this.endLabel = FileUtils.describePosition(this.lastPoint);

        this.finished = isClosed;
    }

    /**
     * Parses a description laid out as buildGpx and buildKml write it: line one "Vitesse : <value>
     * <unit>", line five "Cap : <value>°". Returns a map with "cap" in degrees and "vitesse" in
     * m/s, or null when there are fewer than five lines, the speed part is not exactly a value and
     * a unit, the unit is unknown, or a number fails to parse.
     */
    public static HashMap parseSensorLine(final String line) {

        try {
            // Limit -1 keeps trailing empty strings, so the description's final newline adds an
            // empty sixth field, which the length check tolerates.
            final String[] fields = line.split("\n", -1);
            if (5 <= fields.length) {
                final HashMap res = new HashMap();
                final String speedLabel = fields[0].replace("Vitesse : ", "");
                final String bearingLabel = fields[4];

                // For "Cap : 045°" both replacements leave "045", parsed as 45.0.
                res.put(
                        "cap",
                        Double.parseDouble(bearingLabel.replace("Cap : ", "").replace("\u00b0", ""))
                );

                // "Vitesse : 100 kts" leaves "100 kts", which splits into exactly two parts.
                final String[] parts = speedLabel.split(" ", -1);
                if (parts.length == 2) {
                    double conversion;
                    final double speed = Double.parseDouble(parts[0]);

                    // conversion en m/s
                    switch (parts[1]) {
                        // Factors convert to m/s: 100 kts gives 100 × 0.5144444 = 51.44444 m/s;
                        // kmh uses 0.277778 and mph 0.44704.
                        case "mph":
                            conversion = 0.44704;
                            break;
                        case "kts":
                            conversion = 0.5144444;
                            break;
                        case "kmh":
                            conversion = 0.277778;
                            break;
                        default:
                            // An unknown unit returns null even though cap has already been
                            // parsed.
                            return null;
                    }
                    res.put("vitesse", speed * conversion);
                    return res;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds date_startLabel_startTime_endLabel_endTime.format, with the date as yyyyMMdd and
     * times as HHmm; format becomes the extension, such as gpx or kml. Both firstPoint and
     * lastPoint must be non-null.
     */
    public String buildFileName(final String format) {

        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE);
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm", Locale.FRANCE);

        return dateFormat.format(new Date(this.firstPoint.time)) + "_" + this.startLabel + '_' + timeFormat.format(new Date(this.firstPoint.time)) + '_' + this.endLabel + '_' + timeFormat.format(new Date(this.lastPoint.time)) + '.' + format;
    }

    /**
     * Picks one of three titles: a finished trace with a first point gets date, start label and
     * time, then end label and time; an unfinished trace with a point gets "(en cours)" after the
     * start; no point gives "Trace en cours...".
     */
    public String buildTitle() {

        String traceTitle;
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/y", Locale.FRANCE);
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);

        if (this.finished && null != this.firstPoint) {
            traceTitle = dateFormat.format(new Date(this.firstPoint.time)) + ' ' + this.startLabel + " (" + timeFormat.format(new Date(this.firstPoint.time)) + ") " + this.endLabel + " (" + timeFormat.format(new Date(this.lastPoint.time)) + ')';
        } else {
            if (null != this.firstPoint) {
                traceTitle = dateFormat.format(new Date(this.firstPoint.time)) + ' ' + this.startLabel + " (" + timeFormat.format(new Date(this.firstPoint.time)) + ") (en cours)";
            } else {
                traceTitle = "Trace en cours...";
            }
        }

        return traceTitle;
    }

    /**
     * Builds the trace as GPX 1.1 text: one trk holding one trkseg with a trkpt per stored point,
     * marshalled by JiBX. Any exception yields an empty string instead of partial output.
     */
    public String buildGpx() {

        String          buffer      = "";
        final ArrayList<GeoPoint> geoPoints = UserDatabase.getInstance().getTracePoints(this.traceId);

        try {
            final GpxType gpx = new GpxType();
            gpx.setVersion("1.1");
            gpx.setCreator("AlvaTix");

            final IBindingFactory bctx = BindingDirectory.getFactory(GpxType.class);
            final IMarshallingContext mctx = bctx.createMarshallingContext();

            final MetadataType metadata = new MetadataType();
            final PersonType   autor    = new PersonType();
            autor.setName("AlvaTix");
            metadata.setAuthor(autor);
            metadata.setName(this.buildTitle());
            // Metadata time is the moment of export, not the time of the trace.
            metadata.setTime(new Date());
            gpx.setMetadata(metadata);

            final TrkType trace = new TrkType();
            final ArrayList<TrkType> listTrk = new ArrayList<>();
            listTrk.add(trace);
            gpx.setTrkList(listTrk);

            final TrksegType     segm                = new TrksegType();
            final ArrayList<TrksegType> listTrkSeg          = new ArrayList<>();
            listTrkSeg.add(segm);
            trace.setTrksegList(listTrkSeg);

            final ArrayList<WptType> listTrkPt = new ArrayList<>();
            segm.setTrkptList(listTrkPt);

            WptType point;
            for (final GeoPoint geoPoint : geoPoints) {
                point = new WptType();
                // Latitude and longitude are rounded half-up to 8 decimals and elevation to 4; new
                // BigDecimal(double) takes the exact binary value before rounding.
                point.setLat(new BigDecimal(geoPoint.latitude).setScale(8, RoundingMode.HALF_UP));
                point.setLon(new BigDecimal(geoPoint.longitude).setScale(8, RoundingMode.HALF_UP));
                point.setEle(new BigDecimal(geoPoint.altitude).setScale(4, RoundingMode.HALF_UP));
                point.setTime(new Date(geoPoint.time));
                // Speed and altitude use the display units from FileUtils, in the layout
                // parseSensorLine reads back; Locale.US keeps "." as decimal separator so
                // Double.parseDouble accepts the values.
                point.setDesc(String.format(
                        Locale.US,
                        "Vitesse : %.0f %s\nAltitude : %.0f %s\nLatitude : %.6f\nLongitude : %.6f\nCap : %03.0f°\n",
                        geoPoint.getSpeed(),
                        FileUtils.getSpeedUnit(),
                        geoPoint.getAltitude(),
                        FileUtils.getAltitudeUnit(),
                        geoPoint.latitude,
                        geoPoint.longitude,
                        geoPoint.track
                ));
                listTrkPt.add(point);
            }
            final StringWriter stringOut = new StringWriter();
            mctx.setOutput(stringOut);
            // One tab per nesting level, with lines ending in a newline.
            mctx.setIndent(1, "\n", '\t');
            mctx.marshalDocument(gpx);
            buffer = stringOut.toString();
        } catch (Exception e) {
            buffer = "";
            e.printStackTrace();
        }

        return buffer;
    }

    /**
     * Fills three asset templates: one placemark per point, a time marker every five minutes of
     * elapsed time, and the trace template receiving the title, the coordinate string and both
     * lists.
     */
    public String buildKml() {

        final ArrayList<GeoPoint> pointList = UserDatabase.getInstance().getTracePoints(this.traceId);

        final String pointTemplate  = FileUtils.readAssetText(App.instance.getApplicationContext(), "SDVfrBlackBoxPointTemplate.kml");
        final String tempsTemplate  = FileUtils.readAssetText(App.instance.getApplicationContext(), "SDVfrBlackBoxTempsTemplate.kml");
        final String traceTemplate  = FileUtils.readAssetText(App.instance.getApplicationContext(), "SDVfrBlackBoxTraceTemplate.kml");

        final StringBuilder tempsList = new StringBuilder();
        final StringBuilder pointList1 = new StringBuilder();
        final StringBuilder coords = new StringBuilder();

        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.FRANCE);

        // repère de temps toutes les 5 minutes
        int nb = 5;
        // nb holds the next marker time in minutes after the first point, starting at 5.
        int sec;
        double min;
        int i;
        for (final GeoPoint p : pointList) {
            pointList1.append((pointTemplate +
                    "")
                    .replace("{POINT_TITLE}", String.format(
                            Locale.US,
                            "%s - %.0f %s - %.0f %s",
                            dateFormat.format(new Date(p.time)),
                            p.getSpeed(),
                            FileUtils.getSpeedUnit(),
                            p.getAltitude(),
                            FileUtils.getAltitudeUnit()
                    ))
                    .replace("{POINT_DESC}", String.format(
                            Locale.US,
                            "Vitesse : %.0f %s\nAltitude : %.0f %s\nLatitude : %.6f\nLongitude : %.6f\nCap : %03.0f°\n",
                            p.getSpeed(),
                            FileUtils.getSpeedUnit(),
                            p.getAltitude(),
                            FileUtils.getAltitudeUnit(),
                            p.latitude,
                            p.longitude,
                            p.track
                    ))
                    .replace("{POINT_LAT}", String.format(Locale.US, "%.8f", p.latitude))
                    .replace("{POINT_LNG}", String.format(Locale.US, "%.8f", p.longitude))
                    .replace("{POINT_COORDINATE}", String.format(Locale.US, "%.8f,%.8f,%.0f", p.longitude, p.latitude, p.altitude))

                    + "\n"
            );

            // KML coordinates are longitude,latitude,altitude tuples separated by spaces, with
            // altitude rounded to whole units.
            coords.append(String.format(
                    Locale.US,
                    "%.8f,%.8f,%.0f ",
                    p.longitude,
                    p.latitude,
                    p.altitude
            ));

            // Elapsed minutes since the first point: 330000 ms gives 5.5.
            min = (p.time - this.firstPoint.time) / 60000.0;

            // At most one marker per point: with points at 12 and 24 minutes and nb at 5, the
            // point at 12 gets 00H05 and the point at 24 gets 00H10.
            if (min >= nb) {
                // Splits nb into hours and remaining minutes: nb 65 gives i 1 and sec 5, titled
                // 01H05.
                i = (int) Math.floor(nb / 60.0f);
                sec = nb - i * 60;
                nb += 5;
                tempsList.append(((tempsTemplate +
                        "")
                        .replace("{TEMPS_TITLE}", String.format(
                                Locale.US,
                                "%02dH%02d",
                                i,
                                sec
                        ))
                        .replace("{TEMPS_LAT}", String.format(Locale.US, "%.8f", p.latitude))
                        .replace("{TEMPS_LNG}", String.format(Locale.US, "%.8f", p.longitude))
                        .replace("{TEMPS_COORDINATE}", String.format(Locale.US, "%.8f,%.8f,%.0f",
                                p.longitude,
                                p.latitude,
                                p.altitude
                        )))

                        + "\n"
                );
            }
        }

        // Placeholders are replaced in turn; one absent from the template simply leaves that part
        // out of the result.
        return traceTemplate.replace(
                "{TRACE_TITLE}",
                this.buildTitle()
        ).replace(
                "{TRACE_COORDINATES}",
                coords.toString()
        ).replace(
                "{LIST_POINTS}",
                pointList1.toString()
        ).replace(
                "{LIST_TEMPS}",
                tempsList.toString()
        );
    }

    /**
     * Writes buildGpx's text to persoDir under buildFileName("gpx") and returns the full path, or
     * null when building the name or writing fails, as when the trace has no first point. buildGpx
     * reports its own failures as an empty string, which is still written here.
     */
    public String saveGpx() {

        String filename = null;
        FileOutputStream outputStream = null;
        try {
            final String buffer = this.buildGpx();
            filename = AppSettings.getInstance().persoDir.getPath() + '/' + this.buildFileName("gpx");
            outputStream = new FileOutputStream(new File(filename));
            outputStream.write(buffer.getBytes());
            outputStream.close();
        } catch (Exception e) {
            filename = null;
            e.printStackTrace();
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return filename;
    }

    /**
     * Same steps as saveGpx, with the KML text and a kml extension.
     */
    public String saveKml() {

        String filename = null;
        FileOutputStream outputStream = null;
        try {
            final String buffer = this.buildKml();
            filename = AppSettings.getInstance().persoDir.getPath() + '/' + this.buildFileName("kml");
            outputStream = new FileOutputStream(new File(filename));
            outputStream.write(buffer.getBytes());
            outputStream.close();
        } catch (Exception e) {
            filename = null;
            e.printStackTrace();
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return filename;
    }
}
