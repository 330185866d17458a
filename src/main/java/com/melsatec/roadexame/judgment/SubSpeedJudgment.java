/*
 * Checks, once the judgment window has finished, whether the car slowed. The OBD samples between
 * the window's begin and end timestamps are scanned, and each one at or above the threshold value
 * is compared with the samples about one second before and after it. A drop of at least
 * speedRedece counts as slowing: it cancels the penalty and may sound a brake ding. Otherwise the
 * penalty item is returned while the judgment is still effective.
 */
package com.melsatec.roadexame.judgment;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.bean.ObdData;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.ComonUtil;

import java.util.List;

public class SubSpeedJudgment extends BaseJudgment {

	/**
	 * Minimum speed drop between samples one second apart that counts as slowing; read once from
	 * config key sub_range when the class loads, default 2.0.
	 */
	private static float speedRedece = Float.parseFloat(ConfigDao.get("sub_range", "2.0"));
	private float lastSecSpeed;
	private boolean hasSub = false;
	
	public SubSpeedJudgment(Kemu3AppContext appcontext) {
		super(appcontext);
		this.unit = "km/h";
	}

	@Override
	protected KoufenItemBean check(float oratation, float device_oratation) {
		if (judeStatus == JUDE_STATUS_FINISH) {
			List<ObdData> result = ComonUtil.getObdList(appcontext.car.obdDataList, this.timestampBegin, this.timestampEnd);
			int len = result.size();
			// Skips the first and last samples. Example with speedRedece 2.0: a sample at 30
			// followed by 27 one second later is a drop of 3, so the check ends as slowed.
			for (int i = 1; i < len - 1; i++) {
				ObdData data = result.get(i);
				if (data.getSpeed() >= this.value) {
					ObdData preSecond = ComonUtil.getObd(result, data.getTimeMillis() - 1000l, 0);
					ObdData nextSecond = ComonUtil.getObd(result, data.getTimeMillis() + 1000l, 1);
					// 与下一条obd进行判断，或前一条
					if (nextSecond != null && (data.getSpeed() - nextSecond.getSpeed() >= speedRedece) || preSecond != null && (preSecond.getSpeed() - data.getSpeed() >= speedRedece)) {
						setEffctive(false);
						downFootBrake();
						return null;
					}
				} else {
					setEffctive(false);
				}
			}
			if (isEffctive()) {
				return this.koufenItemBean;
			}
		}
		return null;
	}


	/**
	 * Flags the car as braking only while moving, when it is not already braking, once cur_time
	 * passes a quarter of the last command's voice text length, and with config brake_haveding set
	 * to 1.
	 */
	private void downFootBrake() {
		if (this.appcontext.EXAME_STATUS == Constants.EXAME_MOVE) {
			if (!this.appcontext.car.isBrake) {
				if (cur_time > this.getLastCmdBean().getVoice().length() / 4) {
					if (ConfigDao.get("brake_haveding", "1").equals("1")) {
						this.appcontext.car.isBrake = true;
						XunfeiTts.get(appcontext).playDing();
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		String text = "<font color=red size='14px'>未踩刹车且速度大于</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;" + this.value + "&nbsp;" + this.getUnit();
		
		text += "<br>";
		text += "<font color=gray>" + this.koufenItemBean.toString() + "</font>";
		return text;
	}

	public boolean isHasSub() {
		return hasSub;
	}

	public void setHasSub(boolean hasSub) {
		this.hasSub = hasSub;
	}

	public float getLastSecSpeed() {
		return lastSecSpeed;
	}

	public void setLastSecSpeed(float lastSecSpeed) {
		this.lastSecSpeed = lastSecSpeed;
	}

	public static float getSpeedRedece() {
		return speedRedece;
	}

	public static void setSpeedRedece(float speedRedece) {
		SubSpeedJudgment.speedRedece = speedRedece;
	}

	
}
