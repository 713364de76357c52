package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.GlobeMapFragment;
import com.mousebird.maply.Layer;
import com.mousebird.maply.MBTiles;
import com.mousebird.maply.MBTilesImageSource;
import com.mousebird.maply.MapController;
import com.mousebird.maply.MaplyBaseController;
import com.mousebird.maply.MaplyTexture;
import com.mousebird.maply.MarkerInfo;
import com.mousebird.maply.Mbr;
import com.mousebird.maply.Point2d;
import com.mousebird.maply.Point3d;
import com.mousebird.maply.QuadImageTileLayer;
import com.mousebird.maply.QuadPagingLayer;
import com.mousebird.maply.RemoteTileInfo;
import com.mousebird.maply.RemoteTileSource;
import com.mousebird.maply.ScreenLabel;
import com.mousebird.maply.ScreenMarker;
import com.mousebird.maply.SelectedObject;
import com.mousebird.maply.SphericalMercatorCoordSystem;
import com.mousebird.maply.Sticker;
import com.mousebird.maply.StickerInfo;
import com.mousebird.maply.VectorObject;
import com.mousebird.maply.WideVectorInfo;

import avionics.adsb.TrafficReportMessage;
import app.nmea.RelativeTrafficMessage;
import app.tasks.DispatchRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The lists and caches used by nearly every method are created in onCreateView, so no method that
 * touches them may run before it. The inherited mapControl is only usable once the controller has
 * started, which isReady reports. Each ComponentObject field is the one handle to something
 * currently drawn; overwriting it without first passing the old value to removeObject would leave
 * that object on the map with no way to reach it.
 */
public class MapFragment extends GlobeMapFragment {

    /**
     * Shows every downloaded chart of layer type ATT that touches the visible area, but only while
     * the view spans less than 0.35 degrees of latitude or of longitude, then removes each ATT
     * sticker not chosen in this pass. Zooming out past the threshold leaves attList empty, so
     * every ATT sticker is removed; stickers of other layer types are never touched here. Returns
     * at once when the controller reports no view bounds.
     */
    public static void refreshAttStickers(MapFragment map) {
        Mbr  mbr = map.mapControl.getCurrentViewGeo();
        if(mbr == null) {
            return ;
        } else {
            // The view bounds are in radians and are turned into degrees only to measure the span;
            // for example a view from 45.10 to 45.40 degrees latitude spans 0.30, which is under
            // 0.35 and enables the chart check even if the longitude span is wider.
            double minLat = Math.toDegrees(mbr.ll.getY());
            double maxLat = Math.toDegrees(mbr.ur.getY());
            double minLon = Math.toDegrees(mbr.ll.getX());
            double maxLon = Math.toDegrees(mbr.ur.getX());

            // One box and two corner points are reused for every chart; both corners are set again
            // at the top of each iteration, so nothing from a previous chart leaks into the next
            // test.
            Mbr digitalViewBox = new Mbr();
            Point2d one = new Point2d();
            Point2d two = new Point2d();

            ArrayList<ChartTile> attList = new ArrayList<ChartTile>();
            double latRange = maxLat - minLat;
            double lonRange = maxLon - minLon;
            if(latRange < 0.35d || lonRange < 0.35d) {
                ArrayList<ChartTile> all = AppState.getInstance().charts;
                for(ChartTile sel : all) {
                    if(sel.layerType.equals("ATT")) {
                        // ChartTile bounds are stored in degrees while mbr is in radians, so the
                        // corners are converted before the test, longitude as x and latitude as y.
                        one.setValue(Math.toRadians(sel.minLon), Math.toRadians(sel.minLat));
                        two.setValue(Math.toRadians(sel.maxLon), Math.toRadians(sel.maxLat));
                        digitalViewBox.ll = one;
                        digitalViewBox.ur = two;
                        // A chart counts as visible when its lower-left corner or its upper-right
                        // corner lies in the view or on its edge, or when its box overlaps the
                        // view.
                        if(mbr.insideOrOnEdge(one) ||
                                mbr.insideOrOnEdge(digitalViewBox.ur) ||
                                mbr.overlaps(digitalViewBox)) {
                            // The document lookup is done for each visible chart; only a chart
                            // whose document is marked downloaded is shown and added to attList,
                            // so a visible chart that is not downloaded is still removed by the
                            // pass below.
                            Document doc = DocumentationManager.getInstance().findGeoVacDocument(
                                    sel, false);
                            // Only downloaded charts can be displayed
                            if(doc.downloaded) {
                                // toggleSticker is called only when no sticker exists yet, because
                                // calling it for an active chart would remove the sticker instead
                                // of showing it.
                                DocumentSticker docSticker = map.findStickerFor(sel);
                                if(docSticker == null) {
                                    // not active
                                    map.toggleSticker(sel);
                                }
                                // Charts that were already shown are added too, so the removal
                                // pass below keeps them.
                                attList.add(sel);
                            }
                        }
                    }
                }
            }

            // Stickers to drop are collected first and removed from the list after the loop, since
            // removing from stickers while iterating over it would throw
            // ConcurrentModificationException.
            ArrayList<DocumentSticker> toRemove = new ArrayList<>();
            for(final DocumentSticker sticker : map.stickers) {
                if(sticker.document.layerType.equals("ATT")) {
                    // contains relies on ChartTile equality, the same test findStickerFor uses, so
                    // a chart shown through toggleSticker is recognised here.
                    if(!attList.contains(sticker.document)) {
                        map.mapControl.removeObject(sticker.component,
                                MaplyBaseController.ThreadMode.ThreadAny);
                        toRemove.add(sticker);
                    }
                }
            }
            map.stickers.removeAll(toRemove);
        }
    }

    /**
     * Static accessor for the fragment's controller; mapOf below returns the same field.
     */
    public static MapController controllerOf(MapFragment map) {
        return map.mapControl;
    }

    public static MapController mapOf(MapFragment map) {
        return map.mapControl;
    }

    public MainActivity activity;

    /**
     * Draw priority for the next base map layer. loadFond hands it to each new layer and
     * increments it, resets it to 1 when all layers are replaced, and renumbers every layer from 1
     * once it passes 20.
     */
    public int fondPriority = 1;

    public ArrayList<AreaVector> supAipAreas;
    public ArrayList<ScreenMarker> adMarkers;
    public ArrayList<ScreenMarker> heliMarkers;
    public ArrayList<ScreenMarker> vfrMarkers;
    public ArrayList<ScreenMarker> ulmMarkers;
    public ArrayList<ScreenMarker> uwMarkers;
    public ArrayList<MapScreenMarker> waypointMarkers;
    public ArrayList<AirspaceVector> waypointLines;
    public ArrayList<AreaVector> sigmetAreas;
    public ArrayList<AreaVector> activeZones;
    public ArrayList<AreaVector> espaceAreas;
    public ArrayList<AreaVector> customAreas;
    public ArrayList<DocumentSticker> stickers;
    public ArrayList<ScreenMarker> selectedMarkers;
    public ArrayList<ScreenMarker> headingMarkerList;
    public ArrayList<ScreenLabel> headingLabelList;
    public ArrayList<List<ScreenLabel>> uwLabelLists;
    public ArrayList<MapScreenMarker> externalMarkers;
    public ArrayList<MapScreenLabel> externalLabels;
    public ArrayList<AirspaceVector> externalTracks;
    /**
     * Base map layers keyed by their FondInfo. Being a LinkedHashMap, it iterates in insertion
     * order, which loadFond relies on to renumber priorities and saveFonds to store the list in
     * display order.
     */
    public LinkedHashMap<FondInfo, Layer> displayedFonds;

    //Points for the live track
    public ArrayList<Point2d> liveTracePoints;
    //Wide vectors displaying the live track and a recorded track
    public ComponentObject liveTraceWideVectorA, trackWideVectorA, liveTraceWideVectorB, liveTraceWideVectorC;

    /**
     * Time in milliseconds of the last live trace query; updateLiveTrace queries again only when
     * more than ten seconds have passed, and resetting it to 0 makes the next call query at once.
     */
    public long lastTraceFetch;
    /**
     * Lower bound for the id column of the next live trace query, kept one past the highest id
     * already read; 0 restarts from the first row.
     */
    public int lastTraceId;

    /**
     * Drawn object handles. The pairs headingLineA and B, sigmetVectors and sigmetWideVectors,
     * customVectors and customWideVectors, and supAipVectors and supAipWideVectors are each a fill
     * or main line plus an outline, added and removed together by their methods.
     */
    public ComponentObject headingLineA, headingLineB, headingMarkers, adMarkerObject,
            headingLabels, ulmMarkerObject, heliMarkerObject, vfrMarkerObject, uwObject,
            sourceMarkerObject, meteoMarkerObject, sigmetWideVectors, sigmetVectors,
            sigmetLabelObject, zoneVectors, espaceVectors, customWideVectors, customVectors,
            waypointLabels, waypointDistanceLabels, supAipWideVectors, supAipVectors,
            routeLine;
    /**
     * locationMarker is the aircraft marker drawn at the AppState origin; selectedWaypointMarker
     * and dragMarker are set only while a long-pressed route point is dragged, from
     * userDidLongPress until selectNearbyObjects clears them.
     */
    public MapScreenMarker locationMarker, selectedWaypointMarker, dragMarker;
    /**
     * Open callout, if any. cancelTask removes it when the map starts moving and before objects
     * are removed through removeObjectSafe.
     */
    public Callout pendingTask;
    /**
     * automaticFond holds the zoom range table loaded with the 'Automatique' entry; automaticFonds
     * tells updateAutomaticFond and saveFonds that this zoom-based mode is on.
     */
    public FondInfo automaticFond;
    public boolean automaticFonds;
    public MapStyles mapStyles;
    public MarkerIconCache iconCache;
    /**
     * Label objects of the user waypoints: seven, one per color group, while the waypoint markers
     * are shown, and empty while they are hidden.
     */
    public ArrayList<ComponentObject> uwLabelObjects;
    /**
     * Filter for user waypoints read by updateUwMarkers: buffer holds the mode string, length the
     * type or shape to match, and frameStart the color, where 7 accepts any color.
     */
    public FrameDecoder uwFilter;
    /**
     * True while a route point is being dragged after a long press; selectNearbyObjects sets it
     * back to false.
     */
    public boolean selectingPoint = false;
    /**
     * Set by controlHasStarted once the start-up markers are added and the start-up thread is
     * launched; isReady checks it.
     */
    public boolean controlReady = false;
    /**
     * Creation time of the fragment in milliseconds; recenterIfNeeded never moves the map within
     * seven seconds of it.
     */
    public long startTime = System.currentTimeMillis();
    public QuadPagingLayer pagingLayer;
    /**
     * Position to open the map on, as radians longitude, radians latitude and controller height;
     * controlHasStarted fills it from saved state and falls back to the aircraft origin when it
     * stays null.
     */
    public Point3d initialPosition;
    /**
     * Thread started by startVacThread, kept so that no second one starts while this one is alive.
     */
    public Thread vacThread;

    /**
     * Turns incoming traffic messages into RecordInfo entries for handleExternalSource; its
     * records are compared by title there.
     */
    public final ProductsCallback externalSourceCache = new ProductsCallback();

    /**
     * Both checks are needed: controlReady is only set in controlHasStarted, while mapControl is
     * the inherited controller field, which can be null.
     */
    public final boolean isReady() {
        return controlReady && mapControl != null;
    }

    /**
     * Adds one base map as a tile layer, or first removes every displayed one when doDelete is
     * true. The name 'Automatique' loads no tiles; it switches on zoom-based selection and calls
     * updateAutomaticFond, which calls back here with keepAuto true so the mode stays on, while
     * any call with keepAuto false turns that mode off. Online maps fetch remote tiles with a
     * cache folder of their own; offline maps open an MBTiles file. Any exception is printed and
     * swallowed, leaving the layers that were already loaded.
     */
    public final void loadFond(FondInfo fond, boolean doDelete, boolean keepAuto) {
        try {
            String fondName = fond.name;
            Log.d("MapFragment", "[Fond] loadFond " + fondName + " (" + (doDelete ? "Replace" : "Add") + ")");

            if (doDelete) {
                // Every displayed layer is removed before the new one is added, and the priority
                // counter restarts so the new layer is drawn at priority 1.
                Iterator<Map.Entry<FondInfo, Layer>> it =
                        displayedFonds.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<FondInfo, Layer> pair = it.next();
                    mapControl.removeLayer(pair.getValue());
                }
                displayedFonds.clear();
                fondPriority = 1;
            }

            // Checked after the optional clear, so replacing with the automatic entry first
            // empties the map, then updateAutomaticFond loads whatever layers match the current
            // zoom.
            if (fondName.equals("Automatique")) {
                // Zoom based automatic map
                automaticFond = fond;
                automaticFonds = true;
                updateAutomaticFond();
                return;
            }

            if (!keepAuto) {
                automaticFonds = false;
                automaticFond = null;
            }


            SphericalMercatorCoordSystem coordSystem = new SphericalMercatorCoordSystem();
            Layer layer;

            if (fond.online) {

                //Cache directory
                File cacheDir = new File(activity.getCacheDir(), fondName);
                if (!cacheDir.mkdir()) {
                    Log.d("MapFragment", "Unable to create or already exists cache folder !");
                }

                RemoteTileInfo info = new RemoteTileInfo(fond.location, fond.format, fond.minZoom, fond.maxZoom);

                // Tiles of this remote layer are treated as 512 pixels per side, with the zoom
                // range taken from the FondInfo.
                info.pixelsPerSide = 512;
                RemoteTileSource tileSource = new RemoteTileSource(mapControl, info);
                tileSource.setCacheDir(cacheDir);

                QuadImageTileLayer rtLayer = new QuadImageTileLayer(mapControl, coordSystem,
                        tileSource);
                rtLayer.setImageDepth(1);
                rtLayer.setSingleLevelLoading(false);
                rtLayer.setUseTargetZoomLevel(false);

                // Each new layer gets a higher draw priority than every layer added before it
                // since the last reset, for example 1, 2 and 3 for three maps loaded in a row.
                rtLayer.setDrawPriority(fondPriority);
                fondPriority++;
                layer = rtLayer;

                rtLayer.setCoverPoles(true);
                rtLayer.setHandleEdges(true);
                mapControl.addLayer(rtLayer); // fond
            } else {
                // Offline maps read the file named by fond.fileName inside fond.location, or
                // ARCHIVE.mbtiles in that folder when no file name is set.
                File mbTilesDir = new File(fond.location + "/" + (fond.fileName != null ? fond.fileName : "ARCHIVE" +
                        ".mbtiles"));
                MBTiles mbTiles = new MBTiles(mbTilesDir);
                MBTilesImageSource mbTileSource = new MBTilesImageSource(mbTiles);
                // Only offline maps whose name contains SDOACI are read as 512-pixel tiles; the
                // others keep the source's own tile size.
                if (fondName.contains("SDOACI")) {
                    mbTileSource.pixelsPerSide = 512;
                }

                QuadImageTileLayer mbLayer = new QuadImageTileLayer(mapControl, coordSystem,
                        mbTileSource);
                mbLayer.setDrawPriority(fondPriority);
                fondPriority++;

                layer = mbLayer;
                mapControl.addLayer(layer); // fond
            }

            // put on a key that is already present keeps its original place in the LinkedHashMap
            // and only replaces the layer it points to.
            displayedFonds.put(fond, layer);
            // Renumber the priorities of all displayed maps
            if (fondPriority > 20) {
                // New order of priority
                Log.d("MapFragment", "[Fond] Reorder maps priorities");
                // Renumbering walks the map in insertion order, so the first displayed map gets 1;
                // for example with three displayed maps and a counter at 21 they get 1, 2 and 3
                // and the next map receives 4. The cast below holds because both branches above
                // create a QuadImageTileLayer.
                fondPriority = 1;
                for (Object o : displayedFonds.entrySet()) {
                    Map.Entry<FondInfo, Layer> pair = (Map.Entry<FondInfo, Layer>) o;
                    QuadImageTileLayer l = (QuadImageTileLayer) pair.getValue();
                    l.setDrawPriority(fondPriority);
                    fondPriority++;
                }
            }
            Log.d("MapFragment", String.format(Locale.US, "[Fond] Next map priority will be = %d",
                    fondPriority));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the aircraft marker at the AppState origin, replacing the previous one so only one is
     * on the map. Its image is the drawable named marker_app_ followed by the LOCATION_MARKER
     * setting, for example marker_app_6 with the default 6, and it is not selectable. alignHeading
     * later moves and turns it.
     */
    public final void addLocationMarker() {
        // We added a user location marker
        if (locationMarker != null) {
            mapControl.removeObject(locationMarker.component, MaplyBaseController.ThreadMode.ThreadAny);
        }

        locationMarker = new MapScreenMarker();
        locationMarker.loc = Point2d.FromDegrees(AppState.getInstance().origin.longitude,
                AppState.getInstance().origin.latitude);
        String avionDrawable = "marker_app_"
                + AppSettings.getInstance().prefs.getInt("LOCATION_MARKER", 6);
        locationMarker.image = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier(avionDrawable, "drawable", requireContext().getPackageName()));
        locationMarker.size = new Point2d(locationMarker.image.getWidth(), locationMarker.image.getHeight());
        locationMarker.selectable = false;
        // A tiny non-zero rotation is set here as on the other rotated markers; alignHeading
        // overwrites it with the track angle.
        locationMarker.rotation = 1e-7;
        locationMarker.component = mapControl.addScreenMarker(locationMarker,
                mapStyles.markerTopmost, MaplyBaseController.ThreadMode.ThreadAny);

    }

    /**
     * Builds the aerodrome markers once, while adMarkers is empty, and then lets toggleMarkers
     * show or hide them by zoom. When ANNO_AD is not 1 the method returns at once, so it neither
     * builds nor hides anything. Each icon depends on the runway class (long paved, medium paved,
     * unpaved, short paved), the city code and the runway orientation in 10 degree steps, and is
     * drawn once into a slot of the matching MarkerIconCache list and then reused by every
     * aerodrome needing it.
     */
    public final void updateAdMarkers() {
        if (AppSettings.getInstance().prefs.getInt("ANNO_AD", 2) != 1) {
            // Display disabled
            return;
        }
        // Display markers if empty
        if (adMarkers.size() == 0) {
            for (AirportInfo ad : AppState.getInstance().aerodromes) {
                ScreenMarker marker = new ScreenMarker();
                marker.userObject = ad;
                marker.loc = Point2d.FromDegrees(ad.longitude, ad.latitude);
                // Drawing unit in pixels: the integer part of the screen density, at least 1, so a
                // density of 2.75 gives 2 and every coordinate below is doubled, while 0.75 still
                // gives 1.
                int unit = Math.max(1, (int) AppSettings.getInstance().density);
                // Runway orientation rounded to 10 degrees, folded into 0..170
                int orientation = Math.round(ad.runwayHeading / 10.0F) * 10;
                // For example a heading of 247 gives round(24.7) = 25, so 250, folded to 70 and
                // slot 7; a heading of 355 rounds to 360 and folds to 0, the same slot as 0 and
                // 180.
                if (orientation >= 180) {
                    orientation %= 180;
                }
                int index = orientation / 10;
                boolean paved = ad.paved;
                Bitmap bitmap;
                // The order of the tests matters: a paved runway is checked against 2300 before
                // 1000, unpaved fields go to the third branch whatever their length, and only
                // paved runways under 1000 reach the final else.
                if (paved && ad.runwayLength >= 2300) {
                    // Long paved runway
                    switch (ad.city) {
                        case "CAP": {
                            // The slot list is indexed by orientation; a slot is drawn the first
                            // time it is needed and kept, and an index beyond the list falls back
                            // to noDataIcon instead of drawing.
                            ArrayList<Bitmap> icons = iconCache.firstAngleSlots;
                            if (index <= icons.size() - 1) {
                                if (icons.get(index) == null) {
                                    int size = unit * 40;
                                    // The icon is 40 units square: a five-sided badge spanning x 3
                                    // to 28 and y 5 to 35 with a runway bar in its middle; the
                                    // canvas is rotated about the icon center before drawing, so
                                    // both shapes turn by index times 10 degrees.
                                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(icon);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.parseColor("#014493"));
                                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                    paint.setAntiAlias(true);
                                    paint.setStrokeWidth(unit * 1.0F);
                                    Path path = new Path();
                                    path.moveTo(unit * 12, unit * 5);
                                    path.lineTo(unit * 28, unit * 5);
                                    path.lineTo(unit * 28, unit * 35);
                                    path.lineTo(unit * 12, unit * 35);
                                    path.lineTo(unit * 3, unit * 25);
                                    path.close();
                                    Paint runwayPaint = new Paint();
                                    runwayPaint.setColor(Color.WHITE);
                                    runwayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                    runwayPaint.setAntiAlias(true);
                                    runwayPaint.setStrokeWidth(unit * 1.0F);
                                    Path runway = new Path();
                                    runway.moveTo(unit * 17, unit * 10);
                                    runway.lineTo(unit * 22, unit * 10);
                                    runway.lineTo(unit * 22, unit * 30);
                                    runway.lineTo(unit * 17, unit * 30);
                                    runway.close();
                                    canvas.rotate(index * 10, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                                    canvas.drawPath(path, paint);
                                    canvas.drawPath(runway, runwayPaint);
                                    icons.set(index, icon);
                                }
                                bitmap = icons.get(index);
                            } else {
                                bitmap = iconCache.noDataIcon;
                            }
                            break;
                        }
                        // OFF always uses the same fixed icon, whatever the orientation, in every
                        // runway class.
                        case "OFF":
                            bitmap = iconCache.redCircleIcon;
                            break;
                        case "PRV":
                        case "RST": {
                            ArrayList<Bitmap> icons = iconCache.secondAngleSlots;
                            if (index <= icons.size() - 1) {
                                if (icons.get(index) == null) {
                                    int size = unit * 40;
                                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(icon);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.parseColor("#A6C7E8"));
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setAntiAlias(true);
                                    paint.setStrokeWidth(unit * 2.0F);
                                    Path path = new Path();
                                    path.moveTo(unit * 12, unit * 5);
                                    path.lineTo(unit * 28, unit * 5);
                                    path.lineTo(unit * 28, unit * 35);
                                    path.lineTo(unit * 12, unit * 35);
                                    path.lineTo(unit * 3, unit * 25);
                                    path.close();
                                    Paint runwayPaint = new Paint();
                                    runwayPaint.setColor(Color.WHITE);
                                    runwayPaint.setStyle(Paint.Style.FILL);
                                    runwayPaint.setAntiAlias(true);
                                    runwayPaint.setStrokeWidth(unit * 2.0F);
                                    Path runway = new Path();
                                    runway.moveTo(unit * 16, unit * 10);
                                    runway.lineTo(unit * 23, unit * 10);
                                    runway.lineTo(unit * 23, unit * 30);
                                    runway.lineTo(unit * 16, unit * 30);
                                    runway.close();
                                    canvas.rotate(index * 10, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                                    canvas.drawPath(path, paint);
                                    // The badge is drawn twice with the same path, first filled
                                    // and then stroked in a second color, which gives a filled
                                    // shape with a colored outline; the runway bar below gets the
                                    // same treatment.
                                    paint.setColor(Color.parseColor("#014493"));
                                    paint.setStyle(Paint.Style.STROKE);
                                    canvas.drawPath(path, paint);
                                    canvas.drawPath(runway, runwayPaint);
                                    runwayPaint.setColor(Color.parseColor("#014493"));
                                    runwayPaint.setStyle(Paint.Style.STROKE);
                                    canvas.drawPath(runway, runwayPaint);
                                    icons.set(index, icon);
                                }
                                bitmap = icons.get(index);
                            } else {
                                bitmap = iconCache.noDataIcon;
                            }
                            break;
                        }
                        default: {
                            ArrayList<Bitmap> icons = iconCache.thirdAngleSlots;
                            if (index <= icons.size() - 1) {
                                if (icons.get(index) == null) {
                                    int size = unit * 40;
                                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(icon);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.parseColor("#F18D74"));
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setAntiAlias(true);
                                    paint.setStrokeWidth(unit * 2.0F);
                                    Path path = new Path();
                                    path.moveTo(unit * 12, unit * 5);
                                    path.lineTo(unit * 28, unit * 5);
                                    path.lineTo(unit * 28, unit * 35);
                                    path.lineTo(unit * 12, unit * 35);
                                    path.lineTo(unit * 3, unit * 25);
                                    path.close();
                                    Paint runwayPaint = new Paint();
                                    runwayPaint.setColor(Color.WHITE);
                                    runwayPaint.setStyle(Paint.Style.FILL);
                                    runwayPaint.setAntiAlias(true);
                                    runwayPaint.setStrokeWidth(unit * 2.0F);
                                    Path runway = new Path();
                                    runway.moveTo(unit * 16, unit * 10);
                                    runway.lineTo(unit * 23, unit * 10);
                                    runway.lineTo(unit * 23, unit * 30);
                                    runway.lineTo(unit * 16, unit * 30);
                                    runway.close();
                                    canvas.rotate(index * 10, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                                    canvas.drawPath(path, paint);
                                    paint.setColor(Color.parseColor("#FF0000"));
                                    paint.setStyle(Paint.Style.STROKE);
                                    canvas.drawPath(path, paint);
                                    canvas.drawPath(runway, runwayPaint);
                                    runwayPaint.setColor(Color.parseColor("#FF0000"));
                                    runwayPaint.setStyle(Paint.Style.STROKE);
                                    canvas.drawPath(runway, runwayPaint);
                                    icons.set(index, icon);
                                }
                                bitmap = icons.get(index);
                            } else {
                                bitmap = iconCache.noDataIcon;
                            }
                            break;
                        }
                    }
                } else if (paved && ad.runwayLength >= 1000) {
                    // Medium paved runway
                    switch (ad.city) {
                        case "CAP": {
                            ArrayList<Bitmap> icons = iconCache.fourthAngleSlots;
                            if (index <= icons.size() - 1) {
                                if (icons.get(index) == null) {
                                    int size = unit * 40;
                                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(icon);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.parseColor("#014493"));
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setAntiAlias(true);
                                    paint.setStrokeWidth(unit * 1.0F);
                                    // Four tabs around the circle
                                    Path path = new Path();
                                    // Each tab is a 6 by 6 unit square centered on one side of the
                                    // icon, at the top, right, bottom and left of the circle of
                                    // radius 12 drawn next around the center point 20,20.
                                    path.moveTo(unit * 17, unit * 9);
                                    path.lineTo(unit * 17, unit * 3);
                                    path.lineTo(unit * 23, unit * 3);
                                    path.lineTo(unit * 23, unit * 9);
                                    path.lineTo(unit * 17, unit * 9);
                                    path.moveTo(unit * 31, unit * 17);
                                    path.lineTo(unit * 37, unit * 17);
                                    path.lineTo(unit * 37, unit * 23);
                                    path.lineTo(unit * 31, unit * 23);
                                    path.lineTo(unit * 31, unit * 17);
                                    path.moveTo(unit * 17, unit * 31);
                                    path.lineTo(unit * 17, unit * 37);
                                    path.lineTo(unit * 23, unit * 37);
                                    path.lineTo(unit * 23, unit * 31);
                                    path.lineTo(unit * 17, unit * 31);
                                    path.moveTo(unit * 9, unit * 17);
                                    path.lineTo(unit * 3, unit * 17);
                                    path.lineTo(unit * 3, unit * 23);
                                    path.lineTo(unit * 9, unit * 23);
                                    path.lineTo(unit * 9, unit * 17);
                                    canvas.drawPath(path, paint);
                                    canvas.drawCircle(unit * 20, unit * 20, unit * 12, paint);
                                    Paint runwayPaint = new Paint();
                                    runwayPaint.setColor(Color.WHITE);
                                    runwayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                    runwayPaint.setAntiAlias(true);
                                    runwayPaint.setStrokeWidth(unit * 1.0F);
                                    Path runway = new Path();
                                    runway.moveTo(unit * 18, unit * 10);
                                    runway.lineTo(unit * 22, unit * 10);
                                    runway.lineTo(unit * 22, unit * 30);
                                    runway.lineTo(unit * 18, unit * 30);
                                    runway.close();
                                    // The tabs and the circle are drawn before the canvas is
                                    // rotated, so only the runway bar turns with the orientation.
                                    canvas.rotate(index * 10, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                                    canvas.drawPath(runway, runwayPaint);
                                    icons.set(index, icon);
                                }
                                bitmap = icons.get(index);
                            } else {
                                bitmap = iconCache.noDataIcon;
                            }
                            break;
                        }
                        case "OFF":
                            bitmap = iconCache.redCircleIcon;
                            break;
                        case "PRV":
                        case "RST": {
                            ArrayList<Bitmap> icons = iconCache.fifthAngleSlots;
                            if (index <= icons.size() - 1) {
                                if (icons.get(index) == null) {
                                    int size = unit * 40;
                                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(icon);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.parseColor("#A6C7E8"));
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setAntiAlias(true);
                                    paint.setStrokeWidth(3.0F * unit);
                                    // A filled circle followed by a stroked outline of the same
                                    // circle; the 3-unit stroke width only shows in the outline
                                    // pass.
                                    canvas.drawCircle(unit * 20, unit * 20, unit * 12, paint);
                                    paint.setColor(Color.parseColor("#014493"));
                                    paint.setStyle(Paint.Style.STROKE);
                                    canvas.drawCircle(unit * 20, unit * 20, unit * 12, paint);
                                    Paint runwayPaint = new Paint();
                                    runwayPaint.setColor(Color.WHITE);
                                    runwayPaint.setStyle(Paint.Style.FILL);
                                    runwayPaint.setAntiAlias(true);
                                    runwayPaint.setStrokeWidth(unit * 2.0F);
                                    Path runway = new Path();
                                    runway.moveTo(unit * 17, unit * 9);
                                    runway.lineTo(unit * 23, unit * 9);
                                    runway.lineTo(unit * 23, unit * 31);
                                    runway.lineTo(unit * 17, unit * 31);
                                    runway.close();
                                    canvas.rotate(index * 10, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                                    canvas.drawPath(runway, runwayPaint);
                                    runwayPaint.setColor(Color.parseColor("#014493"));
                                    runwayPaint.setStyle(Paint.Style.STROKE);
                                    canvas.drawPath(runway, runwayPaint);
                                    icons.set(index, icon);
                                }
                                bitmap = icons.get(index);
                            } else {
                                bitmap = iconCache.noDataIcon;
                            }
                            break;
                        }
                        default: {
                            ArrayList<Bitmap> icons = iconCache.sixthAngleSlots;
                            if (index <= icons.size() - 1) {
                                if (icons.get(index) == null) {
                                    int size = unit * 40;
                                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(icon);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.parseColor("#F18D74"));
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setAntiAlias(true);
                                    paint.setStrokeWidth(3.0F * unit);
                                    canvas.drawCircle(unit * 20, unit * 20, unit * 12, paint);
                                    paint.setColor(Color.parseColor("#FF0000"));
                                    paint.setStyle(Paint.Style.STROKE);
                                    canvas.drawCircle(unit * 20, unit * 20, unit * 12, paint);
                                    Paint runwayPaint = new Paint();
                                    runwayPaint.setColor(Color.WHITE);
                                    runwayPaint.setStyle(Paint.Style.FILL);
                                    runwayPaint.setAntiAlias(true);
                                    runwayPaint.setStrokeWidth(unit * 2.0F);
                                    Path runway = new Path();
                                    runway.moveTo(unit * 17, unit * 9);
                                    runway.lineTo(unit * 23, unit * 9);
                                    runway.lineTo(unit * 23, unit * 31);
                                    runway.lineTo(unit * 17, unit * 31);
                                    runway.close();
                                    canvas.rotate(index * 10, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                                    canvas.drawPath(runway, runwayPaint);
                                    runwayPaint.setColor(Color.parseColor("#FF0000"));
                                    runwayPaint.setStyle(Paint.Style.STROKE);
                                    canvas.drawPath(runway, runwayPaint);
                                    icons.set(index, icon);
                                }
                                bitmap = icons.get(index);
                            } else {
                                bitmap = iconCache.noDataIcon;
                            }
                            break;
                        }
                    }
                } else if (!paved) {
                    // Unpaved runway
                    switch (ad.city) {
                        case "CAP": {
                            ArrayList<Bitmap> icons = iconCache.seventhAngleSlots;
                            if (index <= icons.size() - 1) {
                                if (icons.get(index) == null) {
                                    int size = unit * 40;
                                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(icon);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.parseColor("#014493"));
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setAntiAlias(true);
                                    paint.setStrokeWidth(3.0F * unit);
                                    // Four tabs around the circle
                                    Path path = new Path();
                                    path.moveTo(unit * 17, unit * 9);
                                    path.lineTo(unit * 17, unit * 3);
                                    path.lineTo(unit * 23, unit * 3);
                                    path.lineTo(unit * 23, unit * 9);
                                    path.lineTo(unit * 17, unit * 9);
                                    path.moveTo(unit * 31, unit * 17);
                                    path.lineTo(unit * 37, unit * 17);
                                    path.lineTo(unit * 37, unit * 23);
                                    path.lineTo(unit * 31, unit * 23);
                                    path.lineTo(unit * 31, unit * 17);
                                    path.moveTo(unit * 17, unit * 31);
                                    path.lineTo(unit * 17, unit * 37);
                                    path.lineTo(unit * 23, unit * 37);
                                    path.lineTo(unit * 23, unit * 31);
                                    path.lineTo(unit * 17, unit * 31);
                                    path.moveTo(unit * 9, unit * 17);
                                    path.lineTo(unit * 3, unit * 17);
                                    path.lineTo(unit * 3, unit * 23);
                                    path.lineTo(unit * 9, unit * 23);
                                    path.lineTo(unit * 9, unit * 17);
                                    canvas.drawPath(path, paint);
                                    // After the tabs the same paint switches to stroke, so the
                                    // circle of radius 11 is only an outline and its inside stays
                                    // clear for the runway bar.
                                    paint.setStyle(Paint.Style.STROKE);
                                    canvas.drawCircle(unit * 20, unit * 20, unit * 11, paint);
                                    Paint runwayPaint = new Paint();
                                    runwayPaint.setColor(Color.parseColor("#08BF51"));
                                    runwayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                    runwayPaint.setAntiAlias(true);
                                    runwayPaint.setStrokeWidth(unit * 1.0F);
                                    Path runway = new Path();
                                    runway.moveTo(unit * 18, unit * 10);
                                    runway.lineTo(unit * 22, unit * 10);
                                    runway.lineTo(unit * 22, unit * 30);
                                    runway.lineTo(unit * 18, unit * 30);
                                    runway.close();
                                    canvas.rotate(index * 10, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                                    canvas.drawPath(runway, runwayPaint);
                                    icons.set(index, icon);
                                }
                                bitmap = icons.get(index);
                            } else {
                                bitmap = iconCache.noDataIcon;
                            }
                            break;
                        }
                        case "OFF":
                            bitmap = iconCache.redCircleIcon;
                            break;
                        case "PRV":
                        case "RST": {
                            ArrayList<Bitmap> icons = iconCache.eighthAngleSlots;
                            if (index <= icons.size() - 1) {
                                if (icons.get(index) == null) {
                                    int size = unit * 40;
                                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(icon);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.parseColor("#014493"));
                                    paint.setStyle(Paint.Style.STROKE);
                                    paint.setAntiAlias(true);
                                    paint.setStrokeWidth(3.0F * unit);
                                    canvas.drawCircle(unit * 20, unit * 20, unit * 12, paint);
                                    Paint runwayPaint = new Paint();
                                    runwayPaint.setColor(Color.parseColor("#08BF51"));
                                    runwayPaint.setStyle(Paint.Style.FILL);
                                    runwayPaint.setAntiAlias(true);
                                    runwayPaint.setStrokeWidth(unit * 2.0F);
                                    Path runway = new Path();
                                    runway.moveTo(unit * 17, unit * 9);
                                    runway.lineTo(unit * 23, unit * 9);
                                    runway.lineTo(unit * 23, unit * 31);
                                    runway.lineTo(unit * 17, unit * 31);
                                    runway.close();
                                    canvas.rotate(index * 10, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                                    canvas.drawPath(runway, runwayPaint);
                                    icons.set(index, icon);
                                }
                                bitmap = icons.get(index);
                            } else {
                                bitmap = iconCache.noDataIcon;
                            }
                            break;
                        }
                        // Unpaved fields with any other city code get noDataIcon rather than a
                        // drawn symbol.
                        default:
                            bitmap = iconCache.noDataIcon;
                            break;
                    }
                } else {
                    // Short paved runway
                    switch (ad.city) {
                        case "CAP": {
                            ArrayList<Bitmap> icons = iconCache.ninthAngleSlots;
                            if (index <= icons.size() - 1) {
                                if (icons.get(index) == null) {
                                    int size = unit * 40;
                                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(icon);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.parseColor("#014493"));
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setAntiAlias(true);
                                    paint.setStrokeWidth(3.0F * unit);
                                    // Four tabs around the circle
                                    Path path = new Path();
                                    path.moveTo(unit * 17, unit * 9);
                                    path.lineTo(unit * 17, unit * 3);
                                    path.lineTo(unit * 23, unit * 3);
                                    path.lineTo(unit * 23, unit * 9);
                                    path.lineTo(unit * 17, unit * 9);
                                    path.moveTo(unit * 31, unit * 17);
                                    path.lineTo(unit * 37, unit * 17);
                                    path.lineTo(unit * 37, unit * 23);
                                    path.lineTo(unit * 31, unit * 23);
                                    path.lineTo(unit * 31, unit * 17);
                                    path.moveTo(unit * 17, unit * 31);
                                    path.lineTo(unit * 17, unit * 37);
                                    path.lineTo(unit * 23, unit * 37);
                                    path.lineTo(unit * 23, unit * 31);
                                    path.lineTo(unit * 17, unit * 31);
                                    path.moveTo(unit * 9, unit * 17);
                                    path.lineTo(unit * 3, unit * 17);
                                    path.lineTo(unit * 3, unit * 23);
                                    path.lineTo(unit * 9, unit * 23);
                                    path.lineTo(unit * 9, unit * 17);
                                    canvas.drawPath(path, paint);
                                    paint.setStyle(Paint.Style.STROKE);
                                    canvas.drawCircle(unit * 20, unit * 20, unit * 11, paint);
                                    Paint runwayPaint = new Paint();
                                    runwayPaint.setColor(Color.parseColor("#014493"));
                                    runwayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                    runwayPaint.setAntiAlias(true);
                                    runwayPaint.setStrokeWidth(unit * 1.0F);
                                    Path runway = new Path();
                                    runway.moveTo(unit * 18, unit * 10);
                                    runway.lineTo(unit * 22, unit * 10);
                                    runway.lineTo(unit * 22, unit * 30);
                                    runway.lineTo(unit * 18, unit * 30);
                                    runway.close();
                                    canvas.rotate(index * 10, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                                    canvas.drawPath(runway, runwayPaint);
                                    icons.set(index, icon);
                                }
                                bitmap = icons.get(index);
                            } else {
                                bitmap = iconCache.noDataIcon;
                            }
                            break;
                        }
                        case "OFF":
                            bitmap = iconCache.redCircleIcon;
                            break;
                        case "PRV":
                        case "RST": {
                            ArrayList<Bitmap> icons = iconCache.tenthAngleSlots;
                            if (index <= icons.size() - 1) {
                                if (icons.get(index) == null) {
                                    int size = unit * 40;
                                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(icon);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.parseColor("#014493"));
                                    paint.setStyle(Paint.Style.STROKE);
                                    paint.setAntiAlias(true);
                                    paint.setStrokeWidth(3.0F * unit);
                                    canvas.drawCircle(unit * 20, unit * 20, unit * 12, paint);
                                    Paint runwayPaint = new Paint();
                                    runwayPaint.setColor(Color.parseColor("#014493"));
                                    runwayPaint.setStyle(Paint.Style.FILL);
                                    runwayPaint.setAntiAlias(true);
                                    runwayPaint.setStrokeWidth(unit * 2.0F);
                                    Path runway = new Path();
                                    runway.moveTo(unit * 17, unit * 9);
                                    runway.lineTo(unit * 23, unit * 9);
                                    runway.lineTo(unit * 23, unit * 31);
                                    runway.lineTo(unit * 17, unit * 31);
                                    runway.close();
                                    canvas.rotate(index * 10, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                                    canvas.drawPath(runway, runwayPaint);
                                    icons.set(index, icon);
                                }
                                bitmap = icons.get(index);
                            } else {
                                bitmap = iconCache.noDataIcon;
                            }
                            break;
                        }
                        default: {
                            ArrayList<Bitmap> icons = iconCache.eleventhAngleSlots;
                            if (index <= icons.size() - 1) {
                                if (icons.get(index) == null) {
                                    int size = unit * 40;
                                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(icon);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.parseColor("#FF0000"));
                                    paint.setStyle(Paint.Style.STROKE);
                                    paint.setAntiAlias(true);
                                    paint.setStrokeWidth(3.0F * unit);
                                    canvas.drawCircle(unit * 20, unit * 20, unit * 12, paint);
                                    Paint runwayPaint = new Paint();
                                    runwayPaint.setColor(Color.parseColor("#FF0000"));
                                    runwayPaint.setStyle(Paint.Style.FILL);
                                    runwayPaint.setAntiAlias(true);
                                    runwayPaint.setStrokeWidth(unit * 2.0F);
                                    Path runway = new Path();
                                    runway.moveTo(unit * 17, unit * 9);
                                    runway.lineTo(unit * 23, unit * 9);
                                    runway.lineTo(unit * 23, unit * 31);
                                    runway.lineTo(unit * 17, unit * 31);
                                    runway.close();
                                    canvas.rotate(index * 10, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                                    canvas.drawPath(runway, runwayPaint);
                                    icons.set(index, icon);
                                }
                                bitmap = icons.get(index);
                            } else {
                                bitmap = iconCache.noDataIcon;
                            }
                            break;
                        }
                    }
                }
                // bitmap has been set on every path through the branches above, either from a
                // slot, from a fixed icon or from noDataIcon.
                marker.image = bitmap;
                marker.size = new Point2d(marker.image.getWidth(), marker.image.getHeight());
                marker.selectable = true;
                marker.rotation = 1e-7;
                // Markers stay in adMarkers, so later calls only toggle their visibility; the list
                // has to be emptied for the icons or positions to be rebuilt.
                adMarkers.add(marker);
            }
        }
        // toggleMarkers returns the handle to keep, or null once the markers are hidden, so the
        // field always reflects what is on the map.
        adMarkerObject = toggleMarkers(adMarkers, adMarkerObject, mapStyles.markerMain);
    }

    /**
     * Same build-once pattern as the aerodromes, gated by ANNO_VFR and shown by zoom through
     * toggleMarkers. Each point's icon is cached under its fileName in overlayCache, so points
     * that share a name also share one bitmap.
     */
    public final void updateVfrMarkers() {
        if (AppSettings.getInstance().prefs.getInt("ANNO_VFR", 2) != 1) {
            // Display disabled
            return;
        }
        // Display markers if empty
        if (vfrMarkers.size() == 0) {
            for (PathLocation vfr : AppState.getInstance().vfrPoints) {
                ScreenMarker marker = new ScreenMarker();
                marker.userObject = vfr;
                marker.loc = Point2d.FromDegrees(vfr.longitude, vfr.latitude);
                int unit = Math.max(1, (int) AppSettings.getInstance().density);
                HashMap<String, Bitmap> vfrIcons = iconCache.overlayCache;
                if (!vfrIcons.containsKey(vfr.fileName)) {
                    // Blue triangle with the point name below
                    int size = unit * 40;
                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(icon);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(Color.BLUE);
                    paint.setStyle(Paint.Style.FILL);
                    Path path = new Path();
                    // The triangle fills the top half of the 40-unit icon: apex at the top center
                    // and base on the middle line from 1.5/6 to 4.5/6 of the width, that is x 10
                    // to 30 units.
                    path.moveTo(icon.getWidth() / 2.0F, 0.0F);
                    path.lineTo(icon.getWidth() * 4.5F / 6.0F, icon.getHeight() / 2.0F);
                    path.lineTo(icon.getWidth() * 1.5F / 6.0F, icon.getHeight() / 2.0F);
                    path.close();
                    canvas.drawPath(path, paint);
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2.0F * unit);
                    canvas.drawPath(path, paint);
                    Paint outlinePaint = new Paint();
                    outlinePaint.setColor(Color.WHITE);
                    outlinePaint.setTextAlign(Paint.Align.CENTER);
                    outlinePaint.setTextSize(unit * 18);
                    outlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    outlinePaint.setStyle(Paint.Style.STROKE);
                    outlinePaint.setStrokeWidth(unit * 4.5F);
                    outlinePaint.setAntiAlias(true);
                    Paint textPaint = new Paint();
                    textPaint.setColor(Color.BLUE);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setTextSize(unit * 18);
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    textPaint.setAntiAlias(true);
                    // The name is drawn twice at the same spot, first with a thick white stroke
                    // and then filled in blue, so the white shows as a halo around the letters; it
                    // is centered at x 20 units and its baseline sits 3 units above the bottom
                    // edge.
                    canvas.drawText(vfr.fileName, unit * 20, icon.getHeight() - unit * 3, outlinePaint);
                    canvas.drawText(vfr.fileName, unit * 20, icon.getHeight() - unit * 3, textPaint);
                    vfrIcons.put(vfr.fileName, icon);
                }
                marker.image = vfrIcons.get(vfr.fileName);
                marker.size = new Point2d(marker.image.getWidth(), marker.image.getHeight());
                marker.selectable = true;
                vfrMarkers.add(marker);
            }
        }
        vfrMarkerObject = toggleMarkers(vfrMarkers, vfrMarkerObject, mapStyles.markerTop);
    }

    /**
     * Both helicopter icons are created on first use and shared by every heliport marker; status
     * ADM picks selectedIcon and any other status hoverIcon. Gated by ANNO_HELI and shown by zoom
     * like the other marker groups.
     */
    public final void updateHeliMarkers() {
        if (AppSettings.getInstance().prefs.getInt("ANNO_HELI", 2) != 1) {
            // Display disabled
            return;
        }
        // Display markers if empty
        if (heliMarkers.size() == 0) {
            for (Heliport heli : AppState.getInstance().helistations) {
                ScreenMarker marker = new ScreenMarker();
                marker.userObject = heli;
                marker.loc = Point2d.FromDegrees(heli.longitude, heli.latitude);
                if (iconCache.hoverIcon == null) {
                    iconCache.hoverIcon = MarkerIconCache.createHIcon(Color.parseColor("#3C14DC"));
                }
                if (iconCache.selectedIcon == null) {
                    iconCache.selectedIcon = MarkerIconCache.createHIcon(Color.parseColor("#DC143C"));
                }
                marker.image = heli.status.equals("ADM") ? iconCache.selectedIcon : iconCache.hoverIcon;
                marker.size = new Point2d(marker.image.getWidth(), marker.image.getHeight());
                marker.selectable = true;
                heliMarkers.add(marker);
            }
        }
        heliMarkerObject = toggleMarkers(heliMarkers, heliMarkerObject, mapStyles.markerAlt);
    }

    /**
     * Build-once pattern gated by ANNO_ULM. spareSlots is filled once with 37 icons: indices 0 to
     * 17 are the first color at 0 to 170 degrees, 18 to 35 the second color at the same angles,
     * and 36 a bare circle used when no runway can be read.
     */
    public final void updateUlmMarkers() {
        if (AppSettings.getInstance().prefs.getInt("ANNO_ULM", 2) != 1) {
            // Display disabled
            return;
        }
        // Display markers if empty
        if (ulmMarkers.size() == 0) {
            for (UlmField ulm : AppState.getInstance().ulmBases) {
                ScreenMarker marker = new ScreenMarker();
                marker.userObject = ulm;
                marker.loc = Point2d.FromDegrees(ulm.longitude, ulm.latitude);
                int unit = Math.max(1, (int) AppSettings.getInstance().density);
                ArrayList<Bitmap> ulmIcons = iconCache.spareSlots;
                if (ulmIcons.size() == 0) {
                    // 18 orientations for short runways, 18 for long ones, then a plain circle
                    for (int angle = 0; angle <= 170; angle += 10) {
                        // Icons are 30 units square with a circle of radius 12 around the center
                        // and a 5 by 20 unit runway bar.
                        int size = unit * 30;
                        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(icon);
                        Paint circlePaint = new Paint();
                        circlePaint.setColor(Color.MAGENTA);
                        circlePaint.setStyle(Paint.Style.STROKE);
                        circlePaint.setAntiAlias(true);
                        circlePaint.setStrokeWidth(3.0F * unit);
                        Paint runwayPaint = new Paint();
                        runwayPaint.setColor(Color.MAGENTA);
                        runwayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        runwayPaint.setAntiAlias(true);
                        runwayPaint.setStrokeWidth(unit * 1.0F);
                        Path runway = new Path();
                        runway.moveTo(unit * 12, unit * 5);
                        runway.lineTo(unit * 17, unit * 5);
                        runway.lineTo(unit * 17, unit * 25);
                        runway.lineTo(unit * 12, unit * 25);
                        runway.close();
                        // The canvas turns before drawing and the circle is centered on the pivot,
                        // so only the runway bar visibly rotates.
                        canvas.rotate(angle, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                        canvas.drawCircle(unit * 15, unit * 15, unit * 12, circlePaint);
                        canvas.drawPath(runway, runwayPaint);
                        ulmIcons.add(icon);
                    }
                    for (int angle = 0; angle <= 170; angle += 10) {
                        int size = unit * 30;
                        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(icon);
                        Paint circlePaint = new Paint();
                        circlePaint.setColor(Color.parseColor("#9500FF"));
                        circlePaint.setStyle(Paint.Style.STROKE);
                        circlePaint.setAntiAlias(true);
                        circlePaint.setStrokeWidth(unit * 3.0F);
                        Paint runwayPaint = new Paint();
                        runwayPaint.setColor(Color.parseColor("#9500FF"));
                        runwayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        runwayPaint.setAntiAlias(true);
                        runwayPaint.setStrokeWidth(unit * 1.0F);
                        Path runway = new Path();
                        runway.moveTo(unit * 12, unit * 5);
                        runway.lineTo(unit * 17, unit * 5);
                        runway.lineTo(unit * 17, unit * 25);
                        runway.lineTo(unit * 12, unit * 25);
                        runway.close();
                        canvas.rotate(angle, icon.getWidth() / 2.0F, icon.getHeight() / 2.0F);
                        canvas.drawCircle(unit * 15, unit * 15, unit * 12, circlePaint);
                        canvas.drawPath(runway, runwayPaint);
                        ulmIcons.add(icon);
                    }
                    int size = unit * 30;
                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(icon);
                    Paint circlePaint = new Paint();
                    circlePaint.setColor(Color.MAGENTA);
                    circlePaint.setStyle(Paint.Style.STROKE);
                    circlePaint.setAntiAlias(true);
                    circlePaint.setStrokeWidth(unit * 3.0F);
                    canvas.drawCircle(unit * 15, unit * 15, unit * 12, circlePaint);
                    ulmIcons.add(icon);
                }
                // Pick the icon from the longest runway orientation
                int firstLength = FileUtils.parseIntOrZero(ulm.runway1Length);
                int secondLength = FileUtils.parseIntOrZero(ulm.runway2Length);
                int iconIndex;
                // The second runway is used only when strictly longer than the first and its
                // designation has the form of two two-digit numbers like 09-27; otherwise the
                // first runway is used when its length is not zero and its designation has that
                // form. The first number modulo 18 picks the slot, so 09-27 gives 9 and 27-09
                // gives 27 mod 18 = 9, both the 90 degree icon, and 36-18 gives 0. A length of 500
                // or more moves to the second color set, so 9 becomes 27.
                if (secondLength > firstLength && ulm.runway2Designation.matches("^[0-3][0-9]-[0-3][0-9]$")) {
                    iconIndex = Integer.parseInt(ulm.runway2Designation.split("-", -1)[0]) % 18;
                    if (secondLength >= 500) {
                        iconIndex += 18;
                    }
                } else if (firstLength != 0 && ulm.runway1Designation.matches("^[0-3][0-9]-[0-3][0-9]$")) {
                    iconIndex = Integer.parseInt(ulm.runway1Designation.split("-", -1)[0]) % 18;
                    if (firstLength >= 500) {
                        iconIndex += 18;
                    }
                } else {
                    iconIndex = -1;
                }
                // -1 means no usable runway and selects the last icon, the plain circle at index
                // 36.
                if (iconIndex == -1) {
                    iconIndex = ulmIcons.size() - 1;
                }
                marker.image = ulmIcons.get(iconIndex);
                marker.size = new Point2d(marker.image.getWidth(), marker.image.getHeight());
                marker.selectable = true;
                marker.rotation = 1e-7;
                ulmMarkers.add(marker);

            }
        }
        ulmMarkerObject = toggleMarkers(ulmMarkers, ulmMarkerObject, mapStyles.markerBase);
    }

    /**
     * Builds user waypoint markers once, while uwMarkers is empty, keeping only those that pass
     * the filter in uwFilter, and when UW_LABEL is on collects their names into one label list per
     * color. Markers then follow the zoom through toggleMarkers, and the label objects are added
     * or removed in step with them. Gated by ANNO_UW like the other groups.
     */
    public final void updateUwMarkers() {
        if (AppSettings.getInstance().prefs.getInt("ANNO_UW", 2) != 1) {
            // Display disabled
            return;
        }
        boolean showLabels = AppSettings.getInstance().prefs.getBoolean("UW_LABEL", false);
        // Display markers if empty
        if (uwMarkers.size() == 0) {
            // The filter is reloaded only when the list is rebuilt, so a new filter takes effect
            // after clearWaypointState has emptied uwMarkers.
            uwFilter.loadFilter();
            for (CustomWaypoint wp : AppState.getInstance().waypoints) {
                // Check for filtering
                switch ((String) uwFilter.buffer) {
                    // default shares the ALL branch, so an unknown mode shows every waypoint.
                    default:
                    case "ALL":
                        // No filtering, OK
                        break;
                    case "TYPE":
                        if (wp.type != uwFilter.length) {
                            // Not valid
                            continue;
                        }
                        break;
                    case "ICON":
                        // In ICON mode the shape must match and the color must match too unless
                        // the filter color is 7; for example a filter of shape 2 and color 3 keeps
                        // only color 3 circles.
                        if (wp.shape != uwFilter.length) {
                            // Not valid
                            continue;
                        }
                        // Also filter the color
                        if (wp.color != uwFilter.frameStart && uwFilter.frameStart != 7 /* Any */) {
                            // Not valid
                            continue;
                        }
                        break;
                }

                /* Add marker to list */

                ScreenMarker marker = new ScreenMarker();
                marker.userObject = wp;
                marker.loc = Point2d.FromDegrees(wp.longitude, wp.latitude);

                int unit = Math.max(1, (int) AppSettings.getInstance().density);
                HashMap<String, Bitmap> uwIcons = iconCache.textCache;
                // Icons are cached by wp.iconKey(), so waypoints with the same key share one
                // 30-unit bitmap drawn once.
                if (!uwIcons.containsKey(wp.iconKey())) {
                    int size = unit * 30;
                    int margin = unit * 2;
                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(icon);
                    short shape = wp.shape;
                    Path path;
                    if (shape == 1) {
                        // Square
                        int inset = unit * 4;
                        path = new Path();
                        path.moveTo(inset, inset);
                        path.lineTo(size - inset, inset);
                        path.lineTo(size - inset, size - inset);
                        path.lineTo(inset, size - inset);
                        path.close();
                    } else if (shape == 2) {
                        // Circle
                        path = new Path();
                        float center = size / 2.0F;
                        path.addCircle(center, center, center - unit * 4, Path.Direction.CW);
                    } else if (shape == 3) {
                        // Five-pointed star
                        double step = Math.PI / 5;
                        // The star has 10 vertices 36 degrees apart, alternating outer and inner
                        // radius; with unit 1 these are 13 and 8 pixels around the center 15.
                        // Vertex 0 sits at angle 0, pointing right, so the path is turned by -90
                        // degrees about the center to point up.
                        int center = size / 2;
                        float half = size / 2.0F;
                        float outerRadius = half - margin;
                        float innerRadius = size / 3.0F - margin;
                        path = new Path();
                        for (int point = 0; point < 10; point++) {
                            float radius = point % 2 == 0 ? outerRadius : innerRadius;
                            double angle = point * step;
                            int px = (int) Math.round(Math.cos(angle) * radius + center);
                            int py = (int) Math.round(Math.sin(angle) * radius + center);
                            if (point == 0) {
                                path.moveTo(px, py);
                            } else {
                                path.lineTo(px, py);
                            }
                        }
                        path.close();
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-90.0F, half, half);
                        path.transform(matrix);
                    } else if (shape == 4) {
                        path = MarkerIconCache.createArrowPath(size, margin);
                    } else {
                        // Triangle
                        path = new Path();
                        path.moveTo(size / 2.0F, margin);
                        path.lineTo(margin, size - margin);
                        path.lineTo(size - margin, size - margin);
                        path.close();
                    }
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    String color;
                    // Color codes 1 to 6 have their own color; any other value, including 0 and 7,
                    // uses the default.
                    switch (wp.color) {
                        case 1:
                            color = "#3A3AC5";
                            break;
                        case 2:
                            color = "#000000";
                            break;
                        case 3:
                            color = "#B92E2E";
                            break;
                        case 4:
                            color = "#DEBD00";
                            break;
                        case 5:
                            color = "#008000";
                            break;
                        case 6:
                            color = "#E49400";
                            break;
                        default:
                            color = "#800080";
                            break;
                    }
                    paint.setColor(Color.parseColor(color));
                    paint.setStyle(Paint.Style.FILL);
                    // The shape is filled in the waypoint color and then outlined with a 2-unit
                    // white stroke along the same path.
                    canvas.drawPath(path, paint);
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(unit * 2.0F);
                    canvas.drawPath(path, paint);
                    if (AppSettings.getInstance().prefs.getBoolean("UW_LETTER", true)) {
                        // First letter of the waypoint type name
                        SharedPreferences preferences = AppSettings.getInstance().prefs;
                        String letter = "X";
                        // The letter is the first character of the type name stored under UW_TYPE_
                        // followed by the type number, for example UW_TYPE_3; an empty stored name
                        // keeps X. Letters are only drawn when UW_LETTER is on, which is the
                        // default.
                        String typeName = preferences.getString("UW_TYPE_" + (int) wp.type, "X");
                        if (typeName.length() != 0) {
                            letter = typeName.substring(0, 1);
                        }
                        Paint textPaint = new Paint();
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        textPaint.setTextSize(unit * 15);
                        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                        textPaint.setAntiAlias(true);
                        Rect bounds = new Rect();
                        textPaint.getTextBounds(letter, 0, letter.length(), bounds);
                        float center = size / 2.0F;
                        // Shape 0 falls to the triangle branch, whose wide part sits low, so its
                        // letter baseline is placed a full text height below the center; every
                        // other shape is centered with half the height.
                        if (wp.shape == 0) {
                            canvas.drawText(letter, center, bounds.height() + center, textPaint);
                        } else {
                            canvas.drawText(letter, center, bounds.height() / 2.0F + center, textPaint);
                        }
                    }
                    uwIcons.put(wp.iconKey(), icon);
                }
                marker.image = uwIcons.get(wp.iconKey());
                marker.size = new Point2d(marker.image.getWidth(),
                        marker.image.getHeight());
                marker.selectable = true;
                uwMarkers.add(marker);

                if (showLabels) {
                    ScreenLabel label = new ScreenLabel();
                    label.text = wp.name;
                    label.loc = Point2d.FromDegrees(wp.longitude, wp.latitude);
                    label.offset = new Point2d(0.0, -20.f * AppSettings.getInstance().density);
                    // Labels go into the list for the waypoint's color index, so each color group
                    // is later added with its own palette style.
                    uwLabelLists.get(wp.color).add(label);
                }
            }
        }
        // toggleMarkers alone decides visibility; the label objects below follow its result rather
        // than the zoom directly.
        uwObject = toggleMarkers(uwMarkers, uwObject, mapStyles.markerSide);
        if (uwObject == null && !uwLabelObjects.isEmpty()) {
            // Clear labels
            for (ComponentObject compObj : uwLabelObjects) {
                mapControl.removeObject(compObj, MaplyBaseController.ThreadMode.ThreadAny);
            }
            uwLabelObjects.clear();
        }
        // Labels are added only while the markers are visible and no label object exists yet, as
        // seven groups matching uwLabelLists and labelPalette entries 0 to 6; empty groups are
        // added as well, so uwLabelObjects is never left partly filled.
        if (uwObject != null && uwLabelObjects.isEmpty()) {
            // Populate labels
            for (int i = 0; i < 7; i++) {
                List<ScreenLabel> labels = uwLabelLists.get(i);
                ComponentObject compObj = mapControl.addScreenLabels(
                        labels, mapStyles.labelPalette.get(i), MaplyBaseController.ThreadMode.ThreadAny);
                uwLabelObjects.add(compObj);
            }
        }
    }

    /**
     * Shows a whole marker list as one object when the zoom at the view center is 11 or more, and
     * hides it below that or when the view bounds are unknown. An object already shown is kept as
     * it is, so changed markers only appear after the object has been removed and the handle set
     * to null. The caller must store the returned value in place of its old handle.
     */
    public final ComponentObject toggleMarkers(ArrayList<ScreenMarker> markers, ComponentObject
            markersObject, MarkerInfo markerStyle) {
        // Display a bulk of markers. Return created object or null if not displayed
        Mbr mbr = mapControl.getCurrentViewGeo();
        // currentMapZoom is taken at the middle of the current view box and compared with 11.
        if (mbr != null && mapControl.currentMapZoom(mbr.middle()) >= 11) {
            if (markersObject == null) {
                // Show
                markersObject = mapControl.addScreenMarkers(markers, markerStyle,
                        MaplyBaseController.ThreadMode.ThreadAny);
            }
        } else {
            // Hide Markers
            if (markersObject != null) {
                mapControl.removeObject(markersObject,
                        MaplyBaseController.ThreadMode.ThreadAny);
                markersObject = null;
            }
        }
        return markersObject;
    }

    /**
     * Turns a chart overlay on or off and returns true when it ends up shown. Showing decodes the
     * document's image, uploads it as a texture and places it over the chart's bounds, turned by
     * its rotation. The sticker style depends on the chart's layer type, with AME and ATT sharing
     * one.
     */
    public final boolean toggleSticker(final ChartTile sel) {
        DocumentSticker existingSticker = findStickerFor(sel);
        if (existingSticker != null) {
            // Stickers deselected
            this.mapControl.removeObject(existingSticker.component,
                    MaplyBaseController.ThreadMode.ThreadAny);
            stickers.remove(existingSticker);
            return false;
        }

        // Not active
        final DocumentSticker sticker = new DocumentSticker();
        sticker.document = sel;
        // ChartTile bounds and rotation are in degrees, while the sticker takes radians with
        // longitude as x.
        sticker.setLowerLeft(new Point2d(Math.toRadians(sel.minLon), Math.toRadians(sel.minLat)));
        sticker.setUpperRight(new Point2d(Math.toRadians(sel.maxLon), Math.toRadians(sel.maxLat)));
        sticker.setRotation(Math.toRadians(sel.rotation));
        Document doc = DocumentationManager.getInstance().findGeoVacDocument(
                sel, false);
        // An outdated document reads its image through findLocalFile, any other through its
        // localPath.
        String imgPath = doc.outdated ? doc.findLocalFile() : doc.localPath;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        Bitmap bmp = BitmapFactory.decodeFile(imgPath, opt);
        ArrayList<MaplyTexture> textures = new ArrayList<>();
        textures.add(this.mapControl.addTexture(bmp, new MaplyBaseController
                        .TextureSettings(),
                MaplyBaseController.ThreadMode.ThreadAny));
        sticker.setImages(textures);
        ArrayList<Sticker> packed = new ArrayList<>();
        packed.add(sticker);
        StickerInfo styleToUse;
        switch (sel.layerType) {
            case "AME":
            case "ATT":
                styleToUse = mapStyles.stickerA;
                break;
            case "GMC":
                styleToUse = mapStyles.stickerB;
                break;
            case "PDC":
                styleToUse = mapStyles.stickerC;
                break;
            default:
                styleToUse = mapStyles.stickerD;
                break;
        }

        ComponentObject component = this.mapControl.addStickers(packed, styleToUse,
                MaplyBaseController.ThreadMode.ThreadAny);
        sticker.component = component;
        stickers.add(sticker);
        return true;
    }

    /**
     * Draws each SIGMET with at least three points as a filled area with an outline, plus its
     * title label, then moves the view to fit all of them. Points hold latitude in pointX and
     * longitude in pointY, as the FromDegrees call shows. Objects are added without removing
     * earlier ones; clearOverlays removes them and empties sigmetAreas.
     */
    public final void updateSigmets() {
        // Bounds start inverted, min at 90 and max at -90 for latitude, so the first point sets
        // them.
        double minLat = 90;
        double maxLat = -90;
        double minLon = 180;
        double maxLon = -180;

        ArrayList<ScreenLabel> labels = new ArrayList<>();
        for (NoticeItem sigmet : AppState.getInstance().sigmets) {
            // Add geopoints for line vectors
            if (sigmet.items.size() < 3) {
                continue;
            }

            // Areal shape
            AreaVector area = new AreaVector("SIGMET");
            area.data = sigmet;
            ArrayList<ScreenPoint> points = sigmet.items;
            Point2d outlines[] = new Point2d[points.size()];
            int index = 0;
            for (ScreenPoint pnt : points) {
                outlines[index] = Point2d.FromDegrees(pnt.pointY, pnt.pointX);
                minLat = Math.min(pnt.pointX, minLat);
                maxLat = Math.max(pnt.pointX, maxLat);
                minLon = Math.min(pnt.pointY, minLon);
                maxLon = Math.max(pnt.pointY, maxLon);
                index++;
            }
            area.addAreal(outlines);
            sigmetAreas.add(area);

            // Create line point
            ScreenLabel label = new ScreenLabel();
            LatLon line = null;
            try {
                // A label whose coordinates fail to parse is placed at latitude 0, longitude 0,
                // while its area is still drawn.
                double lat = Double.parseDouble(sigmet.labelLatitude);
                double lon = Double.parseDouble(sigmet.labelLongitude);
                line = new LatLon(lat, lon);
            } catch (Exception e) {
                e.printStackTrace();
                line = new LatLon(0.0d, 0.0d);
            }
            label.text = sigmet.title;
            label.loc = Point2d.FromDegrees(line.longitude, line.latitude);
            labels.add(label);
        }

        // Zoom on the SIGMETs
        if (sigmetAreas.size() != 0) {
            // Labels, areas and outlines are added only when at least one area exists, so with no
            // SIGMETs nothing is added and the view does not move.
            sigmetLabelObject = mapControl.addScreenLabels(labels, mapStyles.labelOrange,
                    MaplyBaseController.ThreadMode.ThreadAny);

            ArrayList<VectorObject> packed = new ArrayList<>();
            packed.addAll(sigmetAreas);
            sigmetVectors = mapControl.addVectors(packed, mapStyles.areaBase,
                    MaplyBaseController.ThreadMode.ThreadAny);
            sigmetWideVectors = mapControl.addWideVectors(packed, mapStyles.outlineOrange,
                    MaplyBaseController.ThreadMode.ThreadAny);
            animateToBounds(minLat, maxLat, minLon, maxLon);
        }
    }

    /**
     * Replaces the displayed airspace outlines with the given zones and zooms to their combined
     * bounds; null or an empty list removes them. onTapInfo calls it with null when a displayed
     * outline is tapped.
     */
    public final void updateEspaces(ArrayList<AirspaceZone> airspaces) {
        // Display an espaces
        if (airspaces != null && !airspaces.isEmpty()) {
            double minLat = 90;
            double maxLat = -90;
            double minLon = 180;
            double maxLon = -180;
            // The previous object is removed and the list emptied before the new zones are built,
            // so only the latest set is shown.
            mapControl.removeObject(espaceVectors, MaplyBaseController.ThreadMode.ThreadAny);
            espaceAreas.clear();
            for (AirspaceZone airspace : airspaces) {
                // Add geopoints for line vectors
                AreaVector area = new AreaVector("ESPACE");
                area.addAreal(airspace.toPoints());
                espaceAreas.add(area);
                minLat = Math.min(airspace.minLat, minLat);
                maxLat = Math.max(airspace.maxLat, maxLat);
                minLon = Math.min(airspace.minLon, minLon);
                maxLon = Math.max(airspace.maxLon, maxLon);

            }
            ArrayList<VectorObject> packed = new ArrayList<>();
            packed.addAll(espaceAreas);
            espaceVectors = mapControl.addVectors(packed, mapStyles.areaPurple,
                    MaplyBaseController.ThreadMode.ThreadAny);
            animateToBounds(minLat, maxLat, minLon, maxLon);
        } else {
            // Remove objects
            mapControl.removeObject(espaceVectors, MaplyBaseController.ThreadMode.ThreadAny);
            espaceAreas.clear();
        }
    }

    /**
     * Replaces the custom shapes with the given zones, drawn as one vector object plus one outline
     * object; null or an empty list removes both. controlHasStarted calls it with null.
     */
    public final void updateCustomVectors(ArrayList<AirspaceZone> airspaces) {
        // Display custom shapes
        if (airspaces != null && !airspaces.isEmpty()) {
            mapControl.removeObject(customVectors, MaplyBaseController.ThreadMode.ThreadAny);
            mapControl.removeObject(customWideVectors, MaplyBaseController.ThreadMode.ThreadAny);
            customAreas.clear();
            for (AirspaceZone airspace : airspaces) {
                // Closed shapes are areas, others are lines
                AreaVector area = new AreaVector("CUSTOM");
                // A zone with more than one point whose first and last points are equal becomes an
                // area, anything else a line; for example points A, B, C, A give an area, A, B, C
                // a line and a single point a line.
                boolean isSurface = airspace.points.size() > 1 && airspace.points.get(0).equals(airspace.points.get(airspace.points.size() - 1));
                if (isSurface) {
                    area.addAreal(airspace.toPoints());
                } else {
                    area.addLinear(airspace.toPoints());
                }
                customAreas.add(area);
            }
            ArrayList<VectorObject> packed = new ArrayList<>();
            packed.addAll(customAreas);
            customVectors = mapControl.addVectors(packed, mapStyles.areaCustom,
                    MaplyBaseController.ThreadMode.ThreadAny);
            customWideVectors = mapControl.addWideVectors(packed, mapStyles.outlineCustom,
                    MaplyBaseController.ThreadMode.ThreadAny);
        } else {
            // Remove vectors
            mapControl.removeObject(customVectors, MaplyBaseController.ThreadMode.ThreadAny);
            mapControl.removeObject(customWideVectors, MaplyBaseController.ThreadMode.ThreadAny);
            customAreas.clear();
        }
    }

    /**
     * Keeps activeZones in step with the entries of AppState.azba active now. A name is matched
     * first against the zones already shown, then against airspace name plus subName with dots and
     * spaces removed. The vector object is rebuilt only when a new zone appears or a shown zone
     * has stopped being active, and the new object is added before the old one is removed.
     */
    public final void updateActiveZones() {
        // Refresh possibly active zones
        ComponentObject oldZones = zoneVectors;
        ArrayList<AreaVector> buffer = new ArrayList<>();
        boolean changed = false;
        // Every flag is cleared first; each zone still active is set back to true below, so a flag
        // left false marks a zone that has ended.
        for (AreaVector zone : activeZones) {
            zone.active = false;
        }
        ArrayList<TextHolder> zoneList = AppState.getInstance().azba;
        for (TextHolder textHolder : zoneList) {
            // Check if the zone is currently active (one minute margin)
            long nowSeconds = System.currentTimeMillis() / 1000L;
            // description and type are read as start and end times in epoch seconds, widened by 60
            // seconds each way; for example start 1000 and end 2000 make the zone active from 940
            // to 2060.
            if (Long.parseLong(textHolder.description) - 60 <= nowSeconds && nowSeconds <= Long.parseLong(textHolder.type) + 60) {
                AreaVector updated = null;
                boolean isNew = true;
                // Maybe already active or already found
                for (AreaVector activeZone : activeZones) {
                    // A zone already shown is reused with its existing vector and marked active
                    // again.
                    if (activeZone.name.equals(textHolder.name)) {
                        updated = activeZone;
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    // Search in the airspace zones
                    AirspaceZone newAirspace = null;
                    for (AirspaceZone airspace : AppState.getInstance().airspaces) {
                        String airspaceName = airspace.name + airspace.subName;
                        // For example name 'R 45' with subName 'A.' becomes R45A before the
                        // comparison.
                        if (airspaceName.replace(".", "").replace(" ", "").equals(textHolder.name)) {
                            newAirspace = airspace;
                            break;
                        }
                    }
                    if (newAirspace != null) {
                        AreaVector area = new AreaVector(textHolder.name);
                        area.addAreal(newAirspace.toPoints());
                        buffer.add(area);
                        changed = true;
                    }
                } else {
                    updated.active = true;
                    buffer.add(updated);
                }
            }
        }
        for (AreaVector zone : activeZones) {
            if (!zone.active) {
                changed = true;
                break;
            }
        }

        // When nothing changed the existing object stays on the map and buffer is dropped.
        if (changed) {
            activeZones.clear();
            activeZones.addAll(buffer);
            ArrayList<VectorObject> packed = new ArrayList<>();
            packed.addAll(buffer);
            zoneVectors = mapControl.addVectors(packed, mapStyles.areaRed,
                    MaplyBaseController.ThreadMode.ThreadAny);
            mapControl.removeObject(oldZones, MaplyBaseController.ThreadMode.ThreadAny);
        }
    }

    /**
     * Ages the traffic drawn by handleExternalSource by each record's timestamp: after 10 seconds
     * markers, labels and rings switch once to the older style, tracked by their recent flag, and
     * after 60 seconds they are removed from the map and their lists. Removals are collected and
     * applied after each loop.
     */
    public final void updateExternalSources() {
        // Remove too old RecordInfo markers
        ArrayList<MapScreenMarker> toRemove = new ArrayList<>();
        for (MapScreenMarker marker : externalMarkers) {
            RecordInfo record = (RecordInfo) marker.userObject;
            // Ages are in milliseconds: over 60000 means removal, over 10000 a restyle that
            // happens only once per item.
            if (System.currentTimeMillis() - record.timestamp > 60000L) {
                toRemove.add(marker);
                mapControl.removeObject(marker.component, MaplyBaseController.ThreadMode.ThreadAny);
                marker.component = null;
            } else if (System.currentTimeMillis() - record.timestamp > 10000L) {
                if (marker.recent)  {
                    marker.recent = false;
                    // A new image needs a new marker object; it is added before the old object is
                    // removed.
                    marker.image = iconCache.getWindIcon(record);
                    ComponentObject compObj = marker.component;
                    marker.component = mapControl.addScreenMarker(marker,
                            mapStyles.markerMeasure, MaplyBaseController.ThreadMode.ThreadAny);
                    mapControl.removeObject(compObj, MaplyBaseController.ThreadMode.ThreadAny);
                }
            }
        }
        externalMarkers.removeAll(toRemove);

        // Same for labels
        ArrayList<MapScreenLabel> toRemoveLabel = new ArrayList<>();
        for (MapScreenLabel label : externalLabels) {
            RecordInfo record = (RecordInfo) label.userObject;
            if (System.currentTimeMillis() - record.timestamp > 60000L) {
                toRemoveLabel.add(label);
                mapControl.removeObject(label.component, MaplyBaseController.ThreadMode.ThreadAny);
                label.component = null;
                continue;
            } else if (System.currentTimeMillis() - record.timestamp > 10000L) {
                if (label.recent) {
                    label.recent = false;
                    ComponentObject compObj = label.component;
                    label.component = mapControl.addScreenLabel(label,
                            mapStyles.labelAmber, MaplyBaseController.ThreadMode.ThreadAny);
                    mapControl.removeObject(compObj, MaplyBaseController.ThreadMode.ThreadAny);
                }
            }
        }
        externalLabels.removeAll(toRemoveLabel);

        // Now check the AirspaceVector for traffic tracks
        ArrayList<AirspaceVector> toRemovePolygon = new ArrayList<>();
        for (AirspaceVector airspaceVector : externalTracks) {
            // Rings keep their record in style instead of userObject.
            RecordInfo record = airspaceVector.style;
            if (System.currentTimeMillis() - record.timestamp > 60000L) {
                toRemovePolygon.add(airspaceVector);
                mapControl.removeObject(airspaceVector.component,
                        MaplyBaseController.ThreadMode.ThreadAny);
                mapControl.removeObject(airspaceVector.outlineComponent,
                        MaplyBaseController.ThreadMode.ThreadAny);
                airspaceVector.component = airspaceVector.outlineComponent = null;
            } else if (System.currentTimeMillis() - record.timestamp > 10000L) {
                if (airspaceVector.recent) {
                    airspaceVector.recent = false;
                    // Remove current wide vectors and add the style for older traffic
                    replaceTrackVectors(airspaceVector, mapStyles.lineAmber, mapStyles.lineBlack);
                }
            }
        }
        externalTracks.removeAll(toRemovePolygon);
    }

    /**
     * Redraws a ring or track as two wide vectors, main and outline, then removes the two previous
     * objects, so the new pair is on the map before the old pair goes.
     */
    public final void replaceTrackVectors(AirspaceVector airspaceVector, WideVectorInfo mainColor,
                                     WideVectorInfo outlineColor) {
        ComponentObject oldA = airspaceVector.component;
        ComponentObject oldB = airspaceVector.outlineComponent;
        airspaceVector.component = mapControl.addWideVector(airspaceVector,
                mainColor, MaplyBaseController.ThreadMode.ThreadAny);
        airspaceVector.outlineComponent = mapControl.addWideVector(airspaceVector,
                outlineColor, MaplyBaseController.ThreadMode.ThreadAny);
        mapControl.removeObject(oldA, MaplyBaseController.ThreadMode.ThreadAny);
        mapControl.removeObject(oldB, MaplyBaseController.ThreadMode.ThreadAny);
    }

    /**
     * Turns the controller height into an integer scale: height times 100000, rounded; for example
     * the opening height 0.0077 used by controlHasStarted gives 770. Returns -1 when no position
     * is known. updateAutomaticFond compares this value with its zoom ranges.
     */
    public final int getZoomLevel() {
        Point3d pos = mapControl.getPositionGeo();
        if (pos != null) {
            return (int)Math.round(pos.getZ() * 100000);
        } else {
            return -1;
        }
    }

    /**
     * Adds one marker per entry of AppState.metars, with an icon chosen from its flight category
     * and detail, as a single object; nothing is added when the list is empty. clearOverlays
     * removes the object.
     */
    public final void updateSourceMarkers() {
        ArrayList<ScreenMarker> sourceMarkers = new ArrayList<>();
        for (MetarData metar : AppState.getInstance().metars) {
            ScreenMarker marker = new ScreenMarker();
            marker.userObject = metar;
            marker.loc = Point2d.FromDegrees(metar.longitude, metar.latitude);
            marker.image = iconCache.getFlightCategoryIcon(metar.flightCategory, metar.flightCategory, metar.detail);
            marker.size = new Point2d(marker.image.getWidth(), marker.image.getHeight());
            marker.selectable = true;
            sourceMarkers.add(marker);
        }

        // Add the Source markers completly
        if (sourceMarkers.size() != 0) {
            sourceMarkerObject = mapControl.addScreenMarkers(sourceMarkers, mapStyles.markerGroupA,
                    MaplyBaseController.ThreadMode.ThreadAny);
        }
    }

    /**
     * Same as updateSourceMarkers for AppState.tafs, with the icon chosen from the current and
     * forecast categories and isLong, kept in meteoMarkerObject.
     */
    public final void updateMeteo() {
        ArrayList<ScreenMarker> meteoMarkers = new ArrayList<>();
        for (WeatherInfo metar : AppState.getInstance().tafs) {
            ScreenMarker marker = new ScreenMarker();
            marker.userObject = metar;
            marker.loc = Point2d.FromDegrees(metar.longitude, metar.latitude);
            marker.image = iconCache.getFlightCategoryIcon(metar.flightCategory, metar.forecastCategory, metar.isLong);
            marker.size = new Point2d(marker.image.getWidth(), marker.image.getHeight());
            marker.selectable = true;
            meteoMarkers.add(marker);
        }

        // Add the Meteo markers completly
        if (meteoMarkers.size() != 0) {
            meteoMarkerObject = mapControl.addScreenMarkers(meteoMarkers, mapStyles.markerGroupB,
                    MaplyBaseController.ThreadMode.ThreadAny);
        }
    }

    /**
     * Without a SUPAIP_ONE_FILTER value, adds every zone whose upperLimitFeet value does not
     * exceed SUPAIP_CEILING_FILTER (default 3000) and whose time span meets the window from
     * getDateFromMillis to getDateToMillis. With a value, adds only zones whose reference equals
     * it and zooms to them. Areas are appended to supAipAreas, which clearSupAip empties.
     */
    public final void updateSupAip() {
        int filterValue = AppSettings.getInstance().prefs.getInt("SUPAIP_CEILING_FILTER", 3000);
        String filterForArea = AppSettings.getInstance().prefs.getString("SUPAIP_ONE_FILTER", "");
        long timeNow = SupAipExporter.getDateFromMillis();
        long timeEnd = SupAipExporter.getDateToMillis();

        // Now parse the available items
        if (filterForArea.equals("")) {
            for (SupAipExporter sup : AppState.getInstance().zrtZones) {
                // We check now if time and height are OK
                if (filterValue < sup.exportData.upperLimitFeet()) { // upper* holds the floor (fillExport)
                    continue;
                }
                // An item passes when it starts inside the window, ends inside it or covers all of
                // it; with a window from 10 to 20, an item from 5 to 15 passes by its end, 12 to
                // 30 by its start and 5 to 30 by covering it, while 21 to 30 fails.
                if (!((timeNow <= sup.startTime && sup.startTime <= timeEnd)
                        || (timeNow <= sup.endTime && sup.endTime <= timeEnd)
                        || (sup.startTime <= timeNow && timeNow <= sup.endTime
                        && sup.startTime <= timeEnd && timeEnd <= sup.endTime))) {
                    continue;
                }

                // Add geopoints for line vectors
                AreaVector area = new AreaVector("CUSTOM");
                area.data = sup;
                area.addAreal(sup.exportData.toPoints());
                supAipAreas.add(area);
            }
        } else {
            double minLat = 90;
            double minLon = 180;
            double maxLat = -90;
            double maxLon = -180;
            for (SupAipExporter sup : AppState.getInstance().zrtZones) {
                // The filter matches getReference exactly, and time and ceiling are not checked
                // in this mode.
                if (!sup.getReference().equals(filterForArea)) {
                    // Not the selected filter
                    continue;
                }
                // Add geopoints for line vectors
                AreaVector area = new AreaVector("CUSTOM");
                area.data = sup;
                area.addAreal(sup.exportData.toPoints());
                supAipAreas.add(area);
                minLat = Math.min(sup.exportData.minLat, minLat);
                maxLat = Math.max(sup.exportData.maxLat, maxLat);
                minLon = Math.min(sup.exportData.minLon, minLon);
                maxLon = Math.max(sup.exportData.maxLon, maxLon);
            }
            // True only when at least one zone matched, because the bounds start inverted.
            if (minLat <= maxLat) {
                animateToBounds(minLat, maxLat, minLon, maxLon);
            }
        }

        if (supAipAreas.size() != 0) {
            ArrayList<VectorObject> packed = new ArrayList<>();
            packed.addAll(supAipAreas);
            supAipVectors = mapControl.addVectors(packed, mapStyles.areaDark,
                    MaplyBaseController.ThreadMode.ThreadAny);
            supAipWideVectors = mapControl.addWideVectors(packed, mapStyles.outlinePink,
                    MaplyBaseController.ThreadMode.ThreadAny);
        }
    }

    /**
     * Renames the route point to vor, then shows a blocking progress dialog and hands the point's
     * index, the new coordinates, a Handler and the dialog to MapRefreshTask on a new thread.
     * indexOf gives -1 when the point is not in the route.
     */
    public final void replaceWaypoint(NavPoint point, double latitude, double longitude, final String
            vor) {
        // First find the waypoint in the list
        final int i = AppState.getInstance().navigation.points.indexOf(point);

        // The name is changed on the shared NavPoint before the background task starts.
        point.name = vor;

        final Handler h = new Handler();
        final ProgressDialog p = new ProgressDialog(getActivity());
        p.setTitle("Déplacement du point");
        p.setMessage(getResources().getText(R.string.please_wait));
        p.setCancelable(false);
        p.show();

        // The Handler was created on the calling thread, so it is bound to that thread's looper.
        final Thread thr = new Thread(new MapRefreshTask(this, i,
                latitude, longitude, h, p));
        thr.start();
    }

    /**
     * Rebuilds the whole route display from AppState.navigation.points: removes the old markers,
     * linked-waypoint lines and both label objects, redraws the route line, then adds a marker for
     * each point, a line and label toward each point's linked waypoint, and a label for each leg
     * after the first point.
     */
    public final void refreshWaypoints() {
        // Remove the previous waypoint objects
        for (MapScreenMarker m : waypointMarkers) {
            mapControl.removeObject(m.component, MaplyBaseController.ThreadMode.ThreadAny);
        }
        waypointMarkers.clear();
        if (waypointLabels != null) {
            mapControl.removeObject(waypointLabels, MaplyBaseController.ThreadMode.ThreadAny);
        }
        if (waypointDistanceLabels != null) {
            mapControl.removeObject(waypointDistanceLabels, MaplyBaseController.ThreadMode.ThreadAny);
        }
        for (AirspaceVector m : waypointLines) {
            mapControl.removeObject(m.component, MaplyBaseController.ThreadMode.ThreadAny);
        }
        waypointLines.clear();
        ArrayList<ScreenLabel> labels = new ArrayList<>();
        ArrayList<ScreenLabel> waypointsDistance = new ArrayList<>();
        updateRouteLine();
        for (int i = 0; i < AppState.getInstance().navigation.points.size(); i++) {
            final NavPoint pnt = AppState.getInstance().navigation.points.get(i);
            MapScreenMarker marker = new MapScreenMarker();
            marker.image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_waypoint_mini);
            marker.loc = Point2d.FromDegrees(pnt.longitude, pnt.latitude);
            marker.size = new Point2d(marker.image.getWidth(), marker.image.getHeight());
            marker.selectable = true;
            // The marker is shifted vertically by half its image height relative to its position.
            marker.offset = new Point2d(0.0, marker.image.getHeight() / 2.0f);
            marker.userObject = pnt;

            marker.component = mapControl.addScreenMarker(marker, mapStyles.markerLineNav,
                    MaplyBaseController.ThreadMode.ThreadAny);
            waypointMarkers.add(marker);
            // Only points linked to a waypoint get the extra line and its distance label.
            if (pnt.waypoint != null) {
                // Add vector
                AirspaceVector linear = new AirspaceVector();
                Point2d[] points = new Point2d[]{
                        Point2d.FromDegrees(pnt.waypoint.longitude, pnt.waypoint.latitude),
                        Point2d.FromDegrees(pnt.longitude, pnt.latitude),
                };
                linear.addLinear(points);
                linear.component = mapControl.addWideVector(linear, mapStyles.recoupLine,
                        MaplyBaseController.ThreadMode.ThreadAny);
                waypointLines.add(linear);


                // Add label. It is centered to the perpendicular
                LatLon middleLine = FileUtils.midpoint(pnt.waypoint.latitude, pnt.waypoint.longitude,
                        pnt.latitude, pnt.longitude);
                // The label sits at the midpoint of the line and is turned by the bearing from
                // that midpoint to the point, passed through computeAngle, so it runs along the
                // line.
                double bearing = FileUtils.bearing(middleLine.latitude, middleLine.longitude,
                        pnt.latitude, pnt.longitude, false);
                ScreenLabel label = new ScreenLabel();
                label.loc = Point2d.FromDegrees(middleLine.longitude, middleLine.latitude);
                label.text = pnt.getDmeLabel();
                label.rotation = FileUtils.computeAngle(bearing, true);
                label.layoutImportance = Float.MAX_VALUE;
                waypointsDistance.add(label);
            }

            if (i > 0) {
                // Distance calculation
                final NavPoint prev = AppState.getInstance().navigation.points.get(i - 1);
                LatLon middle = FileUtils.midpoint(prev.latitude, prev.longitude,
                        pnt.latitude, pnt.longitude);

                double distance = FileUtils.haversineDistance(prev.latitude, prev.longitude,
                        pnt.latitude, pnt.longitude, null);

                // qdmFrom is the bearing from the previous point to this one, qdmTo the bearing
                // back turned by 180; when they differ by more than 1.5 degrees both are shown,
                // for example 090 and a bearing back of 272 give 092 and the text 090°~092°,
                // otherwise only 090°.
                double qdmFrom = FileUtils.bearing(prev.latitude, prev.longitude, pnt.latitude, pnt.longitude, true);
                double qdmTo = (FileUtils.bearing(pnt.latitude, pnt.longitude, prev.latitude, prev.longitude, true) + 180) % 360;
                double bearing = FileUtils.bearing(middle.latitude, middle.longitude, pnt.latitude, pnt.longitude, false);

                String distanceStr = "";
                if (Math.abs(qdmFrom - qdmTo) > 1.5d) {
                    distanceStr = String.format(Locale.US, "%03.0f°~%03.0f°", qdmFrom, qdmTo);
                } else {
                    distanceStr = String.format(Locale.US, "%03.0f°", qdmFrom);
                }

                // The leg label uses the previous point's altitude in feet or metres as
                // UNIT_ALTITUDE says, for example 2500 gives 2500'.
                String secondDistance = String.format(Locale.US, "%.0f'",
                        AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT") ? prev.altitudeFt : prev.altitudeM);
                String suffix = FileUtils.getDistanceUnit();
                String additional = String.format(Locale.US, "%.1f %s", distance,
                        suffix);

                // DIST_TIME_BOTH picks the label layout: 2 heading and altitude, 3 heading,
                // distance and altitude, 4 heading only, and any other value heading and distance,
                // the distance with one decimal followed by the unit from getDistanceUnit.
                int dtMode = AppSettings.getInstance().prefs.getInt("DIST_TIME_BOTH", 2);
                switch (dtMode) {
                    case 2:
                        // Heading - altitude
                        distanceStr = distanceStr + " - " + secondDistance;
                        break;
                    case 3:
                        distanceStr += " - " + additional + " - " + secondDistance;
                        break;
                    case 4:
                        // Heading only
                        break;
                    default:
                        // Heading - distance
                        distanceStr = distanceStr + " - " + additional;
                        break;
                }

                ScreenLabel label = new ScreenLabel();
                label.loc = Point2d.FromDegrees(middle.longitude, middle.latitude);
                label.text = distanceStr;
                label.rotation = FileUtils.computeAngle(bearing, true);
                label.layoutImportance = Float.MAX_VALUE;
                labels.add(label);
            }
        }
        // Both label groups are added even when empty, so refreshWaypoints always leaves two label
        // handles for the next call to remove.
        waypointLabels = mapControl.addScreenLabels(labels, mapStyles.navLabel, MaplyBaseController
                .ThreadMode.ThreadAny);
        waypointDistanceLabels = mapControl.addScreenLabels(waypointsDistance, mapStyles.recoupLabel,
                MaplyBaseController
                        .ThreadMode.ThreadAny);
    }

    /**
     * Draws the route as one wide vector through every point, subdivided along great circles with
     * a tolerance of 0.001 so long legs follow the curved path, and replaces the previous
     * routeLine. moveDragMarker calls it on each drag step.
     */
    public final void updateRouteLine() {
        // Great circle line through all waypoints
        AirspaceVector linear = new AirspaceVector();
        Point2d outlines[] = new Point2d[AppState.getInstance().navigation.points.size()];
        for (int i = 0; i < AppState.getInstance().navigation.points.size(); i++) {
            outlines[i] = Point2d.FromDegrees(AppState.getInstance().navigation.points.get(i).longitude,
                    AppState.getInstance().navigation.points.get(i).latitude);
        }
        linear.addLinear(outlines);
        linear.subdivideToGlobeGreatCircle(0.001);

        if (this.routeLine != null) {
            mapControl.removeObject(this.routeLine,
                    MaplyBaseController.ThreadMode.ThreadAny);
        }
        this.routeLine = mapControl.addWideVector(linear, mapStyles.navLine,
                MaplyBaseController.ThreadMode.ThreadAny);
    }

    /**
     * Appends the new points of the open trace to liveTracePoints and redraws the whole line, at
     * most once every 10 seconds. traceID only selects what happens: -1 nothing, -2 a full clear,
     * any other value of 0 or less nothing, and a positive value a refresh; the rows read belong
     * to the trace given by getOpenTraceId. A STROKE_LINELIVETRACE of 0 clears everything before
     * traceID is looked at.
     */
    public final void updateLiveTrace(int traceID) {
        if(AppSettings.getInstance().prefs.getInt("STROKE_LINELIVETRACE", 0) == 0) {
            // In this class A and B are always set and cleared together, so checking B is enough.
            if (liveTraceWideVectorB != null) {
                mapControl.removeObject(liveTraceWideVectorB, MaplyBaseController.ThreadMode.ThreadAny);
                liveTraceWideVectorB = null;
                mapControl.removeObject(liveTraceWideVectorA, MaplyBaseController.ThreadMode.ThreadAny);
                liveTraceWideVectorA = null;
            }
            lastTraceFetch = 0;
            lastTraceId = 0;
            liveTracePoints.clear();
            return;
        }
        if (traceID == -1) {
            return; // Do not display
        }
        if(traceID == -2) {
            // Must be cleared
            if (liveTraceWideVectorB != null) {
                mapControl.removeObject(liveTraceWideVectorB, MaplyBaseController.ThreadMode.ThreadAny);
                liveTraceWideVectorB = null;
                mapControl.removeObject(liveTraceWideVectorA, MaplyBaseController.ThreadMode.ThreadAny);
                liveTraceWideVectorA = null;
            }
            lastTraceFetch = 0;
            lastTraceId = 0;
            liveTracePoints.clear();
            return;
        }

        if (traceID <= 0) {
            return; // Not possible or in error
        }

        // Refresh at most every 10 seconds
        if (lastTraceFetch + 10000 < System.currentTimeMillis()) {
            // The time is stamped before the query, so even a query that returns no rows makes the
            // next call wait 10 seconds.
            lastTraceFetch = System.currentTimeMillis();
            UserDatabase database = UserDatabase.getInstance();
            int fromId = lastTraceId;
            int currentTraceId = database.getOpenTraceId();
            ArrayList<GeoPoint> geoPoints = new ArrayList<>();
            if (database.isDatabaseOpen()) {
                String[] args = {String.valueOf(currentTraceId), String.valueOf(fromId)};
                // For example with lastTraceId 40 and rows 40 to 45 in the open trace, all six are
                // read and fromId ends at 46.
                Cursor cursor = database.database.rawQuery("SELECT lat, lon, alt, spd, crs, timestamp, id FROM TracesPoints WHERE trace_id = ? AND id >= ? ORDER BY id ASC",
                        args);
                while (cursor.moveToNext()) {
                    GeoPoint pt = new GeoPoint();
                    pt.latitude = cursor.getDouble(0);
                    pt.longitude = cursor.getDouble(1);
                    pt.altitude = cursor.getDouble(2);
                    pt.speed = cursor.getDouble(3);
                    pt.track = cursor.getDouble(4);
                    // Timestamps are stored in seconds and kept in milliseconds.
                    pt.time = cursor.getLong(5) * 1000L;
                    fromId = Math.max(fromId, cursor.getInt(6) + 1);
                    geoPoints.add(pt);
                }
                cursor.close();
            }
            // lastTraceId is set past the last row id read, which the next query uses as its lower
            // id bound.
            lastTraceId = fromId;
            if (!geoPoints.isEmpty()) {
                for (GeoPoint pt : geoPoints) {
                    // Points are kept in radians with longitude as x.
                    liveTracePoints.add(new Point2d(Math.toRadians(pt.longitude), Math.toRadians(pt.latitude)));
                }
                // Remove current wide vector and add a modified one
                if (liveTraceWideVectorB != null) {
                    mapControl.removeObject(liveTraceWideVectorB, MaplyBaseController.ThreadMode.ThreadAny);
                    liveTraceWideVectorB = null;
                    mapControl.removeObject(liveTraceWideVectorA, MaplyBaseController.ThreadMode.ThreadAny);
                    liveTraceWideVectorA = null;
                }
                // The line is rebuilt from every point collected since the last clear, not only
                // the new ones.
                VectorObject linear = new VectorObject();
                linear.addLinear(liveTracePoints.toArray(new Point2d[liveTracePoints.size()]));
                liveTraceWideVectorB = mapControl.addWideVector(linear, mapStyles.liveTraceLine,
                        MaplyBaseController.ThreadMode.ThreadAny);
                liveTraceWideVectorA = mapControl.addWideVector(linear, mapStyles.liveTraceOutline,
                        MaplyBaseController.ThreadMode.ThreadAny);
            }
        }
    }

    /**
     * Removes the recorded track pair drawn by showTrack; trackWideVectorA and
     * liveTraceWideVectorC are set together, so one null check covers both.
     */
    public final void clearTrack() {
        if (trackWideVectorA != null) {
            mapControl.removeObject(trackWideVectorA, MaplyBaseController.ThreadMode.ThreadAny);
            trackWideVectorA = null;
            mapControl.removeObject(liveTraceWideVectorC, MaplyBaseController.ThreadMode.ThreadAny);
            liveTraceWideVectorC = null;
        }
    }

    /**
     * Replaces any recorded track with the points of the given trace, drawn as a line and an
     * outline, and zooms to their bounds, which start inverted and are widened by each point.
     */
    public final void showTrack(TraceExporter traceExporter) {
        clearTrack();
        VectorObject linear = new VectorObject();
        ArrayList<GeoPoint> geoPoints = UserDatabase.getInstance().getTracePoints(traceExporter.traceId);
        Point2d outlines[] = new Point2d[geoPoints.size()];
        double minLat = 90;
        double minLon = 180;
        double maxLat = -90;
        double maxLon = -180;
        int index = 0;
        for (GeoPoint pt : geoPoints) {
            outlines[index] = new Point2d(Math.toRadians(pt.longitude), Math.toRadians(pt.latitude));
            minLat = Math.min(pt.latitude, minLat);
            maxLat = Math.max(pt.latitude, maxLat);
            minLon = Math.min(pt.longitude, minLon);
            maxLon = Math.max(pt.longitude, maxLon);
            index++;
        }
        linear.addLinear(outlines);
        trackWideVectorA = mapControl.addWideVector(linear, mapStyles.traceLine,
                MaplyBaseController.ThreadMode.ThreadAny);
        liveTraceWideVectorC = mapControl.addWideVector(linear, mapStyles.traceOutline,
                MaplyBaseController.ThreadMode.ThreadAny);
        animateToBounds(minLat, maxLat, minLon, maxLon);
    }

    /**
     * Closes any open callout first, then removes the object if there is one; callers still reset
     * their own field to null.
     */
    public final void removeObjectSafe(ComponentObject componentObject) {
        cancelTask();
        if (componentObject != null) {
            mapControl.removeObject(componentObject, MaplyBaseController.ThreadMode.ThreadAny);
        }
    }

    /**
     * Removes both SUP AIP objects when present and empties supAipAreas, which updateSupAip
     * otherwise keeps appending to.
     */
    public final void clearSupAip() {
        if (supAipWideVectors != null) {
            mapControl.removeObject(supAipWideVectors, MaplyBaseController.ThreadMode.ThreadAny);
        }
        if (supAipVectors != null) {
            mapControl.removeObject(supAipVectors, MaplyBaseController.ThreadMode.ThreadAny);
        }
        supAipWideVectors = null;
        supAipVectors = null;
        supAipAreas.clear();
    }

    /**
     * Removes the user waypoint markers and labels and empties their lists, then calls
     * updateUwMarkers, which rebuilds them with the current filter and label settings.
     */
    public final void clearWaypointState() {
        removeObjectSafe(uwObject);
        uwObject = null;
        if (!uwLabelObjects.isEmpty()) {
            for (ComponentObject compObj : uwLabelObjects) {
                mapControl.removeObject(compObj, MaplyBaseController.ThreadMode.ThreadAny);
            }
            uwLabelObjects.clear();
        }
        uwMarkers.clear();
        for (List<ScreenLabel> labels : uwLabelLists) {
            labels.clear();
        }
        updateUwMarkers();
    }

    /**
     * Stores wp as AppState.latestWind and adds a paging layer whose tiles come from a
     * TilePagingListener for it, loading a single level at the target zoom with up to five fetches
     * at once; pagingLayer keeps the latest layer added.
     */
    public final void loadPagingLayer(WaypointInfo wp) {
        cancelTask();
        AppState.getInstance().latestWind = wp;

        SphericalMercatorCoordSystem coordSystem = new SphericalMercatorCoordSystem();
        // Add the quad paging layer
        QuadPagingLayer layer = new QuadPagingLayer(mapControl, coordSystem ,
                new TilePagingListener(this, wp));
        layer.setImportance(262144.0);
        layer.setSingleLevelLoading(true);
        layer.setUseTargetZoomLevel(true);
        layer.setSimultaneousFetches(5);

        mapControl.addLayer(layer);
        pagingLayer = layer;
    }
    /**
     * Removes every chart sticker, of any layer type, and empties the list.
     */
    public final void clearStickers() {
        for(final DocumentSticker sticker : stickers) {
            mapControl.removeObject(sticker.component,
                    MaplyBaseController.ThreadMode.ThreadAny);
        }
        stickers.clear();
    }

    /**
     * Removes the first displayed map with the given name and returns true, or returns false when
     * none matches. Returning right after the remove stops iteration over a map that was just
     * changed, which would otherwise throw ConcurrentModificationException.
     */
    public final boolean removeFond(String fond) {
        for (Object o : displayedFonds.entrySet()) {
            Map.Entry<FondInfo, Layer> pair = (Map.Entry<FondInfo, Layer>) o;
            if (pair.getKey().name.equals(fond)) {
                mapControl.removeLayer(pair.getValue());
                displayedFonds.remove(pair.getKey());
                return true;
            }
        }
        return false;
    }

    public final void resetHeading() {
        mapControl.setHeading(0.);
    }

    /**
     * Stores the displayed maps in the FONDS setting as names joined by ';', for example A;B, or
     * only Automatique while the zoom-based mode is on. The last separator is removed, and with no
     * maps the stored string is empty.
     */
    public final void saveFonds() {
        StringBuilder fondListAsString = new StringBuilder();
        // Automatic fonds is saved into the list too
        if (automaticFonds) {
            fondListAsString.append("Automatique");
        } else {
            for (Object o : displayedFonds.entrySet()) {
                Map.Entry<FondInfo, Layer> pair = (Map.Entry<FondInfo, Layer>) o;
                fondListAsString.append(pair.getKey().name);
                fondListAsString.append(";");
            }
            if (fondListAsString.length() > 0) {
                fondListAsString.deleteCharAt(fondListAsString.length() - 1);
            }
        }

        Log.d("MapFragment", "[Fond] Save displayed list = " + fondListAsString.toString());

        AppSettings.getInstance().prefsEditor.
                putString("FONDS", fondListAsString.toString()).
                apply();
    }

    /**
     * Starts CheckTask with code 19 on a new thread when VAC_AUTO is 1, unless the previous thread
     * is still alive; mapDidStopMoving calls it after each move.
     */
    public final void startVacThread() {
        if (AppSettings.getInstance().prefs.getInt("VAC_AUTO", 2) == 1) {
            // Only one running thread at a time
            Thread running = this.vacThread;
            // A finished thread does not block a new start; only one still running does.
            if (running != null && running.isAlive()) {
                return;
            }
            (this.vacThread = new Thread(new CheckTask(19, this))).start();
        }
    }

    /**
     * Loads each map whose zoom range contains the current getZoomLevel value and that is not
     * shown yet. The first map loaded in a call replaces every displayed layer, later ones in the
     * same call are added on top, and keepAuto true keeps the mode on. For example at zoom 770,
     * with ranges 0 to 1000 for map A and 500 to 2000 for map B and nothing shown, A replaces all
     * layers and B is then added above it.
     */
    public final void updateAutomaticFond() {
        // Display the correct fond based on zoom level
        if (!automaticFonds || mapControl.getPositionGeo() == null) {
            // Invalid state
            return;
        }
        int zoomLevel = getZoomLevel();
        if (zoomLevel == -1) {
            // Not available yet
            return;
        }
        Log.d("MapFragment", "Zoom = " + zoomLevel);

        boolean firstLoad = true;
        // Every range is tested, so overlapping ranges can load several maps in one call.
        for (MapZoomRange zoomRange : automaticFond.ranges) {
            if (zoomRange.minZoom <= zoomLevel && zoomLevel <= zoomRange.maxZoom) {
                // Maybe change fond
                boolean alreadyDisplayed = false;
                for (Object o : displayedFonds.entrySet()) {
                    Map.Entry<FondInfo, Layer> pair = (Map.Entry<FondInfo, Layer>) o;
                    if (pair.getKey().name.equals(zoomRange.map)) {
                        alreadyDisplayed = true;
                    }
                }
                // A map counts as displayed by name; an unknown name from the range table loads
                // nothing.
                if (!alreadyDisplayed) {
                    // Change
                    FondInfo affinity = FondsListView.findFondByName(zoomRange.map);
                    if (affinity != null) {
                        loadFond(affinity, firstLoad, true);
                        firstLoad = false;
                    }
                }
            }
        }
    }

    /**
     * Linear search by ChartTile.equals; returns null when the chart has no sticker.
     */
    public final DocumentSticker findStickerFor(ChartTile chart) {
        for (DocumentSticker sticker : stickers) {
            if (chart.equals(sticker.document)) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * Stores the tapped geo point in AppState.selectedPoint and handles the first case that
     * applies: a SIGMET area opens its detail dialog, a displayed airspace outline is hidden,
     * otherwise every airspace containing the point is listed in a dialog. selectedAirspaces is
     * cleared before the last two cases, so it stays empty when nothing contains the point.
     */
    public final void onTapInfo(final Point2d tap) {
        // We need to show an infowindow if we are hovering a specific item
        Point2d geoPin = mapControl.geoPointFromScreen(tap);
        AppState.getInstance().selectedPoint = geoPin;
        // Search for Sigmets
        for (AreaVector sigmet : sigmetAreas) {
            // SIGMETs are checked first, and a hit ends the tap without touching
            // selectedAirspaces.
            if (sigmet.pointInside(geoPin)) {
                // Display the infoBox only
                SigmetFragment fragment = new SigmetFragment();
                fragment.selectedSigmet = (NoticeItem) sigmet.data;
                fragment.show(activity.getSupportFragmentManager(), "InfoWindowSigmet");
                return;
            }
        }
        AppState.getInstance().selectedAirspaces.clear();
        // Tapping a displayed espace hides it
        for (AreaVector area : espaceAreas) {
            if (area.pointInside(geoPin)) {
                updateEspaces(null);
                return;
            }
        }

        // Otherwise, list the airspaces containing the tapped point
        for (AirspaceZone airspace : AppState.getInstance().airspaces) {
            // geoPin is in radians with x as longitude, so it is converted and passed latitude
            // first.
            if (airspace.containsPoint(Math.toDegrees(geoPin.getY()), Math.toDegrees(geoPin.getX()))) {
                AppState.getInstance().selectedAirspaces.add(airspace);
            }
        }
        if(AppState.getInstance().selectedAirspaces.size() != 0) {
            new AirspaceListFragment().show(activity.getSupportFragmentManager(),
                    "InfoWindowEspaces");
        }
    }

    /**
     * Draws the speed vector ahead of the aircraft and the time markers along it, replacing the
     * previous objects. Nothing happens before addLocationMarker has created the aircraft marker.
     */
    public final void updateHeadingLine() {
        if (locationMarker == null) {
            return;
        }
        // Draw segment based on the current heading and location
        // Point2d(radians longitude, radians latitude)
        Point2d startPoint = Point2d.FromDegrees(AppState.getInstance().origin.longitude,
                AppState.getInstance().origin.latitude);

        // Linear segment
        LatLon gcPoint = FileUtils.destinationLatLon(
                AppState.getInstance().origin.latitude,
                AppState.getInstance().origin.longitude,
                AppState.getInstance().origin.track,
                AppState.getInstance().origin.getSpeed() * 1.0 / 3.0
        );

        // The segment ends where the track leads after speed times 1/3; with the n_minutes / 60
        // used below this is 20 minutes of travel, for example a speed of 120 gives 40.
        Point2d outlines[] = new Point2d[]{
                startPoint,
                Point2d.FromDegrees(gcPoint.longitude, gcPoint.latitude),
        };

        VectorObject linear = new VectorObject();
        linear.addLinear(outlines);
        // Remove old linear
        ComponentObject oldOBJA = headingLineA;
        ComponentObject oldOBJB = headingLineB;
        headingLineB = mapControl.addWideVector(linear, mapStyles.speedLine,
                MaplyBaseController.ThreadMode.ThreadAny);
        headingLineA = mapControl.addWideVector(linear, mapStyles.speedOutline,
                MaplyBaseController.ThreadMode.ThreadAny);
        // Remove only old objects
        mapControl.removeObject(oldOBJA, MaplyBaseController.ThreadMode.ThreadAny);
        mapControl.removeObject(oldOBJB, MaplyBaseController.ThreadMode.ThreadAny);

        double normalizedHeading = FileUtils.computeAngle(AppState.getInstance().origin.track, false);
        ArrayList<ScreenMarker> markers = new ArrayList<>();
        ArrayList<ScreenLabel> labels = new ArrayList<>();
        Point2d locationScreenPixel = mapControl.screenPointFromGeo(locationMarker.loc);
        // Each marker carries its minute count in userObject, as set by buildHeadingMarkers: 2, 3,
        // 5, 10 and 15.
        for (int index = 0; index < headingMarkerList.size(); index++) {
            ScreenMarker pnt = headingMarkerList.get(index);
            // Recalculate markers position to fit the current heading
            int n_minutes = (int) pnt.userObject;
            gcPoint = FileUtils.destinationLatLon(
                    AppState.getInstance().origin.latitude,
                    AppState.getInstance().origin.longitude,
                    AppState.getInstance().origin.track,
                    AppState.getInstance().origin.getSpeed() * n_minutes / 60.0
            );
            Point2d markerPos = mapControl.screenPointFromGeo(
                    Point2d.FromDegrees(gcPoint.longitude, gcPoint.latitude));
            double distanceFromScreenLocation = Math.abs(
                    locationScreenPixel.getX() - markerPos.getX());
            double distanceFromScreenLocationY = Math.abs(
                    locationScreenPixel.getY() - markerPos.getY());
            // Skip markers too close to the location marker
            if (distanceFromScreenLocation > (60.0f * AppSettings.getInstance().density) ||
                    distanceFromScreenLocationY > (60.0f * AppSettings.getInstance().density)) {
                // A marker is kept when it lies more than 60 density pixels from the aircraft
                // marker along either screen axis; with density 2 that is 120 pixels, so at low
                // speed the nearer markers drop out.
                pnt.loc = Point2d.FromDegrees(gcPoint.longitude, gcPoint.latitude);
                if (!AppSettings.getInstance().prefs.getString("VECTEUR_STYLE", "BULLES").equals("BULLES")) {
                    // Labels are only used outside the bubble style, where the marker itself
                    // carries no number; headingLabelList is indexed in step with
                    // headingMarkerList.
                    ScreenLabel label = headingLabelList.get(index);
                    // Rotation
                    pnt.rotation = FileUtils.computeAngle(AppState.getInstance().origin.track + 90.0, false);
                    label.loc = Point2d.FromDegrees(gcPoint.longitude, gcPoint.latitude);
                    // Width
                    String labelStr = label.text;
                    mapStyles.textPaint.getTextBounds(labelStr, 0, labelStr.length(),
                            mapStyles.textBounds);
                    // alpha is half the text box; the adjusted values add the share of the text
                    // width and of 1.35 times its height that the heading turns across the
                    // segment.
                    double alpha_x = mapStyles.textBounds.width() / 2.0f;
                    double alpha_y = -mapStyles.textBounds.height() / 2.0f;
                    double adjusted_h_x =
                            alpha_x + Math.abs(Math.sin(normalizedHeading) * mapStyles.textBounds.width());
                    double adjusted_h_y = alpha_y + Math.abs(Math.cos(normalizedHeading) *
                            mapStyles.textBounds.height()) * 1.35;
                    // Keep label text beside the segment
                    Point2d p = new Point2d();
                    // In north-up mode the label goes left of the segment for tracks from 0 to 90
                    // and from 180 to 270, and right at twice adjusted_h_x otherwise; tracks of
                    // exactly 90 or 270 take the left case.
                    if (!AppSettings.getInstance().northUp) {
                        // When the heading is upward
                        p.setValue(-mapStyles.textBounds.width() * 0.66, 0);
                    } else if ((0 <= AppState.getInstance().origin.track && AppState.getInstance().origin.track <= 90) ||
                            (180 <= AppState.getInstance().origin.track && AppState.getInstance().origin.track <= 270)) {
                        // When the map is north up
                        p.setValue(-adjusted_h_x, adjusted_h_y);
                    } else {
                        p.setValue(2 * adjusted_h_x, adjusted_h_y);
                    }
                    label.offset = p;
                    labels.add(label);
                }
                markers.add(pnt);
            }
        }

        // Check if we need to show the marker or not
        boolean isHidden = AppSettings.getInstance().prefs.getInt("STROKE_LINESPEED",7) == 0;
        // A STROKE_LINESPEED of 0 hides markers and labels: the old objects are still removed, but
        // nothing new is added.
        ComponentObject oldMarkers = headingMarkers;
        if (markers.size() != 0 && !isHidden) {
            headingMarkers = mapControl.addScreenMarkers(markers, mapStyles.markerBottom,
                    MaplyBaseController.ThreadMode.ThreadAny);
        }
        mapControl.removeObject(oldMarkers,
                MaplyBaseController.ThreadMode.ThreadAny);

        ComponentObject oldLabels = headingLabels;
        if (labels.size() != 0 && !isHidden) {
            headingLabels = mapControl.addScreenLabels(labels, mapStyles.speedLabel,
                    MaplyBaseController.ThreadMode.ThreadAny);
        }
        mapControl.removeObject(oldLabels,
                MaplyBaseController.ThreadMode.ThreadAny);
    }

    /**
     * Removes the METAR and TAF markers, the SIGMET labels and both SIGMET vector objects, and
     * empties sigmetAreas; the first three go through removeObjectSafe, which also closes any open
     * callout.
     */
    public final void clearOverlays() {
        removeObjectSafe(sourceMarkerObject);
        sourceMarkerObject = null;
        removeObjectSafe(meteoMarkerObject);
        meteoMarkerObject = null;
        removeObjectSafe(sigmetLabelObject);
        sigmetLabelObject = null;
        if (sigmetWideVectors != null) {
            mapControl.removeObject(sigmetWideVectors, MaplyBaseController.ThreadMode.ThreadAny);
        }
        if (sigmetVectors != null) {
            mapControl.removeObject(sigmetVectors, MaplyBaseController.ThreadMode.ThreadAny);
        }
        sigmetWideVectors = null;
        sigmetVectors = null;
        sigmetAreas.clear();
    }

    /**
     * Fills headingMarkerList and headingLabelList with one entry each for 2, 3, 5, 10 and 15
     * minutes, in the same order. In the BULLES style each marker is a circle showing its number,
     * cached per number in rotationCache; in any other style every marker shares one short line
     * icon kept in pendingIcon. Positions are set later by updateHeadingLine.
     */
    public final void buildHeadingMarkers() {
        headingMarkerList.clear();
        headingLabelList.clear();
        // Build list of Heading Markers
        int minuteList[] = {2, 3, 5, 10, 15};
        for (int n_minutes : minuteList) {
            ScreenMarker markerGreen = new ScreenMarker();
            markerGreen.userObject = n_minutes;

            // VECTEUR_STYLE defaults to BULLES, the bubble style.
            if (AppSettings.getInstance().prefs.getString("VECTEUR_STYLE", "BULLES").equals("BULLES")) {
                // Bubble with the number of minutes
                String key = String.valueOf(n_minutes);
                HashMap<String, Bitmap> bubbles = iconCache.rotationCache;
                if (!bubbles.containsKey(key)) {
                    int unit = Math.max(1, (int) AppSettings.getInstance().density);
                    int size = unit * 30;
                    Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    float center = size / 2.0F;
                    float radius = unit * 12;
                    canvas.drawCircle(center, center, radius, paint);
                    paint.setStrokeWidth(unit * 2.5F);
                    // The outline and text color is entry LOCATION_MARKER minus 1 of
                    // locationColors, so the default setting 6 uses index 5.
                    paint.setColor(AppSettings.getInstance().locationColors.get(
                            AppSettings.getInstance().prefs.getInt("LOCATION_MARKER", 6) - 1));
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(center, center, radius, paint);
                    Paint textPaint = new Paint();
                    textPaint.setColor(AppSettings.getInstance().locationColors.get(
                            AppSettings.getInstance().prefs.getInt("LOCATION_MARKER", 6) - 1));
                    textPaint.setTextSize(unit * 17);
                    textPaint.setAntiAlias(true);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(key, 0, key.length(), bounds);
                    // Subtracting bounds.left and bounds.bottom corrects for the glyph box's
                    // offset from the drawing origin, so the number sits centered in the circle.
                    canvas.drawText(key, center - bounds.width() / 2.0F - bounds.left,
                            bounds.height() / 2.0F + center - bounds.bottom, textPaint);
                    bubbles.put(key, output);
                    markerGreen.image = output;
                } else {
                    markerGreen.image = bubbles.get(key);
                }
            } else {
                if (iconCache.pendingIcon == null) {
                    // Short line icon
                    int unit = Math.max(1, (int) AppSettings.getInstance().density);
                    // The line icon is 22 units square with a 5-unit line across its middle. Once
                    // built, both this icon and the bubbles stay cached, so a later change of
                    // LOCATION_MARKER does not recolor them.
                    int radius = unit * 22;
                    Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
                    Canvas canvas2 = new Canvas(output);

                    // Compute the path!
                    Path path = new Path();
                    path.moveTo(0, radius / 2.0f);
                    path.lineTo(radius, radius / 2.0f);

                    Paint linePaint = new Paint();
                    linePaint.setColor(AppSettings.getInstance().locationColors.get(
                            AppSettings.getInstance().prefs.getInt("LOCATION_MARKER", 6) - 1));
                    linePaint.setStrokeWidth(unit * 5);
                    linePaint.setAntiAlias(true);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setStrokeJoin(Paint.Join.BEVEL);
                    linePaint.setStrokeCap(Paint.Cap.SQUARE);
                    canvas2.drawPath(path, linePaint);
                    iconCache.pendingIcon = output;
                }
                markerGreen.image = iconCache.pendingIcon;
            }
            markerGreen.size = new Point2d(markerGreen.image.getWidth(),
                    markerGreen.image.getHeight());
            markerGreen.selectable = false;
            headingMarkerList.add(markerGreen);

            ScreenLabel label = new ScreenLabel();
            label.text = String.valueOf(n_minutes);
            label.layoutImportance = Float.MAX_VALUE;
            headingLabelList.add(label);
        }
    }

    /**
     * Fits the view to a box given in degrees: the box grows by 10 percent, the controller finds
     * the height that shows it from its middle, and the view moves there in half a second.
     */
    public final void animateToBounds(double minLat, double maxLat, double minLon, double maxLon) {
        Mbr mbr = new Mbr(
                new Point2d(Math.toRadians(minLon), Math.toRadians(minLat)),
                new Point2d(Math.toRadians(maxLon), Math.toRadians(maxLat)));
        mbr.expandByFraction(0.1);
        double height = mapControl.findHeightToViewBounds(mbr, mbr.middle());
        mapControl.animatePositionGeo(mbr.middle().getX(), mbr.middle().getY(), height, 0.5);
    }

    /**
     * Doubles the height over 0.2 seconds; zoomIn below halves it. Both do nothing without a
     * controller or a position.
     */
    public final void zoomOut() {
        MapController mapControl = this.mapControl;
        if (mapControl == null)
            return;
        final Point3d cur = mapControl.getPositionGeo();
        if (cur == null)
            return;
        this.mapControl.animatePositionGeo(cur.getX(), cur.getY(), cur.getZ() * 2, 0.2);
    }

    public final void zoomIn() {
        MapController mapControl = this.mapControl;
        if (mapControl == null)
            return;
        final Point3d cur = mapControl.getPositionGeo();
        if (cur == null)
            return;
        this.mapControl.animatePositionGeo(cur.getX(), cur.getY(), cur.getZ() / 2.0, 0.2);
    }

    /**
     * Removes the open callout and forgets it; nothing happens when none is open.
     */
    public final void cancelTask() {
        if (pendingTask != null) {
            // Only if a task is running
            pendingTask.remove();
            pendingTask = null;
        }
    }

    /**
     * Creates every list and cache the other methods use, before the controller starts. The seven
     * label lists line up with waypoint color codes 0 to 6 and with labelPalette. Returns the base
     * controller's content view as the fragment view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Load list
        adMarkers = new ArrayList<>();
        ulmMarkers = new ArrayList<>();
        heliMarkers = new ArrayList<>();
        vfrMarkers = new ArrayList<>();
        uwMarkers = new ArrayList<>();
        uwLabelLists = new ArrayList<>();
        uwLabelObjects = new ArrayList<>();
        waypointMarkers = new ArrayList<>();
        waypointLines = new ArrayList<>();
        sigmetAreas = new ArrayList<>();
        supAipAreas = new ArrayList<>();
        activeZones = new ArrayList<>();
        espaceAreas = new ArrayList<>();
        customAreas = new ArrayList<>();
        stickers = new ArrayList<>();
        selectedMarkers = new ArrayList<>();
        headingMarkerList = new ArrayList<>();
        headingLabelList = new ArrayList<>();
        displayedFonds = new LinkedHashMap<>();
        liveTracePoints = new ArrayList<>();
        externalMarkers = new ArrayList<>();
        externalLabels = new ArrayList<>();
        externalTracks = new ArrayList<>();

        // One label list per user waypoint color
        for (int i = 0; i < 7; i++) {
            uwLabelLists.add(new ArrayList<>());
        }

        iconCache = new MarkerIconCache();
        mapStyles = new MapStyles();
        // uwFilter is created without an activity; updateUwMarkers calls loadFilter on it before
        // each rebuild.
        uwFilter = new FrameDecoder((MainActivity) null);

        return baseControl.getContentView();
    }

    /**
     * Vibrates for 100 ms as feedback for long-press actions; nothing happens when the service is
     * not available.
     */
    public final void vibrate() {
        Vibrator vibe = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibe != null) {
            vibe.vibrate(100L);
        }
    }

    /**
     * Enables the scale bar and asks it to redraw on every map move.
     */
    @Override
    public final void mapDidMove(MapController mapController, Point3d[] points, boolean b) {
        ((ScaleView) activity.findViewById(R.id.scale_view)).enabled = true;
        ((ScaleView) activity.findViewById(R.id.scale_view)).invalidate();
    }

    /**
     * Runs once the controller is up: takes over gestures, draws the aircraft and the marker
     * groups, starts UiTaskRunnable with code 14 on a thread, and only then marks the fragment
     * ready and reads the activity, throwing when it is null. The view opens at the saved position
     * if there is one, else at the aircraft origin; then the saved maps load and the route is
     * drawn when it has points.
     */
    @Override
    public final void controlHasStarted() {
        MapController mapControl = this.mapControl;
        mapControl.gestureDelegate = this;
        // Rotation gestures are off; in this class the heading only changes through
        // alignMapHeading and resetHeading.
        mapControl.setAllowRotateGesture(false);

        addLocationMarker();
        buildHeadingMarkers();

        updateAdMarkers();
        updateUlmMarkers();
        updateHeliMarkers();
        updateVfrMarkers();
        updateUwMarkers();
        final Handler h = new Handler();
        updateCustomVectors(null);

        final Thread thr = new Thread(new UiTaskRunnable(this, 14, h));
        thr.start();

        // controlReady is set after the start-up markers are added and the thread is launched, so
        // isReady reports false until then.
        controlReady = true;
        activity = (MainActivity) getActivity();
        if (activity == null) {
            throw new RuntimeException("MainActivity is null");
        }

        // Saved latitude and longitude are degrees; they are written into initialPosition of the
        // fragment the activity returns, as radians with longitude as x, the same layout read
        // below.
        if (activity.savedState != null) {
            // Restore the saved map view
            MapFragment f = activity.getMapFragment();
            double latitude = activity.savedState.getDouble("MAPVIEW_LAST_LAT");
            double longitude = activity.savedState.getDouble("MAPVIEW_LAST_LON");
            double zoom = activity.savedState.getDouble("MAPVIEW_LAST_ZOOM");
            f.initialPosition = new Point3d(Math.toRadians(longitude), Math.toRadians(latitude), zoom);
        }

        // Position
        if (initialPosition == null) {
            animateTo(AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, 0.0077);
        } else {
            animateTo(Math.toDegrees(initialPosition.getY()),
                    Math.toDegrees(initialPosition.getX()),
                    initialPosition.getZ());
        }

        FondsListView view = (FondsListView) activity.findViewById(R.id.list_fonds);
        view.refreshFonds(true);
        view.loadSavedFonds();
        // Show
        activity.refreshNavigationInfo(true);

        // Loads waypoint list at start
        if (AppState.getInstance().navigation.points.size() != 0 &&
                activity.getMapFragment() != null) {
            activity.getMapFragment().refreshWaypoints();
        }

        Log.d("MainActivity", "MapFragment is ready!");
    }

    /**
     * Moves the map so the aircraft sits at a target screen spot, provided auto-centering is on,
     * the aircraft marker exists, seven seconds have passed since startTime and the map container
     * has a size. In track-up mode the target is the horizontal center, two marker heights above
     * the bottom. In north-up mode at a speed of 3 or more the target moves away from the
     * direction of travel, leaving more map ahead; below that speed it is the center.
     */
    public final void recenterIfNeeded() {
        // Center the map if needed
        if (locationMarker == null) {
            return;
        }
        if (!AppSettings.getInstance().autoCenter) {
            // Not wanting to center the map with the current location
            return;
        }
        if (System.currentTimeMillis() - startTime <= 7000) {
            // Don't move the app right now
            return;
        }

        // Compute the shifting of the map needed to put the current location
        RelativeLayout layout = ((RelativeLayout) activity.findViewById(R.id.container_map));
        if (layout == null) {
            // No view.. not possible
            return ;
        }
        float windowWidth = layout.getWidth();
        float windowHeight = layout.getHeight();
        if (windowWidth == 0 || windowHeight == 0) {
            // .. not possible
            return;
        }

        // For track 0 markerTop is half the height and markerLeft 0, so the target Y becomes h/2 +
        // 0.35h = 0.85h, near the bottom; for track 90 markerLeft is w/2 and the target X becomes
        // w/2 - 0.25w = 0.25w, on the left.
        double markerTopInWindow = (windowHeight / 2.0F) * Math.cos(Math.toRadians(AppState
                .getInstance().origin.track));
        double markerLeftInWindow = (windowWidth / 2.0F) * Math.sin(Math.toRadians(AppState
                .getInstance().origin.track));

        double forcedMapCenterX = windowWidth / 2;
        double forcedMapCenterY = windowHeight / 2;
        // Map move due to heading
        forcedMapCenterY += markerTopInWindow * 0.7f;
        forcedMapCenterX -= markerLeftInWindow * 0.5d;
        double xPosition = windowWidth / 2;
        double yPosition = windowHeight / 2;

        if (!AppSettings.getInstance().northUp) {
            xPosition = windowWidth / 2;
            yPosition = windowHeight - (locationMarker.image.getHeight() * 2);
        } else if (AppState.getInstance().origin.getSpeed() >= 3) {
            xPosition = forcedMapCenterX;
            yPosition = forcedMapCenterY;
        }
        Point2d currentScreen2d = mapControl.screenPointFromGeo(locationMarker.loc);
        // No move when the aircraft is already within 7 percent of the width and of the height
        // from the target.
        if (Math.abs(xPosition - currentScreen2d.getX()) < 0.07f * windowWidth &&
                Math.abs(yPosition - currentScreen2d.getY()) < 0.07f * windowHeight) {
            // Already centered
            return;
        }
        // The geo point under the current position minus the target plus the center becomes the
        // new view center, which shifts the map by exactly the offset that brings the aircraft
        // onto the target; the height is kept.
        double deltaPositionX = currentScreen2d.getX() - xPosition + windowWidth / 2;
        double deltaPositionY = currentScreen2d.getY() - yPosition + windowHeight / 2;

        Point2d newMapCenter = mapControl.geoPointFromScreen(new Point2d(deltaPositionX,
                deltaPositionY));
        mapControl.animatePositionGeo(newMapCenter.getX(), newMapCenter.getY(),
                mapControl.getPositionGeo().getZ(), 0.1d);
    }

    /**
     * Any open callout is closed as soon as the map starts to move.
     */
    @Override
    public final void mapDidStartMoving(MapController mapController, boolean b) {
        cancelTask();
    }

    /**
     * After each move the zoom-dependent marker groups are shown or hidden, the chart check thread
     * may start, and the automatic base map follows the new zoom.
     */
    @Override
    public final void mapDidStopMoving(MapController mapController, Point3d[] points, boolean b) {
        updateAdMarkers();
        updateUlmMarkers();
        updateHeliMarkers();
        updateVfrMarkers();
        updateUwMarkers();
        startVacThread();
        updateAutomaticFond();
    }

    /**
     * Takes degrees and passes radians with longitude first, animating over 0.4 seconds; nothing
     * happens without a controller.
     */
    public final void animateTo(double latitude, double longitude, double zoom) {
        MapController mapControl = this.mapControl;
        if(mapControl == null) {
            return;
        }
        mapControl.animatePositionGeo(Math.toRadians(longitude), Math.toRadians(latitude), zoom, 0.4);
    }

    /**
     * Cycles through the screen markers under a tap. selectedMarkers holds the markers picked
     * under this spot, most recent last. A tap whose first marker is not in that list starts over
     * with it; otherwise the first marker not yet picked is shown, or, when all were picked, the
     * one picked longest ago, and it moves to the end. With markers A and B the first tap shows A,
     * the second B and the third A again. The map then centers on it and DispatchRunnable with
     * code 8 runs 300 ms later.
     */
    @Override
    public final void userDidSelect(MapController view, SelectedObject[] selectedObjects, Point2d selectLoc, Point2d largestVisualPick) {
        ScreenMarker toShow = null;

        ArrayList<ScreenMarker> selectedScreenMarkers = new ArrayList<>();
        for (SelectedObject selectedObject : selectedObjects) {
            if (selectedObject.selObj instanceof ScreenMarker) {
                selectedScreenMarkers.add((ScreenMarker) selectedObject.selObj);
            }
        }
        if (selectedScreenMarkers.size() == 0) {
            return;
        }

        if (selectedMarkers.size() == 0 || !selectedMarkers.contains(selectedScreenMarkers.get(0))) {
            // New selection
            selectedMarkers.clear();
            selectedMarkers.add(selectedScreenMarkers.get(0));
            toShow = selectedScreenMarkers.get(0);
        } else {
            toShow = null;
            // Check for non used yet
            for (ScreenMarker marker : selectedScreenMarkers) {
                if (!selectedMarkers.contains(marker)) {
                    toShow = marker;
                    break;
                }
            }
            if (toShow == null) {
                // Search for the oldest
                int index = -1;
                for (ScreenMarker marker : selectedScreenMarkers) {
                    int t = selectedMarkers.indexOf(marker);
                    if (index == -1 || t < index) {
                        index = t;
                        toShow = marker;
                    }
                }
            }
            if (toShow != null) {
                // Maintain dynamic list
                selectedMarkers.remove(toShow);
                selectedMarkers.add(toShow);
            }
        }
        // A chosen marker without userObject still changes selectedMarkers but opens nothing.
        if (toShow != null && toShow.userObject != null) {
            view.animatePositionGeo(toShow.loc.getX(), toShow.loc.getY(),
                    view.getPositionGeo().getZ(), 0.1);
            new Handler().postDelayed(
                    new DispatchRunnable(this, view, toShow, 8), 300L);
        }

    }

    /**
     * Ignored when DISABLE_LONGPRESS is 1, GPS is on and speed is 10 or more. A long press on a
     * route point starts dragging it; otherwise a press near a route leg inserts a point there
     * through PointInsertRunnable, and anywhere else MapTask with code 3 adds one. Insertion and
     * addition run on a new thread behind a progress dialog.
     */
    @Override
    public final void userDidLongPress(MapController view, SelectedObject[] selectedObjects, Point2d loc, Point2d largestVisualPick) {
        if (AppSettings.getInstance().prefs.getInt("DISABLE_LONGPRESS", 1) == 1 && AppSettings.getInstance().gpsEnabled &&
                AppState.getInstance().origin.getSpeed() >= 10) {
            // No long pressing
            return;
        }

        if (selectedObjects != null && selectedObjects.length != 0) {
            for (SelectedObject selectedObject : selectedObjects) {
                // Only markers whose userObject is a NavPoint start a drag, and in this class
                // those are the MapScreenMarker objects made by refreshWaypoints, so the cast
                // below holds.
                if (((selectedObject.selObj instanceof ScreenMarker)) &&
                        ((ScreenMarker) selectedObject.selObj).userObject instanceof NavPoint) {
                    // User wants to move the waypoint
                    MapScreenMarker pnt = (MapScreenMarker) selectedObject.selObj;
                    selectingPoint = true;
                    selectedWaypointMarker = pnt;
                    dragMarker = new MapScreenMarker();
                    dragMarker.image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_waypoint_smallest);
                    dragMarker.size = new Point2d(dragMarker.image.getWidth(), dragMarker.image
                            .getHeight());
                    dragMarker.selectable = true;
                    dragMarker.offset = new Point2d(0.0, dragMarker.image.getHeight() / 2.0F);
                    // The drag marker is placed from the point's current screen position, which
                    // moveDragMarker also shifts upward and writes back into the NavPoint.
                    moveDragMarker(mapControl.screenPointFromGeo(selectedWaypointMarker.loc));
                    mapControl.removeObject(selectedWaypointMarker.component, MaplyBaseController.ThreadMode
                            .ThreadAny);
                    vibrate();

                    return;
                }
            }
        }

        // The user is adding a new point to the list
        // Check whether the press is near an existing route segment
        Point2d geoLoc = mapControl.geoPointFromScreen(largestVisualPick);

        // Legs are tested from the last one back to the first, so where legs overlap on screen the
        // later leg gets the new point; i is handed to PointInsertRunnable as the index of the
        // leg's end point.
        for (int i = AppState.getInstance().navigation.points.size() - 1; i > 0; i--) {
            NavPoint next = AppState.getInstance().navigation.points.get(i);
            NavPoint current = AppState.getInstance().navigation.points.get(i - 1);
            if (isNearSegment(new LatLon(current.latitude, current.longitude),
                    new LatLon(next.latitude, next.longitude), largestVisualPick, 0)) {
                // It is near the segment so we add a waypoint here
                // Compute positions between the two points (i) and (i-1)
                double course = FileUtils.bearing(current.latitude, current.longitude,
                        next.latitude, next.longitude, false);

                // The new point lies on the leg course: projectedDistance combines the angle
                // between the leg course and the bearing to the pressed spot with the distance in
                // NM from the leg start to that spot.
                double distance = FileUtils.projectedDistance(
                        Math.abs(course - FileUtils
                                .bearing(
                                        current.latitude, current.longitude,
                                        geoLoc.toDegrees().getY(),
                                        geoLoc.toDegrees().getX(),
                                        false)),
                        FileUtils
                                .haversineDistance(
                                        current.latitude, current.longitude,
                                        geoLoc.toDegrees().getY(),
                                        geoLoc.toDegrees().getX(),
                                        "NM"));
                LatLon newPnt = FileUtils.destinationLatLon(current.latitude,
                        current.longitude, course, distance);
                final Handler h = new Handler();
                final ProgressDialog p = new ProgressDialog(getActivity());
                p.setTitle("Insertion du nouveau point");
                p.setMessage(getResources().getText(R.string.please_wait));
                p.setCancelable(false);
                p.show();

                final Thread thr = new Thread(new PointInsertRunnable(this, newPnt,
                        i, h, p));
                thr.start();

                vibrate();
                return;
            }
        }

        final Handler h = new Handler();
        final ProgressDialog p = new ProgressDialog(getActivity());
        p.setTitle("Ajout du nouveau point");
        p.setMessage(getResources().getText(R.string.please_wait));
        p.setCancelable(false);
        p.show();
        // MapTask receives the raw screen location loc rather than the converted geoLoc.
        final Thread thr = new Thread(new MapTask(this, loc, h, p, 3));
        thr.start();

        vibrate();
    }

    /**
     * Tests in screen pixels whether loc lies within 35 times the integer density of the segment
     * between two geo points. loc is projected onto the segment: param is the position along it,
     * clamped to its ends, and a zero-length segment uses its start. For example with a segment
     * from (0,0) to (100,0) and loc (50,20), param is 0.5, the closest point (50,0) and the
     * distance 20. When not near, the test repeats on the half from the start to the geographic
     * midpoint, at most five levels deep.
     */
    public final boolean isNearSegment(LatLon segmentStart, LatLon segmentEnd, Point2d loc, int
            recursion) {
        if (recursion > 5) {
            // To avoid stackoverflow with too many recursive calls
            return false;
        }

        Point2d startPoint = mapControl.screenPointFromGeo(
                Point2d.FromDegrees(segmentStart.longitude, segmentStart.latitude));
        Point2d endPoint = mapControl.screenPointFromGeo(
                Point2d.FromDegrees(segmentEnd.longitude, segmentEnd.latitude));

        double x = loc.getX();
        double y = loc.getY();
        double x1 = startPoint.getX();
        double y1 = startPoint.getY();
        double x2 = endPoint.getX();
        double y2 = endPoint.getY();

        double A = x - x1;
        double B = y - y1;
        double C = x2 - x1;
        double D = y2 - y1;

        double dot = A * C + B * D;
        double len_sq = C * C + D * D;
        double param = -1;
        if (len_sq != 0) //in case of 0 length line
            param = dot / len_sq;

        double xx, yy;

        if (param < 0) {
            xx = x1;
            yy = y1;
        } else if (param > 1) {
            xx = x2;
            yy = y2;
        } else {
            xx = x1 + param * C;
            yy = y1 + param * D;
        }

        double dx = x - xx;
        double dy = y - yy;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // Density is cut to an integer first, so a density of 2.75 gives a threshold of 70 pixels
        // and 1.5 gives 35.
        if (distance < 35 * (int) getResources().getDisplayMetrics().density) {
            return true;
        }

        // Check again with the first half of the segment
        LatLon halfSegment = FileUtils.midpoint(segmentStart.latitude, segmentStart.longitude,
                segmentEnd.latitude, segmentEnd.longitude);
        return isNearSegment(segmentStart, halfSegment, loc, recursion + 1);
    }

    /**
     * Moves the drag marker to a screen point shifted up by twice its image height, so it shows
     * above the touch point, writes that position straight into the selected NavPoint and redraws
     * the route line. loc itself is changed in place.
     */
    public final void moveDragMarker(final Point2d loc) {
        loc.setValue(loc.getX(),
                loc.getY() - dragMarker.image.getHeight() * 2);
        dragMarker.loc = mapControl.geoPointFromScreen(loc);
        mapControl.removeObject(dragMarker.component, MaplyBaseController.ThreadMode.ThreadAny);
        NavPoint point = (NavPoint) selectedWaypointMarker.userObject;
        // The NavPoint is updated on every move, so the route line drawn next follows the drag.
        point.latitude = dragMarker.loc.toDegrees().getY();
        point.longitude = dragMarker.loc.toDegrees().getX();
        dragMarker.component = mapControl.addScreenMarker(dragMarker, mapStyles.markerLineTrace,
                MaplyBaseController.ThreadMode.ThreadAny);
        updateRouteLine();
    }

    /**
     * Ends a drag: removes the drag marker and collects the aerodromes, ULM fields, heliports, VFR
     * points, user waypoints and navaids near the moved point. An item qualifies when it is within
     * the pixel threshold on both screen axes and less than 8 NM away. When any qualify a picker
     * dialog opens with them and the point as target; when none do, the moved position is kept
     * through replaceWaypoint.
     */
    public final void selectNearbyObjects() {
        selectingPoint = false;
        mapControl.removeObject(dragMarker.component, MaplyBaseController.ThreadMode.ThreadAny);
        final NavPoint selected = (NavPoint) selectedWaypointMarker.userObject;

        // Search all possible objects nearby the marker.
        // It means to check the distance from every selectable object to the selected object
        ArrayList stuffs = new ArrayList<>();
        Point2d screenPoint = mapControl.screenPointFromGeo(Point2d.FromDegrees(
                selected.longitude, selected.latitude));
        // The integer part of the density times 50, for example 100 pixels for a density of 2.75.
        double distanceLabelThreshold = (int) AppSettings.getInstance().density * 50;
        // Airports
        for (AirportInfo ad : AppState.getInstance().aerodromes) {
            Point2d pntS = mapControl.screenPointFromGeo(Point2d.FromDegrees(
                    ad.longitude, ad.latitude));
            if (Math.abs(screenPoint.getX() - pntS.getX()) < distanceLabelThreshold && Math.abs(
                    screenPoint.getY() - pntS.getY()) < distanceLabelThreshold) {
                double distance = FileUtils.haversineDistance(selected.latitude, selected.longitude,
                        ad.latitude, ad.longitude, "NM");
                if (distance < 8) {
                    stuffs.add(ad);
                }
            }
        }
        // ULMs
        for (UlmField ulm : AppState.getInstance().ulmBases) {
            Point2d pntS = mapControl.screenPointFromGeo(Point2d.FromDegrees(
                    ulm.longitude, ulm.latitude));
            if (Math.abs(screenPoint.getX() - pntS.getX()) < distanceLabelThreshold && Math.abs(
                    screenPoint.getY() - pntS.getY()) < distanceLabelThreshold) {
                double distance = FileUtils.haversineDistance(selected.latitude, selected.longitude,
                        ulm.latitude, ulm.longitude, "NM");
                if (distance < 8) {
                    stuffs.add(ulm);
                }
            }
        }
        // Heliport
        for (Heliport heliport : AppState.getInstance().helistations) {
            Point2d pntS = mapControl.screenPointFromGeo(Point2d.FromDegrees(
                    heliport.longitude, heliport.latitude));
            if (Math.abs(screenPoint.getX() - pntS.getX()) < distanceLabelThreshold && Math.abs(
                    screenPoint.getY() - pntS.getY()) < distanceLabelThreshold) {
                double distance = FileUtils.haversineDistance(selected.latitude, selected.longitude,
                        heliport.latitude, heliport.longitude, "NM");
                if (distance < 8) {
                    stuffs.add(heliport);
                }
            }
        }
        // VFR
        for (PathLocation vfr : AppState.getInstance().vfrPoints) {
            Point2d pntS = mapControl.screenPointFromGeo(Point2d.FromDegrees(
                    vfr.longitude, vfr.latitude));
            if (Math.abs(screenPoint.getX() - pntS.getX()) < distanceLabelThreshold && Math.abs(
                    screenPoint.getY() - pntS.getY()) < distanceLabelThreshold) {
                double distance = FileUtils.haversineDistance(selected.latitude, selected.longitude,
                        vfr.latitude, vfr.longitude, "NM");
                if (distance < 8) {
                    stuffs.add(vfr);
                }
            }
        }
        // Custom Waypoint
        for (CustomWaypoint point : AppState.getInstance().waypoints) {
            Point2d pntS = mapControl.screenPointFromGeo(Point2d.FromDegrees(
                    point.longitude, point.latitude));
            if (Math.abs(screenPoint.getX() - pntS.getX()) < distanceLabelThreshold && Math.abs(
                    screenPoint.getY() - pntS.getY()) < distanceLabelThreshold) {
                double distance = FileUtils.haversineDistance(selected.latitude, selected.longitude,
                        point.latitude, point.longitude, "NM");
                if (distance < 8) {
                    stuffs.add(point);
                }
            }
        }
        // Navaid
        for (Navaid point : AppState.getInstance().navaids) {
            Point2d pntS = mapControl.screenPointFromGeo(Point2d.FromDegrees(
                    point.longitude, point.latitude));
            if (Math.abs(screenPoint.getX() - pntS.getX()) < distanceLabelThreshold && Math.abs(
                    screenPoint.getY() - pntS.getY()) < distanceLabelThreshold) {
                double distance = FileUtils.haversineDistance(selected.latitude, selected.longitude,
                        point.latitude, point.longitude, "NM");
                if (distance < 8) {
                    stuffs.add(point);
                }
            }
        }
        if (stuffs.size() > 0) {
            ListPickerFragment aerodromePickerFragment = new ListPickerFragment();
            aerodromePickerFragment.items = stuffs;
            aerodromePickerFragment.target = selected;
            aerodromePickerFragment.show(this.activity.getSupportFragmentManager(),
                    "InfoWindowAimant");
        } else {
            // Nothing found near the point, keep the moved point
            replaceWaypoint(selected, selected.latitude,
                    selected.longitude, selected.name);
        }
        // Drag state is cleared after the dialog or task has been started; both already hold the
        // NavPoint they need.
        selectedWaypointMarker = null;
        dragMarker = null;
    }

    public final Mbr getViewBounds() {
        return mapControl.getCurrentViewGeo();
    }

    /**
     * Moves the aircraft marker to the origin and turns it by the track plus 90 through
     * computeAngle, then swaps in a new marker object, adding it before the old one is removed.
     */
    public final void alignHeading() {
        if(locationMarker == null) {
            return;
        }
        locationMarker.loc = Point2d.FromDegrees(AppState.getInstance().origin.longitude,
                AppState.getInstance().origin.latitude);
        locationMarker.rotation = FileUtils
                .computeAngle(AppState.getInstance().origin.track
                        + 90.0, false);
        ComponentObject compObj = locationMarker.component;
        locationMarker.component = mapControl.addScreenMarker(locationMarker,
                mapStyles.markerTopmost, MaplyBaseController.ThreadMode.ThreadAny);
        mapControl.removeObject(compObj, MaplyBaseController.ThreadMode.ThreadAny);
    }

    /**
     * In track-up mode turns the map to minus the track, but only when the current map heading and
     * the track differ by 5 degrees or more, so small track changes leave the map still.
     */
    public final void alignMapHeading() {
        // Track up mode: rotate the map with the current track
        if (!AppSettings.getInstance().northUp) {
            // The map heading is read in degrees, reduced modulo 360 and made positive before it
            // is compared with the track.
            double currentHeading = Math.abs(Math.toDegrees(mapControl.getHeading()) % 360.0);
            if (Math.abs(AppState.getInstance().origin.track - currentHeading) >= 5.0) {
                mapControl.setHeading(Math.toRadians(AppState.getInstance().origin.track * -1.0));
            }
        }
    }

    /**
     * Returns the current view latitude in degrees, or 46.76306 when there is no controller or
     * reading the position throws; getDefaultLon and getDefaultZoom below follow the same rule
     * with their own fallback values.
     */
    public final double getDefaultLat() {
        try {
            MapController mapControl = this.mapControl;
            if (mapControl != null) {
                return Math.toDegrees(mapControl.getPositionGeo().getY());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 46.76306;
    }

    public final double getDefaultLon() {
        try {
            MapController mapControl = this.mapControl;
            if (mapControl != null) {
                return Math.toDegrees(mapControl.getPositionGeo().getX());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2.42472;
    }

    public final double getDefaultZoom() {
        try {
            MapController mapControl = this.mapControl;
            if (mapControl != null) {
                return mapControl.getPositionGeo().getZ();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.196;
    }

    /**
     * Selects the flat map display rather than a globe.
     */
    @Override
    public final GlobeMapFragment.MapDisplayType chooseDisplayType() {
        return GlobeMapFragment.MapDisplayType.Map;
    }

    /**
     * Turns a traffic message into a RecordInfo through externalSourceCache and draws it, unless
     * it is farther than the horizontal limit or above the vertical limit. Records with enabled
     * set are drawn as a ring around the aircraft at their distance, the others as a marker at
     * their position. Each record also gets a label, matched by title, with relative altitude and
     * description. Every replaced object is added before its old version is removed.
     */
    public final void handleExternalSource(Object event) {
        RecordInfo record = null;
        if (event instanceof TrafficReportMessage) {
            record = externalSourceCache.updateCacheFromOffer((TrafficReportMessage) event);
        } else if (event instanceof RelativeTrafficMessage) {
            record = externalSourceCache.updateCacheFromProduct((RelativeTrafficMessage) event);
        }

        if (record == null) {
            // Parse failed or not needed
            return;
        }
        // Display only traffic within the configured horizontal and vertical limits
        double distanceToCurrent = FileUtils.haversineDistance(
                AppState.getInstance().origin.latitude,
                AppState.getInstance().origin.longitude,
                record.latitude,
                record.longitude,
                "NM");
        // Traffic farther than this many NM, 100 by default, is ignored.
        int option_hori = AppSettings.getInstance().prefs.getInt("EXTERNAL_SOURCE_OPTION_HORI", 100);
        if (distanceToCurrent > option_hori) {
            // Exclude far traffic
            return;
        }
        // Check elevation
        int elevationDiff = (int) Math.round(record.count / 0.3048);
        // record.count is converted from metres to feet (0.3048 m per ft) and compared signed.
        // Only traffic higher than the limit by more than it is dropped; a negative difference
        // always passes.
        elevationDiff = Math.round(elevationDiff);
        if (elevationDiff > AppSettings.getInstance().prefs.getInt("EXTERNAL_SOURCE_OPTION_VERT", 5000)) {
            // Exclude too high traffic for vertical
            return;
        }

        Point2d offsetPoint;
        if (record.enabled) {
            // No position: draw a ring at the traffic distance around the current location

            AirspaceVector current = null;
            // The earlier ring with the same title is found first but removed only after the new
            // ring has been drawn.
            for (AirspaceVector marker : externalTracks) {
                if (marker.style.title.equals(record.title)) {
                    current = marker;
                    break;
                }
            }
            AirspaceVector airspaceVector = new AirspaceVector();
            externalTracks.add(airspaceVector);
            airspaceVector.style = record;

            ArrayList<Point2d> vectors = new ArrayList<>();
            double lat = AppState.getInstance().origin.latitude;
            double lon = AppState.getInstance().origin.longitude;

            // 37 points from 0 to 360 degrees in 10 degree steps, so the first and last coincide
            // and the ring closes; each lies at the traffic distance from the aircraft.
            for (int i = 0; i <= 360; i += 10) {
                LatLon pos = FileUtils.destinationLatLon(lat, lon,
                        i, distanceToCurrent);
                vectors.add(new Point2d(Math.toRadians(pos.longitude), Math.toRadians(pos.latitude)));
            }
            airspaceVector.addLinear(vectors.toArray(new Point2d[vectors.size()]));
            airspaceVector.recent = true;
            replaceTrackVectors(airspaceVector, mapStyles.lineCyan, mapStyles.lineBlack);
            // Remove the previous ring of this traffic
            if (current != null) {
                ComponentObject old1 = current.component;
                ComponentObject old2 = current.outlineComponent;
                mapControl.removeObject(old1, MaplyBaseController.ThreadMode.ThreadAny);
                mapControl.removeObject(old2, MaplyBaseController.ThreadMode.ThreadAny);
                externalTracks.remove(current);
            }
            // A ring has no marker to step around, so its label sits exactly at the record
            // position.
            offsetPoint = new Point2d(0.0, 0.0);

        } else {
            MapScreenMarker current = null;
            for (MapScreenMarker marker : externalMarkers) {
                if (((RecordInfo) marker.userObject).title.equals(record.title)) {
                    current = marker;
                    break;
                }
            }
            // A marker is reused by title, and a new one is created only for an unseen title; its
            // previous object is removed after the new one is added.
            if (current == null) {
                current = new MapScreenMarker();
                externalMarkers.add(current);
            }
            current.userObject = record;
            current.loc = Point2d.FromDegrees(record.longitude, record.latitude);
            current.image = iconCache.getWindIcon(record);
            current.size = new Point2d(current.image.getWidth(), current.image.getHeight());
            current.selectable = false;
            current.rotation = 1e-7;
            current.recent = true;
            ComponentObject old = current.component;
            current.component = mapControl.addScreenMarker(current,
                    mapStyles.markerMeasure, MaplyBaseController.ThreadMode.ThreadAny);
            mapControl.removeObject(old, MaplyBaseController.ThreadMode.ThreadAny);
            // Keep the label beside the traffic icon
            offsetPoint = new Point2d(
                    -current.image.getWidth() / 2.5f,
                    -current.image.getHeight() / 2.5f);
        }

        // Labels are matched by title the same way, so each traffic keeps a single label.
        MapScreenLabel currentLabel = null;
        for (MapScreenLabel marker : externalLabels) {
            if (((RecordInfo) marker.userObject).title.equals(record.title)) {
                currentLabel = marker;
                break;
            }
        }
        if (currentLabel == null) {
            currentLabel = new MapScreenLabel();
            externalLabels.add(currentLabel);
        }
        currentLabel.userObject = record;
        // Relative altitude in hundreds of feet with climb/descent arrow
        String relStr = "";
        // An arrow is added when index is beyond 64 in either direction: up for positive, down for
        // negative.
        if (Math.abs(record.index) > 64) {
            relStr += record.index > 0 ? "↑" : "↓";
        }
        // Relative altitude in hundreds of feet, truncated toward zero: 304.8 m gives 1000 ft and
        // +10, while -100 m gives -328 ft and -3; zero and negative values take a minus sign.
        elevationDiff = (int) Math.round(record.count / 0.3048);
        elevationDiff /= 100;
        if (elevationDiff > 0) {
            relStr = "+" + Math.abs(elevationDiff) + relStr;
        } else {
            relStr = "-" + Math.abs(elevationDiff) + relStr;
        }
        // The label has two lines: altitude with its arrow, then record.description, for example
        // +10↑ above the description.
        relStr += "\n" + record.description;
        currentLabel.text = relStr;
        currentLabel.loc = Point2d.FromDegrees(record.longitude, record.latitude);
        currentLabel.offset = offsetPoint;
        currentLabel.recent = true;
        // Finally refresh the ComponentObject with the new label to display
        ComponentObject oldExternalLabel = currentLabel.component;
        currentLabel.component = mapControl.addScreenLabel(currentLabel,
                mapStyles.labelCyan, MaplyBaseController.ThreadMode.ThreadAny);
        mapControl.removeObject(oldExternalLabel, MaplyBaseController.ThreadMode.ThreadAny);
    }

}
