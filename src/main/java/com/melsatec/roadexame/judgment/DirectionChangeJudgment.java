/*
 * Flags a heading change during the base class's window. Each check call appends the GPS and
 * device headings to 20-entry rolling histories and tests for a turn of at least value degrees.
 * One of three methods does the test, chosen once from the DELICACY_DIRECTION setting. A detected
 * turn switches the rule off. The deduction item is returned only if the window finishes while the
 * rule is still on, that is, when no qualifying turn occurred. A device heading of -1 means there
 * is no device reading, and only the GPS test applies.
 */
package com.melsatec.roadexame.judgment;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.LocationUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * 方向变化: 定点或者定距内，方向大于定点或定距的方向的角度值
 */
public class DirectionChangeJudgment extends BaseJudgment {
	private static final long serialVersionUID = 1L;
	// 车辆的朝向
	private float device_direction;
	/**
	 * Read once at construction. Any value other than the high and normal constants selects the
	 * low method.
	 */
	private int delicacy;
	// 本类自己的方向记录，基类 init() 不会清空它们
	private List<Float> lst_device_direction = new ArrayList<Float>();
	private List<Float> lstGPSDirections = new ArrayList<Float>();

	/**
	 * Calls the no-argument super constructor, so appcontext stays null, and init here clears only
	 * the base-class lists.
	 */
	public DirectionChangeJudgment(Kemu3AppContext appcontext) {
		super();
		init();
		// Integer.parseInt throws NumberFormatException if the stored setting is not an integer.
		delicacy = Integer.parseInt(ConfigDao.get("DELICACY_DIRECTION", "1"));
		unit = "度";
	}

	@Override
	protected KoufenItemBean check(float oratation, float device_oratation) {
		// Rolling window: once 20 entries are held, the oldest is dropped before appending, so
		// neither list exceeds 20.
		if (lstGPSDirections.size() < 20) {
			lstGPSDirections.add(oratation);
		} else {
			lstGPSDirections.remove(0);
			lstGPSDirections.add(oratation);
		}
		if (lst_device_direction.size() < 20) {
			lst_device_direction.add(device_oratation);
		} else {
			lst_device_direction.remove(0);
			lst_device_direction.add(device_oratation);
		}
		// Both lists grow together, so this guard also ensures index size-2 exists for the normal
		// method's device lookup.
		if (lstGPSDirections.size() < 2) {
			return null;
		}

		Trace.log2Dirction("change", " getData ",device_oratation, oratation);
		if (delicacy == Constants.DELICACY_HIGH) {
			if (hignDelicacyCaculate(oratation, device_oratation)) {
				setEffctive(false);
				init();
				Trace.log2Dirction("change", " high ",device_oratation, oratation);
			}
		} else if (delicacy == Constants.DELICACY_NORMAL) {
			if (normalDelicacyCaculate(oratation, device_oratation)) {
				setEffctive(false);
				Trace.log2Dirction("change", " normal ",device_oratation, oratation);
			}
		} else {
			if (lowDelicacyCaculate(oratation, device_oratation)) {
				setEffctive(false);
				Trace.log2Dirction("change", " low ",device_oratation, oratation);
			}
		}

		// Reaching FINISH with the rule still on means no qualifying turn happened in the window,
		// so the preset item becomes the deduction.
		if (judeStatus == JUDE_STATUS_FINISH) {
			if (isEffctive()) {
				Trace.log2Dirction("change", " koufen ",device_oratation, oratation);
				return koufenItemBean;
			}
		}
		return null;
	}

	public float getDevice_direction() {
		return device_direction;
	}

	public void setDevice_direction(float device_direction) {
		this.device_direction = device_direction;
	}

	@Override
	public float getBegin_device_direction() {
		return begin_device_direction;
	}

	@Override
	public void setBegin_device_direction(float begin_device_direction) {
		this.begin_device_direction = begin_device_direction;
	}

	@Override
	public float getBegin_gps_direction() {
		return begin_gps_direction;
	}

	@Override
	public void setBegin_gps_direction(float begin_gps_direction) {
		this.begin_gps_direction = begin_gps_direction;
	}

	/**
	 * These private fields shadow the base ones. The base execute's setter calls land here through
	 * the overrides, and the base fields stay 0.
	 */
	private float begin_device_direction;
	private float begin_gps_direction;

	/**
	 * Measures the cumulative turn since the window opened. Both the GPS and device angles must
	 * reach value, unless the device reading is -1.
	 */
	private boolean hignDelicacyCaculate(float curLocDirection,
			float curDeviceDirection) {
		float gpsAngle = LocationUtil.judeDirection(curLocDirection,
				begin_gps_direction);
		if (curDeviceDirection == -1) {
			if (gpsAngle >= value) {
				setEffctive(false);
				return true;
			}

		} else {
			float device = LocationUtil.judeDirection(curDeviceDirection,
					begin_device_direction);
			if (gpsAngle >= value && device >= value) {
				setEffctive(false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Measures only the turn since the previous sample, so a gradual turn spread over many samples
	 * may never reach value.
	 */
	private boolean normalDelicacyCaculate(float curLocDirection,
			float curDeviceDirection) {
		float gpsAngle = LocationUtil.judeDirection(curLocDirection,
				lstGPSDirections.get(lstGPSDirections.size() - 2));
		if (curDeviceDirection == -1) {
			if (gpsAngle >= value) {
				return true;
			}

		} else {
			float device = LocationUtil.judeDirection(curDeviceDirection,
					lst_device_direction.get(lst_device_direction.size() - 2));
			if (gpsAngle >= value && device >= value) {
				return true;
			}
		}
		return false;

	}

	private boolean lowDelicacyCaculate(float curLocDirection,
			float curDeviceDirection) {
		if (curDeviceDirection == -1) {
			return isOffsetNew(lstGPSDirections);
		} else {
			return isOffsetNew(lstGPSDirections)
					&& isOffsetNew(lst_device_direction);
		}

	}

	/**
	 * Looks at the last three headings. If the middle one has not moved value away from the
	 * oldest, there is no turn. If it has, but the newest is back within value of the oldest, the
	 * middle one is dropped as a jump. Otherwise a turn is reported. Fewer than three entries
	 * report no turn.
	 */
	private boolean isOffsetNew(List<Float> lstDirections) {
		if (lstDirections == null || lstDirections.size() < 3) {
			return false;
		}

		Float cur = lstDirections.get(lstDirections.size() - 1);
		Float last = lstDirections.get(lstDirections.size() - 2);
		Float llast = lstDirections.get(lstDirections.size() - 3);

		float angle2 = LocationUtil.judeDirection(cur, llast);
		float angle3 = LocationUtil.judeDirection(last, llast);

		if (Math.abs(angle3) < value) {
			return false;
		} else if (Math.abs(angle2) < value) {
			// 中间点被视为跳点，丢弃
			lstDirections.remove(lstDirections.size() - 2);
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Builds HTML for display: the threshold and unit, then the deduction item in gray.
	 * koufenItemBean must be set before this is called.
	 */
	@Override
	public String toString() {
		String str = "<font color=red size='14px'>方向偏移角度小于</font>";
		str += "&nbsp;&nbsp;&nbsp;&nbsp;" + value;
		str += "&nbsp;" + getUnit();
		str += "<br>";
		str += "<font color=gray>" + koufenItemBean.toString() + "</font>";
		return str;
	}
}
