// Stand-in for the Baidu map model: keeps overlays, map status, my-location data and listeners.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
        void onMarkerDragStart(Marker marker);
    }

    final List<Overlay> overlays = new ArrayList<>();
    private LatLng target;
    private float zoom = 12;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        overlays.add(overlay);
        return overlay;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
    }

    /**
     * Applies the change at once, unlike the SDK, which animates to it.
     */
    public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }

    /** No info window is ever shown. */
    public void hideInfoWindow() { }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void setMyLocationData(MyLocationData data) { myLocationData = data; }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) { myLocationConfiguration = configuration; }

    /**
     * Listeners are only stored: no click, marker or drag event ever reaches them here.
     */
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) { markerDragListener = listener; }
}
