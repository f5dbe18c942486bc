// Stand-in for Google Play Services' com.google.android.gms.location.LocationSettingsRequest and its
// Builder, which no registry here serves. The app only declares fields of these types.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
    }
}
