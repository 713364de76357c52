/*
 * Draws a side view of the current route. It shows terrain and sky fills built from
 * terrainProfile, altitude and distance grid lines, the airspace zones the route crosses, each leg
 * as a polyline and the waypoint names. Everything is scaled so the whole route spans viewWidth
 * and 0..ceiling feet spans viewHeight. computeHazards must run first: it sets ceiling, fills
 * hazards with the along-route crossing distances of each zone and sets dataReady, and until then
 * onDraw draws nothing. Each onDraw rebuilds hitAreas with one path per leg. When selected is set,
 * that leg is drawn shifted by dragOffsetY with a rounded altitude label, and onTouchEvent writes
 * that altitude back to the waypoint when the finger is released.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class ProfilNavView extends View {

	public static final int DEFAULT_VALUE;

	static {
		DEFAULT_VALUE = 0;
	}

	public final Context context;
    /**
     * Passed with ceiling to isAffectedAt when computeHazards decides which zones to keep.
     */
    public float margin = (float) 0.0;
	/**
	 * viewWidth and viewHeight are refreshed from the view size at the start of every onDraw, so
	 * the coordinate helpers use the size of the last pass and give 0 before the first one.
	 */
	public float viewWidth;
	public float viewHeight;
    /**
     * Top of the vertical scale in feet, set by computeHazards to the route's maximum altitude
     * plus 1000. Every altitude-to-pixel conversion divides by it.
     */
    public float ceiling;
	public float scale = (float) 0.0;
	/**
	 * Scratch rectangle reused for every text measurement; each getTextBounds call overwrites it.
	 */
	public final Rect textBounds = new Rect();
    /**
     * Filled by getClipBounds in onDraw; its left edge positions the altitude labels.
     */
    public final Rect clipBounds = new Rect();
    /**
     * Single scratch path rewound before each grid line, zone shape and leg. It also receives the
     * offset copy of the dragged leg.
     */
    public final Path workPath = new Path();
    /**
     * onDraw reaches these paints through local aliases: labelPaint is textPaint and labelBgPaint
     * is shadowPaint. Since stylePaints reconfigures shadowPaint and textPaint for each zone, they
     * are reset before any later text.
     */
    public final Paint gridPaint = new Paint();
    public final Path groundPath = new Path();
    public final Path ceilingPath = new Path();
    public final Paint groundPaint = new Paint();
    public final Paint skyPaint = new Paint();
    public final Paint shadowPaint = new Paint();
    public final Paint textPaint = new Paint();
    public final float density;
	public boolean dataReady = false;
	/**
	 * Terrain altitudes spread evenly along the route. Sample i is drawn at x = viewWidth * i /
	 * size, and addProfileSegment picks samples by the same proportion.
	 */
	public final ArrayList<Integer> terrainProfile;
	/**
	 * Altitude used for the right-edge point of both the terrain and sky outlines.
	 */
	public int targetLevel = -9999;
	public boolean dragging = false;
	/**
	 * One RouteHolder per kept zone: items holds along-route distances in NM, loaded tells whether
	 * the first distance is an exit from a zone the route starts in, and otherItems receives
	 * copies of the drawn shapes.
	 */
	public final ArrayList<RouteHolder> hazards;
	/**
	 * Leg being dragged. Its index points into navigation.points and its path is the hit area
	 * stored by the last draw.
	 */
	public ProfileSegment selected = null;
	/**
	 * Rebuilt on every draw with one ProfileSegment per leg, so the paths always match the current
	 * view size.
	 */
	public final ArrayList<ProfileSegment> hitAreas = new ArrayList<>();
    public final GestureDetector gestureDetector;
	/**
	 * dragOffsetY is the vertical drag in pixels added to the selected leg; labelX is the x of the
	 * drag label; dragAltitude is the rounded altitude shown and later applied.
	 */
	public float dragOffsetY = 0;
	public float labelX = 0;
	public float dragAltitude = 0;

	/**
	 * Takes density from AppSettings and routes gestures to a TouchListener created with 3 and
	 * this view; onTouchEvent forwards every event to it.
	 */
	public ProfilNavView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = getContext();
        density = AppSettings.getInstance().density;
        gestureDetector = new GestureDetector(getContext(), new TouchListener(3,this));
		hazards = new ArrayList<>();
		terrainProfile = new ArrayList<>();
    }

    /**
     * Appends to path the boundary of a zone between two route distances in NM, sampled every 0.1
     * NM. It walks backwards when startDist >= endDist, which lets the upper edge return along the
     * lower one. terrainAlt of 0 puts the line baseAltitude above the terrain; otherwise the line
     * stays flat at baseAltitude but never less than terrainAlt above the terrain. terrainProfile
     * must not be empty, or the clamped index becomes -1.
     */
    public final void addProfileSegment(final Path path, double startDist, double endDist, final double baseAltitude, final double terrainAlt, final boolean startFlag){
        double step = 0.1;
        double profileAlt = 0d;

        if(startDist >= endDist){
            step = -0.1;
        }
        // The loop always runs at least once because distance starts at startDist, which satisfies
        // the chosen condition. When both ends are equal, step is -0.1 and a single point is
        // added.
        for(double distance = startDist; (step > 0 && distance <= endDist)||(step < 0 && distance >= endDist); distance += step){
            // Maps the distance to the nearest terrain sample by proportion, clamped to the list.
            // Example: 200 samples, distanceNm 50 and distance 12.3 give round(49.2) = 49.
            final int sampleIndex = (int) Math.round(terrainProfile.size() * distance / (float) AppState.getInstance().navigation.distanceNm);
            profileAlt = (double)(terrainProfile.get(Math.min(Math.max(sampleIndex, 0),
									terrainProfile.size() - 1)));
            double y;
            // Worked case for the flat rule: baseAltitude 3000, terrainAlt 1000. Terrain at 1200
            // leaves 1800 of clearance, so the line stays at 3000. Terrain at 2500 leaves only
            // 500, so it rises to 3500.
            if(terrainAlt == 0d){
                y = viewHeight-(profileAlt+baseAltitude)*viewHeight/ceiling;
            }
            else if(baseAltitude - profileAlt < terrainAlt){
                y = viewHeight-(profileAlt+terrainAlt)*viewHeight/ceiling;
            }
            else{
                y = viewHeight-baseAltitude*viewHeight/ceiling;
            }
            // Only the first sample can equal startDist. With startFlag false the segment
            // continues from the path's current point, so a lower and an upper boundary join into
            // one outline.
            if(distance == startDist && startFlag){
                path.moveTo((float) distance*viewWidth/(float) AppState.getInstance().navigation.distanceNm, (float) y);
            }
            path.lineTo((float) distance*viewWidth/(float) AppState.getInstance().navigation.distanceNm, (float) y);
        }
        // Accumulating 0.1 steps rarely lands exactly on endDist, so one more point is placed at
        // the exact end x using the last sampled terrain value and the same rule.
        final float endX = (float) endDist*viewWidth/(float) AppState.getInstance().navigation.distanceNm;
        if(terrainAlt == 0.0){
            StringFormat.lineToAltitude((float) (profileAlt + baseAltitude) * viewHeight, ceiling, viewHeight, path, endX);
        }
        else{
            if(baseAltitude - profileAlt < terrainAlt){
                StringFormat.lineToAltitude((float) (profileAlt + terrainAlt) * viewHeight, ceiling, viewHeight, path, endX);
            }
            else{
                StringFormat.lineToAltitude((float) baseAltitude * viewHeight, ceiling, viewHeight, path, endX);
            }
        }
    }

    /**
     * Linear map from route distance in NM to x. Example: viewWidth 1000 and distanceNm 50 put 10
     * NM at x = 200.
     */
    public final float distanceToX(final double distance){
        return viewWidth*(float) distance/(float) AppState.getInstance().navigation.distanceNm;
    }

    /**
     * Linear map from feet to y, with 0 at the bottom and ceiling at the top. Example: viewHeight
     * 400 and ceiling 6000 put 3000 ft at y = 200.
     */
    public final float altitudeToY(final double altitude){
        return viewHeight - (float) altitude*viewHeight/ceiling;
    }

	/**
	 * Rebuilds hazards from scratch. For every enabled zone affected below ceiling, it walks each
	 * route leg, tests the leg against each pair of consecutive zone vertices, and records the
	 * along-route distance of each crossing. It must run before onDraw, and again whenever the
	 * route or the zones change.
	 */
	public final void computeHazards() {

        double shipLat = (AppState.getInstance().navigation.getFirstPoint().latitude);
        double shipLon = (AppState.getInstance().navigation.getFirstPoint().longitude);

        // ceiling is set before the zone filter because isAffectedAt receives it.
        ceiling = (float) AppState.getInstance().navigation.getMaxAltitude() + 1000.0F;
        hazards.clear();

        double route_seglength;
        // Shared output buffer for intersectsBox and computeOrientation. computeOrientation sets
        // result[0] to 1.0 on a crossing and leaves the crossing's latitude and longitude in
        // result[1] and result[2].
        double[] result = { 0.0d,0.0d,0.0d,0.0d,0.0d };
        RouteHolder appendix = null;
        for(AirspaceZone zone : (ArrayList<AirspaceZone>) AppState.getInstance().airspaces){
            if(!ProfilDeVol.isProfileEnabled(zone)){
                continue;
            }
            if(!zone.isAffectedAt(ceiling,margin)){
                continue;
            }
            appendix = null;
            boolean intersected = false;
            double cumulativeDistance = 0.0;
            // cumulativeDistance is the route distance up to point1, so a crossing's position is
            // that total plus its distance from point1.
            for (int walker = 1; walker < AppState.getInstance().navigation.points.size(); walker++) {
                NavPoint point2 = (NavPoint) AppState.getInstance().navigation.points.get(walker);
                NavPoint point1 = (NavPoint) AppState.getInstance().navigation.points.get(walker - 1);
                if (zone.intersectsBox(point1.latitude,
                        point1.longitude, point2.latitude,
                        point2.longitude, result)) {
                    //The leg crosses the zone's box, look for the crossed edges
                    for (int i = 0; i < zone.points.size() - 1; i++) {
                        ScreenPoint p1i = (ScreenPoint) zone.points.get(i);
                        ScreenPoint p2i = (ScreenPoint) zone.points.get(i + 1);
                        FileUtils.computeOrientation(point1.latitude, point1.longitude,
                                point2.latitude, point2.longitude,
                                p1i.pointX, p1i.pointY,
                                p2i.pointX, p2i.pointY,
                                result);
                        // A zone crossed on several legs or edges shares one RouteHolder, found by
                        // equals on the zone.
                        if (result[0] == 1.0) {
                            //Distance along the route to the intersection point
                            appendix = null;
                            for (Iterator iterator1 = hazards.iterator(); iterator1.hasNext(); ) {
                                RouteHolder route = (RouteHolder) iterator1.next();
                                if (route.selectedItem.equals(zone)) {
                                    appendix = route;
                                    break;
                                }
                            }
                            route_seglength = FileUtils.haversineDistance(result[1], result[2], point1.latitude, point1.longitude, "NM");
                            route_seglength = cumulativeDistance + route_seglength;
                            if (appendix == null) {
                                appendix = new RouteHolder();
                                appendix.selectedItem = zone;
                                // loaded records whether the departure point is inside the zone;
                                // onDraw then treats the first distance as an exit.
                                appendix.loaded = zone.containsPoint(shipLat, shipLon);
                                hazards.add(appendix);
                            }
                            appendix.items.add(route_seglength);
                            // The list is re-sorted with SortComparator(3) after each insertion
                            // because crossings arrive in leg and edge order. onDraw pairs
                            // consecutive entries.
                            Collections.sort(appendix.items, new SortComparator(3));
                            intersected = true;
                        }
                    }
                }
                // Added for every leg, crossed or not, so later crossings keep their true route
                // distance.
                cumulativeDistance = cumulativeDistance + FileUtils.haversineDistance(point1.latitude, point1.longitude,
                        point2.latitude, point2.longitude, "NM");
            }
            if (!intersected) {
                //Without any intersection the zone is kept only if it contains the starting point
                if (zone.containsPoint(shipLat,
                        shipLon)) {
                    // A zone containing the departure point but never crossed spans the whole
                    // route. loaded stays false so onDraw takes the paired entry and exit case.
                    appendix = new RouteHolder();
                    appendix.selectedItem = (AirspaceZone) zone;
                    appendix.loaded = false;
                    hazards.add(appendix);
                    // The bounds -5 and distanceNm + 5 lie outside both view edges, so the zone's
                    // side edges are drawn off-screen.
                    appendix.items.add(-5.0);
                    appendix.items.add(AppState.getInstance().navigation.distanceNm + 5.0);
                }
            }
        }
        // Lets onDraw proceed; ceiling and hazards are now consistent.
        dataReady = true;
	}

	/**
	 * Draws in layers, each over the previous: terrain and sky fills, altitude grid with labels,
	 * distance ticks, zone shapes, legs, waypoint names and finally the dragged leg. Drawing order
	 * sets which element shows on top.
	 */
	@Override
	public final void onDraw (Canvas canvas){
        final Context context = this.context;
        final ArrayList<ProfileSegment> segments = hitAreas;
		final ArrayList<Integer> terrainInfo = terrainProfile;
		final float localDensity = density;

        // Without computeHazards, ceiling could still be 0 and hazards empty.
        if(!dataReady){return;}

        double minAltitude;
        double maxAltitude;

        viewWidth = getWidth();
        viewHeight = getHeight();

		final Rect bounds = clipBounds;
        canvas.getClipBounds(bounds);
        // draw background

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Despite their names, minAltitude and maxAltitude hold pixel y values: the smallest y
        // (highest terrain) and the largest y (lowest terrain).
        minAltitude = viewHeight;

        // Draw terrain
        Path profilePanel = groundPath;
        profilePanel.rewind();
        profilePanel.moveTo(0, viewHeight);

        Path skyPanel = ceilingPath;
        skyPanel.rewind();
        skyPanel.moveTo(0, 0);
        maxAltitude = 0.0;
        // The terrain point of each sample ends both outlines. The ground fill lies beneath them
        // and the sky fill above them, so the two fills meet exactly on the terrain line.
        for(int i = 0 ; i < terrainInfo.size() ; i++) {
            int val = (terrainInfo.get(i));
            //Profil
            StringFormat.lineToAltitude(val * viewHeight, ceiling, viewHeight, profilePanel, viewWidth * (float) i / terrainInfo.size());
            //Ceiling
            StringFormat.lineToAltitude(val * viewHeight, ceiling, viewHeight, skyPanel, (float) i * viewWidth / terrainInfo.size());
            double ygp = (double) (viewHeight - val * viewHeight / ceiling);
            if (minAltitude > ygp) {
                minAltitude = ygp;
            }
            if (maxAltitude < ygp) {
                maxAltitude = ygp;
            }
        }
        //target Level
        StringFormat.lineToAltitude(targetLevel * viewHeight, ceiling, viewHeight, profilePanel, viewWidth);
        // After the targetLevel point at the right edge, dropping to the bottom corners closes the
        // ground area.
        profilePanel.lineTo(viewWidth, viewHeight);
        profilePanel.lineTo(0, viewHeight);
        //target Level
        StringFormat.lineToAltitude(targetLevel * viewHeight, ceiling, viewHeight, skyPanel, viewWidth);
        // The sky outline closes through the top corners instead.
        skyPanel.lineTo(viewWidth, 0);
        skyPanel.lineTo(0, 0);

        Paint paint = groundPaint;

        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#00FF00"));
        paint.setStyle(Paint.Style.FILL);

        // The ground gradient runs from the bottom to the highest terrain y, so the colour change
        // follows the tallest relief. MIRROR repeats it in reverse past that y.
        LinearGradient gradient = new LinearGradient(0,viewHeight,0, Math.round(minAltitude),Color.parseColor("#00FF00"),Color.parseColor("#802800"),Shader.TileMode.MIRROR);
        paint.setShader(gradient);
        canvas.drawPath(profilePanel, paint);

        paint = skyPaint;

        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#64B9FF"));
        paint.setStyle(Paint.Style.FILL);

        // The sky gradient spans from the top down to the lowest terrain y.
        LinearGradient gradient2 = new LinearGradient(0,0,0, Math.round(maxAltitude),Color.parseColor("#64B9FF"),Color.parseColor("#C8E6FF"),Shader.TileMode.MIRROR);
        paint.setShader(gradient2);
        canvas.drawPath(skyPanel, paint);

        // draw height levels

        float altitudeStep;
        // The grid step is 1000 ft for feet, or 984.25195 ft (300 m) for any other unit setting.
        if(AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT")){
            altitudeStep = 1000.0F; // 1000 ft
        }
        else{
            altitudeStep = 984.25195F; // 300 m in feet
        }

        // Number of grid lines below the ceiling. Example: ceiling 6500 and step 1000 give 6
        // lines.
        int display_altitudeStep = (int)Math.floor(ceiling/altitudeStep);

        Paint gridPainter = gridPaint;
        gridPainter.reset();
        gridPainter.setStrokeWidth(1 * localDensity);
        gridPainter.setAntiAlias(true);
        // -12303292 is opaque dark grey (0xFF444444).
        gridPainter.setColor(-12303292);
        gridPainter.setStyle(Paint.Style.STROKE);

        Paint labelPaint = textPaint;
        labelPaint.reset();
        // Each label is drawn twice: first a white stroke 2 dp wide, then black fill from
        // labelBgPaint on top, leaving an outlined text.
        labelPaint.setColor(-1);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(12 * localDensity);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setStrokeWidth(2 * localDensity);
        labelPaint.setAntiAlias(true);

        Paint labelBgPaint = shadowPaint;
        labelBgPaint.reset();
        labelBgPaint.setColor(-16777216);
        labelBgPaint.setTextAlign(Paint.Align.CENTER);
        labelBgPaint.setTextSize(12 * localDensity);
        labelBgPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelBgPaint.setAntiAlias(true);

        // From 8 lines up, every second line is drawn to keep labels apart. Example: ceiling 9800
        // ft gives 9 lines, drawn at 2000, 4000, 6000 and 8000.
        int iteration_step = 1;
        if(display_altitudeStep >= 8){iteration_step = 2;}

        Path linePath = workPath;
        Rect textBounds = this.textBounds;
        for(int i = iteration_step ; i <= display_altitudeStep ; i+= iteration_step){
            final float levelAltitude = i * altitudeStep;
            linePath.rewind();
            linePath.moveTo(0, viewHeight-levelAltitude*viewHeight/ceiling);
            StringFormat.lineToAltitude(levelAltitude * viewHeight, ceiling, viewHeight, linePath, viewWidth);
            canvas.drawPath(linePath, gridPainter);
            // In metric the label is altitudeStep * 0.3048 * i, which is about 300 * i m. For
            // example, i = 2 gives about 600 m.
            String hgtStr = String.format(Locale.US, "%.0f %s", (AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT"))?levelAltitude:(altitudeStep*0.3048*i), FileUtils.getAltitudeUnit());
            final String labelStr = hgtStr;
            labelPaint.getTextBounds(labelStr, 0, labelStr.length(), textBounds);

            // With centred text, adding half the width plus one density unit to the clip's left
            // edge starts each label just inside the clipped area instead of at x = 0.
            canvas.drawText(labelStr, textBounds.width()/2.0F+ localDensity +bounds.left, textBounds.height()/2.0F+(viewHeight-levelAltitude*viewHeight/ceiling), labelPaint);
            canvas.drawText(labelStr, textBounds.width()/2.0F+ localDensity +bounds.left, textBounds.height()/2.0F+(viewHeight-levelAltitude*viewHeight/ceiling), labelBgPaint);
        }

        // draw horizontal distance levels
        gridPainter.reset();
        gridPainter.setStrokeWidth(1 * localDensity);
        gridPainter.setAntiAlias(true);
        gridPainter.setColor(-12303292);
        gridPainter.setStyle(Paint.Style.STROKE);

		double distStep;
		// maxWidth is the spacing of labelled ticks in display units, doubled together with
		// distStep below.
		float maxWidth = 10;
		// distStep is in NM because distanceToX scales by distanceNm; 5.4 NM is about 10 km.
		if(AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("NM")) {
			distStep = 10.0;
		}
		else {
			distStep = 5.4;
		}
        // The width of six X characters in the current textPaint is the least on-screen spacing
        // allowed between distance labels.
        textPaint.getTextBounds("XXXXXX", 0, 6 , textBounds);
		// Each doubling also doubles the label interval maxWidth, stopping above 100. Example: if
		// 10 NM is narrower than "XXXXXX" but 20 NM is not, labels go on every multiple of 20.
		while (distanceToX(distStep) <= textBounds.width() && !(maxWidth > 100)){
			distStep = distStep*2;
			maxWidth*=2f;
		}

		// Ticks every 5 units from 5 up to below the total route length. Multiples of 10 get 15 px
		// ticks, the others 10 px.
		if(AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("NM")) {
            for (int i = 5; i < AppState.getInstance().navigation.distanceNm; i += 5) {
                linePath.rewind();
                linePath.moveTo(viewWidth * i / (float) AppState.getInstance().navigation.distanceNm, viewHeight);
                linePath.lineTo(viewWidth * i / (float) AppState.getInstance().navigation.distanceNm, viewHeight - ((i % 10 == 0) ? 15 : 10));
                canvas.drawPath(linePath, gridPainter);
                // Only multiples of maxWidth get a label. Example: maxWidth 20 labels 20, 40 and
                // 60 NM.
                if (i % maxWidth == 0) {
                    textPaint.getTextBounds(String.format(Locale.US, "%d Nm", i), 0,
                            String.format(Locale.US, "%d Nm", i).length(),
                            textBounds);
                    canvas.drawText(String.format(Locale.US, "%d Nm", i), viewWidth * i / (float) AppState.getInstance().navigation.distanceNm, viewHeight - (textBounds.height() / 2.0F), textPaint);
                    canvas.drawText(String.format(Locale.US, "%d Nm", i), viewWidth * i / (float) AppState.getInstance().navigation.distanceNm, viewHeight - (textBounds.height() / 2.0F), shadowPaint);
                }
            }
        }
        else {
            // Same as the NM branch, with kilometre values scaled by distanceKm.
            for (int i = 5; i < AppState.getInstance().navigation.distanceKm; i += 5) {
                linePath.rewind();
                linePath.moveTo(viewWidth * i / (float) AppState.getInstance().navigation.distanceKm, viewHeight);
                linePath.lineTo(viewWidth * i / (float) AppState.getInstance().navigation.distanceKm, viewHeight - ((i % 10 == 0) ? 15 : 10));
                canvas.drawPath(linePath, gridPainter);
                if (i % maxWidth == 0) {
                    textPaint.getTextBounds(String.format(Locale.US, "%d Km", i), 0,
                            String.format(Locale.US, "%d Km", i).length(),
                            textBounds);
                    canvas.drawText(String.format(Locale.US, "%d Km", i), viewWidth * i / (float) AppState.getInstance().navigation.distanceKm, viewHeight - (textBounds.height() / 2.0F), textPaint);
                    canvas.drawText(String.format(Locale.US, "%d Km", i), viewWidth * i / (float) AppState.getInstance().navigation.distanceKm, viewHeight - (textBounds.height() / 2.0F), shadowPaint);
                }
            }
        }

        //Airspaces on route
        for(RouteHolder appendix : hazards){
            // For each zone, every pass over items builds one closed shape. It runs along the
            // lower boundary in one direction, then along the upper boundary back in the other.
            float startDistance;
            float perimeter;
            double lowerFeet;
            double upperFeet;
            lowerFeet = appendix.selectedItem.lowerLimitFeet();
            upperFeet = appendix.selectedItem.upperLimitFeet();
            boolean containsStart = appendix.loaded;
            // Cleared and refilled each pass, so otherItems holds copies of this frame's shapes
            // only.
            ArrayList<Path> pathOverlays = appendix.otherItems;
            pathOverlays.clear();
            // Traces: loaded with [3, 12, 20] gives 0–3, then 12–20. Loaded with [3, 12] gives
            // 0–3, then 12 to the end. Not loaded with [5, 9, 14] gives 5–9, then 14 to the end.
            for(int i = 0 ; i< appendix.items.size() ; i++){
                startDistance = ((Double) appendix.items.get(i)).floatValue();
                linePath.rewind();
                // A zone the route starts in runs from distance 0 to its first crossing.
                if(containsStart && i == 0){
                    //Zone already entered at the departure: from the start of the route to the first intersection
                    if(appendix.selectedItem.lowerAglValue != 0){
                        addProfileSegment(linePath, 0.0, startDistance, lowerFeet, appendix.selectedItem.lowerAglValue,true);
                    }
                    else{
                        if(!appendix.selectedItem.isLowerSurface()){
                            linePath.moveTo(0, viewHeight-(float) lowerFeet*viewHeight/ceiling);
                            StringFormat.lineToAltitude((float) lowerFeet * viewHeight, ceiling, viewHeight, linePath, viewWidth * startDistance / (float) AppState.getInstance().navigation.distanceNm);
                        }
                        else{
                            addProfileSegment(linePath, 0.0, startDistance, lowerFeet, 0.0,true);
                        }
                    }
                    if(appendix.selectedItem.upperAglValue != 0){
                        // The upper boundary is walked back from the crossing to 0 with startFlag
                        // false, so it extends the lower boundary into one outline.
                        addProfileSegment(linePath, startDistance, 0.0, upperFeet, appendix.selectedItem.upperAglValue,false);
                    }
                    else{
                        if(!appendix.selectedItem.isUpperSurface()){
                            StringFormat.lineToAltitude((float) upperFeet * viewHeight, ceiling, viewHeight, linePath, startDistance * viewWidth / (float) AppState.getInstance().navigation.distanceNm);
                            StringFormat.lineToAltitude((float) upperFeet * viewHeight, ceiling, viewHeight, linePath, 0.0F);
                        }
                        else{
                            addProfileSegment(linePath, startDistance, 0.0, upperFeet, 0.0,false);
                        }
                    }
                    // After the first entry, the remaining distances are read as entry and exit
                    // pairs.
                    containsStart = false;
                }
                else if(!containsStart && i == appendix.items.size() - 1) {
                    //Last intersection: the zone extends to the end of the route
                    perimeter = (float) AppState.getInstance().navigation.distanceNm;
                    // Odd last entry: the shape runs from the crossing to the right edge. The
                    // lower boundary is walked from the route end back to the crossing, and the
                    // upper one forward again.
                    if(appendix.selectedItem.lowerAglValue != 0){
                        addProfileSegment(linePath, perimeter, startDistance, lowerFeet, appendix.selectedItem.lowerAglValue,true);
                    }
                    else{
                        if(!appendix.selectedItem.isLowerSurface()){
                            linePath.moveTo(viewWidth , viewHeight-(float) lowerFeet*viewHeight/ceiling);
                            StringFormat.lineToAltitude((float) lowerFeet * viewHeight, ceiling, viewHeight, linePath, startDistance * viewWidth / (float) AppState.getInstance().navigation.distanceNm);
                        }
                        else{
                            addProfileSegment(linePath, perimeter, startDistance, lowerFeet, 0.0,true);
                        }
                    }
                    if(appendix.selectedItem.upperAglValue != 0){
                        addProfileSegment(linePath, startDistance, perimeter, upperFeet, appendix.selectedItem.upperAglValue,false);
                    }
                    else{
                        if(!appendix.selectedItem.isUpperSurface()){
                            StringFormat.lineToAltitude((float) upperFeet * viewHeight, ceiling, viewHeight, linePath, startDistance * viewWidth / (float) AppState.getInstance().navigation.distanceNm);
                            StringFormat.lineToAltitude((float) upperFeet * viewHeight, ceiling, viewHeight, linePath, viewWidth);
                        }
                        else{
                            addProfileSegment(linePath, startDistance, perimeter, upperFeet, 0.0,false);
                        }
                    }
                }
                else{
                    //Entry and exit intersections: consumes the next distance too
                    i++;
                    // The pair's exit distance; the increment makes the loop skip it on the next
                    // pass.
                    perimeter = ((Double) appendix.items.get(i)).floatValue();
                    if(appendix.selectedItem.lowerAglValue != 0){
                        addProfileSegment(linePath, startDistance, perimeter, lowerFeet, appendix.selectedItem.lowerAglValue, true);
                    }
                    else{
                        if(!appendix.selectedItem.isLowerSurface()){
                            linePath.moveTo(startDistance * viewWidth / (float) AppState.getInstance().navigation.distanceNm, viewHeight-(float) lowerFeet*viewHeight/ceiling);
                            StringFormat.lineToAltitude((float) lowerFeet * viewHeight, ceiling, viewHeight, linePath, viewWidth * perimeter / (float) AppState.getInstance().navigation.distanceNm);
                        }
                        else{
                            addProfileSegment(linePath, startDistance, perimeter, lowerFeet, 0.0,true);
                        }
                    }
                    if(appendix.selectedItem.upperAglValue != 0){
                        addProfileSegment(linePath, perimeter, startDistance, upperFeet, appendix.selectedItem.upperAglValue,false);
                    }
                    else{
                        if(!appendix.selectedItem.isUpperSurface()){
                            StringFormat.lineToAltitude((float) upperFeet * viewHeight, ceiling, viewHeight, linePath, perimeter * viewWidth / (float) AppState.getInstance().navigation.distanceNm);
                            StringFormat.lineToAltitude((float) upperFeet * viewHeight, ceiling, viewHeight, linePath, viewWidth * startDistance / (float) AppState.getInstance().navigation.distanceNm);
                        }
                        else{
                            addProfileSegment(linePath, perimeter, startDistance,  upperFeet, 0.0,false);
                        }
                    }
                    // Closing joins the upper boundary's end back to the entry point on the lower
                    // boundary.
                    linePath.close();
                }
                // A copy is stored because linePath is rewound for the next shape.
                pathOverlays.add(new Path(linePath));
                // Sets fill and stroke paints for this zone; both paths are drawn with them.
                ProfilDeVol.stylePaints(appendix.selectedItem, shadowPaint, textPaint);
                canvas.drawPath(linePath, shadowPaint);
                canvas.drawPath(linePath, textPaint);
            }
        }

        // draw route waypoints
        gridPainter.reset();
        gridPainter.setStrokeWidth(3 * localDensity);
        gridPainter.setAntiAlias(true);
        // -256 is opaque yellow; legs are 3 dp wide.
        gridPainter.setColor(-256);
        gridPainter.setStyle(Paint.Style.STROKE);
        // Legs are re-collected from scratch so hit areas match this frame's scale.
        segments.clear();
        // One polyline per leg, starting at waypoint i. Its x positions come from lastDistance
        // plus the offsets groundSpeed, altitudeDelta and timeToPoint, and its heights from
        // qdmValue, qdrValue and crossTrack.
        for(int i = 0; i < AppState.getInstance().navigation.points.size()-1; i++){
            final NavPoint position = (NavPoint) AppState.getInstance().navigation.points.get(i);
            linePath.rewind();

            // Profil
            linePath.moveTo(distanceToX(position.lastDistance), altitudeToY(position.qdmValue));
            // With useMagnetic or isReversed set, an intermediate point is added groundSpeed along
            // the leg at the qdrValue height.
            if(position.useMagnetic || position.isReversed){
                linePath.lineTo(distanceToX(position.lastDistance + position.groundSpeed), altitudeToY(position.qdrValue));
            }
            // On the final leg without hasWind, the line keeps the qdrValue height until
            // timeToPoint before its end, then goes to the crossTrack height.
            if(i == AppState.getInstance().navigation.points.size()-2 && !position.hasWind){
                linePath.lineTo(distanceToX(position.lastDistance+position.altitudeDelta - position.timeToPoint), altitudeToY(position.qdrValue));
                linePath.lineTo(distanceToX(position.lastDistance + position.altitudeDelta), altitudeToY(position.crossTrack));
            }
            else{
                linePath.lineTo(distanceToX(position.lastDistance + position.altitudeDelta), altitudeToY(position.qdrValue));
            }
            canvas.drawPath(linePath, gridPainter);
            // altitude keeps the y of the leg's qdrValue height; the drag altitude below is
            // measured from it.
            ProfileSegment touchSegment = new ProfileSegment();
            touchSegment.index = i;
            touchSegment.path = new Path(linePath);
            touchSegment.altitude = altitudeToY(position.qdrValue);
            segments.add(touchSegment);
        }

        // draw text
        labelPaint.reset();
        // Waypoint names use a yellow outline with black fill. Both paints are reset because
        // stylePaints changed them for the zones.
        labelPaint.setColor(-256);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(12 * localDensity);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setStrokeWidth(2 * localDensity);
        labelPaint.setAntiAlias(true);

        labelBgPaint.reset();
        labelBgPaint.setColor(-16777216);
        labelBgPaint.setTextAlign(Paint.Align.CENTER);
        labelBgPaint.setTextSize(12 * localDensity);
        labelBgPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelBgPaint.setAntiAlias(true);

        // Labels are placed at each waypoint's distance and qdmValue height. The first is pinned
        // inside the left edge and the last inside the right edge, on the previous leg's
        // crossTrack height. The route needs at least two points, or the last label reads index
        // -1.
        for(int i = 0; i < AppState.getInstance().navigation.points.size(); i++){
            final NavPoint position = (NavPoint) AppState.getInstance().navigation.points.get(i);
            final String labelStr = position.name;
            labelPaint.getTextBounds(labelStr, 0, labelStr.length(), textBounds);
            float left = distanceToX(position.lastDistance);
            float top = textBounds.height() / 2.0F + altitudeToY(position.qdmValue);
            if(i == AppState.getInstance().navigation.points.size()-1){
                //Last waypoint label is kept inside the right edge
                left = viewWidth - textBounds.width() / 2.0F;
                top = altitudeToY(((NavPoint) AppState.getInstance().navigation.points.get(i-1)).crossTrack);
            }
            else if(i == 0){
                left = textBounds.width() / 2.0F;
            }
            //Outline
            canvas.drawText(position.name, left, top, labelPaint);
            //Fill
            canvas.drawText(position.name, left,top, shadowPaint);
        }
        // linePath is reused here, since the leg and label loops are done with it.
        Path dragPath =linePath;
        if(selected != null){

        gridPainter.reset();
        gridPainter.setStrokeWidth(3 * localDensity);
        gridPainter.setAntiAlias(true);
        gridPainter.setColor(Color.RED);
        gridPainter.setStyle(Paint.Style.STROKE);
        dragPath.rewind();
        // The stored hit path is copied into dragPath shifted down by dragOffsetY; the stored path
        // itself is not moved.
        selected.path.offset(0,dragOffsetY,dragPath);
        canvas.drawPath(dragPath, gridPainter);

        labelPaint.reset();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(16 * localDensity);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setStrokeWidth(2 * localDensity);
        labelPaint.setAntiAlias(true);

        labelBgPaint.reset();
        labelBgPaint.setColor(Color.RED);
        labelBgPaint.setTextAlign(Paint.Align.CENTER);
        labelBgPaint.setTextSize(16 * localDensity);
        labelBgPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelBgPaint.setAntiAlias(true);
        // Inverse of altitudeToY applied to the dragged y. Example: viewHeight 400, ceiling 6000,
        // altitude y 200 and dragOffsetY -30 give 230 * 15 = 3450 ft.
        dragAltitude = (viewHeight - selected.altitude - dragOffsetY)*ceiling/viewHeight;
        if(AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT")){
            // In feet the value is rounded to 100 with a floor of 500, so 3450 becomes 3500.
            int roundVal = Math.round(dragAltitude / 100) * 100;
            dragAltitude = (float)roundVal;
            if(dragAltitude < 500f){dragAltitude = 500f;}
        }
        else{
            // In metres the value is converted, rounded to 50 with a floor of 150. Example: 3450
            // ft is 1051.56 m, which becomes 1050.
            int roundVal = Math.round((float)(dragAltitude*0.3048)/50) * 50;
            dragAltitude = (float)roundVal;
            if(dragAltitude < 150f){dragAltitude = 150f;}
        }
        String hgtStr = String.format(Locale.US, "%.0f %s", dragAltitude, FileUtils.getAltitudeUnit());
        final String labelStr = hgtStr;
        // The label sits at the dragged leg's y, raised by half the text height, and 90 dp left of
        // labelX. Its y uses the unrounded altitude, so it follows the finger exactly.
        labelPaint.getTextBounds(labelStr, 0, labelStr.length(), textBounds);

        //Outline
        canvas.drawText(labelStr, labelX-textBounds.width()/2.0F-FileUtils.dpToPx(90f,context), altitudeToY((viewHeight - selected.altitude - dragOffsetY)*ceiling/viewHeight)-textBounds.height()/2.0F, labelPaint);
        //Fill
        canvas.drawText(labelStr, labelX-textBounds.width()/2.0F-FileUtils.dpToPx(90f,context), altitudeToY((viewHeight - selected.altitude - dragOffsetY)*ceiling/viewHeight)-textBounds.height()/2.0F, labelBgPaint);
        }
    }

    /**
     * On release or cancel during a drag, writes dragAltitude into the selected waypoint, clears
     * all drag state and redraws. Every event, including that one, is still passed to the gesture
     * detector.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if(((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && dragging)){
            if(selected != null){
                //Apply the dragged altitude to the selected leg
                NavPoint tempPos = (NavPoint) AppState.getInstance().navigation.points.get(selected.index);
                // The altitude is applied only if it differs from the stored feet or metre value.
                // With a unit setting other than "FT" or "M", nothing is written.
                if((AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT") && tempPos.altitudeFt != dragAltitude) || (AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("M") && tempPos.altitudeM != dragAltitude)) {
                    tempPos.setAltitude(dragAltitude);
                    AppState.getInstance().navigation.refresh();
                    // Recomputed the same way as in computeHazards, so any change in the route
                    // maximum shows up as a new ceiling.
                    double newCeiling = (float) AppState.getInstance().navigation.getMaxAltitude() + 1000.0;
                    if(ceiling != newCeiling){
                        // The Handler is tied to the thread handling this touch, so the worker
                        // started with it can post back. The progress dialog cannot be cancelled.
                        final Handler handler = new Handler();
                        ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setTitle("Plafond de la navigation modifié");
                        progressDialog.setMessage("Veuillez patienter...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        Thread downloader = new Thread(new app.tasks.DispatchRunnable(this,handler,progressDialog,11));
                        downloader.start();
                    }
                }
            }
            // Drag state is cleared whether or not the altitude was applied, and invalidate
            // removes the red leg and its label.
            dragging = false;
            selected = null;
            dragOffsetY = 0;
            labelX = 0;
            dragAltitude = 0;
            invalidate();
            // The view must sit two levels below a LockableHorizontalScrollView. Otherwise the
            // cast throws. Scrolling is turned back on only for profileScroll.
            LockableHorizontalScrollView parentContainer = ((LockableHorizontalScrollView)this.getParent().getParent());
            if (parentContainer != null) {
            	int k = parentContainer.getId();
                if(k == R.id.profileScroll){
                    ((LockableHorizontalScrollView)parentContainer).setScrollingEnabled(true);
                }
            }
        }
        // The result of the gesture detector decides whether this view consumes the event.
        return gestureDetector.onTouchEvent(ev);
    }
}
