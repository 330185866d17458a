// Stand-in for the Baidu map SDK's polyline options.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Width, colour and points are stored, but the overlay it builds carries none of them.
 */
public class PolylineOptions extends OverlayOptions {
    private int width, color;
    private List<LatLng> points;

    public PolylineOptions width(int width) { this.width = width; return this; }
    public PolylineOptions color(int color) { this.color = color; return this; }
    public PolylineOptions points(List<LatLng> points) { this.points = points; return this; }

    @Override
    Overlay newOverlay(BaiduMap map) { return new Overlay(map); }
}
