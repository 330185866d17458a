/*
 * Fills a static list at class load with 600 points stepping north in latitude at fixed longitude
 * and speed.
 */
package com.melsatec.roadexame.api;

import java.util.ArrayList;

/**
 * 假数据：调试回放用的模拟GPS轨迹(每秒一点，30km/h向北直行)
 */
public class JiaShuJu2 {
	public static ArrayList<Loc> jia_shuju = new ArrayList<Loc>();

	static {
		double lat = 39.933859, lng = 116.400191;
		float speed = 30f;
		// 30 / 3.6 ≈ 8.33 m/s; divided by 111320 m per degree that is about 0.0000749 degrees per
		// point.
		double step = speed / 3.6 / 111320d; // 每秒前进的纬度
		for (int i = 0; i < 600; i++) {
			jia_shuju.add(new Loc(lat + step * i, lng, 0f, speed));
		}
	}
}
