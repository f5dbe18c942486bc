// Stand-in for Google Play Services' com.google.android.gms.common.GooglePlayServicesUtil, which no
// registry here serves. Play Services count as present on this device.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    // Only SUCCESS is ever reported, so no code is an error the user could recover from.
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
