// Stand-in for Google Play Services' com.google.android.gms.location.LocationRequest, which no
// registry here serves.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 3600000;
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    /**
     * Negative values are kept; Play Services throws IllegalArgumentException.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    // LocationManager takes one interval, the one set above, so this floor is not passed on.
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
