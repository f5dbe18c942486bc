// Stand-in for Google Cloud Messaging's com.google.android.gms.gcm.GcmReceiver, which no registry
// here serves: it hands a com.google.android.c2dm.intent.RECEIVE broadcast on to the app's service
// that handles that action (its GcmListenerService), with the push data as the extras.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent push = new Intent(intent.getAction()).setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(push, 0);
        if (service == null) {
            return;
        }
        push.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
        if (intent.getExtras() != null) {
            push.putExtras(intent.getExtras());
        }
        // No wake lock is held, unlike Play Services' wakeful receiver.
        context.startService(push);
    }
}
