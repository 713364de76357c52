// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: not the real library (no push service
// can be had here); only the members the app overrides. With no push service, no token or message ever
// arrives, so the callbacks are only called by tests.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
