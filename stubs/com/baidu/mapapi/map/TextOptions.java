// Stand-in for the Baidu map SDK's text overlay options.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Every setting is stored and then dropped, because the plain Overlay it builds holds none of
 * them.
 */
public class TextOptions extends OverlayOptions {
    private String text;
    private LatLng position;
    private int fontSize, fontColor, zIndex;
    private float rotate;

    public TextOptions text(String text) { this.text = text; return this; }
    public TextOptions position(LatLng position) { this.position = position; return this; }
    public TextOptions fontSize(int fontSize) { this.fontSize = fontSize; return this; }
    public TextOptions fontColor(int fontColor) { this.fontColor = fontColor; return this; }
    public TextOptions rotate(float rotate) { this.rotate = rotate; return this; }
    public TextOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }

    @Override
    Overlay newOverlay(BaiduMap map) { return new Overlay(map); }
}
