// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback, which no registry here
// serves.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
