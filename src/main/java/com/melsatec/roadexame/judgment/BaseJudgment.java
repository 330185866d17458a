/*
 * Base model for one rule checked along a route. The rule has a window that opens at a start
 * second or start meter and closes after a duration in seconds or meters; during the window, a
 * subclass decides whether to produce a deduction item. execute moves the rule from before, to
 * judging, to finish. It records the start headings and wall-clock timestamps, then hands the
 * current headings to check, which returns null here and is overridden by DirectionChangeJudgment.
 * The effctive flag stops a rule from running; callers or subclasses set it, and it is excluded
 * from JSON along with isFinish.
 */
package com.melsatec.roadexame.judgment;

import com.alibaba.fastjson.annotation.JSONField;
import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.KoufenItemBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 将途经的每个点的是否符合条件及扣分信息分拆成有时间限制的，有距离限制的两种模型
 */
public class BaseJudgment implements Serializable {
	private static final long serialVersionUID = 4088121360779388732L;
	/**
	 * Values for judeStatus. execute moves a rule from BEFOR (0, the field default) to JUDING and
	 * then to FINISH.
	 */
	protected static int JUDE_STATUS_BEFOR = 0;
	protected static int JUDE_STATUS_JUDING = 1;
	protected static int JUDE_STATUS_FINISH = 2;
	protected static int JUDE_STATUS_CLOSE = 3;
	protected int id;

	protected float speed;
	protected int value;
	/**
	 * Window bounds: the meter pair is in meters and the time pair in seconds (ticks). A zero
	 * begin value opens the window immediately, and a zero duration means that dimension never
	 * closes it.
	 */
	protected int begin_meter;
	protected int dure_meter;
	protected int begin_time;
	protected int dure_time;
	protected int type;
	protected String reason;
	protected String unit;
	protected int koufen_id;
	/**
	 * Holds the last tick passed to execute, recorded even when the rule is then skipped.
	 */
	protected int cur_time;
	private int uid;
	protected long timestampBegin;
	protected long timestampEnd;
	protected int judeStatus;
	protected float begin_device_direction;
	protected float begin_gps_direction;
	@JSONField(deserialize = false, serialize = false)
	protected boolean isFinish = false;
	@JSONField(deserialize = false, serialize = false)
	private boolean effctive = true;
	/**
	 * The deduction item a subclass returns when the rule fires; AutoJudger collects this field.
	 */
	protected KoufenItemBean koufenItemBean;

	/**
	 * Heading histories that init clears when the window opens.
	 */
	protected List<Float> lst_device_direction = new ArrayList<Float>();
	protected List<Float> lstGPSDirections = new ArrayList<Float>();

	protected Kemu3AppContext appcontext;

	public BaseJudgment(Kemu3AppContext appcontext) {
		this.appcontext = appcontext;
	}

	public BaseJudgment() {
	}

	protected KoufenItemBean check() {
		return null;
	}

	/**
	 * Example with begin_time 5, dure_time 10, begin_meter 0: ticks 0 to 4 return null early. At
	 * tick 5 the rule enters JUDING, captures the start headings and sets timestampEnd 10000 ms
	 * ahead. At tick 15 it becomes FINISH, and check still runs that once. Every later call
	 * returns null.
	 */
	public KoufenItemBean execute(int curSecond, float curMeters,
			float gps_oratation, float device_oratation) {
		this.cur_time = curSecond;
		if (!isEffctive()) {
			return null;
		}

		if (judeStatus == JUDE_STATUS_FINISH) {
			return null;
		}

		if (begin_time > 0 && curSecond < begin_time) {
			return null;
		}
		if (begin_meter > 0 && curMeters < begin_meter) {
			return null;
		}
		// Both configured start thresholds must already be passed to get here. With a non-negative
		// tick, this block therefore opens the window for time-based and meter-based rules alike.
		if (curSecond >= begin_time && judeStatus == JUDE_STATUS_BEFOR) {
			setJudeStatus(JUDE_STATUS_JUDING);
			setBegin_device_direction(device_oratation);
			setBegin_gps_direction(gps_oratation);
			init();
			timestampBegin = System.currentTimeMillis();
			// dure_time * 1000 is int arithmetic; for example, dure_time 30 gives an end 30000 ms
			// after the begin timestamp.
			timestampEnd = System.currentTimeMillis() + dure_time * 1000;
		}

		if (curMeters >= begin_meter && judeStatus == JUDE_STATUS_BEFOR) {
			setJudeStatus(JUDE_STATUS_JUDING);
			setBegin_device_direction(device_oratation);
			setBegin_gps_direction(gps_oratation);
			init();
			timestampBegin = System.currentTimeMillis();
		}
		// Finishing still falls through to check, so a subclass gets one last call in the FINISH
		// state to decide on the deduction.
		if (dure_time > 0 && curSecond >= dure_time + begin_time) {
			setJudeStatus(JUDE_STATUS_FINISH);
		}

		// Example: begin_meter 100 with dure_meter 50 finishes at 150 meters and stamps
		// timestampEnd with the current time.
		if (dure_meter > 0 && curMeters >= begin_meter + dure_meter) {
			setJudeStatus(JUDE_STATUS_FINISH);
			timestampEnd = System.currentTimeMillis();
		}
		return check(gps_oratation, device_oratation);
	}

	protected KoufenItemBean check(float gps_oratation, float device_oratation) {
		return null;
	}

	@Override
	public String toString() {
		return this.reason;
	}

	@Override
	public boolean equals(Object obj) {
		// Two judgments are equal when their ids match.
		return this.id == ((BaseJudgment) obj).getId();
	}
	public KoufenItemBean getKoufenItemBean() {
		return koufenItemBean;
	}

	public void setKoufenItemBean(KoufenItemBean koufenItemBean) {
		this.koufenItemBean = koufenItemBean;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getBegin_meter() {
		return begin_meter;
	}

	public void setBegin_meter(int begin_meter) {
		this.begin_meter = begin_meter;
	}

	public int getDure_meter() {
		return dure_meter;
	}

	public void setDure_meter(int dure_meter) {
		this.dure_meter = dure_meter;
	}

	public int getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(int begin_time) {
		this.begin_time = begin_time;
	}

	public int getDure_time() {
		return dure_time;
	}

	public void setDure_time(int dure_time) {
		this.dure_time = dure_time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getKoufen_id() {
		return koufen_id;
	}

	public void setKoufen_id(int koufen_id) {
		this.koufen_id = koufen_id;
	}

	public boolean isEffctive() {
		return effctive;
	}

	public void setEffctive(boolean effctive) {
		this.effctive = effctive;
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public long getTimestampBegin() {
		return timestampBegin;
	}

	/**
	 * Takes an int although the field is long; AutoJudger passes 0 here to reset it.
	 */
	public void setTimestampBegin(int timestampBegin) {
		this.timestampBegin = timestampBegin;
	}

	public long getTimestampEnd() {
		return timestampEnd;
	}

	public void setTimestampEnd(int timestampEnd) {
		this.timestampEnd = timestampEnd;
	}

	public int getJudeStatus() {
		return judeStatus;
	}

	public void setJudeStatus(int judeStatus) {
		this.judeStatus = judeStatus;
	}

	/**
	 * Clears only these base-class lists, so a subclass that keeps its own lists must manage them
	 * itself.
	 */
	protected void init() {
		lstGPSDirections.clear();
		lst_device_direction.clear();
	}

	public float getBegin_device_direction() {
		return begin_device_direction;
	}

	public void setBegin_device_direction(float begin_device_direction) {
		this.begin_device_direction = begin_device_direction;
	}

	public float getBegin_gps_direction() {
		return begin_gps_direction;
	}

	public void setBegin_gps_direction(float begin_gps_direction) {
		this.begin_gps_direction = begin_gps_direction;
	}

	public List<Float> getLst_device_direction() {
		return lst_device_direction;
	}

	public void setLst_device_direction(List<Float> lst_device_direction) {
		this.lst_device_direction = lst_device_direction;
	}

	public List<Float> getLstGPSDirections() {
		return lstGPSDirections;
	}

	public void setLstGPSDirections(List<Float> lstGPSDirections) {
		this.lstGPSDirections = lstGPSDirections;
	}

	/**
	 * AutoJudger sets this before each execute to the command currently being judged.
	 */
	private CommandBean lastCmdBean;

	public CommandBean getLastCmdBean() {
		return lastCmdBean;
	}

	public void setLastCmdBean(CommandBean lastCmdBean) {
		this.lastCmdBean = lastCmdBean;
	}
	
}
