/*
 * Deducts when the current speed exceeds the configured km/h, then turns itself off with
 * setEffctive(false) and logs the time and speed. Before that check, it scans the recorded window
 * for a sharp slowdown at or above the limit. If it finds one, it marks the car as braking and
 * plays a ding.
 */
package com.melsatec.roadexame.judgment;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.bean.ObdData;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.ComonUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.List;

/**
 * 【最高车速】
 * 车速超过设定值时扣分
 */
public class MaxSpeedJudgment extends BaseJudgment{

    /**
     * Drop in km/h between samples one second apart that counts as braking. It is read once from
     * config sub_range, with a default of 2.0.
     */
    private static float speedRedece =  Float.parseFloat(ConfigDao.get("sub_range", "2.0"));

    public MaxSpeedJudgment(Kemu3AppContext appcontext){
        super(appcontext);
        unit="km/h";
    }



    @Override
    protected KoufenItemBean check(float oratation, float device_oratation) {

        downFootBrake();

        if( appcontext.car.curObdData.getSpeed() > value ){
            setEffctive(false);
            Trace.logCarInfo("time "+ StringUtil.timestampToTime(System.currentTimeMillis()) + " speed  "+appcontext.car.curObdData.getSpeed());
            return koufenItemBean;
        }
        return null;
    }

    /**
     * Tests only interior samples at or above the limit. A drop of at least speedRedece to the
     * sample a second later, or from the sample a second earlier, counts as braking.
     */
    private void downFootBrake() {
        List<ObdData> result = ComonUtil.getObdList(appcontext.car.obdDataList,timestampBegin,timestampEnd);

        int len = result.size();

        for(int i = 1 ; i < len-1 ; i++) {
            ObdData data = result.get(i);
            if( data.getSpeed() < value) {
                continue;
            }
            ObdData preSecond = ComonUtil.getObd(result, data.getTimeMillis() - 1000, 0);
            ObdData nextSecond = ComonUtil.getObd(result, data.getTimeMillis() + 1000, 1);
            if ((nextSecond != null && ((data.getSpeed() - nextSecond.getSpeed()) >= speedRedece)
                || (preSecond != null && ((preSecond.getSpeed() - data.getSpeed()) >= speedRedece)))) {
                // The ding plays at most once per car (isBrake). It also needs move status,
                // cur_time above a quarter of the last command's voice text length, and config
                // brake_haveding set to 1.
                if( appcontext.EXAME_STATUS == Constants.EXAME_MOVE && !appcontext.car.isBrake
                        && ((cur_time > getLastCmdBean().getVoice().length() /4))
                        && ConfigDao.get("brake_haveding","1").equals("1")) {

                    appcontext.car.isBrake = true;
                    XunfeiTts.get(appcontext).playDing();
                    break;

                }
            }
        }

    }


    public String toString(){
        String str = "<font color=red size='14px'>行驶速度超过</font>&nbsp;&nbsp;&nbsp;&nbsp;" + value + "&nbsp;"+ getUnit();
        str += "<br>";
        str += "<font color=gray>" +  koufenItemBean.toString() + "</font>";
        return str;
    }


}
