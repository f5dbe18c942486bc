// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMapOptions, which no registry here
// serves. The stand-in map draws every map the same plain way, so lite mode changes nothing.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions liteMode(boolean enabled) {
        return this;
    }
}
