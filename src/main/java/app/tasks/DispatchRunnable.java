/*
 * Runs one of several UI or data jobs, chosen by kind in run(), on three untyped slots (owner,
 * argument, extra) that each case casts to the types it expects. A kind paired with the wrong
 * objects fails with a ClassCastException. Kinds 3, 7, 10 and the default branch do their work and
 * then post a UiTaskRunnable or CheckTask to the Handler held in argument, so the follow-up runs
 * on that handler's thread. Kind 8 builds a map callout through showMarkerPopup. Kind 6 loads a
 * route into the shared AppState navigation from a GPX file, with a pull-parser fallback when the
 * binding fails.
 */
package app.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mousebird.maply.MapController;
import com.mousebird.maply.Point2d;
import com.mousebird.maply.ScreenMarker;
import com.veltedex.gpx.GpxType;
import com.veltedex.gpx.MetadataType;
import com.veltedex.gpx.RteType;
import com.veltedex.gpx.WptType;

import fr.alvatix.aviation.ActionClickListener;
import fr.alvatix.aviation.ActionClickListener3;
import fr.alvatix.aviation.CheckTask;
import fr.alvatix.aviation.AddWaypointClickListener;
import fr.alvatix.aviation.AirportInfo;
import fr.alvatix.aviation.AppState;
import fr.alvatix.aviation.FileUtils;
import fr.alvatix.aviation.Callout;
import fr.alvatix.aviation.ChartTile;
import fr.alvatix.aviation.AppSettings;
import fr.alvatix.aviation.CustomWaypoint;
import fr.alvatix.aviation.Document;
import fr.alvatix.aviation.DocumentListLoader;
import fr.alvatix.aviation.DocumentLoaderThread;
import fr.alvatix.aviation.DocFilterDialog;
import fr.alvatix.aviation.DocumentationManager;
import fr.alvatix.aviation.UlmField;
import fr.alvatix.aviation.FinishOnClickListener;
import fr.alvatix.aviation.Heliport;
import fr.alvatix.aviation.InfoWindowClickListener;
import fr.alvatix.aviation.LatLon;
import fr.alvatix.aviation.LoadingScreenActivity;
import fr.alvatix.aviation.ManageUWActivity;
import fr.alvatix.aviation.MapFragment;
import fr.alvatix.aviation.MapLayoutParams;
import fr.alvatix.aviation.MetarData;
import fr.alvatix.aviation.NavPoint;
import fr.alvatix.aviation.Navigation;
import fr.alvatix.aviation.NavigationListFragment;
import fr.alvatix.aviation.PathLocation;
import fr.alvatix.aviation.PointMenuListener;
import fr.alvatix.aviation.ProfilNavActivity;
import fr.alvatix.aviation.ProfilNavView;
import fr.alvatix.aviation.R;
import fr.alvatix.aviation.RouteEntry;
import fr.alvatix.aviation.SrtmDatabase;
import fr.alvatix.aviation.SigmetFragment;
import fr.alvatix.aviation.StringFormat;
import fr.alvatix.aviation.UiTaskRunnable;
import fr.alvatix.aviation.UserDatabase;
import fr.alvatix.aviation.WaypointInfo;
import fr.alvatix.aviation.WeatherInfo;
import fr.alvatix.aviation.WindInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.jibx.runtime.BindingDirectory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;


public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch of run(). Any value not handled by cases 3 to 10 falls to the default
     * branch, which treats owner as a ProfilNavView.
     */
    public final int kind;
    /**
     * The object the job acts on, for example a MapFragment for kind 8, a DocFilterDialog for kind
     * 3, or a file path String for kind 9.
     */
    public final Object owner;
    /**
     * For kinds 3, 7, 10 and the default branch, this is the Handler that receives the follow-up
     * task. Other kinds use it for a MapController (8), TextView (4), RouteEntry (6), Activity (9)
     * or LoadingScreenActivity (5).
     */
    public final Object argument;
    /**
     * Usually the ProgressDialog the job closes. Kind 8 uses it for a ScreenMarker, kind 4 for the
     * full text being searched, and kind 5 for the alert message.
     */
    public final Object extra;

    /**
     * Replaces the MapFragment's pending callout with a new one anchored at the marker's screen
     * position. It then fills the title, subtitle, button art and listeners according to the type
     * of the marker's userObject. It creates Handlers with new Handler(), so it must run on a
     * thread that has a Looper.
     */
    private final void showMarkerPopup() {
        MapController mapController;
        MapFragment callout = (MapFragment) this.owner;
        // The old task is cancelled before the new callout is stored in pendingTask, so the
        // fragment tracks only the newest callout.
        callout.cancelTask();
        ViewGroup contentContainer = (ViewGroup) callout.activity.findViewById(R.id.content);
        Callout callout2 = new Callout(contentContainer);
        callout.pendingTask = callout2;
        ScreenMarker marker = (ScreenMarker) this.extra;
        Point2d point = marker.loc;
        mapController = (MapController) this.argument;
        // The marker's geographic location is converted to screen pixels, because MapLayoutParams
        // anchors the view by a screen point.
        Point2d screenPoint = mapController.screenPointFromGeo(point);
        // The index is twice the marker's Y size, truncated to an int first. For example, a size Y
        // of 24.7 becomes 24 and gives 48.
        int height = 2 * ((int) marker.size.getY());
        // -2 is WRAP_CONTENT, so the callout sizes itself to its content.
        MapLayoutParams mapLayoutParams = new MapLayoutParams(-2, -2);
        mapLayoutParams.point = screenPoint;
        mapLayoutParams.index = height;
        View view2 = callout2.calloutView;
        contentContainer.addView(view2, mapLayoutParams);
        Object obj = marker.userObject;
        // The marker's object is published to AppState before any branch runs, and the same object
        // drives every type test below.
        AppState.getInstance().selectedItem = obj;
        // The local names do not follow the roles: textView is the subtitle, textView2 the title,
        // view the first button, btnInfo the second, view3 the document button and view4 the third
        // button.
        TextView textView = callout2.subtitleText;
        TextView textView2 = callout2.titleText;
        View btnInfo = callout2.secondButton;
        View view = callout2.firstButton;
        View view3 = callout2.documentButton;
        View view4 = callout2.thirdButton;
        // Airports show all four buttons and also get a row with one chart button per matching
        // chart.
        if (obj instanceof AirportInfo) {
            AirportInfo airportInfo = (AirportInfo) obj;
            textView2.setText(airportInfo.icao);
            textView.setText(airportInfo.name);
            view.setBackgroundResource(R.drawable.waypoint52);
            btnInfo.setBackgroundResource(R.drawable.info52);
            view4.setBackgroundResource(R.drawable.btn_hire);
            view3.setBackgroundResource(R.drawable.location52);
            double d7 = airportInfo.latitude;
            double d9 = airportInfo.longitude;
            String title = StringFormat.concat(airportInfo.icao, " - ", airportInfo.name);
            // The add-waypoint listener gets the airport's coordinates and an "ICAO - name" label.
            view.setOnClickListener(new AddWaypointClickListener(d7, d9, callout2, title));
            String code = airportInfo.icao;
            btnInfo.setOnClickListener(new ActionClickListener3(callout2, code, airportInfo, 4));
            view4.setOnClickListener(new InfoWindowClickListener(callout2, 2));
            callout2.loadDocument(airportInfo);
            LinearLayout linearLayout = callout2.buttonRow;
            // The row is emptied first, so it ends up holding exactly one spinner and one button
            // per matching chart.
            linearLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            // 17 is Gravity.CENTER, which combines horizontal (1) and vertical (16) centring.
            layoutParams.gravity = 17;
            linearLayout.setLayoutParams(layoutParams);
            // The row gets a minimum width of 250 dp and a padding of 5 dp, both converted to
            // pixels by dpToPx against the callout's context.
            linearLayout.setMinimumWidth((int) FileUtils.dpToPx(250.0f, view2.getContext()));
            int density = (int) FileUtils.dpToPx(5.0f, callout2.calloutView.getContext());
            linearLayout.setPadding(density, density, density, density);
            // Every chart in AppState is scanned, and a chart matches when its mapName equals the
            // airport's ICAO code. With no match, the row stays empty.
            Iterator it = AppState.getInstance().charts.iterator();
            while (it.hasNext()) {
                ChartTile chartTile = (ChartTile) it.next();
                if (chartTile.mapName.equals(airportInfo.icao)) {
                    Context context = view2.getContext();
                    Button button = new Button(context);
                    button.setText("" + chartTile.layerType);
                    button.setTag(chartTile);
                    button.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                    // The button starts disabled. The loader thread started below receives both
                    // this button and its progress bar.
                    button.setEnabled(false);
                    button.setTypeface(Typeface.DEFAULT_BOLD);
                    Context progressContext = view2.getContext();
                    // The spinner is a fixed 30 dp square with weight 0.5. The button has width 0
                    // and weight 1, so it takes the row's spare width, and each chart appears as
                    // spinner then button.
                    View progressBar = new ProgressBar(progressContext, null, android.R.attr.progressBarStyleLarge);
                    int density2 = (int) FileUtils.dpToPx(30.0f, callout2.calloutView.getContext());
                    int density3 = (int) FileUtils.dpToPx(30.0f, callout2.calloutView.getContext());
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(density2, density3, 0.5f);
                    layoutParams2.gravity = 17;
                    progressBar.setLayoutParams(layoutParams2);
                    linearLayout.addView(progressBar);
                    // The Handler is bound to the current thread's Looper, which gives the loader
                    // thread a way to post back to the thread that built the callout.
                    DocumentLoaderThread documentLoaderThread = new DocumentLoaderThread(callout2, chartTile, new Handler(), button, progressBar, 2);
                    documentLoaderThread.start();
                    button.setOnClickListener(new ActionClickListener(callout2, 6, button));
                    linearLayout.addView(button);
                }
            }
        } else if (obj instanceof UlmField) {
            // ULM fields are set up like airports (same art and listeners, with code and name),
            // but they get no chart row.
            UlmField elevation = (UlmField) obj;
            textView2.setText(elevation.code);
            textView.setText(elevation.name);
            view.setBackgroundResource(R.drawable.waypoint52);
            btnInfo.setBackgroundResource(R.drawable.info52);
            view4.setBackgroundResource(R.drawable.btn_hire);
            view3.setBackgroundResource(R.drawable.location52);
            double d = elevation.latitude;
            double d4 = elevation.longitude;
            String title2 = StringFormat.concat(elevation.code, " - ", elevation.name);
            view.setOnClickListener(new AddWaypointClickListener(d, d4, callout2, title2));
            String code = elevation.code;
            btnInfo.setOnClickListener(new ActionClickListener3(callout2, code, elevation, 4));
            view4.setOnClickListener(new InfoWindowClickListener(callout2, 2));
            callout2.loadDocument(elevation);
        } else if (obj instanceof Heliport) {
            // Heliports have only a name: it serves as the title, the waypoint label and the info
            // key, and the subtitle is cleared.
            Heliport heliport = (Heliport) obj;
            textView2.setText(heliport.name);
            textView.setText("");
            view.setBackgroundResource(R.drawable.waypoint52);
            btnInfo.setBackgroundResource(R.drawable.info52);
            view4.setBackgroundResource(R.drawable.btn_hire);
            view3.setBackgroundResource(R.drawable.location52);
            double d3 = heliport.latitude;
            double d6 = heliport.longitude;
            String name = heliport.name;
            view.setOnClickListener(new AddWaypointClickListener(d3, d6, callout2, name));
            String name2 = heliport.name;
            btnInfo.setOnClickListener(new ActionClickListener3(callout2, name2, heliport, 4));
            view4.setOnClickListener(new InfoWindowClickListener(callout2, 2));
            callout2.loadDocument(heliport);
        } else if (obj instanceof PathLocation) {
            // Path locations keep only the add-waypoint and info buttons and load no document.
            PathLocation waypointResult = (PathLocation) obj;
            textView2.setText(waypointResult.getPath());
            textView.setText(waypointResult.label);
            view.setBackgroundResource(R.drawable.waypoint52);
            btnInfo.setBackgroundResource(R.drawable.info52);
            // A single 0x0 LayoutParams is shared by both views. It collapses them so they take no
            // space while staying in the layout.
            LinearLayout.LayoutParams hiddenParams = new LinearLayout.LayoutParams(0, 0);
            view4.setLayoutParams(hiddenParams);
            view3.setLayoutParams(hiddenParams);
            double d2 = waypointResult.latitude;
            double d8 = waypointResult.longitude;
            String title = waypointResult.getPath();
            view.setOnClickListener(new AddWaypointClickListener(d2, d8, callout2, title));
            String title2 = waypointResult.getPath();
            btnInfo.setOnClickListener(new ActionClickListener3(callout2, title2, waypointResult, 4));
        } else if (obj instanceof CustomWaypoint) {
            // Custom waypoints differ from airports in passing mode 1 to the third button's
            // listener, where the other place types pass 2.
            CustomWaypoint customWaypoint = (CustomWaypoint) obj;
            textView2.setText(customWaypoint.name);
            textView.setText(customWaypoint.description);
            view.setBackgroundResource(R.drawable.waypoint52);
            btnInfo.setBackgroundResource(R.drawable.info52);
            view4.setBackgroundResource(R.drawable.btn_hire);
            view3.setBackgroundResource(R.drawable.location52);
            double d4 = customWaypoint.latitude;
            double d3 = customWaypoint.longitude;
            String title = customWaypoint.name;
            view.setOnClickListener(new AddWaypointClickListener(d4, d3, callout2, title));
            String name2 = customWaypoint.name;
            btnInfo.setOnClickListener(new ActionClickListener3(callout2, name2, customWaypoint, 4));
            view4.setOnClickListener(new InfoWindowClickListener(callout2, 1));
            callout2.loadDocument(customWaypoint);
        } else if (obj instanceof MetarData) {
            MetarData metarData = (MetarData) obj;
            // The title is the METAR string resource followed by " - " and the station.
            Object[] args = new Object[2];
            args[0] = view2.getContext().getResources().getText(R.string.metar);
            args[1] = metarData.station;
            String title = String.format("%s - %s", args);
            textView2.setText(title);
            // The subtitle is a fixed prefix followed by the time elapsed since issueTime, as
            // formatted by formatElapsedTime.
            textView.setText("Emis, il y a ".concat(FileUtils.formatElapsedTime(metarData.issueTime)));
            // Only the third button keeps its art. The other three are collapsed to zero size.
            view4.setBackgroundResource(R.drawable.btn_hire);
            LinearLayout.LayoutParams hiddenParams = new LinearLayout.LayoutParams(0, 0);
            view.setLayoutParams(hiddenParams);
            btnInfo.setLayoutParams(hiddenParams);
            view3.setLayoutParams(hiddenParams);
            view4.setOnClickListener(new InfoWindowClickListener(callout2, 2));
        } else if (obj instanceof WeatherInfo) {
            WeatherInfo weatherInfo = (WeatherInfo) obj;
            // This is the same layout as METAR, except the title uses the metar_time resource.
            textView2.setText(String.format("%s - %s", new Object[]{view2.getContext().getResources().getText(R.string.metar_time), weatherInfo.station}));
            textView.setText("Emis, il y a ".concat(FileUtils.formatElapsedTime(weatherInfo.issueTime)));
            view4.setBackgroundResource(R.drawable.btn_hire);
            LinearLayout.LayoutParams hiddenParams = new LinearLayout.LayoutParams(0, 0);
            view.setLayoutParams(hiddenParams);
            btnInfo.setLayoutParams(hiddenParams);
            view3.setLayoutParams(hiddenParams);
            view4.setOnClickListener(new InfoWindowClickListener(callout2, 2));
        } else if (obj instanceof NavPoint) {
            // Route points swap in route actions. The first, second and document buttons get
            // PointMenuListener with codes 0, 1 and 2, and the third button uses mode 0.
            NavPoint navPoint = (NavPoint) obj;
            textView2.setText(navPoint.name);
            textView.setText(navPoint.comment);
            view.setBackgroundResource(R.drawable.flightplan);
            btnInfo.setBackgroundResource(R.drawable.map);
            view4.setBackgroundResource(R.drawable.btn_hire);
            view3.setBackgroundResource(R.drawable.mnu3);
            view4.setOnClickListener(new InfoWindowClickListener(callout2, 0));
            view.setOnClickListener(new PointMenuListener(callout2, navPoint, 0));
            btnInfo.setOnClickListener(new PointMenuListener(callout2, navPoint, 1));
            view3.setOnClickListener(new PointMenuListener(callout2, navPoint, 2));
        } else if (obj instanceof WindInfo) {
            WindInfo windInfo = (WindInfo) obj;
            // The title comes from the latest wind waypoint when one is stored, and from the
            // generic wind string otherwise. All four buttons are hidden.
            if (AppState.getInstance().latestWind != null) {
                WaypointInfo waypointInfo = AppState.getInstance().latestWind;
                textView2.setText(waypointInfo.label + " - " + waypointInfo.subLabel);
            } else {
                textView2.setText(textView2.getResources().getText(R.string.wind));
            }
            textView.setText(windInfo.toString());
            LinearLayout.LayoutParams hiddenParams = new LinearLayout.LayoutParams(0, 0);
            view.setLayoutParams(hiddenParams);
            btnInfo.setLayoutParams(hiddenParams);
            view4.setLayoutParams(hiddenParams);
            view3.setLayoutParams(hiddenParams);
        }
        // Each button's word, written over its art, names what it does for this marker.
        view.setContentDescription(obj instanceof NavPoint ? "SUPPR." : "+ NAV");
        // Only NavPoint markers change the labels of the first three buttons. All other types
        // share the add, direct and document labels.
        btnInfo.setContentDescription(obj instanceof NavPoint ? "OPTIONS" : "DIRECT");
        view3.setContentDescription(obj instanceof NavPoint ? "ACTIF" : "DOC");
        // Only CustomWaypoint markers label the third button as an edit action. Every other type
        // shows INFO.
        view4.setContentDescription(obj instanceof CustomWaypoint ? "MODIF." : "INFO");
        // The callout grows from 0 to full size about its own centre (type 1 is RELATIVE_TO_SELF,
        // pivot 0.5). fillAfter keeps it at full size once the animation ends.
        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 1, 0.5f, 1, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        view2.setAnimation(scaleAnimation);
        // The delay equals the 200 ms animation duration, so CheckTask 18 runs once the grow
        // animation has had time to finish.
        new Handler().postDelayed(new CheckTask(18, callout2), 200);
    }

    /**
     * Dispatches on kind. Each branch casts owner, argument and extra to its own types, and the
     * callers must supply objects that match the kind.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            // Collects documents from the expanded loaders and fetches a local path for each one,
            // reporting progress to the dialog through the handler. It then refreshes those
            // loaders and notifies the updater.
            case 3: {
                Handler handler = (Handler) this.argument;
                Dialog dialog = (ProgressDialog) this.extra;
                DocFilterDialog updater = (DocFilterDialog) this.owner;
                try {
                    DocumentationManager manager = DocumentationManager.getInstance();
                    ArrayList<Document> documents = new ArrayList<>();
                    for (DocumentListLoader documentListLoader : (ArrayList<DocumentListLoader>) manager.items) {
                        if (documentListLoader.expanded) {
                            documents.addAll(documentListLoader.items);
                        }
                    }
                    // The full list is posted before the fetch loop starts, and one progress task
                    // per fetched document follows it.
                    handler.post(new UiTaskRunnable(dialog, 4, documents));
                    for (Document document : documents) {
                        // The check runs before each document. Once the dialog is closed no
                        // further fetches start, but the refresh and notification below still run.
                        if (!dialog.isShowing()) {
                            break;
                        }
                        document.fetchLocalPath();
                        handler.post(new UiTaskRunnable(dialog, 5, document));
                    }
                    // The loaders are refreshed even when the fetch loop stopped early.
                    for (DocumentListLoader documentListLoader : (ArrayList<DocumentListLoader>) DocumentationManager.getInstance().items) {
                        if (documentListLoader.expanded) {
                            documentListLoader.refresh();
                        }
                    }
                    handler.post(new CheckTask(5, updater));
                    dialog.dismiss();
                } catch (Exception e) {
                    // On failure the updater receives the exception, and this path never dismisses
                    // the dialog.
                    handler.post(new UiTaskRunnable(updater, 6, e));
                    e.printStackTrace();
                }
                break;
            }
            // Scrolls the text view so the first occurrence of the selected SIGMET text sits one
            // line below the top.
            case 4: {
                SigmetFragment viewerDialog = (SigmetFragment) this.owner;
                TextView textView = (TextView) this.argument;
                Layout layout = textView.getLayout();
                String text = viewerDialog.selectedSigmet.text;
                int line = layout.getLineForOffset(((String) this.extra).indexOf(text));
                // keep one line of context above the matched line
                if (line > 0) {
                    textView.scrollTo(0, textView.getLineHeight() * (line - 1));
                }
                break;
            }
            // Shows a non-cancellable alert with the message held in extra. The owner supplies the
            // button text and the finishing listener, and the argument is the context that builds
            // the dialog.
            case 5: {
                LoadingScreenActivity activity = (LoadingScreenActivity) this.owner;
                LoadingScreenActivity context = (LoadingScreenActivity) this.argument;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage((String) this.extra).setTitle("Importation d'un fichier GPX").setCancelable(false)
                        .setPositiveButton(activity.getResources().getText(2131755291), new FinishOnClickListener(activity, 1));
                builder.create().show();
                break;
            }
            // Makes a route current and closes the progress dialog and the fragment. Level-2
            // entries are read from a GPX file in the personal directory named by the entry's
            // code, while other levels use the entry's owner as the navigation.
            case 6: {
                NavigationListFragment fragment = (NavigationListFragment) this.owner;
                RouteEntry routeEntry = (RouteEntry) this.argument;
                if (routeEntry.level == 2) {
                    Navigation navigation = AppState.getInstance().navigation;
                    // The path is the personal directory, a "/", and then the entry's code.
                    String path = AppSettings.getInstance().persoDir.getPath() + "/" + routeEntry.code;
                    FragmentActivity activity = fragment.getActivity();
                    try {
                        // The shared navigation is reset in place, so parsed points are appended
                        // to an emptied list on the same object.
                        navigation.activeIndex = 1;
                        navigation.reset();
                        FileInputStream gpxStream = new FileInputStream(path);
                        GpxType gpx;
                        try {
                            // The binding reads the stream as UTF-8, and the finally block closes
                            // it even when unmarshalling throws.
                            gpx = (GpxType) BindingDirectory.getFactory(GpxType.class)
                                    .createUnmarshallingContext().unmarshalDocument(gpxStream, "utf-8");
                        } finally {
                            gpxStream.close();
                        }
                        // The title is the metadata name when present, and a fixed default
                        // otherwise.
                        MetadataType metadata = gpx.getMetadata();
                        if (metadata != null && metadata.getName() != null) {
                            navigation.title = metadata.getName();
                        } else {
                            navigation.title = "Navigation GPX import\u00e9e";
                        }
                        // Only the first route is read. When any route exists, the standalone
                        // waypoints are ignored, and they are used only when there are no routes.
                        if (gpx.getRteList() != null && gpx.getRteList().size() > 0) {
                            for (WptType wpt : ((RteType) gpx.getRteList().get(0)).getRteptList()) {
                                double latitude = wpt.getLat().doubleValue();
                                double longitude = wpt.getLon().doubleValue();
                                String name = wpt.getName();
                                NavPoint navPoint = new NavPoint(name, latitude, longitude);
                                // GPX elevation is in metres, and feet are metres divided by
                                // 0.3048, so 300 m gives about 984.25 ft. An elevation of 0 is
                                // treated as absent, and the point keeps its constructor
                                // altitudes.
                                if (wpt.getEle() != null && wpt.getEle().doubleValue() != 0.0) {
                                    navPoint.altitudeFt = wpt.getEle().doubleValue() / 0.3048;
                                    navPoint.altitudeM = wpt.getEle().doubleValue();
                                }
                                if (wpt.getCmt() != null) {
                                    navPoint.comment = wpt.getCmt();
                                }
                                String desc = wpt.getDesc();
                                if (desc != null) {
                                    // The description is split on a literal pipe with limit -1,
                                    // which keeps empty trailing fields. The second field,
                                    // trimmed, names the navaid to attach; for example, "x| y "
                                    // yields "y".
                                    String[] parts = desc.split("\\|", -1);
                                    if (parts.length >= 2) {
                                        Navigation.attachNavaid(parts[1].trim(), navPoint);
                                    }
                                }
                                navigation.points.add(navPoint);
                            }
                        } else if (gpx.getWptList() != null) {
                            // Standalone waypoints are mapped with the same rules as route points
                            // above.
                            for (WptType wpt : gpx.getWptList()) {
                                double latitude = wpt.getLat().doubleValue();
                                double longitude = wpt.getLon().doubleValue();
                                String name = wpt.getName();
                                NavPoint navPoint = new NavPoint(name, latitude, longitude);
                                if (wpt.getEle() != null && wpt.getEle().doubleValue() != 0.0) {
                                    navPoint.altitudeFt = wpt.getEle().doubleValue() / 0.3048;
                                    navPoint.altitudeM = wpt.getEle().doubleValue();
                                }
                                if (wpt.getCmt() != null) {
                                    navPoint.comment = wpt.getCmt();
                                }
                                String desc = wpt.getDesc();
                                if (desc != null) {
                                    String[] parts = desc.split("\\|", -1);
                                    if (parts.length >= 2) {
                                        Navigation.attachNavaid(parts[1].trim(), navPoint);
                                    }
                                }
                                navigation.points.add(navPoint);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure of the binding path, including a missing file, leads to a
                        // second attempt with a pull parser over the same path.
                        e.printStackTrace();
                        // fall back to a plain pull parser when the binding cannot read the file
                        FileInputStream xmlStream = null;
                        try {
                            // The reset discards any points the failed binding attempt had already
                            // added.
                            navigation.activeIndex = 1;
                            navigation.reset();
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            // Namespace awareness makes getName return local names without a
                            // prefix, so the tag comparisons below match.
                            factory.setNamespaceAware(true);
                            XmlPullParser parser = factory.newPullParser();
                            xmlStream = new FileInputStream(path);
                            // A null encoding lets the parser detect the encoding from the
                            // document itself.
                            parser.setInput(xmlStream, null);
                            // once a route is found, standalone waypoints are ignored
                            boolean hasRoute = false;
                            // The loop visits every event, but only start tags are acted on. Each
                            // element handler below consumes its children up to its own end tag.
                            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                                if (eventType != XmlPullParser.START_TAG) {
                                    continue;
                                }
                                String tag = parser.getName();
                                switch (tag) {
                                    case "metadata":
                                        // Child elements are read until the metadata's end tag.
                                        // The name element sets the title, and other children are
                                        // read and discarded.
                                        while (parser.next() != XmlPullParser.END_TAG) {
                                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                continue;
                                            }
                                            if (parser.getName().equals("name")) {
                                                navigation.title = Navigation.readText(parser);
                                            } else {
                                                Navigation.readText(parser);
                                            }
                                        }
                                        break;
                                    // Each route clears the points collected so far and marks that
                                    // a route was seen. For example, three wpt elements followed
                                    // by a route of five rtept elements leave five points, and
                                    // with several routes only the last one's points remain.
                                    case "rte":
                                        navigation.points.clear();
                                        hasRoute = true;
                                        break;
                                    case "wpt":
                                    case "rtept": {
                                        // After a route has been seen, later wpt elements are
                                        // skipped, while rtept elements are always kept.
                                        if (hasRoute && tag.equals("wpt")) {
                                            break;
                                        }
                                        // Both attributes are required. A missing one makes
                                        // parseDouble throw a NullPointerException, which is
                                        // caught below and reported.
                                        double latitude = Double.parseDouble(parser.getAttributeValue(null, "lat"));
                                        double longitude = Double.parseDouble(parser.getAttributeValue(null, "lon"));
                                        // The name starts as null and is set only if a name child
                                        // appears.
                                        NavPoint navPoint = new NavPoint(null, latitude, longitude);
                                        while (parser.next() != XmlPullParser.END_TAG) {
                                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                                continue;
                                            }
                                            switch (parser.getName()) {
                                                case "name":
                                                    navPoint.name = Navigation.readText(parser);
                                                    break;
                                                // Unlike the binding path, this path has no zero
                                                // check, so an elevation of 0 sets both altitudes to
                                                // 0.
                                                case "ele": {
                                                    double elevation = Double.parseDouble(Navigation.readText(parser));
                                                    navPoint.altitudeFt = elevation / 0.3048;
                                                    navPoint.altitudeM = elevation;
                                                    break;
                                                }
                                                case "cmt":
                                                    navPoint.comment = Navigation.readText(parser);
                                                    break;
                                                default:
                                                    Navigation.readText(parser);
                                                    break;
                                            }
                                        }
                                        navigation.points.add(navPoint);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e2) {
                            // Both failures are reported, first the pull-parser error and then the
                            // binding error.
                            e2.printStackTrace();
                            FileUtils.showAlert(R.string.wind, activity, e2.getLocalizedMessage());
                            FileUtils.showAlert(R.string.wind, activity, e.getLocalizedMessage());
                        } finally {
                            // The stream is closed if it was opened, and errors while closing are
                            // ignored.
                            if (xmlStream != null) {
                                try {
                                    xmlStream.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                } else {
                    // Non-file entries already carry their navigation, which simply becomes the
                    // current one.
                    AppState.getInstance().navigation = routeEntry.owner;
                }
                // refresh runs on whichever navigation is current, including one left partly
                // filled or empty by a failed parse.
                AppState.getInstance().navigation.refresh();
                ((ProgressDialog) this.extra).dismiss();
                // The flag is set before dismiss so the fragment sees it during dismissal.
                fragment.shouldDismissDialog = true;
                fragment.dismiss();
                break;
            }
            // Removes each filtered custom waypoint from the in-memory list and, only while the
            // user database is open, deletes its row by id. It then posts UiTaskRunnable 13.
            case 7: {
                ManageUWActivity activity = (ManageUWActivity) this.owner;
                for (CustomWaypoint waypoint : (ArrayList<CustomWaypoint>) activity.getFilteredPoints()) {
                    AppState.getInstance().waypoints.remove(waypoint);
                    UserDatabase database = UserDatabase.getInstance();
                    if (database.isDatabaseOpen()) {
                        // A statement is compiled and closed for each waypoint. The in-memory
                        // removal happens whether or not the database is open.
                        SQLiteStatement statement = database.database.compileStatement("DELETE FROM UserWaypoints WHERE id = ?");
                        statement.bindDouble(1, waypoint.id);
                        statement.executeUpdateDelete();
                        statement.close();
                    }
                }
                ProgressDialog dialog = (ProgressDialog) this.extra;
                ((Handler) this.argument).post(new UiTaskRunnable(activity, dialog, 13));
                break;
            }
            case 8:
                showMarkerPopup();
                break;
            // Opens the file at the path held in owner, or shows an alert when the path is null.
            // The progress dialog is dismissed in both cases.
            case 9: {
                String url = (String) this.owner;
                Activity activity = (Activity) this.argument;
                if (url != null) {
                    FileUtils.openDocument(activity, Uri.fromFile(new File(url)));
                } else {
                    FileUtils.showAlert(R.string.wind, activity, "Impossible de charger ce document !");
                }
                ((ProgressDialog) this.extra).dismiss();
                break;
            }
            // Rebuilds the terrain profile by sampling SRTM elevations along each leg of the
            // current route. Without an open database or with fewer than two points, the profile
            // is left untouched, and only the follow-up task is posted.
            case 10: {
                ProfilNavActivity activity = (ProfilNavActivity) this.owner;
                ProfilNavView profilNavView = activity.profileView;
                if (SrtmDatabase.getInstance().isDatabaseOpen() && AppState.getInstance().navigation.points.size() >= 2) {
                    profilNavView.terrainProfile.clear();
                    // These are sentinels. targetLevel holds the previous sample, with -9999
                    // meaning none yet. margin tracks the minimum, starting at 99999, and scale
                    // tracks the maximum, starting at -9999.
                    profilNavView.targetLevel = -9999;
                    profilNavView.margin = 99999.0F;
                    profilNavView.scale = -9999.0F;
                    for (int i = 1; i < AppState.getInstance().navigation.points.size(); i++) {
                        NavPoint to = (NavPoint) AppState.getInstance().navigation.points.get(i);
                        NavPoint from = (NavPoint) AppState.getInstance().navigation.points.get(i - 1);
                        // Each leg uses its distance in nautical miles and its initial bearing
                        // from the previous point.
                        double distance = FileUtils.haversineDistance(from.latitude, from.longitude, to.latitude, to.longitude, "NM");
                        double bearing = FileUtils.bearing(from.latitude, from.longitude, to.latitude, to.longitude, false);
                        // five elevation samples per nautical mile
                        int steps = Math.max(1, (int) Math.ceil(5.0 * distance));
                        // A 2.3 NM leg gives ceil(11.5) = 12 steps, so 13 samples about 0.19 NM
                        // apart, including both ends. A zero-length leg gives one step and two
                        // samples at the same spot, and shared endpoints are sampled once by each
                        // adjacent leg.
                        for (int step = 0; step <= steps; step++) {
                            LatLon position = FileUtils.destinationLatLon(from.latitude, from.longitude, bearing, step * distance / steps);
                            int elevation = SrtmDatabase.getInstance().getElevationFeet(position.latitude, position.longitude);
                            // -9999 means the database had no elevation, so the previous sample is
                            // repeated. If the very first sample is missing, it stays at -9999.
                            if (elevation == -9999) {
                                elevation = profilNavView.targetLevel;
                            }
                            profilNavView.terrainProfile.add(Integer.valueOf(elevation));
                            // The current sample becomes the fallback for the next missing one.
                            profilNavView.targetLevel = elevation;
                            float value = elevation;
                            // The minimum and maximum are updated from every sample, including
                            // repeated fallback values.
                            if (profilNavView.margin > value) {
                                profilNavView.margin = value;
                            }
                            if (profilNavView.scale < value) {
                                profilNavView.scale = value;
                            }
                        }
                    }
                    // Hazards are computed only once, after every leg has been sampled.
                    profilNavView.computeHazards();
                }
                ProgressDialog dialog = (ProgressDialog) this.extra;
                ((Handler) this.argument).post(new UiTaskRunnable(activity, dialog, 19));
                break;
            }
            // Marks the profile as not ready, recomputes its hazards and then posts UiTaskRunnable
            // 20 with the dialog.
            default: {
                ProfilNavView profilNavView = (ProfilNavView) this.owner;
                profilNavView.dataReady = false;
                profilNavView.computeHazards();
                ProgressDialog dialog = (ProgressDialog) this.extra;
                ((Handler) this.argument).post(new UiTaskRunnable(profilNavView, dialog, 20));
                break;
            }
        }
    }

    /**
     * The first three arguments map in order to owner, argument and extra, and the last one is the
     * kind.
     */
    public DispatchRunnable(Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.owner = a;
        this.argument = b;
        this.extra = c;
    }
}
