// Stand-in for Firebase Instance ID's FirebaseInstanceIdService: the host calls onTokenRefresh by
// starting the service (action com.google.firebase.INSTANCE_ID_EVENT, sent by FirebaseInstanceId
// when it issues the token); it runs on the starting thread, then the service stops.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
