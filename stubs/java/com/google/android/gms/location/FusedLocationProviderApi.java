// Stand-in for Google Play Services' fused location provider
// (com.google.android.gms.location.FusedLocationProviderApi), which no registry here serves. It
// hands on the device's fixes from Android's LocationManager, on the main thread: GPS and network
// for high accuracy, network otherwise.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwards =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    /**
     * No connected-client check; Play Services throws IllegalStateException while the client is
     * not connected.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        forwards.put(listener, forward);
        LocationManager manager = locationManager(client);
        for (String provider : manager.getAllProviders()) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)
                    || (provider.equals(LocationManager.GPS_PROVIDER)
                    && request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                manager.requestLocationUpdates(provider, request.interval, 0, forward,
                        Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = forwards.remove(listener);
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
