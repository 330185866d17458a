/*
 * Wraps a String-keyed map; serializing it works only if the map and each value are Serializable.
 */
package com.melsatec.roadexame.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化的Map包装
 */
public class RoadShareBean implements Serializable {
	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
