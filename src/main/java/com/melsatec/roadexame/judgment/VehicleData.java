/*
 * Holds the latest OBD readings of one car and estimates its gear from them. Each setter for
 * speed, rpm or load pushes its value into a 20-entry sliding window and reruns the gear estimate,
 * which maps the rpm-to-speed ratio onto calibrated ratio bands and logs results in a 40-entry
 * gear window. Stored records need a call order: setM_VehicleSpeed starts a pending record, and
 * the next setM_EngineRpm completes it and appends it, under obdDataLock, to a history capped at
 * 200 entries. Helpers read these windows to judge trend, neutral gear and gear stability.
 */
package com.melsatec.roadexame.judgment;

import com.melsatec.roadexame.bean.ObdData;
import com.melsatec.roadexame.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 车辆数据模型类，包含obd数据、normal数据
 */
public class VehicleData {

	private static final String TAG = "OBD";

	private int shift; // 理论檔位数
	private int realShift;// 实际檔位数
	public double m_ThrottlePosition; // 油门位置
	public float m_EngineRpm; // 发动机转速
	public float m_LastRpm; // 上一次转速
	public double m_EngineRpmRate;// 发动机转速变化率

	/**
	 * Lower (ratio*) and upper (ratio*_max) bounds of rpm divided by speed for each gear, read by
	 * calculateNew; gear 1 uses only its lower bound.
	 */
	private float ratio1, ratio1_max; // 转速车速比一档 1-2档之间
	private float ratio2, ratio2_max; // 转速车速比二档
	private float ratio3, ratio3_max; // 转速车速比三档
	private float ratio4, ratio4_max; // 转速车速比四档
	private float ratio5, ratio5_max; // 转速车速比五档
	private float load1, load2, load3, load4, load5; // 负载与车速的比，区分档位
	/**
	 * Rpm level that isNgearNow scales by 1.05, so the default 800 gives a limit of 840.
	 */
	private float LAZY_RPM = 800;

	public float m_VehicleSpeed; // 车速
	public double m_EngineLoad; // 负载

	public boolean reachSpeed = false; // 达到速度
	public boolean isNgear = false; // 是否N档
	
	public float shift1Miles;//1挡正常
	public float shift2Miles;//2挡
	public boolean notSuit = false; // 档位不适宜
	public boolean clutch = false; // 应用离合器不当
	public boolean notTurnLight = false;// 未开转向灯
 
	public long lastOverEngineSpeedTime = 0;// 上次发动机过转时间

	public long lastOverSpeedTime = 0;// 上次超速时间

	public long lastMisFire = 0;// 发动机缺缸

	public boolean clutchAccelerator = false; // 离合器油门同时踩

	public boolean misFire = false; // 发动机缺缸

	public boolean straitSpeed = false; // 直线速度

	public boolean changeRoadMeter = false;// 更改道路总里程

	public boolean isThreeKm = true;// 是否三公里

	public boolean isBrake = false;// 是否踩刹车

	public boolean isUpErrGear = false;// 是否挂错档

	public boolean isShake = false;// 是否按摇头
	
	public long playStraitVoiceTimes;

	public Date startDate;
	public Date stopedDate;

	private int gear; // 挡位
	float deviceOretation;
	float gpsOrateation;

	/**
	 * Sliding windows of recent values capped at 20 entries, except gearList, which calculateNew
	 * caps at 40; the oldest entry is dropped once the cap is reached.
	 */
	public List<Float> rpmList = new LinkedList<Float>();
	public List<Float> speedList = new LinkedList<Float>();
	public List<Double> loadList = new LinkedList<Double>();
	public List<Integer> gearList = new LinkedList<Integer>();
	
	public List<Float> ratioList = new LinkedList<Float>();

	public List<ObdData> obdDataList = new ArrayList<ObdData>();
	public ObdData curObdData = new ObdData();
	/**
	 * Record started by setM_VehicleSpeed and finished and stored by setM_EngineRpm; null when
	 * none is pending.
	 */
	private ObdData newObdData;
	/**
	 * Guards curObdData and obdDataList in setCurObdData and its getters.
	 */
	private final Object obdDataLock = new Object();
	

	public void initParam() {
		reachSpeed = false;
		isNgear = false;
		shift1Miles=0f;
		shift2Miles=0f;
	}

	public VehicleData() {
	}

	/**
	 * 计算实时档位
	 */
	private void calculateNew() {
		// Needs at least three rpm samples; before that the previous gear is kept.
		if (rpmList.size() < 3) {
			return;
		}

		if (ratio1 == 0 || ratio2 == 0 || ratio3 == 0 || ratio4 == 0) {
			gear = 0;
			return;
		}

		// Zero speed yields gear 0 and also avoids dividing by zero below.
		if (m_VehicleSpeed == 0) {
			gear = 0;
			return;
		} else {
			float ratio = m_EngineRpm / m_VehicleSpeed;
			if (ratioList.size() < 20) {
				ratioList.add(ratio);
			} else {
				ratioList.remove(0);
				ratioList.add(ratio);
			}

			if (ratio1 != 0 && ratio1_max != 0 && ratio2 != 0 && ratio2_max != 0 && ratio3 != 0 && ratio3_max != 0 && ratio4 != 0 && ratio4_max != 0) {
				// Example: ratio1 100, ratio2 60, ratio2_max 90; 2100 rpm at 30 km/h gives 70,
				// which is below ratio1 and inside the second band, so gear 2. A ratio that falls
				// between bands gives 0.
				if (ratio >= ratio1) {
					gear = 1;
				} else if (ratio >= ratio2 && ratio <= ratio2_max) {
					gear = 2;
				} else if (ratio >= ratio3 && ratio <= ratio3_max) {
					gear = 3;
				} else if (ratio >= ratio4 && ratio <= ratio4_max) {
					gear = 4;
				} else if (ratio >= ratio5 && ratio <= ratio5_max) {
					gear = 5;
				} else {
					gear = 0;
				}
			} else {
				// If any of the first four upper bounds is zero, gear keeps its old value and
				// neither m_LastRpm nor gearList is updated.
				return;
			}

		}
		m_LastRpm = m_EngineRpm;

		if (gearList.size() < 40) {
			gearList.add(getIntGear());
		} else {
			gearList.remove(0);
			gearList.add(getIntGear());
		}

	}

	/**
	 * 用转速和车速的变化判断N档
	 * @return isNgear
	 */

	private boolean isNgearNow() {
		// Neutral is assumed when both the current rpm and the newest windowed rpm are under 1.05
		// times LAZY_RPM, rpm is not rising and speed is falling.
		if (m_EngineRpm <= LAZY_RPM * 1.05
				&& rpmList.get(rpmList.size() - 1) < LAZY_RPM * 1.05
				&& trend(rpmList) <= 0
				&& trend(speedList) < 0) {
			return true;
		}
		return false;
	}

	public void calculate() {
		calculateNew();
	}

	public void setCurObdData(ObdData obdData) {
		synchronized (obdDataLock) {
			this.curObdData = obdData;

			obdDataList.add(obdData);

			int obdListSize = obdDataList.size();

			// 只保留最近200条
			for (int i = 200; i < obdListSize; i++) {
				obdDataList.remove(0);
			}
		}
	}

	public ObdData getCurObdData() {
		synchronized (obdDataLock) {
			return curObdData;
		}
	}

	public List<ObdData> getObdDataList() {

		synchronized (obdDataLock) {
			return obdDataList;
		}
	}

	public double getM_VehicleSpeed() {
		return m_VehicleSpeed;
	}

	public void setM_VehicleSpeed(float m_VehicleSpeed) {
		this.m_VehicleSpeed = m_VehicleSpeed;

		if (speedList.size() < 20) {
			speedList.add(m_VehicleSpeed);
		} else {
			speedList.remove(0);
			speedList.add(m_VehicleSpeed);
		}

		calculate();
		// Starts a fresh pending record stamped with the current time, replacing any earlier one
		// not yet completed by setM_EngineRpm; the wheel angle is carried over from the last
		// stored record.
		newObdData = new ObdData();
		newObdData.setSpeed((int) m_VehicleSpeed);
		newObdData.setGear(getIntGear());
		newObdData.setWheelAngle(this.curObdData.getWheelAngle());
		newObdData.setTimeMillis(System.currentTimeMillis());

	}

	/**
	 * Only stores the speed: unlike the one-argument setter, it feeds no window, gear estimate or
	 * record.
	 */
	public void setM_VehicleSpeed(float m_VehicleSpeed, boolean isGPS) {

		this.m_VehicleSpeed = m_VehicleSpeed;
	}

	public double getM_EngineRpm() {
		return m_EngineRpm;
	}

	public void setM_EngineRpm(float m_EngineRpm) {
		this.m_EngineRpm = m_EngineRpm;

		if (rpmList.size() < 20) {
			rpmList.add(m_EngineRpm);
		} else {
			rpmList.remove(0);
			rpmList.add(m_EngineRpm);
		}
		calculate();
		// Without a pending record from a speed update, rpm alone stores nothing.
		if (newObdData != null) {
			newObdData.setGear(getIntGear());
			newObdData.setEngineSpeed((int) m_EngineRpm);
			newObdData.setWheelAngle(this.curObdData.getWheelAngle());
			// The stored record keeps the timestamp of the speed update that started it.
			setCurObdData(newObdData);
			newObdData = null;
		}
	}

	public double getM_EngineLoad() {
		return m_EngineLoad;
	}

	public void setM_EngineLoad(double m_EngineLoad) {
		this.m_EngineLoad = m_EngineLoad;

		if (loadList.size() < 20) {
			loadList.add(m_EngineLoad);
		} else {
			loadList.remove(0);
			loadList.add(m_EngineLoad);
		}
		calculate();
	}

	/**
	 * 返回当前档位
	 * 
	 * @return gear
	 */

	public int getIntGear() {

		// Returns the same gear whether or not five gear samples exist.
		if (gearList == null || gearList.size() < 5) {
			return gear;
		}
		
		return gear;
	}

	/**
	 * 返回最近数据中连续两条相同的档位
	 * 
	 * @return 档位，没有时为0
	 */
	public int getOptiGear() {
		// Needs at least ten records; walks nine adjacent pairs from the newest backward and
		// returns the gear of the first pair whose two gears match.
		int size = obdDataList.size() - 1;
		if (obdDataList == null || obdDataList.size() < 10) {
			return 0;
		}

		for (int i = size; i > size - 9; i--) {
			if (obdDataList.get(i).getGear() == obdDataList.get(i - 1).getGear()) {
				return obdDataList.get(i).getGear();
			}
		}
		return 0;
	}

	/**
	 * 合法的档位至少保持时间 1s
	 * 
	 * @param obdList
	 * @return boolean
	 */
	public boolean isDirtyGear(List<ObdData> obdList) {

		long lasttime = 0;
		int i;
		// Scans from the newest record: lasttime becomes the time of the newest record in the
		// current gear, and the loop stops at the first older record in another gear, or at index
		// 0.
		for (i = obdList.size() - 1; i > 0; i--) {
			ObdData obd = obdList.get(i);
			if (lasttime == 0 && gear == obd.getGear()) {
				lasttime = obd.getTimeMillis();
			}

			if (lasttime > 0 && gear != obd.getGear()) {
				break;
			}
		}

		// Example: if the newest gear-3 record is at 5000 ms and a gear-2 record is at 4300 ms,
		// the difference is 700 ms, under 1000, so the gear is dirty. With no record in the
		// current gear, lasttime stays 0 and the result is negative, which is also dirty. An empty
		// list leaves the index at -1, and get throws.
		long begintime = obdList.get(i).getTimeMillis();
		int realKeeptime = (int) (lasttime - begintime);
		int keeptime = 1000;
		return realKeeptime < keeptime;
	}

	@Override
	public String toString() {
		return "理论挡:" + shift + "实际挡：" + realShift + " 车速:" + m_VehicleSpeed + " 转速:"
				+ m_EngineRpm + "-负载:" + StringUtil.getScale(m_EngineLoad);
	}

	public int getShift() {
		return shift;
	}

	public void setShift(int shift) {
		this.shift = shift;
	}

	public int getRealShift() {
		return realShift;
	}

	public void setRealShift(int realShift) {
		this.realShift = realShift;
	}

	public double getM_ThrottlePosition() {
		return m_ThrottlePosition;
	}

	public void setM_ThrottlePosition(double m_ThrottlePosition) {
		this.m_ThrottlePosition = m_ThrottlePosition;
	}

	public float getRatio1() {
		return ratio1;
	}

	public void setRatio1(float ratio1) {
		this.ratio1 = ratio1;
	}

	public float getRatio2() {
		return ratio2;
	}

	public void setRatio2(float ratio2) {
		this.ratio2 = ratio2;
	}

	public float getRatio3() {
		return ratio3;
	}

	public void setRatio3(float ratio3) {
		this.ratio3 = ratio3;
	}

	public float getRatio4() {
		return ratio4;
	}

	public void setRatio4(float ratio4) {
		this.ratio4 = ratio4;
	}

	public float getRatio5() {
		return ratio5;
	}

	public void setRatio5(float ratio5) {
		this.ratio5 = ratio5;
	}

	public float getLoad1() {
		return load1;
	}

	public void setLoad1(float load1) {
		this.load1 = load1;
	}

	public float getLoad2() {
		return load2;
	}

	public void setLoad2(float load2) {
		this.load2 = load2;
	}

	public float getLoad3() {
		return load3;
	}

	public void setLoad3(float load3) {
		this.load3 = load3;
	}

	public float getLoad4() {
		return load4;
	}

	public void setLoad4(float load4) {
		this.load4 = load4;
	}

	public float getLoad5() {
		return load5;
	}

	public void setLoad5(float load5) {
		this.load5 = load5;
	}

	public float getLAZY_RPM() {
		return LAZY_RPM;
	}

	public void setLAZY_RPM(float lAZY_RPM) {
		LAZY_RPM = lAZY_RPM;
	}

	private static int trend(List<Float> list) {
		// rpm,speed,load
		float uplooptimes = 0;
		float downloopTimes = 0;

		// Lists of three or fewer values count as flat.
		if (list == null || list.size() <= 3) {
			return 0;
		}

		// Sums the first half and the second half; for odd sizes the second half gets the extra
		// value.
		for (int i = 0; i < list.size() / 2; i++) {
			uplooptimes += list.get(i);
		}
		for (int i = list.size() / 2; i < list.size(); i++) {
			downloopTimes += list.get(i);
		}
		// The ratio of the later sum to the earlier sum maps to 2 at 1.4 or more, 1 at 1.1 or
		// more, and 0 from 1 up to 1.1; falling series use the inverse ratio for -2 and -1.
		float result1 = downloopTimes / uplooptimes;
		float result2 = uplooptimes / downloopTimes;
		if (result1 >= 1.4) {
			return 2;
		} else if (result1 >= 1.1) {
			return 1;
		} else if (result1 >= 1 && result1 < 1.1) {
			return 0;
		} else {
			if (result2 >= 1 && result2 < 1.1) {
				return 0;
			}

			if (result2 >= 1.4) {
				return -2;
			} else if (result2 >= 1.1) {
				return -1;
			} else
				return 0;
		}
	}

	/**
	 * 判断N檔情況
	 * 
	 * @param second
	 * @return boolean
	 */
	public boolean isNgear(int second) {
		// Example: 5 seconds gives count 6, so seven consecutive zero gears starting at index 1 or
		// later are required; count is capped at 10.
		int count = (int) (second * 1.2);
		if (count > 10) {
			count = 10;
		}

		if (gearList == null || gearList.size() < count) {
			return false;
		}

		for (int i = 1; i < gearList.size() - count; i++) {
			int j = i;
			for (; j <= i + count; j++) {
				if (gearList.get(j) == 0) {
					if (j - i == count) {
						// Clearing the window means later calls return false until enough gear
						// samples are collected again.
						gearList.clear();
						return true;
					}
				} else {
					break;
				}
			}
		}
		return false;
	}

	public void setReachSpeed(boolean reachSpeed) {
		this.reachSpeed = reachSpeed;
	}

	/**
	 * Prints the trend of a rising speed series: the halves sum to 98 and 132, a ratio of about
	 * 1.35, so the result is 1.
	 */
	public static void main(String[] args) {
		List<Float> speedFloats = new ArrayList<Float>();

		speedFloats.add(17f);
		speedFloats.add(17f);
		speedFloats.add(19f);
		speedFloats.add(21f);
		speedFloats.add(24f);
		speedFloats.add(24f);
		speedFloats.add(26f);
		speedFloats.add(27f);
		speedFloats.add(27f);
		speedFloats.add(28f);

		System.out.println("result is " + trend(speedFloats));
	}

	public float getRatio1_max() {
		return ratio1_max;
	}

	public void setRatio1_max(float ratio1_max) {
		this.ratio1_max = ratio1_max;
	}

	public float getRatio2_max() {
		return ratio2_max;
	}

	public void setRatio2_max(float ratio2_max) {
		this.ratio2_max = ratio2_max;
	}

	public float getRatio3_max() {
		return ratio3_max;
	}

	public void setRatio3_max(float ratio3_max) {
		this.ratio3_max = ratio3_max;
	}

	public float getRatio4_max() {
		return ratio4_max;
	}

	public void setRatio4_max(float ratio4_max) {
		this.ratio4_max = ratio4_max;
	}

	public float getRatio5_max() {
		return ratio5_max;
	}

	public void setRatio5_max(float ratio5_max) {
		this.ratio5_max = ratio5_max;
	}

	public int getGear() {
		return gear;
	}

	public void setGear(int gear) {
		
		this.gear = gear;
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
}
