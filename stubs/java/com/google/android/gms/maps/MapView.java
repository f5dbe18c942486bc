// Stand-in for Google Maps' com.google.android.gms.maps.MapView, which no registry here serves. The
// app only declares a field of this type; maps are shown through MapFragment.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }
}
