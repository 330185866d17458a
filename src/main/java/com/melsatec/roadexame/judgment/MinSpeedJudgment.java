/*
 * Deducts when the current speed is below the configured km/h, then turns itself off with
 * setEffctive(false) and logs the time and speed. toString renders the rule as HTML.
 */
package com.melsatec.roadexame.judgment;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;

/**
 * 【最低车速】
 * 车速低于设定值时扣分
 */

public class MinSpeedJudgment extends BaseJudgment{

    public MinSpeedJudgment(Kemu3AppContext appcontext){
        super(appcontext);
        unit="km/h";
    }

    @Override
    protected KoufenItemBean check(float oratation, float device_oratation) {
        // The comparison is strict, so a speed equal to value passes.
        if(appcontext.car.curObdData.getSpeed()< value ){
            setEffctive(false);
            Trace.logCarInfo("time "+ StringUtil.timestampToTime(System.currentTimeMillis()) + " speed  "+appcontext.car.curObdData.getSpeed());
            return koufenItemBean;
        }
        return null;
    }


    @Override
    public String toString() {
        String str = "<font color=red size='14px'>最低速度小于</font>&nbsp;&nbsp;&nbsp;&nbsp;"+value+ "&nbsp;" + getUnit();
        str += "<br>";
        str += "<font color=gray>" + koufenItemBean.toString() + "</font>";
        return str;
    }

}
