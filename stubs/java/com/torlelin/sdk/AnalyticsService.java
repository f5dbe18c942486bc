// Stand-in for the analytics SDK's background service: it sends nothing and ends itself.
package com.torlelin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class AnalyticsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
