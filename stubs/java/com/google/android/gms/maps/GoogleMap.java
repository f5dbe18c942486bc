// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap, which no registry here serves.
// A map renderer is not rebuilt: the map keeps its camera and markers and shows them in the plain
// view of its MapFragment. Each marker is a small clickable view whose content description is
// "marker <latitude>,<longitude>"; a tap runs the marker-click listener (by default it shows the
// info window). The info window is the adapter's view inside a clickable frame described as
// "info window"; a tap on it runs the info-window-click listener. Camera moves finish later through
// the main looper, then call the camera-change listener.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private static final String INFO_WINDOW = "info window";
    private static final int MARKER_DP = 32;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<Marker, MarkerOptions>();
    private final Map<Marker, View> markerViews = new LinkedHashMap<Marker, View>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private FrameLayout view;
    private Marker infoWindowMarker;
    private FrameLayout infoWindow;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.getPosition());
        markers.put(marker, options);
        if (view != null) {
            addMarkerView(marker);
            place();
        }
        return marker;
    }

    // Removes every marker and the info window.
    public void clear() {
        hideInfoWindow(infoWindowMarker);
        for (View markerView : markerViews.values()) {
            view.removeView(markerView);
        }
        markers.clear();
        markerViews.clear();
    }

    public void animateCamera(final CameraUpdate update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                camera = update.applyTo(camera);
                place();
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    public Projection getProjection() {
        return new Projection(camera, view);
    }

    // No device-location layer is drawn.
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    // Marker's calls: one info window is shown at a time. With no adapter view there is none,
    // since these markers carry no title for a default window.
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow(infoWindowMarker);
        View content = null;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                // The contents get no default window frame here, unlike Google Maps, which wraps
                // them in one.
                content = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (content == null) {
            return;
        }
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        infoWindow = new FrameLayout(content.getContext());
        infoWindow.setContentDescription(INFO_WINDOW);
        // The view stays live, so its own widgets can take clicks; Google Maps draws it as a still
        // image.
        infoWindow.addView(content);
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        if (view != null) {
            view.addView(infoWindow, wrapContent());
            place();
        }
    }

    public void hideInfoWindow(Marker marker) {
        if (marker == null || marker != infoWindowMarker) {
            return;
        }
        if (view != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker;
    }

    // MapFragment's calls, as its view comes and goes.
    void attach(FrameLayout mapView) {
        view = mapView;
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        for (Marker marker : markers.keySet()) {
            addMarkerView(marker);
        }
        if (infoWindow != null) {
            view.addView(infoWindow, wrapContent());
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                place();
            }
        });
        place();
    }

    void detach() {
        if (view != null) {
            view.removeAllViews();
        }
        view = null;
        markerViews.clear();
    }

    private void addMarkerView(final Marker marker) {
        ImageView markerView = new ImageView(view.getContext());
        if (markers.get(marker).getIcon() != null) {
            markers.get(marker).getIcon().applyTo(markerView);
        } else {
            // A plain red square stands for Google Maps' default red pin.
            markerView.setImageDrawable(new ColorDrawable(Color.RED));
        }
        markerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        markerView.setContentDescription("marker " + marker.getPosition());
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false return only shows the info window; Google Maps would also centre the
                // camera on the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        int size = px(MARKER_DP);
        view.addView(markerView, new FrameLayout.LayoutParams(size, size));
        markerViews.put(marker, markerView);
    }

    // Each marker view stands with its bottom centre on its point, the info window just above it.
    private void place() {
        if (view == null) {
            return;
        }
        Projection projection = getProjection();
        int size = px(MARKER_DP);
        for (Map.Entry<Marker, View> entry : markerViews.entrySet()) {
            Point point = projection.toScreenLocation(entry.getKey().getPosition());
            entry.getValue().setX(point.x - size / 2);
            entry.getValue().setY(point.y - size);
        }
        if (infoWindow != null) {
            Point point = projection.toScreenLocation(infoWindowMarker.getPosition());
            infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            infoWindow.setX(point.x - infoWindow.getMeasuredWidth() / 2);
            infoWindow.setY(point.y - size - infoWindow.getMeasuredHeight());
        }
    }

    private int px(int dp) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    private static FrameLayout.LayoutParams wrapContent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
