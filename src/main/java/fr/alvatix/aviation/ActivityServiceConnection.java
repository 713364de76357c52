package fr.alvatix.aviation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * One connection class serves three screens. screenId decides what target is cast to: 0 is
 * AdsbActivity, 1 is MainActivity, and any other value is SettingsActivity. A screenId that does
 * not match the target's real type throws ClassCastException on connect.
 */
public final class ActivityServiceConnection implements ServiceConnection {
    public final int screenId;
    public final BaseActivity target;
    public ActivityServiceConnection(BaseActivity instance, int screenId) {
        this.screenId = screenId;
        this.target = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localService)
    {
        switch (screenId)
        {
            // The binder is cast to ServiceBinder, so this only works when the service returns
            // that binder from within the same process.
            case 0:
            {
                // Called when the connection with the service is established

                // Get the SdvfrService instance
                SdvfrService service = ((ServiceBinder) localService).service;
                AdsbActivity instance = (AdsbActivity)this.target;
                instance.boundService = service;
                // The field is assigned before the callback is registered, so boundService is
                // already set if the service calls back during setCallback.
                instance.boundService.setCallback(instance);
                Log.d("AdsbActivity", "onServiceConnected");
                return;
            }
            case 1:
            {
                // Called when the connection with the service is established

                // Get the SdvfrService instance
                SdvfrService service = ((ServiceBinder) localService).service;
                MainActivity instance = (MainActivity)this.target;
                instance.boundService = service;
                instance.boundService.setCallback(instance);
                Log.d("MainActivity", "onServiceConnected");
                return;
            }
            default:
            {
                // Called when the connection with the service is established

                // Get the SdvfrService instance
                SdvfrService service = ((ServiceBinder) localService).service;
                // The settings screen only keeps the reference and registers no callback, so
                // disconnecting just clears the field.
                SettingsActivity instance = (SettingsActivity)this.target;
                instance.sdvfrService = service;
                Log.d("SettingsActivity", "onServiceConnected");
                return;
            }
        }


    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {

        switch (screenId)
        {
            case 0:
            {
                // Called when the connection with the service disconnects unexpectedly

                AdsbActivity instance = (AdsbActivity)this.target;

                // The callback is cleared before the reference is dropped, so the service stops
                // calling into this activity. The null check makes a repeated disconnect harmless.
                if(instance.boundService != null) {
                    instance.boundService.setCallback(null);
                    instance.boundService = null;
                }

                Log.d("AdsbActivity", "onServiceDisconnected");
                return;
            }
            case 1:
            {
                // Called when the connection with the service disconnects unexpectedly
                MainActivity instance = (MainActivity) this.target;

                if (instance.boundService != null) {
                    instance.boundService.setCallback(null);
                    instance.boundService = null;
                }

                Log.d("MainActivity", "onServiceDisconnected");
                return;
            }
            default:
            {
                SettingsActivity instance = (SettingsActivity)this.target;
                // Called when the connection with the service disconnects unexpectedly
                instance.sdvfrService = null;

                Log.d("SettingsActivity", "onServiceDisconnected");
                return;
            }
        }

    }
}
