// Stand-in for Google Maps' com.google.android.gms.maps.model.VisibleRegion, which no registry here
// serves: the part of the map that the view shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
