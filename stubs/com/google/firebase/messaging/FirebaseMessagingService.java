// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the host delivers a message by
// starting the service with an intent whose extras are the message in FCM's wire keys (see
// RemoteMessage); it is handed to onMessageReceived on the starting thread, then the service stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // The real service calls onMessageReceived off the main thread. Here it runs in
            // onStartCommand, on the main thread.
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
