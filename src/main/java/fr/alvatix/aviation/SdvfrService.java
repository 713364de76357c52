/*
 * Foreground service that gathers the aircraft's own position and nearby traffic and hands them to
 * a client through a RequestCallback. onCreate posts the ongoing notification, creates the
 * FrameDecoder and calls startGps, which starts the simulator worker or, unless an external feed
 * supplies GPS, the device location listener, plus a UDP or TCP client when such a feed is chosen;
 * stopGps tears each of them down. parseXgps and parseNmea turn incoming text lines into fixes and
 * traffic, and updatePosition writes each fix into AppState's shared origin and tells the
 * callback.
 */
package fr.alvatix.aviation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import app.nmea.GgaMessage;
import app.nmea.NmeaMessage;
import app.nmea.RelativeTrafficMessage;
import app.nmea.RmcMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.ArrayList;

public class SdvfrService extends Service {

    private static final String TAG = "SdvfrService";

    public final ServiceBinder binder = new ServiceBinder(this);
    /**
     * Made in onCreate; parseNmea does nothing while it is null.
     */
    public FrameDecoder dataHandler;
    /**
     * Set only while the simulator runs; parseNmea then takes the simulated fix as own position,
     * and stopGps closes its resource as a DatagramSocket.
     */
    public BackgroundWorker simulatorHelper;
    /**
     * Set while device GPS updates are requested; updatePosition applies the geoid correction only
     * while it is set.
     */
    public GpsLocationListener locationHelper;
    public UdpClient udpClient;
    public TcpClient tcpClient;
    /**
     * May be null; each use checks it first.
     */
    public RequestCallback callback;
    public final GpsLocation simLocation = new GpsLocation("sim");
    /**
     * Fix assembled from external RMC position, track, speed and time and GGA altitude; it is
     * updated on every such sentence but only passed to updatePosition when externalGps is true.
     */
    public final GpsLocation extLocation = new GpsLocation("ext");
    public Location gpsLocation = new Location("gps");
    /**
     * True when the chosen UDP or TCP feed also supplies GPS, in which case the device listener is
     * not started.
     */
    public boolean externalGps = false;

    /**
     * Starts each source whose field is still null, so calling it again adds no duplicates. In
     * simulator mode only the simulator worker starts; otherwise externalGps is read from the
     * preference of the chosen feed and, if false, the device listener asks for GPS updates every
     * 1000 ms with no minimum distance. The UDP or TCP client starts in either mode, defaulting to
     * port 4000 for UDP and port 2000 for TCP.
     */
    public final void startGps() {

        Log.d(TAG, "startGps");

        if (AppSettings.getInstance().simulatorMode) {

            if (this.simulatorHelper == null) {
                Log.d(TAG, "startSimulatorHelper");
                simulatorHelper = new BackgroundWorker(this);
                this.simulatorHelper.start();
            }
        } else {

            // For a source other than UDP or TCP, externalGps keeps its value, which stopGps
            // resets to false.
            if (AdsbActivity.getExternalSource().equals("EXTERNAL_SOURCE_UDP")) {
                this.externalGps = AppSettings.getInstance().prefs.getBoolean("EXTERNAL_SOURCE_UDP_GPS", false);
            } else if (AdsbActivity.getExternalSource().equals("EXTERNAL_SOURCE_TCP")) {
                this.externalGps = AppSettings.getInstance().prefs.getBoolean("EXTERNAL_SOURCE_TCP_GPS", false);
            }

            if (!this.externalGps && this.locationHelper == null) {
                Log.d(TAG, "startLocationHelper");
                GpsLocationListener listener = new GpsLocationListener(this, this);
                this.locationHelper = listener;
                Log.d("LocationHelper", "start");
                try {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // The manager is kept on the listener so stopGps can remove this same listener
                    // later.
                    listener.locationManager = locationManager;
                    if (locationManager != null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, listener);
                    }
                } catch (SecurityException e) {
                    // requestLocationUpdates throws SecurityException when location permission is
                    // missing; this and any other failure are logged and passed to the callback's
                    // onError.
                    e.printStackTrace();
                    String message = getResources().getString(2131755546);
                    Log.e(TAG, message);
                    if (this.callback != null) {
                        this.callback.onError(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = getResources().getString(2131755541);
                    Log.e(TAG, message);
                    if (this.callback != null) {
                        this.callback.onError(message);
                    }
                }
            }
        }

        // Checked outside the simulator branch, so a feed client also starts in simulator mode.
        if (AdsbActivity.getExternalSource().equals("EXTERNAL_SOURCE_UDP")) {
            if (this.udpClient == null) {
                Log.d(TAG, "startUdpClient");
                this.udpClient = new UdpClient(AppSettings.getInstance().prefs.getInt("EXTERNAL_SOURCE_UDP_PORT", 4000), this);
            }
        } else if (AdsbActivity.getExternalSource().equals("EXTERNAL_SOURCE_TCP")) {
            if (this.tcpClient == null) {
                Log.d(TAG, "startTcpClient");
                this.tcpClient = new TcpClient(
                        AppSettings.getInstance().prefs.getString("EXTERNAL_SOURCE_TCP_IP", "192.168.10.1"),
                        AppSettings.getInstance().prefs.getInt("EXTERNAL_SOURCE_TCP_PORT", 2000),
                        this);
            }
        }
    }

    /**
     * Stops each running source, nulls its field so that startGps can start it again, and resets
     * externalGps. Errors while closing the UDP or TCP client are logged as warnings and the field
     * is still cleared.
     */
    public final void stopGps() {

        Log.d(TAG, "stopGps");

        if (this.simulatorHelper != null) {
            Log.d(TAG, "stopSimulatorHelper");
            Log.d("LocationSimulator", "stopLocationSimulator");
            DatagramSocket socket = (DatagramSocket) this.simulatorHelper.resource;
            if (socket != null) {
                socket.close();
            }
            this.simulatorHelper = null;
        }

        if (this.locationHelper != null) {
            Log.d(TAG, "stopLocationHelper");
            Log.d("LocationHelper", "stop");
            LocationManager locationManager = this.locationHelper.locationManager;
            if (locationManager != null) {
                locationManager.removeUpdates(this.locationHelper);
            }
            this.locationHelper = null;
        }

        this.externalGps = false;

        if (this.udpClient != null) {
            Log.d(TAG, "stopUdpClient");
            UdpClient client = this.udpClient;
            Log.d("UdpClient", "stopClient");
            try {
                client.running = false;
                client.listening = false;
                DatagramSocket socket = client.socket;
                if (socket != null) {
                    socket.close();
                }
                client.socket = null;
            } catch (Exception e) {
                Log.w("UdpClient", "Error while closing client: " + e.getMessage());
            }
            this.udpClient = null;
        }

        if (this.tcpClient != null) {
            Log.d(TAG, "stopTcpClient");
            TcpClient client = this.tcpClient;
            Log.d("TcpClient", "stopClient");
            try {
                client.running = false;
                client.connected = false;
                // Closes reader, writer, then socket; if one close throws, the rest and the field
                // resets are skipped, yet tcpClient is still cleared below.
                BufferedReader reader = client.reader;
                if (reader != null) {
                    reader.close();
                }
                PrintWriter writer = client.writer;
                if (writer != null) {
                    writer.close();
                }
                Socket socket = client.socket;
                if (socket != null) {
                    socket.close();
                }
                client.reader = null;
                client.writer = null;
                client.socket = null;
            } catch (IOException e) {
                Log.w("TcpClient", "Error while closing client: " + e.getMessage());
            }
            this.tcpClient = null;
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return this.binder;
    }

    /**
     * On Android 8 (API 26) and later the notification needs a channel, created here at low
     * importance without lights or vibration. The tap intent reopens MainActivity, adding
     * FLAG_IMMUTABLE from API 23. The decoder is made before startGps so that lines from feed
     * clients started there can be parsed.
     */
    @Override
    public final void onCreate() {

        Log.d(TAG, "onCreate");

        final int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel chan1 = new NotificationChannel("CHANNEL_SERVICE_ID", getText(R.string.app_name_th), NotificationManager.IMPORTANCE_LOW);
            chan1.enableLights(false);
            chan1.enableVibration(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) manager.createNotificationChannel(chan1);
        }

        final PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0,
                new Intent(this, MainActivity.class),
                sdkVersion < Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "CHANNEL_SERVICE_ID");
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        notificationBuilder.setContentTitle(getText(R.string.srv_run_title));
        notificationBuilder.setContentText(getText(R.string.srv_run_descr));
        notificationBuilder.setContentIntent(contentIntent);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(getText(R.string.srv_run_descr));
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setDefaults(0);

        // startForeground needs a non-zero id; with the ongoing notification it keeps the service
        // running in the foreground.
        startForeground(513246, notificationBuilder.build());

        dataHandler = new FrameDecoder(this);

        startGps();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        stopGps();
    }

    /**
     * START_NOT_STICKY: if the system kills the service, it is not recreated until it is started
     * again.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    /**
     * Reads a line of the form XGPS,longitude,latitude,altitude,track,speed (fields 1 to 5,
     * longitude first) into simLocation and passes it to updatePosition. Lines without the XGPS
     * prefix are ignored; a short or non-numeric line is logged and dropped, though fields set
     * before the failure stay in simLocation.
     */
    public final void parseXgps(String message) {

        final Location l = this.simLocation;

        if (message.startsWith("XGPS")) {

            try {
                String[] values = message.split(",");

                l.setLongitude(Double.parseDouble(values[1]));
                l.setLatitude(Double.parseDouble(values[2]));
                l.setAltitude(Double.parseDouble(values[3]));
                l.setBearing(Float.parseFloat(values[4]));
                l.setSpeed(Float.parseFloat(values[5]));

                updatePosition(l);
            } catch (Exception ex) {
                Log.e(TAG, message);
            }
        }
    }

    /**
     * Turns one sentence into own-position data or a traffic report. Only sentences that parse as
     * valid go on, and each one first triggers the callback's onFinished.
     */
    public final void parseNmea(String message) {

        final FrameDecoder decoder;

        if ((decoder = this.dataHandler) == null) {
            return;
        }

        NmeaMessage nmeaSentence;
        String[] tokens;

        // Only the exact tags $GPGGA, $GPRMC and $PFLAA are parsed; $PFLAU and every other tag are
        // ignored.
        switch ((tokens = message.split(","))[0]) {
            case "$GPGGA": {
                nmeaSentence = new GgaMessage(message);
                break;
            }
            case "$GPRMC": {
                nmeaSentence = new RmcMessage(message);
                break;
            }
            case "$PFLAA": {
                nmeaSentence = new RelativeTrafficMessage(message);
                break;
            }
            case "$PFLAU": {
                nmeaSentence = null;
                break;
            }
            default: {
                nmeaSentence = null;
            }
        }

        if (nmeaSentence != null) {
            nmeaSentence.parse();
            nmeaSentence = nmeaSentence.valid ? nmeaSentence : null;
        }

        if (nmeaSentence != null) {

            // decoder.owner must be an SdvfrService, or this cast fails.
            final SdvfrService service = (SdvfrService) decoder.owner;

            if (service.callback != null) {
                service.callback.onFinished();
            }

            if (nmeaSentence instanceof RelativeTrafficMessage) {

                // Traffic is placed relative to our own position, taken from the simulated fix in
                // simulator mode, from the external fix when the feed supplies GPS and from the
                // device fix otherwise.
                final Location l;

                if (service.simulatorHelper != null)
                    l = service.simLocation;
                else if (service.externalGps)
                    l = service.extLocation;
                else
                    l = service.gpsLocation;

                ((RelativeTrafficMessage) nmeaSentence).computePosition(l);

                if (service.callback != null) {
                    service.callback.onResult((RelativeTrafficMessage) nmeaSentence);
                }
            } else if (nmeaSentence instanceof RmcMessage) {

                // RMC always updates extLocation but moves own position only when the feed is the
                // GPS source.
                final Location l = service.extLocation;
                final RmcMessage message1;

                message1 = (RmcMessage) nmeaSentence;

                l.setLongitude(message1.longitude);
                l.setLatitude(message1.latitude);
                l.setBearing((float) message1.heading);
                l.setSpeed((float) message1.speed);
                l.setTime(message1.timestamp);

                if (service.externalGps) service.updatePosition(l);
            } else if (nmeaSentence instanceof GgaMessage) {

                // GGA only sets altitude, which is passed on with the next RMC fix.
                final Location l = service.extLocation;

                l.setAltitude(((GgaMessage) nmeaSentence).altitude);
            }
        }
    }

    public final void setCallback(RequestCallback callback) {

        if (callback != null)
            Log.d(TAG, "Set callback to: " + callback.toString());
        else Log.d(TAG, "Set callback to null");

        this.callback = callback;
    }

    /**
     * Copies a fix into AppState's origin after saving the old origin in its history, optionally
     * corrects the altitude, then notifies the callback through onLoadStarted. The stored time is
     * the device clock at this call, not the fix's own time.
     */
    public final void updatePosition(Location l) {

        AppState appState = AppState.getInstance();
        GeoPoint position = appState.origin;

        double latitude = l.getLatitude();
        double longitude = l.getLongitude();
        double altitude = l.getAltitude();
        double speed = l.getSpeed();
        double bearing = l.getBearing();
        long time = System.currentTimeMillis();

        // Keep a copy of the previous fix, at most 8 of them
        ArrayList history = position.history;
        history.add(new GeoPoint(position));
        if (history.size() > 8) {
            history.remove(0);
        }

        position.latitude = latitude;
        position.longitude = longitude;
        position.altitude = altitude;
        position.speed = speed;
        position.track = bearing;
        position.time = time;
        position.accuracy = l.getAccuracy();

        // The correction runs only with the device listener active and CORRECTION_GUND set to YES,
        // the default; Android reports altitude above the WGS84 ellipsoid, so subtracting the
        // geoid undulation gives height above mean sea level.
        if (this.locationHelper != null && AppSettings.getInstance().prefs.getString("CORRECTION_GUND", "YES").equals("YES")) {

            double gpsAltitude = appState.origin.altitude;
            Egm9615Singleton geoid = Egm9615Singleton.getInstance();
            double lat = appState.origin.latitude;
            double lon = appState.origin.longitude;
            double undulation;

            // The grid is used only when loaded and ready; otherwise the undulation is 0 and the
            // altitude is unchanged.
            if ((short[]) geoid.data != null && geoid.ready) {
                // Bilinear interpolation in the quarter-degree grid (1441 x 721 points)
                double x = (lon < 0.0 ? lon + 360.0 : lon) * 4;
                double y = (90.0 - lat) * 4;
                try {
                    // x counts quarter degrees east of 0° longitude (0 to 1440) and y quarter
                    // degrees south of 90°N (0 to 720). Example: latitude 45.1, longitude -1.3
                    // gives x = 358.7 * 4 = 1434.8 and y = 44.9 * 4 = 179.6, so column 1434, row
                    // 179.
                    int col = (short) (int) Math.floor(x);
                    // On the last column or row the cell steps back one so col + 1 and row + 1
                    // stay inside the grid; for example, column 1440 becomes 1439.
                    if (col + 1 == 1441) {
                        col = (short) (col - 1);
                    }
                    int row = (short) (int) Math.floor(y);
                    if (row + 1 == 721) {
                        row = (short) (row - 1);
                    }
                    int index = row * 1441 + col;
                    short[] grid = (short[]) geoid.data;
                    short topLeft = grid[index];
                    short topRight = grid[index + 1];
                    int nextIndex = (row + 1) * 1441 + col;
                    short bottomLeft = grid[nextIndex];
                    short bottomRight = grid[nextIndex + 1];
                    // fx is the fraction across the cell; top interpolates the upper row, the
                    // lower row is done inline, and the two are blended by y - row and rounded to
                    // a whole number. Example: topLeft 50, topRight 48 and fx 0.8 give top 48.4.
                    double fx = x - col;
                    double top = (topRight - topLeft) * fx + topLeft;
                    undulation = Math.round((fx * (bottomRight - bottomLeft) + bottomLeft - top) * (y - row) + top);
                } catch (Exception e) {
                    e.printStackTrace();
                    undulation = 0.0;
                }
            } else {
                undulation = 0.0;
            }

            appState.origin.altitude = gpsAltitude - undulation;
        }

        // A trace point is recorded for every fix unless the callback is MainActivity.
        if (this.callback == null || !(this.callback instanceof MainActivity)) {
            TraceRecorder.recordPoint(appState.origin);
        }

        if (this.callback != null) {
            this.callback.onLoadStarted();
        }
    }
}
