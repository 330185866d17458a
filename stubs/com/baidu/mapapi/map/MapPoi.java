// Stand-in for the Baidu map SDK's clicked point of interest (only a parameter type for the app).
package com.baidu.mapapi.map;

public class MapPoi {
}
