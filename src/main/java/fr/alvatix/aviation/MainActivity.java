package fr.alvatix.aviation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import avionics.adsb.TrafficReportMessage;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.nmea.RelativeTrafficMessage;

import com.mousebird.maply.Point2d;
import com.mousebird.maply.QuadPagingLayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * SDVFR Main Activity.
 * 
 * Host activity of the application. It shows the map, the navigation
 * information and the panels, and starts the SDVFR service.
 */
public class MainActivity extends BaseActivity 
        implements RequestCallback, ResultCallback {

    public static final int INITIAL_MODE = 0;

    // Timer used to update the map (5 seconds)
    public Timer mapTimer;
    // Ground elevation at the last checked position (in feet)
    public int groundElevation;

    // Flight profile view
    public ProfilDeVol profileView;

    // Dialog used to show reminders near reached navigation points
    public PointDetailDialog navReminderDialog;
    // Map fragment
    public MapFragment mapFragment;

    // Bound service, if any
    public SdvfrService boundService;
    // Saved state received in onCreate()
    public Bundle savedState;

    // Current status about Metar-Taf and Winds Tems buttons
    public boolean metarTafVisible = false;
    public boolean wintemsActive = false;
    // Application current status (if we are resumed or not)
    public boolean resumed = false;

	// Local vars to detect touch events
    public long lastTouchTime = 0;
    public final PointF lastTouchPoint = new PointF();
    public final RectF mapBounds = new RectF();

    // Handler used to update the view from a thread
    public final Handler handler = new Handler();

    // Background thread started in onCreate()
    public Thread gpsThread = null;

    // 2 timers used for the chronos panel
    public Timer chrono1Timer = null;
    public long chrono1Start = 0;
    public long chrono1Paused = 0;

    public Timer chrono2Timer = null;
    public long chrono2Start = 0;
    public long chrono2Paused = 0;

    // Information to avoid re-checking wind layers
    public GeoPoint routePosition = null;
    public WindInfo cachedWind = null;
    // Information to avoid re-checking ground elevation for current position
    public GeoPoint lastCheckedPosition = null;
    // Information to avoid re-checking ETAs
    public GeoPoint lastTimePosition = null;

    // Service connection created once for the lifetime of the activity
    public final ActivityServiceConnection serviceConnection =
            new ActivityServiceConnection(this, 1);

    /**
     * Format a duration in milliseconds as hh:mm:ss into the given view.
     */
    public static void formatChronoText(double millis, TextView tv) {
        // The result is whole hours, then minutes, then seconds. For 3723000 ms: 3723 s → 1 h, 123
        // s left → 2 min, 3 s → "01:02:03". Hours are not capped, so 100 h or more shows three
        // digits.
        double totalSeconds = millis / 1000;
        double hours = Math.floor(totalSeconds / 3600);
        totalSeconds -= hours * 3600;
        double minutes = Math.floor(totalSeconds / 60);
        double seconds = totalSeconds - minutes * 60;
        // A remainder that floating-point subtraction leaves at 60 or more is set back to 0.
        if (seconds >= 60) {
            seconds = 0;
        }
        String label = String.format(Locale.US, "%02.0f:%02.0f:%02.0f",
                hours, minutes, seconds);
        tv.setText(label, android.widget.TextView.BufferType.SPANNABLE);
    }

    // Icon of the "more" button: active when any annotation or VAC auto is on.
    public static int getMoreIconResource() {
        AppSettings s = AppSettings.getInstance();
        // A missing key defaults to 2. Only the value 1 counts as active.
        boolean anyActive = s.prefs.getInt("ANNO_AD", 2) == 1
            || s.prefs.getInt("ANNO_ULM", 2) == 1
            || s.prefs.getInt("ANNO_HELI", 2) == 1
            || s.prefs.getInt("ANNO_VFR", 2) == 1
            || s.prefs.getInt("ANNO_UW", 2) == 1
            || s.prefs.getInt("VAC_AUTO", 2) == 1;
        return anyActive ? R.drawable.ic_more_actif : R.drawable.ic_more;
    }

    /**
     * Save the current navigation and aircraft to the bundle.
     *
     * @param b Bundle to write to
     */
    public static void saveNavigationState(Bundle b) {
        b.putString("NAVIGATION_XML", AppState.getInstance()
                .navigation.toXml());
        b.putInt("AIRCRAFT_ID", AppState.getInstance()
                .navigation.aircraft.getLocalId());
    }

    @Override
    public final void onLoadStarted() {
        // The load callback is moved to the UI thread before any view is touched.
        this.runOnUiThread(new MainActivityRunnable(this, 0));
    }

    /**
    * Handle callback from check-for-updates routine.
    */
    @Override
    public final void onResult(String newDatabasePath, boolean sdvfrUpToDate) {
        if (!sdvfrUpToDate) {
            //CHECKSTYLE IGNORE LineLength FOR NEXT 1 LINE
            String warnMessage = "Votre version de SDOACI n'est pas à jour."
                    + " Passez par le centre de téléchargements pour la re-télécharger.";
            // The dialog cannot be cancelled and is shown only when the version is out of date.
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setMessage(warnMessage)
                .setTitle(getResources().getText(R.string.provide_dialog_title))
                .setCancelable(false)
                .setPositiveButton(
                    getResources().getText(R.string.wab_ok),
                    new DialogClickListener3(26));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Handle keycodes dispatching: volume keys zoom the map.
     * 
     * @param  event Key event dispatched to activity
     * @return True is event is consumed, false otherwise
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        MapFragment mf = this.getMapFragment();
        // While the map fragment is not ready, every key event is consumed and none reach the
        // superclass.
        if (mf == null) {
            return true;
        }
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // The volume keys always zoom the map and never reach the system volume control.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    mf.zoomIn();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    mf.zoomOut();
                }
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Detect double taps on the map.
     * 
     * A double tap on an open panel of the map is not handled as a tap
     * on the map.
     *
     * @param ev the current motion event
     * @return always true
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        MapFragment mf = this.getMapFragment();
        // While the map fragment is not ready, touches are consumed without being dispatched to
        // any view.
        if (mf == null) {
            return true;
        }

        // Save event time for map auto-refresh system
        mf.startTime = System.currentTimeMillis();

        // If the user is selecting a point manually, move the marker
        if (mf.selectingPoint) {
            // In point selection mode, the marker follows the finger and the event is not passed
            // on. The raw screen y is shifted by the height of the progress bar to match map
            // coordinates.
            View bar = findViewById(R.id.navigation_progress);
            mf.moveDragMarker(new Point2d(ev.getRawX(),
                ev.getRawY() - bar.getHeight()));
            // On release, select the nearby objects
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                mf.selectNearbyObjects();
            }
            return true;
        }

        // A second finger clears the stored tap, so a pinch is not taken as the first half of a
        // double tap.
        if (ev.getPointerCount() > 1) {
            // If there are multiple touch points, it's probably
            // a zoom in/out action so we need to reset coordinates.
            this.lastTouchTime = 0;
            this.lastTouchPoint.set(0, 0);
        }

        // Only ACTION_DOWN is examined for double taps. mapBounds is a reusable rectangle that is
        // set to the map container's screen area here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[] {0, 0};
            RelativeLayout layout = findViewById(R.id.container_map);

            layout.getLocationOnScreen(location);
            this.mapBounds.set(location[0], location[1],
                    location[0] + layout.getWidth(),
                    location[1] + layout.getHeight());

            if (this.mapBounds.contains(ev.getRawX(), ev.getRawY())) {
                // A double tap is a second down event within 400 ms of the first and less than 40
                // dp from it on both axes.
                if ((System.currentTimeMillis()
                            - this.lastTouchTime < 400L)
                        && (Math.abs(this.lastTouchPoint.x - ev.getRawX())
                            < FileUtils.dpToPx(40.0F, this))
                        && (Math.abs(this.lastTouchPoint.y - ev.getRawY())
                            < FileUtils.dpToPx(40.0F, this))) {
                    // mapBounds is reused for each open panel's screen area. A double tap inside
                    // one of the listed visible panels is swallowed and clears the stored tap.
                    for (int i = 0; i < layout.getChildCount(); ++i) {
                        final View child = layout.getChildAt(i);

                        // Ignore double taps on an open panel
                        if (child != null 
                                && (child.getId() == R.id.list_traces
                                || child.getId() == R.id.linear_more_icons
                                || child.getId() == R.id.linear_chronos
                                || child.getId() == R.id.list_fonds)
                                && child.getVisibility() == View.VISIBLE) {
                            child.getLocationOnScreen(location);
                            this.mapBounds.set(location[0], location[1],
                                    location[0] + child.getWidth(),
                                    location[1] + child.getHeight());
                            if (this.mapBounds.contains(ev.getRawX(), ev.getRawY())) {
                                this.lastTouchTime = 0;
                                this.lastTouchPoint.set(0, 0);
                                return true;
                            }
                        }
                    }

                    View bar = this.findViewById(R.id.navigation_progress);
                    // Remove the status bar height from the tap position.
                    Rect visibleFrameRect = new Rect();
                    Window window = getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(
                        visibleFrameRect);
                    // The top of the visible frame gives the status bar height, which is
                    // subtracted together with the progress bar height to convert raw y into map
                    // coordinates.
                    int statusBarHeight = visibleFrameRect.top;

                    mf.onTapInfo(new Point2d(ev.getRawX(),
                        ev.getRawY() - bar.getHeight() - statusBarHeight));
                    // The stored tap is cleared after a double tap, so a third tap does not count
                    // as another double tap.
                    this.lastTouchTime = 0;
                    this.lastTouchPoint.set(0,0);
                    return true;
                }

                // A single tap inside the map is remembered as the first half of a possible double
                // tap.
                this.lastTouchTime = System.currentTimeMillis();
                this.lastTouchPoint.set(ev.getRawX(), ev.getRawY());
            }
        }

        // All other events are still dispatched normally, but the method reports them as consumed
        // whatever the views return.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Popup handles chronometers.
     *
     * @param view Button clicked that requires this action
     */
    public void displayChronosPopup(View view) {
        LinearLayout layoutChronos = this.findViewById(R.id.linear_chronos);
        layoutChronos.setVisibility(layoutChronos.getVisibility()
                == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        ImageButton zoomButton = this.findViewById(R.id.btn_chrono);
        if (layoutChronos.getVisibility() == View.VISIBLE) {
            zoomButton.setBackgroundResource(R.drawable.ic_chrono_actif);
        } else {
            // When the panel closes, the button shows whether a chrono is still running.
            if (this.chrono1Timer != null || this.chrono2Timer != null) {
                zoomButton.setBackgroundResource(R.drawable.ic_chrono_en_cours);
            } else {
                zoomButton.setBackgroundResource(R.drawable.ic_chrono);
            }
        }
    }

    /**
     * Display the direct-to popup.
     *
     * @param view Button clicked that requires this action
     */
    public void displayDirectPopup(View view) {
        SearchFilterDialogFragment dialogFragment =
                new SearchFilterDialogFragment();
        dialogFragment.show(getSupportFragmentManager(),
            "InfoWindowDirect");
    }

    /**
     * Open the document explorer.
     *
     * @param view Button clicked that requires this action
     */
    public void displayExploDocView(View view) {
        Intent detailsIntent = new Intent(this, ExploDocActivity.class);
        this.startActivityForResult(detailsIntent, 4);
    }

    /**
     * Display/hide fonds panel.
     *
     * @param view Button clicked that requires this action
     */
    public void displayFondsView(View view) {
        // A null view means a call from closeOtherPanels. Skipping the panel closing there avoids
        // calling closeOtherPanels again.
        if (view != null) {
            // Close all other panels except this one
            this.closeOtherPanels(3);
        }
        FondsListView listFonds = this.findViewById(R.id.list_fonds);
        ImageButton btnFonds = this.findViewById(R.id.btn_fonds);
        
        if (listFonds.getVisibility() == View.INVISIBLE) {
            listFonds.setVisibility(View.VISIBLE);
            listFonds.refreshFonds(false);
            btnFonds.setBackgroundResource(R.drawable.ic_fonds_opened);
        } else {
            listFonds.setVisibility(View.INVISIBLE);
            btnFonds.setBackgroundResource(R.drawable.ic_fonds);
        }
    }

    /**
     * Open the navigation log.
     *
     * @param view Button clicked that requires this action
     */
    public void displayLogDeNavView(View view) {
        Intent intent = new Intent(this, LogDeNavActivity.class);
        this.startActivityForResult(intent, 2);
    }

    /**
     * Open the user waypoints manager.
     *
     * @param view Button clicked that requires this action
     */    
    public void displayManageUWView(View view) {
        Intent detailsIntent = new Intent(this, ManageUWActivity.class);
        this.startActivityForResult(detailsIntent, 6);
    }

    /**
     * Open the Météo-France view.
     *
     * @param view Button clicked that requires this action
     */
    public void displayMeteoFranceView(View view) {
        Intent intent = new Intent(this, MeteoFranceActivity.class);
        this.startActivityForResult(intent, 5);
    }

    /**
     * Open the settings.
     *
     * @param view Button clicked that requires this action
     */
    public void displaySettingsView(View view) {
        Intent detailsIntent = new Intent(this, SettingsActivity.class);
        this.startActivityForResult(detailsIntent, 3);
    }

    /**
     * Open window to display traces.
     *
     * @param view Button clicked that requires this action
     */
    public void displayTracesView(View view) {
        if (view != null) {
            // Close all other panels except this one
            this.closeOtherPanels(2);
        }
        TracesListView listTraces = this.findViewById(R.id.list_traces);
        
        ImageButton btnTraces = this.findViewById(R.id.btn_traces);
        if (listTraces.getVisibility() == View.INVISIBLE) {
            listTraces.setVisibility(View.VISIBLE);
            
            // Set layout params to open traces popup
            WindowManager wm = (WindowManager)
                    listTraces.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int defaultMargin = (int) FileUtils.dpToPx(5.0F, listTraces.getContext());
                // Popup size in tenths of the screen size
                int portraitWidth = FileUtils.isTablet(listTraces.getContext()) ? 5 : 7;
                int portraitHeight = FileUtils.isTablet(listTraces.getContext()) ? 5 : 6;
                int landscapeWidth = FileUtils.isTablet(listTraces.getContext()) ? 3 : 4;
                int landscapeHeight = FileUtils.isTablet(listTraces.getContext()) ? 5 : 7;
                RelativeLayout.LayoutParams params;
                if (listTraces.getResources().getConfiguration().orientation 
                        == Configuration.ORIENTATION_PORTRAIT) {
                    // The popup size is given in tenths of the screen. Multiplying before the
                    // integer division keeps precision: a 1080×1920 phone in portrait gives 7 ×
                    // 1080 / 10 = 756 by 6 × 1920 / 10 = 1152.
                    params = new RelativeLayout.LayoutParams(
                            portraitWidth * size.x / 10,
                            portraitHeight * size.y / 10);
                } else {
                    params = new RelativeLayout.LayoutParams(
                            landscapeWidth * size.x / 10,
                            landscapeHeight * size.y / 10);
                }
                // Only the top and left margins are set, so the popup stays anchored to the top
                // left of the map container.
                params.setMargins(defaultMargin, defaultMargin, 0, 0);
                listTraces.setLayoutParams(params);
            }
            listTraces.reloadTraces();
            btnTraces.setBackgroundResource(R.drawable.ic_traces_actif);
        } else {
            listTraces.setVisibility(View.INVISIBLE);
            btnTraces.setBackgroundResource(R.drawable.ic_traces);
        }
    }

    @Override
    public final void onResult(RelativeTrafficMessage message) {
        // Traffic callbacks are posted to the handler, which was created with the activity, so
        // views are updated on that thread.
        handler.post(new UiTaskRunnable(this, 7, message));
    }

    /**
    * Show an error message.
    */
    @Override
    public final void onError(String message) {
        FileUtils.showAlert(R.string.error_alert, this, message);
    }

    @Override
    public final void onFinished() { }

    @Override
    public final void onSelected(TrafficReportMessage colDetails) {
        handler.post(new UiTaskRunnable(this, 8, colDetails));
    }    

    /**
     * Action performed when the user clicks on a chrono label.
     *
     * The title label starts or stops its chrono, the button label
     * resets it.
     * 
     * @param v Chrono label that has been clicked 
     */
    public void lblGestionChronoClick(View v) {
        TextView tvChrono1Title = this.findViewById(R.id.chrono1_title);
        TextView tvChrono1Button = this.findViewById(R.id.chrono1_button);
        TextView tvChrono1Display = this.findViewById(R.id.chrono1_display);

        TextView tvChrono2Title = this.findViewById(R.id.chrono2_title);
        TextView tvChrono2Button = this.findViewById(R.id.chrono2_button);
        TextView tvChrono2Display = this.findViewById(R.id.chrono2_display);

        if (v.getId() == R.id.chrono1_title) {
            if (this.chrono1Timer == null) {
                Handler handler = new Handler();
                this.chrono1Timer = new Timer("SDVfrChrono1");
                this.chrono1Timer.scheduleAtFixedRate(
                    new ScheduledUpdateTask(this,
                        handler,
                        tvChrono1Display,
                        2),
                    0, 1000L);
                tvChrono1Title.setText(
                    this.getResources().getText(R.string.stop_chrono));
                // Reset is disabled while the chrono runs. It is clickable only while the chrono
                // is paused.
                tvChrono1Button.setClickable(false);
                tvChrono1Button.setTextColor(Color.DKGRAY);
                // A start time of 0 means the chrono has never run, or was reset, and it starts
                // from zero.
                if (this.chrono1Start == 0) {
                    this.chrono1Start = System.currentTimeMillis();
                } else {
                    // On resume, the start time is moved forward by the length of the pause. For
                    // example, started at 1000 and paused at 5000 (4000 ms elapsed), then resumed
                    // at 9000: the start becomes 9000 - 5000 + 1000 = 5000, so the display
                    // continues from 4000 ms.
                    this.chrono1Start =
                            System.currentTimeMillis()
                            - this.chrono1Paused
                            + this.chrono1Start;
                }
            } else {
                this.chrono1Timer.cancel();
                this.chrono1Timer = null;
                tvChrono1Title.setText(
                    this.getResources().getText(R.string.start_chrono));
                tvChrono1Button.setClickable(true);
                tvChrono1Button.setTextColor(ContextCompat.getColor(this,
                    R.color.font_very_dark));
                // The pause time is kept so the next start can subtract the paused interval. The
                // reset button becomes clickable only while the chrono is stopped.
                this.chrono1Paused = System.currentTimeMillis();
            }
        } else if (v.getId() == R.id.chrono1_button) {
            // Both timestamps go back to 0, so the next start begins from zero instead of
            // resuming.
            this.chrono1Start = 0;
            this.chrono1Paused = 0;
            tvChrono1Display.setText(
                this.getResources().getText(R.string.default_chrono));
            tvChrono1Button.setClickable(false);
            tvChrono1Button.setTextColor(Color.DKGRAY);
        } else if (v.getId() == R.id.chrono2_title) {
            if (this.chrono2Timer == null) {
                Handler handler = new Handler();
                this.chrono2Timer = new Timer("SDVfrChrono2");
                this.chrono2Timer.scheduleAtFixedRate(
                    new ScheduledUpdateTask(this,
                        handler,
                        tvChrono2Display,
                        3),
                    0, 1000L);
                tvChrono2Title.setText(
                    this.getResources().getText(R.string.stop_chrono));
                tvChrono2Button.setClickable(false);
                tvChrono2Button.setTextColor(Color.DKGRAY);
                if (this.chrono2Start == 0) {
                    this.chrono2Start =
                            System.currentTimeMillis();
                } else {
                    this.chrono2Start =
                            System.currentTimeMillis()
                            - this.chrono2Paused
                            + this.chrono2Start;
                }
            } else {
                this.chrono2Timer.cancel();
                this.chrono2Timer = null;
                tvChrono2Title.setText(
                    this.getResources().getText(R.string.start_chrono));
                tvChrono2Button.setClickable(true);
                tvChrono2Button.setTextColor(ContextCompat.getColor(this,
                    R.color.font_very_dark));
                this.chrono2Paused = System.currentTimeMillis();
            }
        } else if (v.getId() == R.id.chrono2_button) {
            this.chrono2Start = 0;
            this.chrono2Paused = 0;
            tvChrono2Display.setText(
                this.getResources().getText(R.string.default_chrono));
            tvChrono2Button.setClickable(false);
            tvChrono2Button.setTextColor(Color.DKGRAY);
        }
    }

    // Return true if location (and, on Android 13+, notification)
    // permissions are granted.
    public final boolean hasLocationPermissions() {
        // Both coarse and fine location must be granted.
        boolean hasLocation =
            (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
            &&
            (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
        boolean hasNotifications;
        // Below Android 13, notifications need no runtime permission and count as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasNotifications = ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
        } else {
            hasNotifications = true;
        }
        return hasLocation && hasNotifications;
    }

    /**
     * When the user selects a point, either show it on the map or
     * start a new navigation from the current position to this point.
     * 
     * @param mode Either 1 (display on map) or another value (divert to point)
     * @param o Object to use as new destination
     */
    public final void handleSelectedPoint(int mode, Object o) {
        double lat = 0;
        double lon = 0;
        String name = "";

        if (o instanceof AirportInfo) {
            lat = ((AirportInfo) o).latitude;
            lon = ((AirportInfo) o).longitude;
            name = ((AirportInfo) o).name;
        } else if (o instanceof UlmField) {
            lat = ((UlmField) o).latitude;
            lon = ((UlmField) o).longitude;
            name = ((UlmField) o).name;
        } else if (o instanceof Heliport) {
            lat = ((Heliport) o).latitude;
            lon = ((Heliport) o).longitude;
            name = ((Heliport) o).name;
        } else if (o instanceof PathLocation) {
            lat = ((PathLocation) o).latitude;
            lon = ((PathLocation) o).longitude;
            name = StringFormat.concat(((PathLocation) o).getPath(),
                "/", ((PathLocation) o).label);
        } else if (o instanceof CustomWaypoint) {
            lat = ((CustomWaypoint) o).latitude;
            lon = ((CustomWaypoint) o).longitude;
            name = ((CustomWaypoint) o).name;
        } else if (o instanceof Navaid) {
            lat = ((Navaid) o).latitude;
            lon = ((Navaid) o).longitude;
            name = StringFormat.concat(((Navaid) o).ident, " - ", ((Navaid) o).name);
        } else if (o instanceof NavPoint) {
            lat = ((NavPoint) o).latitude;
            lon = ((NavPoint) o).longitude;
            name = ((NavPoint) o).name;
        } else if (o instanceof OsmPlace) {
            lat = ((OsmPlace) o).latitude;
            lon = ((OsmPlace) o).longitude;
            name = ((OsmPlace) o).name;
        }
        // An unrecognized object leaves both coordinates at 0, and nothing happens. The same check
        // also skips any point whose latitude or longitude is exactly 0.
        if (lat != 0 && lon != 0) {
            if (mode == 1) {
                if (this.getMapFragment() != null) {
                    // Mode 1 only moves the map, at a fixed zoom value, and leaves the navigation
                    // unchanged.
                    this.getMapFragment().animateTo(lat, lon, 0.0019);
                }
            } else {
                // New diversion navigation
                Navigation navigation = AppState.getInstance().navigation;
                // The current route is replaced, not extended. The first added point is the
                // current position and the second is the destination.
                navigation.points = new ArrayList<>();
                // Index 1 makes the destination the active point, since point 0 is the current
                // position.
                navigation.activeIndex = 1;
                navigation.title = "Déroutement";
                navigation.recalculate();
                // Set current point
                AppState.getInstance().navigation.addPoint(
                    AppState.getInstance().origin.latitude,
                    AppState.getInstance().origin.longitude,
                    "Point de déroutement", -1, true);
                // Set destination point
                AppState.getInstance().navigation.addPoint(lat, lon, name,
                    -1, true);
                if (this.getMapFragment() != null) {
                    this.getMapFragment().refreshWaypoints();
                }
            }
        }
    }

    /**
     * Handle the result of the activities started from this one.
     *
     * @param requestCode Call origin (determine next step)
     * @param resultCode Success or cancel
     * @param data Parameters received from previous activity
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 1 wind layers, 2 navigation log, 3 settings, 4 document explorer, 5
        // Météo-France, 6 user waypoints. Codes 4 and 5 need nothing on return.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The extras are read only on RESULT_OK. An index of -1 means no layer was chosen,
                // and the Winds Tems button stays off.
                int wintemIndex = data.getIntExtra("wintemLayerIndex", -1);
                if (wintemIndex != -1) {
                    WaypointInfo info =
                            AppState.getInstance().winds.get(wintemIndex);
                    if (this.getMapFragment() != null) {
                        this.getMapFragment().loadPagingLayer(info);
                    }
                    ImageButton ib = this.findViewById(R.id.btn_wintems);
                    ib.setBackgroundResource(R.drawable.ic_rs_actif);
                    this.wintemsActive = true;
                }
            }
        } else if (requestCode == 2) {
            // Clearing the reference time before recalculating makes the route times restart from
            // the current time after the log was edited.
            AppState.getInstance().navigation.referenceTime = 0;
            AppState.getInstance().navigation.recalculate();
            if (this.getMapFragment() != null) {
                this.getMapFragment().refreshWaypoints();
            }
            this.refreshNavigationInfo(true);
        } else if (requestCode == 3) {
            // Reset map styles and reload the layers with new settings
            if (this.getMapFragment() != null) {
                // The style settings and cached objects are cleared before the layers are rebuilt,
                // so the rebuild uses the new settings instead of cached styles.
                MapFragment mf = this.getMapFragment();
                mf.mapStyles = new MapStyles();
                MarkerIconCache cache = mf.iconCache;
                cache.rotationCache.clear();
                cache.pendingIcon = null;
                mf.iconCache.textCache.clear();
                mf.buildHeadingMarkers();
                mf.updateUwMarkers();
            }
            FondsListView flv = this.findViewById(R.id.list_fonds);
            flv.refreshFonds(true);
            if (this.getMapFragment() != null) {
                this.getMapFragment().refreshWaypoints();
            }
            this.refreshPositionLabels();
            this.updateScaleView();
            this.refreshNavigationInfo(true);
        } else if (requestCode == 6 && this.getMapFragment() != null) {
            // Cached user waypoint objects are dropped, so edits from the manager are drawn again.
            this.getMapFragment().iconCache.textCache.clear();
            this.getMapFragment().clearWaypointState();
        }
    }

    /**
     * User chose to quit the app, confirmation dialog will be shown.
     */
    @Override
    public final void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Quitter SDVFR ?")
            .setTitle(getResources().getText(R.string.onDialogGoBackTitle));
        builder.setPositiveButton(getResources()
            .getText(R.string.onDialogGoBackOkBtn),
                new DialogActionListener(7, this));
        builder.setNegativeButton(getResources()
            .getText(R.string.onDialogGoBackNoBtn),
                new DialogClickListener3(25));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Start the activity.
     *
     * Starts the SDVFR service if the permissions are granted, asks for them
     * otherwise, checks the database and restores the saved state.
     *
     * @param b If not null, the bundle contains a previous state for the
     * activity.
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        this.savedState = b;

        Log.d("MainActivity", "onCreate");
        this.setContentView(R.layout.activity_main);

        // The service is started here only when every permission in hasLocationPermissions() is
        // already granted. Otherwise onRequestPermissionsResult starts it.
        if (this.hasLocationPermissions()) {
            // We are good on permissions, we can start the service.
            Intent svc = new Intent(this, SdvfrService.class);
            // From Android O on, the service is started through startForegroundService. Older versions
            // use startService directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, svc);
            } else {
                this.startService(svc);
            }
        } else {
            // We do not have permissions, we start requesting them.
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.M) {
                // Runtime requests exist only from Android M on. Below that, nothing is requested
                // and the service is not started here.
                ArrayList<String> permissionList = new ArrayList<String>();
                List<String> permissionsNeeded = new ArrayList<String>(
                    Arrays.asList(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                );
                permissionList.addAll(permissionsNeeded);

                // Storage permissions are requested only below Android 13 and notifications only
                // from Android 13 on. hasLocationPermissions() does not check storage, so a denied
                // storage permission does not stop the service.
                if (Build.VERSION.SDK_INT
                        < Build.VERSION_CODES.TIRAMISU) {
                    List<String> permissionsStorageNeeded = new ArrayList<String>(
                        Arrays.asList(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    );
                    permissionList.addAll(permissionsStorageNeeded);
                } else {
                    List<String> permissionsNotificationsNeeded = new ArrayList<String>(
                        Arrays.asList(
                            Manifest.permission.POST_NOTIFICATIONS)
                    );
                    permissionList.addAll(permissionsNotificationsNeeded);
                }

                // Request code 1 is the only code handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                    permissionList.toArray(new String[0]),
                    1);
            }
        }

        if (AeroDatabase.getInstance().isExpired()) {
            // Warn user if the cycle is not valid
            String errorMessage = "La base de données est périmée.";
            errorMessage += " Veuillez vérifier votre connexion et relancer";
            errorMessage += " l'application.";
            FileUtils.showAlert(R.string.provide_dialog_title, this, errorMessage);
        } else {
            // Notify user of new cycle (this check is done only once,
            // after a new database has been downloaded).
            boolean updateAvailable = false;
            SQLiteDatabase db = AeroDatabase.getInstance().db;
            Cursor oCursor = db.rawQuery(
                "SELECT CYCLE_JUSTDL FROM CONFIG",
                null);
            // The flag is reset to 0 as soon as it is read as "1", so the new cycle notice appears
            // once per download.
            if ((oCursor.moveToFirst()
                    && oCursor.getString(0).equals("1"))) {
                db.execSQL(
                    "UPDATE CONFIG SET CYCLE_JUSTDL = 0");
                updateAvailable = true;
            }
            // The cursor is closed whether or not a row was found.
            oCursor.close();
 
            if (updateAvailable) {
                //CHECKSTYLE IGNORE LineLength FOR NEXT 1 LINE
                String message = "La base de données vient d'être mise à jour."
                        + " Pensez à mettre à jour votre documentation depuis"
                        + " l'explorateur de documents. ";
                message = message.concat(AeroDatabase.getInstance().getCycleLabel());
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this);

                builder.setTitle("Nouveau cycle AIRAC");
                builder.setMessage(message);
                builder.setPositiveButton(R.string.wab_ok,
                    new DialogClickListener3(5));
                builder.show();
            }
        }

        // Background task; its results come back through the callbacks
        SettingsTask task =
            new SettingsTask(this, this);
        task.execute();

        // If a saved state is available, we restore its values
        // to calculate the chronos with correct times.
        // If the app is terminated with an active chrono, it will
        // restart at this exact time.
        if (b != null) {
            TextView tvChrono1Title = this.findViewById(R.id.chrono1_title);
            TextView tvChrono1Button = this.findViewById(R.id.chrono1_button);
            TextView tvChrono1Display = this.findViewById(R.id.chrono1_display);

            TextView tvChrono2Title = this.findViewById(R.id.chrono2_title);
            TextView tvChrono2Button = this.findViewById(R.id.chrono2_button);
            TextView tvChrono2Display = this.findViewById(R.id.chrono2_display);

            // Timestamps are wall-clock milliseconds. A chrono that was running keeps counting
            // across recreation because its start time is reused as is.
            this.chrono1Start = b.getLong("CHRONO1_TIMESTAMP");
            this.chrono1Paused = b.getLong("CHRONO1_PAUSED_TIMESTAMP");
            if (b.getBoolean("CHRONO1_ISACTIVE")) {
                Handler handler = new Handler();
                this.chrono1Timer = new Timer("SDVfrChrono1");
                this.chrono1Timer.scheduleAtFixedRate(
                    new ScheduledUpdateTask(this,
                        handler, tvChrono1Display,
                        0),
                    0, 1000L);

                tvChrono1Title.setText(this.getResources().getText(
                    R.string.stop_chrono));
                tvChrono1Button.setClickable(false);
                tvChrono1Button.setTextColor(Color.DKGRAY);
            } else if (this.chrono1Paused != 0) {
                tvChrono1Title.setText(this.getResources().getText(
                    R.string.start_chrono));
                tvChrono1Button.setClickable(true);
                tvChrono1Button.setTextColor(ContextCompat.getColor(this,
                    R.color.font_very_dark));
                // A paused chrono shows its frozen elapsed time, which is the pause time minus the
                // start time.
                long diffTime = chrono1Paused - chrono1Start;
                MainActivity.formatChronoText(diffTime, tvChrono1Display);
            }

            this.chrono2Start = b.getLong("CHRONO2_TIMESTAMP");
            this.chrono2Paused = b.getLong("CHRONO2_PAUSED_TIMESTAMP");
            if (b.getBoolean("CHRONO2_ISACTIVE")) {
                Handler handler = new Handler();
                this.chrono2Timer = new Timer("SDVfrChrono2");
                this.chrono2Timer.scheduleAtFixedRate(
                    new ScheduledUpdateTask(this,
                        handler, tvChrono2Display,
                        1),
                    0, 1000L);

                tvChrono2Title.setText(this.getResources().getText(
                    R.string.stop_chrono));
                tvChrono2Button.setClickable(false);
                tvChrono2Button.setTextColor(Color.DKGRAY);
            } else if (this.chrono2Paused != 0) {
                tvChrono2Title.setText(this.getResources().getText(
                    R.string.start_chrono));
                tvChrono2Button.setClickable(true);
                tvChrono2Button.setTextColor(ContextCompat.getColor(this,
                    R.color.font_very_dark));
                long diffTime = this.chrono2Paused - this.chrono2Start;
                MainActivity.formatChronoText(diffTime, tvChrono2Display);
            }

            ImageButton btnZoom = this.findViewById(R.id.btn_chrono);
            // When the panel is hidden, the button shows whether any chrono is still running.
            boolean areChronosVisible = b.getBoolean("CHRONOS_VISIBLES");
            if (areChronosVisible) {
                View layoutChrono =
                        this.findViewById(R.id.linear_chronos);
                layoutChrono.setVisibility(View.VISIBLE);
                btnZoom.setBackgroundResource(R.drawable.ic_chrono_actif);
            } else {
                if (this.chrono1Timer == null
                        && this.chrono2Timer == null) {
                    btnZoom.setBackgroundResource(R.drawable.ic_chrono);
                } else {
                    btnZoom.setBackgroundResource(R.drawable.ic_chrono_en_cours);
                }
            }
        }

        ImageButton btnHemi = this.findViewById(R.id.btn_sens_map);
        if (AppSettings.getInstance().northUp) {
            btnHemi.setBackgroundResource(R.drawable.ic_sud_bouton);
        } else {
            btnHemi.setBackgroundResource(R.drawable.ic_map_nord_auto);
        }

        ImageButton btnAutoCenter = this.findViewById(R.id.btn_centre_auto);
        if (AppSettings.getInstance().autoCenter) {
            btnAutoCenter.setBackgroundResource(R.drawable.ic_map_trace_actif);
        } else {
            btnAutoCenter.setBackgroundResource(R.drawable.ic_map_trace);
        }

        ImageButton btnVac = this.findViewById(R.id.btn_vac_auto);
        if (AppSettings.getInstance().prefs.getInt("VAC_AUTO", 2) == 1) {
            btnVac.setBackgroundResource(R.drawable.ic_vac_actif);
        } else {
            btnVac.setBackgroundResource(R.drawable.ic_vac);
        }

        // Touch handling on the navigation modes bar
        LinearLayout layout = this.findViewById(R.id.nav_modes);
        layout.setOnTouchListener(new ModeToggleTouchListener(this, this));

        // The terms dialog appears on every launch until CGU_SDVFR is stored as 2.
        if (AppSettings.getInstance().prefs.getInt("CGU_SDVFR", -1) != 2) {
            NotamDialogFragment infoWindow = new NotamDialogFragment();
            infoWindow.pendingShow = true;
            infoWindow.show(this.getSupportFragmentManager(),
                "infoWindowAbout");
        }

        // Reset all icon colors from corresponding values in settings.
        ImageButton btnMore = this.findViewById(R.id.btn_more);
        btnMore.setBackgroundResource(MainActivity.getMoreIconResource());

        ImageButton btnAd = this.findViewById(R.id.btn_ad);
        if (AppSettings.getInstance().prefs.getInt("ANNO_AD", 2) == 1) {
            btnAd.setBackgroundResource(R.drawable.ic_ad_actif);
        } else {
            btnAd.setBackgroundResource(R.drawable.ic_ad);
        }

        ImageButton btnUlm = this.findViewById(R.id.btn_ulm);
        if (AppSettings.getInstance().prefs.getInt("ANNO_ULM", 2) == 1) {
            btnUlm.setBackgroundResource(R.drawable.ic_ulm_actif);
        } else {
            btnUlm.setBackgroundResource(R.drawable.ic_ulm);
        }

        ImageButton btnHeliports = this.findViewById(R.id.btn_heliports);
        if (AppSettings.getInstance().prefs.getInt("ANNO_HELI", 2) == 1) {
            btnHeliports.setBackgroundResource(R.drawable.ic_heli_actif);
        } else {
            btnHeliports.setBackgroundResource(R.drawable.ic_heli);
        }

        ImageButton btnVfr = this.findViewById(R.id.btn_vfr);
        if (AppSettings.getInstance().prefs.getInt("ANNO_VFR", 2) == 1) {
            btnVfr.setBackgroundResource(R.drawable.ic_vfr_actif);
        } else {
            btnVfr.setBackgroundResource(R.drawable.ic_vfr);
        }
        
        ImageButton btnW = this.findViewById(R.id.btn_uw);
        if (AppSettings.getInstance().prefs.getInt("ANNO_UW", 2) == 1) {
            btnW.setBackgroundResource(R.drawable.ic_uw_actif);
        } else {
            btnW.setBackgroundResource(R.drawable.ic_uw);
        }

        this.updateGpsStatus(true);
        this.updateScaleView();

        // Flight profile view
        this.profileView = this.findViewById(R.id.flight_profile);
        // If we were displaying it in last activity state, toggle view on
        if (b != null && b.getBoolean("PROFIL_ISACTIVE")) {
            this.toggleProfilePanel();
        }

        // We reset all the updates flags
        AppState.getInstance().busy = false;
        // The update flags are cleared before the background thread starts, so it does not begin
        // in a paused state.
        AppState.getInstance().ready = false;

        this.gpsThread = new Thread(
            new MainActivityRunnable(this, 1));
        this.gpsThread.start();
    }

    /**
     * Stop the background thread and the service.
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.gpsThread != null) {
            // The thread is only interrupted. It stops only if its runnable checks the interrupt.
            this.gpsThread.interrupt();
        }
        if (this.chrono1Timer != null) {
            this.chrono1Timer.cancel();
        }
        if (this.chrono2Timer != null) {
            this.chrono2Timer.cancel();
        }
        // The service is stopped every time this activity is destroyed, and started again by the
        // next onCreate when permissions allow.
        this.stopService(new Intent(this, SdvfrService.class));

        Log.d("MainActivity", "onDestroy");
    }

    /**
     * Stop the timer and unbind the service attached to the activity.
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.resumed = false;
        Log.d("MainActivity", "onPause");
        
        if (this.mapTimer != null) {
            this.mapTimer.cancel();
            this.mapTimer = null;
        }

        // If an instance of SdvfrService class is attached to current activity
        // we reset its callbacks and unbind it.
        if (this.boundService != null) {
            // The callback is cleared before unbinding, so the service no longer calls into a
            // paused activity. unbindService is called only if a bound service was recorded.
            this.boundService.setCallback(null);
            this.boundService = null;
            this.unbindService(this.serviceConnection);
        }
    }

    /**
     * Process the answer to a permission request.
     *
     * If all permissions have been granted, the service is started and
     * bound. Otherwise an alert explains that the GPS tracking cannot work.
     *
     * @param requestCode The request ID sent when requesting ALL permissions
     * @param permissions Permissions that have been requested
     * @param grantResults Results of permissions request
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (this.hasLocationPermissions()) {
                    // Start SDVFR service as all perms are granted
                    Intent svc = new Intent(this, SdvfrService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(this, svc);
                    } else {
                        this.startService(svc);
                    }

                    // Connect the activity to the service.
                    Intent svcIntent = new Intent(this, SdvfrService.class);
                    // Flags 0 means the bind does not create the service. It connects to the
                    // instance started just above.
                    int serviceFlags = 0;
                    this.bindService(svcIntent, this.serviceConnection,
                        serviceFlags);
                } else {
                    // Notify user that service is unable to get GPS.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        FileUtils.showAlert(R.string.error_alert, this,
                                "SDVFR a besoin du droit d'utiliser la position"
                                + " mais aussi les notifications pour démarrer"
                                + " le service qui gère le suivi GPS même si"
                                + " l'écran est éteint en vol.");
                    } else {
                        FileUtils.showAlert(R.string.error_alert, this,
                                "SDVFR n'a pas le droit d'utiliser le service"
                                + " de localisation, le suivi GPS ne peut donc"
                                + " pas fonctionner.");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
    * Add a log entry when app comes back to foreground.
    */
    @Override
    public final void onRestart() {
        super.onRestart();
        Log.d("MainActivity", "onRestart");
    }

    /**
    * Bind the service and create the timer that refreshes the map every 5s.
    */
    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        Log.d("MainActivity", "onResume");

        Intent svcIntent = new Intent(this, SdvfrService.class);
        // Binding with flags 0 only connects to an already running SdvfrService. No instance is
        // created when the service was never started.
        this.bindService(svcIntent, this.serviceConnection, 0);

        this.mapTimer = new Timer("MapFragmentTimer");
        // The first refresh runs immediately, then every 5000 ms. onPause cancels this timer, so
        // each resume creates exactly one.
        this.mapTimer.scheduleAtFixedRate(
            new RefreshTimerTask(2, this),
            0,
            5000L);
    }

    /**
    * Save the profile, map, chronos and navigation states.
    */
    @Override
    public final void onSaveInstanceState(Bundle b) {
        // The profile counts as shown while its refresh timer exists. onCreate reads this key to
        // reopen it.
        b.putBoolean("PROFIL_ISACTIVE", this.profileView.refreshTimer != null);

        MapFragment mf = this.getMapFragment();
        if (mf != null) {
            b.putDouble("MAPVIEW_LAST_LAT", 
                mf.getDefaultLat());
            b.putDouble("MAPVIEW_LAST_LON", 
                mf.getDefaultLon());
            b.putDouble("MAPVIEW_LAST_ZOOM", 
                mf.getDefaultZoom());
        }
        // These keys must match the ones read in onCreate to restore the chronos.
        b.putBoolean("CHRONO1_ISACTIVE", this.chrono1Timer != null);
        b.putLong("CHRONO1_TIMESTAMP", this.chrono1Start);
        b.putLong("CHRONO1_PAUSED_TIMESTAMP", this.chrono1Paused);

        b.putBoolean("CHRONO2_ISACTIVE", this.chrono2Timer != null);
        b.putLong("CHRONO2_TIMESTAMP", this.chrono2Start);
        b.putLong("CHRONO2_PAUSED_TIMESTAMP", this.chrono2Paused);

        View chronos = this.findViewById(R.id.linear_chronos);
        b.putBoolean("CHRONOS_VISIBLES", chronos.getVisibility() == View.VISIBLE);

        saveNavigationState(b);
        super.onSaveInstanceState(b);
        Log.d("MainActivity", "onSaveInstanceState");
    }

    /**
    * Add a log entry when app comes to foreground through onStart() event.
    */
    @Override
    public final void onStart() {
        super.onStart();
        Log.d("MainActivity", "onStart");
    }

    /**
     * Get current map fragment.
     *
     * @return MapFragment object, or null if it is not ready
     */
    public final MapFragment getMapFragment() {
        // Only a fragment that reports ready is cached. Until then every call looks it up again
        // and may return null, so callers must check for null.
        if (this.mapFragment == null 
                || !this.mapFragment.isReady()) {
            MapFragment newFrag = (MapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_map);
            if (newFrag == null || !newFrag.isReady()) {
                // Log the callers that asked for the fragment too early
                String fullTrace = Log.getStackTraceString(new Exception());
                // Frame 0 of the trace is the exception line and frame 1 is this method. Frames 2
                // and 3 are the caller and its caller, which are logged.
                String[] fullTraceList = fullTrace.split("\n", -1);
                if (fullTraceList.length >= 4) {
                    Log.e("MainActivity", fullTraceList[2].trim()
                            + " / " + fullTraceList[3].trim());
                }
                
                return null;
            }
            // Save fragment for next calls
            this.mapFragment = newFrag;
        }
        // After the first ready lookup, the cached fragment is returned as long as it stays ready.
        return this.mapFragment;
    }

    /**
     *  When a panel is open, close all other panels on the map.
     */
    public final void closeOtherPanels(int excludedPanel) {
        // Close all other panels except the one which was just opened
        if (excludedPanel != 1) {
            // Panel ids: 1 more icons, 2 traces, 3 fonds. Every visible panel other than the
            // excluded one is toggled shut with a null view.
            LinearLayout layoutMoreIcons = 
                    this.findViewById(R.id.linear_more_icons);
            if (layoutMoreIcons.getVisibility()
                    == View.VISIBLE) {
                this.showHideMoreIcons(null);
            }
        }
        
        if (excludedPanel != 2) {
            TracesListView listTraces = this.findViewById(R.id.list_traces);
            if (listTraces.getVisibility() == View.VISIBLE) {
                this.displayTracesView(null);
            }
        }

        if (excludedPanel != 3) {
            FondsListView listFonds = this.findViewById(R.id.list_fonds);
            if (listFonds.getVisibility()
                    == View.VISIBLE) {
                this.displayFondsView(null);
            }
        }
    }

    /**
     * Show or hide the scale view depending on the settings.
     */
    public final void updateScaleView() {
        ScaleView scaleView = this.findViewById(R.id.scale_view);
        // A value of 2, which is also the default, hides the scale. Any other value shows it and
        // attaches it to the map container.
        if (AppSettings.getInstance().prefs.getInt("SCALE_VIEW_VISIBLE",
                2)
                == 2) {
            scaleView.setVisibility(View.INVISIBLE);
        } else {
            scaleView.setMapContainer((RelativeLayout) this.findViewById(R.id.container_map));
            scaleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display/hide AD.
     *
     * @param view Button clicked that requires this action
     */
    public void showHideAirports(View view) {
        ImageButton btnAd = this.findViewById(R.id.btn_ad);
        // Pattern shared by the marker toggles: 2, the default, is off and 1 is on. commit()
        // writes the preference before the markers are updated.
        if (AppSettings.getInstance().prefs.getInt("ANNO_AD", 2) == 2) {
            AppSettings.getInstance().prefsEditor.putInt("ANNO_AD", 1).commit();
            if (this.getMapFragment() != null) {
                this.getMapFragment().updateAdMarkers();
            }
            btnAd.setBackgroundResource(R.drawable.ic_ad_actif);
        } else {
            AppSettings.getInstance().prefsEditor.putInt("ANNO_AD", 2).commit();
            if (this.getMapFragment() != null) {
                MapFragment mf = this.getMapFragment();
                mf.removeObjectSafe(mf.adMarkerObject);
                // The marker reference is cleared after removal, so the next enable creates a new
                // marker object.
                mf.adMarkerObject = null;
            }
            btnAd.setBackgroundResource(R.drawable.ic_ad);
        }
    }

    /**
     * Display/hide ULM.
     *
     * @param view Button clicked that requires this action
     */    
    public void showHideBasesUlm(View view) {
        ImageButton btnUlm = this.findViewById(R.id.btn_ulm);
        if (AppSettings.getInstance().prefs.getInt("ANNO_ULM", 2) == 2) {
            AppSettings.getInstance()
                .prefsEditor.putInt("ANNO_ULM", 1).commit();
            if (this.getMapFragment() != null) {
                MapFragment mf = this.getMapFragment();
                mf.updateUlmMarkers();
            }
            btnUlm.setBackgroundResource(R.drawable.ic_ulm_actif);
        } else {
            // Hide the markers that are shown
            AppSettings.getInstance()
                .prefsEditor.putInt("ANNO_ULM", 2).commit();
            if (this.getMapFragment() != null) {
                MapFragment mf = this.getMapFragment();
                mf.removeObjectSafe(mf.ulmMarkerObject);
                mf.ulmMarkerObject = null;
            }
            btnUlm.setBackgroundResource(R.drawable.ic_ulm);
        }
    }

    /**
     * Display/hide heliports.
     *
     * @param view Button clicked that requires this action
     */
    public void showHideHelistations(View view) {
        ImageButton btnHeliports = this.findViewById(R.id.btn_heliports);
        if (AppSettings.getInstance().prefs.getInt("ANNO_HELI", 2) == 2) {
            AppSettings.getInstance().prefsEditor.putInt("ANNO_HELI", 1).commit();
            if (this.getMapFragment() != null) {
                MapFragment mf = this.getMapFragment();
                mf.updateHeliMarkers();
            }
            btnHeliports.setBackgroundResource(R.drawable.ic_heli_actif);
        } else {
            AppSettings.getInstance()
                .prefsEditor.putInt("ANNO_HELI", 2).commit();
            if (this.getMapFragment() != null) {
                MapFragment mf = this.getMapFragment();
                mf.removeObjectSafe(mf.heliMarkerObject);
                mf.heliMarkerObject = null;
            }
            btnHeliports.setBackgroundResource(R.drawable.ic_heli);
        }
    }

    /**
     * Display/hide Metar and Taf icons. 
     *
     * @param view Button clicked that requires this action
     */
    public void showHideMetarTaf(View view) {
        ImageButton btnMetarTaf = this.findViewById(R.id.btn_meteo);
        View sourceLinear = this.findViewById(R.id.source_linear);
        // The flag is inverted only at the end of the method, so both branches test the state
        // before the click.
        if (!this.metarTafVisible) {
            sourceLinear.setVisibility(View.VISIBLE);
            btnMetarTaf.setBackgroundResource(R.drawable.ic_meteo_actif);
        } else {
            // Hide text above map and metar
            sourceLinear.setVisibility(View.INVISIBLE);
            if (this.getMapFragment() != null) {
                this.getMapFragment().clearOverlays();
            }
            btnMetarTaf.setBackgroundResource(R.drawable.ic_meteo);
        }
        
        // Invert flag "is displayed"
        this.metarTafVisible = !this.metarTafVisible;
    }

    /**
     * Display/hide the panel with the additional buttons.
     *
     * @param view Button clicked that requires this action
     */
    public void showHideMoreIcons(View view) {
        if (view != null) {
            // Close all other panels except this one
            this.closeOtherPanels(1);
        }

        ImageButton btnMore = this.findViewById(R.id.btn_more);
        LinearLayout scroll = this.findViewById(R.id.linear_more_icons);

        if (scroll.getVisibility() == View.INVISIBLE) {
            scroll.setVisibility(View.VISIBLE);
            btnMore.setBackgroundResource(R.drawable.ic_more_opened);
        } else {
            scroll.setVisibility(View.INVISIBLE);
            btnMore.setBackgroundResource(MainActivity.getMoreIconResource());
        }
    }

    /**
     * Display/hide VFR Reports icons.
     *
     * @param view Button clicked that requires this action
     */
    public void showHideReportsVFR(View view) {
        ImageButton btnVfr = this.findViewById(R.id.btn_vfr);
        if (AppSettings.getInstance().prefs.getInt("ANNO_VFR", 2) == 2) {
            AppSettings.getInstance().prefsEditor.putInt("ANNO_VFR", 1).commit();
            if (this.getMapFragment() != null) {
                MapFragment mf = this.getMapFragment();
                mf.updateVfrMarkers();
            }
            btnVfr.setBackgroundResource(R.drawable.ic_vfr_actif);
        } else {
            AppSettings.getInstance().prefsEditor.putInt("ANNO_VFR", 2).commit();
            if (this.getMapFragment() != null) {
                MapFragment mf = this.getMapFragment();
                mf.removeObjectSafe(mf.vfrMarkerObject);
                mf.vfrMarkerObject = null;
            }
            btnVfr.setBackgroundResource(R.drawable.ic_vfr);
        }
    }

    /**
     * Display/hide AIPs supplements.
     *
     * @param view Button clicked that requires this action
     */
    public void showHideSupAips(View view) {
        ImageButton btnSupAip = this.findViewById(R.id.btn_supaip);
        // If activated, open the dialog; otherwise clear the map
        if (btnSupAip.getTag() == null) {
            // The state is kept in the button tag, not in the preferences, so it resets with the
            // view.
            btnSupAip.setTag("ON");
            btnSupAip.setBackgroundResource(R.drawable.ic_supaip_actif);
            DateRangeDialogFragment buttonAbout =
                    new DateRangeDialogFragment();
            buttonAbout.fromMapView = true;
            buttonAbout.show(
                this.getSupportFragmentManager(),
                "InfoWindowSupAip");
        } else {
            btnSupAip.setTag(null);
            btnSupAip.setBackgroundResource(R.drawable.ic_supaip);
            if (this.getMapFragment() != null) {
                this.getMapFragment().clearSupAip();
            }
        }
    }

    /**
     * Display/hide User Waypoints.
     * 
     * When enabled, a dialog asks which points to display.
     * 
     * @param view Button clicked that requires this action
     */
    public void showHideUserWaypoints(View view) {
        // Filter can be by type, by color or no filter at all. 
        ImageButton btnUW = this.findViewById(R.id.btn_uw);
        if (AppSettings.getInstance().prefs.getInt("ANNO_UW", 2) == 2) {
            // Display the user points according to the chosen filter
            AppSettings.getInstance().prefsEditor.putInt("ANNO_UW", 1).commit();
            FrameDecoder decoder = new FrameDecoder(this);
            AlertDialog mWayFilters;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Filtrage des points personnalisés");
            builder.setItems(new CharSequence[]{
                    "Tous les points",
                    "Un type de point",
                    //CHECKSTYLE IGNORE LineLength FOR NEXT 1 LINE
                    "Une icône/couleur"},
                    new FilterDialogListener(decoder, this, 0));
            mWayFilters = builder.create();
            mWayFilters.setCancelable(false);
            mWayFilters.show();

            btnUW.setBackgroundResource(R.drawable.ic_uw_actif);
        } else {
            // Hide the user points that are shown
            AppSettings.getInstance().prefsEditor.putInt("ANNO_UW", 2).commit();

            if (this.getMapFragment() != null) {
                MapFragment mf = this.getMapFragment();
                mf.clearWaypointState();
            }
            btnUW.setBackgroundResource(R.drawable.ic_uw);
        }
    }

    /**
     * Toggle the automatic VAC display.
     *
     * @param view Button clicked that requires this action
     */
    public void showHideVacAuto(View view) {
        ImageButton btnVacAuto = this.findViewById(R.id.btn_vac_auto);

        if (AppSettings.getInstance().prefs.getInt("VAC_AUTO", 2) == 2) {
            AppSettings.getInstance().prefsEditor.putInt("VAC_AUTO", 1).commit();
            btnVacAuto.setBackgroundResource(R.drawable.ic_vac_actif);
            if (this.getMapFragment() != null) {
                MapFragment mf = this.getMapFragment();
                mf.startVacThread();
            }
        } else {
            AppSettings.getInstance().prefsEditor.putInt("VAC_AUTO", 2).commit();
            btnVacAuto.setBackgroundResource(R.drawable.ic_vac);

            if (this.getMapFragment() != null) {
                MapFragment mf = this.getMapFragment();
                mf.clearStickers();
            }
        }
    }

    /**
     * Display/hide Winds Tems. When enabled, the Wintems activity opens
     * to choose the layer to display.
     *
     * @param view Button clicked that requires this action
     */
    public void showHideWintems(View view) {
        // The view must be the Winds Tems button itself, since it is cast and its icon is changed.
        ImageButton btnWts = (ImageButton) view;
        if (!this.wintemsActive) {
            Intent detailsIntent = new Intent(this, WintemsActivity.class);
            // Winds Tems becomes active only in onActivityResult, once a layer was chosen.
            // Cancelling the chooser leaves it off.
            this.startActivityForResult(detailsIntent, 1);
        } else {
            if (this.getMapFragment() != null) {
                MapFragment mf = this.getMapFragment();
                mf.cancelTask();
                AppState.getInstance().latestWind = null;
                // The paging layer may not exist
                QuadPagingLayer layer = mf.pagingLayer;
                // The paging layer may never have been created, so it is shut down only when
                // present.
                if (layer != null) {
                    layer.shutdown();
                }
            }
            btnWts.setBackgroundResource(R.drawable.ic_rs);
            this.wintemsActive = false;
        }
    }
    
    /**
     * Display *METAR on map.
     *
     * @param view Button clicked that requires this action
     */
    public void showMetar(View view) {
        if (this.getMapFragment() != null) {
            this.getMapFragment().updateSourceMarkers();
        }
        this.findViewById(R.id.source_linear).setVisibility(View.INVISIBLE);
    }

    /**
     * Display SIGMETs on map.
     *
     * @param view Button clicked that requires this action
     */
    public void showSigmet(View view) {
        // With no SIGMET the user is told so and the weather button is turned off. showSigmets()
        // is still called.
        if (AppState.getInstance().sigmets.size() == 0) {
            FileUtils.showAlert(2131755285, this, "Aucun sigmet pour le moment.");
            this.metarTafVisible = false;
            ImageButton btnMetarTaf = this.findViewById(R.id.btn_meteo);
            btnMetarTaf.setBackgroundResource(R.drawable.ic_meteo);
        }
        if (this.getMapFragment() != null) {
            this.getMapFragment().updateSigmets();
        }
        this.findViewById(R.id.source_linear).setVisibility(View.INVISIBLE);
    }

    /**
     * Display *TAF on map.
     *
     * @param view Button clicked that requires this action
     */
    public void showTaf(View view) {
        if (this.getMapFragment() != null) {
            this.getMapFragment().updateMeteo();
        }
        this.findViewById(R.id.source_linear).setVisibility(View.INVISIBLE);
    }

    /**
     * Toggle automatic centering of the map on the current position.
     *
     * @param view Button clicked that requires this action
     */
    public void toggleCentrageAuto(View view) {
        AppSettings.getInstance().autoCenter = !AppSettings.getInstance().autoCenter;
        ImageButton btnAutoCenter = this.findViewById(R.id.btn_centre_auto);
        if (AppSettings.getInstance().autoCenter) {
            if (this.getMapFragment() != null) {
                // Clearing the touch time recorded by dispatchTouchEvent keeps a recent touch from
                // delaying the auto-refresh.
                this.getMapFragment().startTime = 0;
            }
            this.refreshNavigationInfo(true);
            btnAutoCenter.setBackgroundResource(R.drawable.ic_map_trace_actif);
        } else {
            btnAutoCenter.setBackgroundResource(R.drawable.ic_map_trace);
        }
    }

    /**
     * Toggle the map orientation mode.
     *
     * @param view Button clicked that requires this action
     */
    public void toggleOrientationMap(View view) {
        ImageButton btnHemi = this.findViewById(R.id.btn_sens_map);
        AppSettings.getInstance().northUp = !AppSettings.getInstance().northUp;
        if (AppSettings.getInstance().northUp) {
            btnHemi.setBackgroundResource(R.drawable.ic_sud_bouton);
            if (this.getMapFragment() != null) {
                MapFragment mf = this.getMapFragment();
                mf.resetHeading();
            }
        } else {
            btnHemi.setBackgroundResource(R.drawable.ic_map_nord_auto);
        }
        this.refreshNavigationInfo(true);
    }

    /**
     * Refresh the position labels when the position becomes too old
     * (more than 10 s) or valid again.
     * 
     * @param init If true, always refresh the labels.
     */
    public final void updateGpsStatus(boolean init) {

        // A fix is stale when it is more than 10000 ms old. The labels are refreshed only when
        // validity changes, or on init.
        if ((System.currentTimeMillis() - AppState.getInstance().origin.time
                > 10000L
                && AppSettings.getInstance().positionValid)
                || init) {
            AppSettings.getInstance().positionValid = false;
            this.refreshPositionLabels();
        } else if ((System.currentTimeMillis() - AppState.getInstance().origin.time
                <= 10000L
                && !AppSettings.getInstance().positionValid)) {
            // A fresh fix after a stale one sets validity back and restores the label colors.
            AppSettings.getInstance().positionValid = true;
            this.refreshPositionLabels();
        }
    }

    /**
     * Reset the position labels colors and heading texts. The speed and
     * altitude label becomes red when the position is lost.
     */
    public final void refreshPositionLabels() {
        TextView tvSpeed = this.findViewById(R.id.gps_speed_altitude);
        TextView tvDired = this.findViewById(R.id.gps_arrival_heading);
        TextView tvModes = this.findViewById(R.id.nav_info);

        // Color selected in the settings (turquoise blue by default)
        int appColor = Color.parseColor(AppSettings.getInstance()
            .prefs
            .getString("COLOR_POSLABELS",
            "#FF00FFFF"));
        // If signal is lost, speed label becomes red.
        if (AppSettings.getInstance().positionValid) {
            tvSpeed.setTextColor(appColor);
        } else {
            int lostColor = Color.RED;
            tvSpeed.setTextColor(lostColor);
        }
        tvDired.setTextColor(appColor);
        // The placeholders "---°" stand in for the heading and bearing until the next navigation
        // refresh fills them.
        SpannableString str1 = new SpannableString("---°\n");
        str1.setSpan(new ForegroundColorSpan(appColor),
            0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDired.setText(str1);
        SpannableString str2 = new SpannableString("---°");
        // The colors come from preference strings. Color.parseColor throws
        // IllegalArgumentException on a malformed value.
        int magnColor = Color.parseColor(
            AppSettings.getInstance().prefs.getString("COLOR_BRGLABEL",
            "#FFFF00FF"));

        str2.setSpan(new ForegroundColorSpan(magnColor),
            0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDired.append(str2);
        tvModes.setTextColor(appColor);
    }

    /**
     * Show or hide the flight profile panel.
     */
    public final void toggleProfilePanel() {
        ViewGroup.LayoutParams params = this.profileView.getLayoutParams();
        // A height of 0 means the panel is hidden. Showing it sets 150 dp and turns on auto
        // refresh, and hiding it turns auto refresh off.
        if (params.height == 0) {
            params.height = (int)
                FileUtils.dpToPx(150.0F, this);
            this.profileView.setLayoutParams(params);
            this.profileView.setAutoRefresh(true);
        } else {
            params.height = (int) FileUtils.dpToPx(0.0F, this);
            this.profileView.setLayoutParams(params);
            this.profileView.setAutoRefresh(false);
        }
    }

    /**
     * Update the map and the navigation labels with the current position.
     *
     * @param force If false, the map may be centered once on the
     *            current position.
     */
    public final void refreshNavigationInfo(boolean force) {
        // Check for map availability (it may be null if we just started)
        MapFragment mf = this.getMapFragment();
        if (mf == null) {
            return;
        }
        
        // Center the map once on the current position when requested.
        if (!force
                && AppSettings.getInstance().pendingRecenter) {
            // The map is centered only on a non-forced refresh while a recenter is pending. The
            // flag is then cleared, so this happens once per request.
            mf.startTime = System.currentTimeMillis();
            mf.animateTo(AppState.getInstance().origin.latitude,
                AppState.getInstance().origin.longitude,
                0.0077);
            AppSettings.getInstance().pendingRecenter = false;
        }

        // This runs before the labels are filled, so the speed label color matches how old the fix
        // is.
        this.updateGpsStatus(false);

        mf.updateLiveTrace(TraceRecorder.recordPoint(
            AppState.getInstance().origin));
        mf.alignHeading();
        mf.alignMapHeading();
        mf.updateHeadingLine();
        mf.recenterIfNeeded();

        // We update the active navigation point if we are near enough from it
        Navigation navigation = AppState.getInstance().navigation;
        // A waypoint is passed when the route has at least two points, the active one is not the
        // last, it is less than 2 NM away and less than 1.5 minutes away. getEstimatedTime() is in
        // hours, so 0.02 h gives 1.2 min and qualifies.
        if ((navigation.points.size() >= 2)
                && (navigation.activeIndex
                        < navigation.points.size() - 1)
                && navigation.getDistanceFromCurrent("NM")
                    < 2.0
                && navigation.getEstimatedTime()
                    * 60.0 < 1.5) {
            // Only one point is passed per call. If the aircraft is already near the next point as
            // well, that point is passed on a later refresh.
            navigation.activeIndex++;

            // If the application is in the foreground, we display a dialog to
            // notify the user that he is reaching a navigation point.
            if ((AppSettings.getInstance().prefs.getInt("NAV_REMAINDER", 1) 
                    == 1) 
                    && this.resumed) {
                // Only one reminder dialog is shown at a time. A dialog that is still visible is
                // closed before the new one is created.
                if (this.navReminderDialog != null 
                        && this.navReminderDialog.isVisible()) {
                    this.navReminderDialog.dismiss();
                }
                this.navReminderDialog = new PointDetailDialog();
                this.navReminderDialog.show(
                    this.getSupportFragmentManager(),
                    "InfoWindowNavReminder");
            }
        }

        // Bearing from the current position to the active point.
        double nextHeading;
        Navigation activeNavigation = AppState.getInstance().navigation;
        NavPoint posTarget = activeNavigation.getPoint(activeNavigation.activeIndex);
        if (posTarget != null) {
            nextHeading = FileUtils.bearing(
                AppState.getInstance().origin.latitude,
                AppState.getInstance().origin.longitude,
                posTarget.latitude,
                posTarget.longitude, true);
        } else {
            // -9999 marks that there is no active point. The label then shows "---°" instead of a
            // bearing.
            nextHeading = -9999.0;
        }

        String destAirWindsHeading = nextHeading != -9999.0
            ? String.format(Locale.US, "%03.0f°", nextHeading)
            : "---°";

        // Distance to the active point.
        double navDistance = AppState.getInstance().navigation.getDistanceFromCurrent(null);
        // Time to reach the active point (hours).
        double navTime = AppState.getInstance().navigation.getEstimatedTime();

        // Initialise value/arg for "more info" field.
        String mode;
        String val;
        // Display progress info.
        if (AppSettings.getInstance().prefs.getInt("MODE_POINT", 1) == 1) {
            Navigation pointNavigation = AppState.getInstance().navigation;
            NavPoint posTargetDest = pointNavigation.getPoint(pointNavigation.activeIndex);
            if (posTargetDest != null) {
                mode = posTargetDest.name;
                // An estimated time of -1 means no estimate is available, and 99:99 is shown in
                // its place.
                if (navTime == -1.0) {
                    val = String.format(Locale.US, "%.1f %s 99:99",
                            navDistance, FileUtils.getDistanceUnit());
                } else {
                    // Minutes part of the navigation time
                    long roundedSeconds = Math.round(
                        (navTime - Math.floor(navTime)) * 60.0);
                    // The time is shown as whole hours and then minutes. For navTime 1.75 h this
                    // gives floor 1 and 0.75 × 60 = 45, shown as "01:45". Distances under 10 get
                    // one decimal (7.35 shows as "7.4"), and larger ones are rounded (23.6 shows
                    // as "24").
                    if (navDistance < 10.0) {
                        val = String.format(Locale.US, "%.1f %s %02.0f:%02d",
                                navDistance, FileUtils.getDistanceUnit(),
                                Math.floor(navTime), roundedSeconds);
                    } else {
                        val = String.format(Locale.US, "%.0f %s %02.0f:%02d",
                                navDistance, FileUtils.getDistanceUnit(),
                                Math.floor(navTime), roundedSeconds);
                    }
                }
            } else {
                // Show empty values if no navigation point is set.
                mode = "Point en cours";
                val = "--- -- 00:00";
            }
        } else {
            mode = "";
            val = "";
        }

        // Ground elevation at the current position
        if ((AppSettings.getInstance().prefs.getInt("MODE_POINT", 1) == 4
                || AppSettings.getInstance().prefs.getInt("MODE_POINT", 1) == 2)
                && (this.lastCheckedPosition == null
                || FileUtils.haversineDistance(
                    AppState.getInstance().origin.latitude,
                    AppState.getInstance().origin.longitude,
                    this.lastCheckedPosition.latitude,
                    this.lastCheckedPosition.longitude, "KM")
                        > 0.18)) {
            // Elevation is read again only after moving more than 0.18 km (180 m), or when nothing
            // has been checked yet. Modes 2 and 4 both need it.
            this.lastCheckedPosition =
                    new GeoPoint(AppState.getInstance().origin);
            int haut = SrtmDatabase.getInstance().getElevationFeet(
                this.lastCheckedPosition.latitude,
                this.lastCheckedPosition.longitude);

            this.groundElevation = haut;
            // An unknown elevation stays at -9999. The wind layer lookup then uses sea level and
            // the height display shows dashes.
        }

        // Display wind at the current altitude
        if (AppSettings.getInstance().prefs.getInt("MODE_POINT", 1) == 2) {
            // The wind is looked up again only when there is no cached lookup, or after moving
            // more than 10 NM, changing altitude by more than 50, or more than 600000 ms (10 min)
            // have passed. It is not looked up while updates are paused.
            if ((this.routePosition == null
                    || (FileUtils.haversineDistance(
                            AppState.getInstance().origin.latitude,
                            AppState.getInstance().origin.longitude,
                            this.routePosition.latitude,
                            this.routePosition.longitude, "NM")
                            > 10.0
                    || Math.abs(AppState.getInstance().origin.altitude
                            - this.routePosition.altitude) > 50.0
                    || Math.abs(AppState.getInstance().origin.time
                            - this.routePosition.time) > 600000L))
                    && (!AppState.getInstance().busy)) {
                this.routePosition = new GeoPoint(AppState.getInstance().origin);
                // Subtracting the ground elevation picks the wind layer by height above ground
                // rather than by altitude.
                WaypointInfo windLayer = AppState.getInstance().navigation
                    .findNearestAltitudeLayer(this.routePosition.getAltitudeFeet()
                        - (this.groundElevation == -9999 ? 0 : this.groundElevation));
                this.cachedWind = Navigation.findNearestWindLayer(
                    this.routePosition.latitude, this.routePosition.longitude,
                    windLayer);
            }
            // Drift and wind components are computed only above 10 kts ground speed. Below that,
            // 60 / ground speed would grow without limit.
            if ((this.cachedWind != null)
                && (AppState.getInstance().origin.getSpeedKnots()
                        > 10.0)) {
                // Adding 360 before the modulo keeps the track in 0..360 even for a negative
                // bearing down to -360.
                double trueDirection = (AppState.getInstance().origin.track + 360.0) % 360.0;
                double relativeAngle = this.cachedWind.heading - trueDirection;

                // Drift in degrees is 60 / GS × wind speed × sin(angle). With GS 100 kts and a 20
                // kts wind 90° off the track, this gives 0.6 × 20 × 1 = 12°.
                double windCoeff = 60.0
                    / AppState.getInstance().origin.getSpeedKnots();
                double drift = windCoeff * this.cachedWind.speed
                    * Math.sin(Math.toRadians(relativeAngle));
                // The wind speed is passed with its sign inverted. A negative result is shown as
                // headwind ("H") and a positive one as tailwind ("T").
                double xspd = StringFormat.windComponent(
                    relativeAngle,
                    this.cachedWind.speed * -1);

                mode = String.format(Locale.US, "%03d° / %d kts",
                    this.cachedWind.heading, this.cachedWind.speed);
                String drParsed;
                // A positive drift is labelled "G" and a negative one is shown as its absolute
                // value with "D".
                if (drift >= 0) {
                    drParsed = String.format(Locale.US, "%.0f°G", drift);
                } else {
                    drParsed = String.format(Locale.US, "%.0f°D",
                            drift * -1.0);
                }
                String xspdParsed;
                if (xspd >= 0) {
                    xspdParsed = String.format(Locale.US, "%.0f kts T", xspd);
                } else {
                    xspdParsed = String.format(Locale.US, "%.0f kts H",
                            xspd * -1.0);
                }
                val = StringFormat.concat(drParsed, " / ", xspdParsed);
            } else {
                if (this.cachedWind != null) {
                    mode = String.format(Locale.US, "%03d° / %d kts",
                        this.cachedWind.heading, this.cachedWind.speed);
                } else {
                    mode = "---° / -- kts";
                }
                val = "--°D / -- kts H";
            }
        }

        // Display height above ground
        if (AppSettings.getInstance().prefs.getInt("MODE_POINT", 1) == 4) {
            if ((this.groundElevation != -9999
                    && SrtmDatabase.getInstance().isDatabaseOpen())) {
                if (AppSettings.getInstance().prefs
                        .getString("UNIT_ALTITUDE", "FT")
                        .equals("FT")) {
                    double altitude = AppState.getInstance().origin.getAltitude()
                        - this.groundElevation;
                    // Heights under 100 ft are not shown as a number but as "< 100".
                    val = String.format(Locale.US, "%s%.0f %s",
                        (altitude < 100.0 ? "< " : ""),
                        (altitude < 100.0 ? 100.0 : altitude),
                        FileUtils.getAltitudeUnit());
                } else {
                    // Elevation converted from feet to meters
                    double altitude = AppState.getInstance().origin.getAltitude()
                        - this.groundElevation * 0.3048;

                    // Here the elevation is converted from feet before subtracting, so 1000 ft
                    // becomes 304.8 m. Heights under 50 m are shown as "< 50".
                    val = String.format(Locale.US, "%s%.0f %s",
                        (altitude < 50.0 ?
                            "< " : ""),
                        (altitude < 50.0
                            ? 50.0 : altitude),
                        FileUtils.getAltitudeUnit());
                }
            } else { 
                //Afficher les tirets si l'altitude du sol n'est pas disponible
                val = "---- ".concat(FileUtils.getAltitudeUnit());
            }
            mode = "Hauteur";
        }

        // Display estimated arrival time at the last point
        if (AppSettings.getInstance().prefs.getInt("MODE_POINT", 1) == 3) {
            // The route is recalculated for the ETA at most once every 1200000 ms (20 min) of
            // position time, and not while updates are paused.
            if (((this.lastTimePosition == null)
                    || (Math.abs(AppState.getInstance().origin.time - this.lastTimePosition.time)
                        > 1200000L))
                    && !AppState.getInstance().busy) {
                AppState.getInstance().navigation.recalculate();
                this.lastTimePosition = new GeoPoint(AppState.getInstance().origin);
            }

            NavPoint posDestination = AppState.getInstance().navigation.getLastPoint();
            mode = StringFormat.concat("ETA ",
                    (posDestination == null ? "----" : posDestination.name));
            double eta;
            Navigation etaNavigation = AppState.getInstance().navigation;
            if (etaNavigation.activeIndex < etaNavigation.points.size()) {
                if (AppState.getInstance().origin.speed > 0.0) {
                    eta = 0.0;
                    // The accumulated value of each point from the active one up to the one before
                    // the last is summed and divided by 60. xtkAccum is used instead of timeAccum
                    // when wind layers are missing.
                    for (int i = etaNavigation.activeIndex;
                            i < etaNavigation.points.size() - 1;
                            ++i) {
                        NavPoint pt = etaNavigation.points.get(i);
                        eta = (etaNavigation.missingLayers
                                ? pt.xtkAccum
                                : pt.timeAccum) / 60.0 + eta;
                    }
                } else {
                    // With no ground speed, or with the active index past the end of the route, -1
                    // is used, which shows "99:99 (99:99)".
                    eta = -1.0;
                }
            } else {
                eta = -1.0;
            }

            if (eta != -1.0) {
                Date d = new Date();
                double etaV = navTime + eta;
                long now = d.getTime();
                // etaV is in hours. For 1.5 h, 3600 × 1.5 × 1000 = 5400000 ms is added to the
                // current time, and the remaining time is shown as "(01:30)".
                d.setTime(Math.round(3600.0 * etaV * 1000.0) + now);
                SimpleDateFormat s = new SimpleDateFormat("HH:mm",
                    Locale.FRANCE);

                // The clock time uses 24-hour HH:mm from the device clock. The value in
                // parentheses is the remaining time as hours and minutes.
                val = String.format(Locale.US, "%s (%02.0f:%02.0f)",
                    s.format(d), Math.floor(etaV),
                    (etaV - Math.floor(etaV)) * 60.0);
            } else {
                val = "99:99 (99:99)";
            }
        }

        // Display coordinates
        if (AppSettings.getInstance().prefs.getInt("MODE_POINT", 1) == 5) {
            // STYLE_COORD 2 gives degrees and minutes, 3 gives decimal degrees with six places,
            // and any other value gives degrees, minutes and seconds.
            if (AppSettings.getInstance().prefs.getInt("STYLE_COORD", 1) == 2) {
                mode = FileUtils.formatCoordinateMinutes(
                    AppState.getInstance().origin.latitude, true);
                val = FileUtils.formatCoordinateMinutes(
                    AppState.getInstance().origin.longitude, false);
            } else if (AppSettings.getInstance().prefs.getInt("STYLE_COORD", 1) == 3) {
                mode = String.format(Locale.US, "%.6f",
                    AppState.getInstance().origin.latitude);
                val = String.format(Locale.US, "%.6f",
                    AppState.getInstance().origin.longitude);
            } else {
                mode = FileUtils.formatLatitudeDms(
                    AppState.getInstance().origin.latitude, true);
                val = FileUtils.formatLatitudeDms(
                    AppState.getInstance().origin.longitude, false);
            }
        }

        // Update text on "speed, altitude and heading" box.
        TextView speedAltitude = this.findViewById(R.id.gps_speed_altitude);
        // Speed and altitude are rounded to whole units.
        speedAltitude.setText(String.format(Locale.US, "%.0f %s\n%.0f %s",
            AppState.getInstance().origin.getSpeed(),
            FileUtils.getSpeedUnit(),
            AppState.getInstance().origin.getAltitude(),
            FileUtils.getAltitudeUnit()));

        // Update text on heading-destination labels box.
        TextView arrivalHeading = this.findViewById(R.id.gps_arrival_heading);
        // Magnetic heading: true heading minus magnetic declination.
        double trueHeading = (AppState.getInstance().origin.track + 360.0)
            - FileUtils.magneticDeclination(AppState.getInstance().origin.latitude,
                AppState.getInstance().origin.longitude,
                AppState.getInstance().origin.altitude);
        // Adding 360 before subtracting the declination keeps the value positive. For a bearing of
        // 1° and a declination of 3°: 361 - 3 = 358, and 358 % 360 = 358.
        String textTrue = String.format(Locale.US, "%03.0f°\n",
            trueHeading % 360.0);
        SpannableString strTrue = new SpannableString(textTrue);
        int trueColor = Color.parseColor(AppSettings.getInstance()
            .prefs
            .getString("COLOR_POSLABELS", "#FF00FFFF"));
        strTrue.setSpan( new ForegroundColorSpan(trueColor),
            0, strTrue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        arrivalHeading.setText(strTrue);
        SpannableString strMagn = new SpannableString(destAirWindsHeading);
        int magnColor = Color.parseColor(AppSettings.getInstance()
            .prefs
            .getString("COLOR_BRGLABEL",
            "#FFFF00FF"));

        // Bearing to the active point with its own color.
        strMagn.setSpan(new ForegroundColorSpan(magnColor),
            0, strMagn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        arrivalHeading.append(strMagn);

        // Update text on more infos (label limited to 15 characters)
        TextView modeLabel = this.findViewById(R.id.nav_info);
        // The label shows at most 15 characters. Longer point names are cut.
        if (mode.length() > 15) {
            mode = mode.substring(0, 15);
        }
        modeLabel.setText(mode + "\n" + val);
    }
}
