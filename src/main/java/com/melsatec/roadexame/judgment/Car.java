/*
 * Holds one sample of vehicle readings (speed, engine rpm, load, gear, throttle position and two
 * headings) and orders samples by their rpm-to-speed ratio. getRatio recomputes the ratio on every
 * call, so compareTo always uses the current speed and rpm rather than a stale stored value.
 */
package com.melsatec.roadexame.judgment;

import com.melsatec.roadexame.util.StringUtil;

/**
 * 车的节气门位置，负载，转速，档位，车速
 */
public class Car implements Comparable<Car> {
	float speed;
	float rpm;
	float load;
	float shift;
	float position;
	float deviceOretation;
	float gpsOrateation;
	float ratio;

	/**
	 * The gear arrives as an int but is stored as a float, so toString prints gear 3 as 3.0.
	 */
	public Car(float speed, float rpm, float load, int shift, float position) {
		super();
		this.speed = speed;
		this.rpm = rpm;
		this.load = load;
		this.shift = shift;
		this.position = position;
	}

	public Car(float speed, float rpm, float load, int shift, float position,
			float deviceOretation, float gpsOrateation) {
		super();
		this.speed = speed;
		this.rpm = rpm;
		this.load = load;
		this.shift = shift;
		this.position = position;
		this.deviceOretation = deviceOretation;
		this.gpsOrateation = gpsOrateation;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getRpm() {
		return rpm;
	}

	public void setRpm(float rpm) {
		this.rpm = rpm;
	}

	public float getLoad() {
		return load;
	}

	public void setLoad(float load) {
		this.load = load;
	}

	public float getShift() {
		return shift;
	}

	public void setShift(float shift) {
		this.shift = shift;
	}

	/**
	 * At zero speed the ratio is left unchanged and keeps whatever was last computed or set, which
	 * is 0 for a fresh sample. Example: rpm 2000 at speed 40 gives 50.
	 */
	public void caculate() {
		if (this.speed != 0) {

			this.ratio = this.rpm / this.speed;
		}
	}

	public float getRatio() {
		caculate();
		return ratio;
	}

	/**
	 * The next getRatio call overwrites a value set here, unless speed is 0.
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	@Override
	public String toString() {
		return "挡位:" + shift + " 车速  " + speed + "  转速 " + rpm + "  节气门位置 "
				+ StringUtil.getScale(position) + "  负载 " + StringUtil.getScale(load);
	}

	public float getDeviceOretation() {
		return deviceOretation;
	}

	public void setDeviceOretation(float deviceOretation) {
		this.deviceOretation = deviceOretation;
	}

	public float getGpsOrateation() {
		return gpsOrateation;
	}

	public void setGpsOrateation(float gpsOrateation) {
		this.gpsOrateation = gpsOrateation;
	}

	/**
	 * Returns 1, -1 or 0 by ratio, so an ascending sort puts the lowest rpm per unit of speed
	 * first.
	 */
	@Override
	public int compareTo(Car o) {
		if (this.getRatio() > o.getRatio()) {
			return 1;

		} else if (this.getRatio() < o.getRatio()) {
			return -1;
		}
		return 0;

	}
}
