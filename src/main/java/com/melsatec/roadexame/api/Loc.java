/*
 * Mutable position record: latitude and longitude are boxed Doubles and may be null, while
 * direction, speed and radius are floats. Four constructor overloads cover the common field
 * combinations, and radius keeps its default of 2 unless a five-argument overload sets it.
 */
package com.melsatec.roadexame.api;

/**
 * 位置实体
 */
public class Loc {
	private final String TAG = "AutomaticallyBroadcastDriver";
	public Double latitude;  
	public Double longitude;
	public float direction;
	public float speed;
	/**
	 * Stays at 2 when the two- or four-argument constructor is used, because neither of them sets
	 * it.
	 */
	public float radius=2;

	/**
	 * Direction and speed stay 0 and radius stays 2.
	 */
	public Loc(Double latitude, Double longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Java picks this overload whenever any of the last three arguments is a double, and picks the
	 * float overload when all three are floats. Each value is narrowed to float, so 0.1 is stored
	 * as 0.1f.
	 */
	public Loc(Double latitude, Double longitude, double direction,
			double speed, double radius) {
		super();

		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = (float) direction;
		this.speed = (float) speed;
		this.radius = (float) radius;
	}

	public Loc(Double latitude, Double longitude, float direction, float speed) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
		this.speed = speed;
	}

	public Loc(Double latitude, Double longitude, float direction,
			float speed, float radius) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
		this.speed = speed;
		this.radius = radius;
	}

}
