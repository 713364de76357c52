/*
 * Lets the user pick and configure the external traffic source, stores each choice in shared
 * preferences and restarts the bound service's sources so it takes effect. While resumed, the
 * activity binds the service, runs AdsbTimerTask 0 once a second on a Timer and keeps a 30 s
 * watchdog posted on the main-thread Handler. Service callbacks feed the traffic cache under its
 * lock, and each finished batch pushes the watchdog back and posts a UI update. onPause undoes
 * this: timer, watchdog, callback, then binding.
 */
package fr.alvatix.aviation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Timer;

import app.nmea.RelativeTrafficMessage;
import avionics.adsb.TrafficReportMessage;

/**
 * External traffic/position source setup (UDP GDL90 or TCP NMEA/FLARM) and the live targets table.
 * Bound to SdvfrService (ActivityServiceConnection 0) while resumed.
 */
public class AdsbActivity extends BaseActivity implements RequestCallback {

    public static int DEFAULT_MODE = 0;

    /**
     * Null whenever no service is held; onPause resets it, and onExternalSourceChanged skips the
     * restart while it is null.
     */
    public SdvfrService boundService;
    /**
     * onResult and onSelected update this cache only while holding its monitor, so other code
     * reading or pruning it should lock the same object.
     */
    public final ProductsCallback traffic = new ProductsCallback();
    public final ActivityServiceConnection serviceConnection = new ActivityServiceConnection(this, 0);
    /**
     * A fresh Timer is made in each onResume because onPause cancels it, and a cancelled
     * java.util.Timer cannot take new tasks.
     */
    public Timer timer;
    /**
     * The same instance is always posted and removed, so removeCallbacks finds it; posting a new
     * instance each time would leave earlier ones pending.
     */
    public final AdsbTimerTask noTargetTask = new AdsbTimerTask(this, 1);
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** "EXTERNAL_SOURCE_UDP", "EXTERNAL_SOURCE_TCP" or "EXTERNAL_SOURCE_NONE". */
    public static String getExternalSource() {
        return AppSettings.getInstance().prefs.getString("EXTERNAL_SOURCE", "EXTERNAL_SOURCE_NONE");
    }

    /** Restarts the service's sources so a changed setting takes effect. */
    public static void onExternalSourceChanged(AdsbActivity activity) {
        if (activity.boundService != null) {
            activity.boundService.stopGps();
            activity.boundService.startGps();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adsb);
        // Any stored value other than UDP or TCP, including an unknown one, checks the None
        // button.
        String source = getExternalSource();
        ((RadioButton) findViewById(R.id.rdbAdsbNone)).setChecked(!source.equals("EXTERNAL_SOURCE_UDP") && !source.equals("EXTERNAL_SOURCE_TCP"));
        ((RadioButton) findViewById(R.id.rdbAdsbUdp)).setChecked(source.equals("EXTERNAL_SOURCE_UDP"));
        ((RadioButton) findViewById(R.id.rdbAdsbTcp)).setChecked(source.equals("EXTERNAL_SOURCE_TCP"));
        EditText udpPort = findViewById(R.id.txtAdsbUdpPort);
        udpPort.setText(String.valueOf(AppSettings.getInstance().prefs.getInt("EXTERNAL_SOURCE_UDP_PORT", 4000)));
        udpPort.addTextChangedListener(new AdsbTextWatcher(this, 0));
        EditText tcpIp = findViewById(R.id.txtAdsbTcpIp);
        tcpIp.setText(AppSettings.getInstance().prefs.getString("EXTERNAL_SOURCE_TCP_IP", "192.168.10.1"));
        tcpIp.addTextChangedListener(new AdsbTextWatcher(this, 1));
        EditText tcpPort = findViewById(R.id.txtAdsbTcpPort);
        tcpPort.setText(String.valueOf(AppSettings.getInstance().prefs.getInt("EXTERNAL_SOURCE_TCP_PORT", 2000)));
        tcpPort.addTextChangedListener(new AdsbTextWatcher(this, 2));
        EditText pincode = findViewById(R.id.txtAdsbTcpPincode);
        pincode.setText(AppSettings.getInstance().prefs.getString("EXTERNAL_SOURCE_TCP_PINCODE", ""));
        pincode.addTextChangedListener(new AdsbTextWatcher(this, 3));
        CheckBox udpGps = findViewById(R.id.chkAdsbUdpGps);
        udpGps.setChecked(AppSettings.getInstance().prefs.getBoolean("EXTERNAL_SOURCE_UDP_GPS", false));
        udpGps.setOnCheckedChangeListener(new CheckChangeListener(this, 0));
        CheckBox tcpGps = findViewById(R.id.chkAdsbTcpGps);
        tcpGps.setChecked(AppSettings.getInstance().prefs.getBoolean("EXTERNAL_SOURCE_TCP_GPS", false));
        tcpGps.setOnCheckedChangeListener(new CheckChangeListener(this, 1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unbindService in onPause, so the activity holds the service only while it is
        // in the foreground.
        bindService(new Intent(this, SdvfrService.class), this.serviceConnection, BIND_AUTO_CREATE);
        this.timer = new Timer("AdsbActivityUpdateUI");
        // The table is pruned and rebuilt every second.
        this.timer.scheduleAtFixedRate(new AdsbTimerTask(this, 0), 0L, 1000L);
        // Arms the 30 s watchdog right away, so the "no target" state still shows if no batch ever
        // finishes.
        scheduleNoTarget();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.timer.cancel();
        this.timer = null;
        // Removed here so the watchdog cannot fire and touch the label or restart sources while
        // paused.
        this.handler.removeCallbacks(this.noTargetTask);
        if (this.boundService != null) {
            // The callback is cleared before the reference is dropped, so the service stops
            // calling back into this paused activity.
            this.boundService.setCallback(null);
            this.boundService = null;
        }
        unbindService(this.serviceConnection);
    }

    /** Shows "no target" and restarts the sources when nothing was received for 30 s. */
    public final void scheduleNoTarget() {
        // Posted on the main thread, since it updates a label.
        this.handler.removeCallbacks(this.noTargetTask);
        // Each call pushes the deadline back: with batches finishing at 0 s and 20 s, the task
        // fires at 50 s only if nothing finishes in between.
        this.handler.postDelayed(this.noTargetTask, 30000L);
    }

    /** android:onClick of the source radio buttons. */
    public void rdgAdsbSourceClicked(View view) {
        int id = view.getId();
        // Any view other than the UDP or TCP button, the None button included, maps to
        // EXTERNAL_SOURCE_NONE.
        String source = id == R.id.rdbAdsbUdp ? "EXTERNAL_SOURCE_UDP" : id == R.id.rdbAdsbTcp ? "EXTERNAL_SOURCE_TCP" : "EXTERNAL_SOURCE_NONE";
        // commit writes synchronously, so the new value is stored before the sources are
        // restarted.
        AppSettings.getInstance().prefsEditor.putString("EXTERNAL_SOURCE", source).commit();
        onExternalSourceChanged(this);
    }

    @Override
    public void onResult(RelativeTrafficMessage msg) {
        synchronized (this.traffic) {
            this.traffic.updateCacheFromProduct(msg);
        }
    }

    @Override
    public void onError(String msg) {
        // runOnUiThread moves the label update to the main thread, where views must be touched,
        // whichever thread reports the error.
        runOnUiThread(() -> ((TextView) findViewById(R.id.label_extra_info)).setText(msg));
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onFinished() {
        // Every finished batch counts as activity, so the watchdog restarts before the table
        // update is posted.
        scheduleNoTarget();
        runOnUiThread(new AdsbUpdateRunnable(this, 1));
    }

    @Override
    public void onSelected(TrafficReportMessage msg) {
        synchronized (this.traffic) {
            this.traffic.updateCacheFromOffer(msg);
        }
    }
}
