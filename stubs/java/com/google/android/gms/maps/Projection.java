// Stand-in for Google Maps' com.google.android.gms.maps.Projection, which no registry here serves.
// Web Mercator seen straight down and north up (tilt and bearing are not drawn): at zoom z the
// world is 256 * 2^z dp wide, centred on the camera's target, over the map view's size (a 256 dp
// square while the view is not laid out).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final int TILE_DP = 256;

    private final CameraPosition camera;
    private final float density, widthDp, heightDp;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        boolean laidOut = view != null && view.getWidth() > 0 && view.getHeight() > 0;
        density = view != null ? view.getResources().getDisplayMetrics().density : 1;
        widthDp = laidOut ? view.getWidth() / density : TILE_DP;
        heightDp = laidOut ? view.getHeight() / density : TILE_DP;
    }

    public VisibleRegion getVisibleRegion() {
        double world = TILE_DP * Math.pow(2, camera.zoom);
        double x = x(camera.target.longitude) * world, y = y(camera.target.latitude) * world;
        LatLng southwest = new LatLng(latitude((y + heightDp / 2) / world),
                longitude((x - widthDp / 2) / world));
        LatLng northeast = new LatLng(latitude((y - heightDp / 2) / world),
                longitude((x + widthDp / 2) / world));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /**
     * Package-private in this stub, unlike Google Maps, where it is public.
     */
    Point toScreenLocation(LatLng point) {
        double world = TILE_DP * Math.pow(2, camera.zoom);
        double x = (x(point.longitude) - x(camera.target.longitude)) * world + widthDp / 2;
        double y = (y(point.latitude) - y(camera.target.latitude)) * world + heightDp / 2;
        return new Point((int) Math.round(x * density), (int) Math.round(y * density));
    }

    // Mercator coordinates as fractions of the world, from 0 at the west (north) edge to 1.
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitude(double x) {
        return x * 360 - 180;
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
