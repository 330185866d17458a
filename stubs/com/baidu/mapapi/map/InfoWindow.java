// Stand-in for the Baidu map SDK's info window (only declared as a field type by the app).
package com.baidu.mapapi.map;

public class InfoWindow {
}
