// Stand-in for the analytics SDK's entry point (com.torlelin.sdk.Torlelin): analytics is an
// outside service, so start only packs the SDK's configuration and starts its service.
package com.torlelin.sdk;

import android.content.Context;

public final class Torlelin {

    private Torlelin() {
    }

    public static void start(Context context) {
        ServiceIntent intent = new ServiceIntent(context);
        intent.putAllConfig();
        context.startService(intent);
    }
}
