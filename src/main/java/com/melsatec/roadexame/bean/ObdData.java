/*
 * Decodes one frame of vehicle readings, given as an array of hex byte strings, into int fields,
 * and stamps it with the local clock time at decode. Single bytes give car type, speed,
 * accelerator position and gear. Byte pairs give engine speed and wheel angle as 16-bit values,
 * high byte first. Bytes 10 and 11 are split into one-bit flags for the controls and lamps. The
 * no-argument constructor and the setters let the same fields be filled without a frame.
 */
package com.melsatec.roadexame.bean;

import com.melsatec.roadexame.util.ComonUtil;

public class ObdData {
	private int carType;
	private int speed;
	private int engineSpeed;
	private int acceleratorPostion;// 油门踏板位置
	private int gear;
	private int wheelAngle;
	private int clutch;// 离合器状态
	private int safetyBett;
	private int carDoor;
	private int handbrake;
	private int footbrake;
	private int horn;// 喇叭
	private int highLight;// 远光灯
	private int dippedLight;// 近光灯
	private int fogLamp;// 雾灯
	private int lightMarker;// 示宽灯
	private int doubleFlash;// 双闪灯
	private int leftSignal;// 左转向信号灯
	private int rightSignal;// 右转向信号灯
	private long timeMillis;

	/**
	 * Leaves every field at zero, including timeMillis, until setters fill it.
	 */
	public ObdData() {
	}

	/**
	 * Needs at least 12 entries, since index 11 is read. A missing entry throws
	 * ArrayIndexOutOfBoundsException, and a non-hex entry throws NumberFormatException. Entries 8
	 * and 9 are never read.
	 */
	public ObdData(String[] byteStrs) {
		carType = Integer.parseInt(byteStrs[0], 16);

		speed = Integer.parseInt(byteStrs[1], 16);

		// Joins two hex strings before parsing, so each entry must be exactly two digits; "0B" +
		// "B8" gives "0BB8", which is 3000, while a one-digit "B" would shift the high byte.
		engineSpeed = Integer.parseInt(byteStrs[2] + "" + byteStrs[3], 16);

		acceleratorPostion = Integer.parseInt(byteStrs[4], 16);

		gear = Integer.parseInt(byteStrs[5], 16);

		wheelAngle = Integer.parseInt(byteStrs[6] + "" + byteStrs[7], 16);

		// 0x8000 (32768) is the centre and becomes 0. Inside 0x6AE8..0x9518 (27368..38168), the
		// offset from centre is divided by 10, so 0x8064 gives 100/10 = 10 and 0x6AE8 gives
		// -5400/10 = -540. Any other value is kept raw.
		if (wheelAngle == Integer.parseInt("8000", 16)) {
			wheelAngle = 0;
		} else if ((wheelAngle < Integer.parseInt("8000", 16) && wheelAngle >= Integer
				.parseInt("6AE8", 16))
				|| (wheelAngle > Integer.parseInt("8000", 16) && wheelAngle <= Integer
						.parseInt("9518", 16))) {
			wheelAngle = (wheelAngle - Integer.parseInt("8000", 16)) / 10;
		}

		// The cast to byte keeps only the low 8 bits of the parsed value. Each flag below is one
		// character, read by position, of the string ComonUtil.byteToBit returns; every character
		// read must be a decimal digit or parseInt throws.
		String bitstr1 = ComonUtil.byteToBit((byte) Integer.parseInt(
				byteStrs[10], 16));

		clutch = Integer.parseInt("" + bitstr1.charAt(0));

		safetyBett = Integer.parseInt("" + bitstr1.charAt(1));

		carDoor = Integer.parseInt("" + bitstr1.charAt(2));

		handbrake = Integer.parseInt("" + bitstr1.charAt(3));

		footbrake = Integer.parseInt("" + bitstr1.charAt(4));

		horn = Integer.parseInt("" + bitstr1.charAt(5));

		// Byte 11 is split the same way as byte 10, but seven positions (0 to 6) are read here
		// instead of six.
		String bitstr2 = ComonUtil.byteToBit((byte) Integer.parseInt(
				byteStrs[11], 16));

		highLight = Integer.parseInt("" + bitstr2.charAt(0));

		dippedLight = Integer.parseInt("" + bitstr2.charAt(1));

		fogLamp = Integer.parseInt("" + bitstr2.charAt(2));

		lightMarker = Integer.parseInt("" + bitstr2.charAt(3));

		doubleFlash = Integer.parseInt("" + bitstr2.charAt(4));

		leftSignal = Integer.parseInt("" + bitstr2.charAt(5));

		rightSignal = Integer.parseInt("" + bitstr2.charAt(6));

		// The stamp is the time this object was decoded on this machine, not a time carried in the
		// frame.
		timeMillis = System.currentTimeMillis();

	}

	public int getCarType() {
		return carType;
	}

	public void setCarType(int carType) {
		this.carType = carType;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getEngineSpeed() {
		return engineSpeed;
	}

	public void setEngineSpeed(int engineSpeed) {
		this.engineSpeed = engineSpeed;
	}

	public int getAcceleratorPostion() {
		return acceleratorPostion;
	}

	public void setAcceleratorPostion(int acceleratorPostion) {
		this.acceleratorPostion = acceleratorPostion;
	}

	public int getGear() {
		return gear;
	}

	public void setGear(int gear) {
		this.gear = gear;
	}

	public int getWheelAngle() {
		return wheelAngle;
	}

	public void setWheelAngle(int wheelAngle) {
		this.wheelAngle = wheelAngle;
	}

	public int getClutch() {
		return clutch;
	}

	public void setClutch(int clutch) {
		this.clutch = clutch;
	}

	public int getSafetyBett() {
		return safetyBett;
	}

	public void setSafetyBett(int safetyBett) {
		this.safetyBett = safetyBett;
	}

	public int getCarDoor() {
		return carDoor;
	}

	public void setCarDoor(int carDoor) {
		this.carDoor = carDoor;
	}

	public int getHandbrake() {
		return handbrake;
	}

	public void setHandbrake(int handbrake) {
		this.handbrake = handbrake;
	}

	public int getFootbrake() {
		return footbrake;
	}

	public void setFootbrake(int footbrake) {
		this.footbrake = footbrake;
	}

	public int getHorn() {
		return horn;
	}

	public void setHorn(int horn) {
		this.horn = horn;
	}

	public int getDippedLight() {
		return dippedLight;
	}

	public void setDippedLight(int dippedLight) {
		this.dippedLight = dippedLight;
	}

	public int getHighLight() {
		return highLight;
	}

	public void setHighLight(int highLight) {
		this.highLight = highLight;
	}

	public int getFogLamp() {
		return fogLamp;
	}

	public void setFogLamp(int fogLamp) {
		this.fogLamp = fogLamp;
	}

	public int getLightMarker() {
		return lightMarker;
	}

	public void setLightMarker(int lightMarker) {
		this.lightMarker = lightMarker;
	}

	public int getDoubleFlash() {
		return doubleFlash;
	}

	public void setDoubleFlash(int doubleFlash) {
		this.doubleFlash = doubleFlash;
	}

	public int getLeftSignal() {
		return leftSignal;
	}

	public void setLeftSignal(int leftSignal) {
		this.leftSignal = leftSignal;
	}

	public int getRightSignal() {
		return rightSignal;
	}

	public void setRightSignal(int rightSignal) {
		this.rightSignal = rightSignal;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	/**
	 * Prints only carType, speed, engineSpeed, acceleratorPostion, gear and timeMillis; the angle
	 * and every flag are left out.
	 */
	@Override
	public String toString() {
		return "ObdData [carType=" + carType + ", speed=" + speed
				+ ", engineSpeed=" + engineSpeed + ", acceleratorPostion="
				+ acceleratorPostion + ", gear=" + gear + " timeMillis="
				+ timeMillis + "]";
	}
}
