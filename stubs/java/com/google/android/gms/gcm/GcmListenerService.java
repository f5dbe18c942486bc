// Stand-in for Google Cloud Messaging's com.google.android.gms.gcm.GcmListenerService, which no
// registry here serves. A push reaches the app by starting the service with an Intent whose extras
// are the push data ("from" names the sender); onMessageReceived runs on the main thread, within
// onStartCommand.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        // Runs on the main thread; Play Services uses a worker thread.
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
