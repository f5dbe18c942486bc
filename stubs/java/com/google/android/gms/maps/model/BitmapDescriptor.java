// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor, which no registry
// here serves: a marker's icon, kept as a drawable resource.
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void applyTo(ImageView view) {
        view.setImageResource(resourceId);
    }
}
