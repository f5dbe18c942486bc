// Stand-in for the analytics SDK's crash reporter: it logs the throwable instead of sending it.
package com.torlelin.sdk;

import android.util.Log;

final class CrashReporter {

    private static final String TAG = "Torlelin";

    private CrashReporter() {
    }

    static void saveExceptionSampled(Throwable t) {
        Log.w(TAG, t);
    }

    static void reportThrowable(Throwable t) {
        Log.w(TAG, t);
    }
}
