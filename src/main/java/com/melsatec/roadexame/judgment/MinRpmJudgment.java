/*
 * Treats a falling engine speed that ends below the configured rpm as a stall and deducts. lastRpm
 * holds the previous tick's reading between calls.
 */
package com.melsatec.roadexame.judgment;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.KoufenItemBean;

/**
 * 最小发动机转速  单位 RPM (次/m)（rpm=revolutions per minute）
 */
public class MinRpmJudgment extends BaseJudgment {

    private int lastRpm;

    public MinRpmJudgment(Kemu3AppContext appcontext) {
        super(appcontext);
        unit="rpm";
    }

    /**
     * Applies the same rule with a fixed 300 rpm limit to readings the caller supplies. For
     * example, 800 then 250 deducts, while 250 then 250 does not.
     */
    public KoufenItemBean executeRpm(int lastRpm,int rpm){
        if(rpm<300&&lastRpm>rpm){
           return koufenItemBean;
        }else {
        return null;}
    }

    @Override
    protected KoufenItemBean check(float oratation, float device_oratation) {
        // Each tick keeps lastRpm current, so a steady rpm (0 without OBD) is never taken for a stall.
        int rpm = appcontext.car.curObdData.getEngineSpeed(), previous = lastRpm;
        lastRpm = rpm;
        // Example with value 300: a previous reading of 700 and a current 0 deducts, but the next
        // tick's 0 after 0 does not.
        if(rpm< value && previous>rpm){
            return koufenItemBean;
        }
        return null;
    }

    public int getLastRpm() {
        return lastRpm;
    }

    public void setLastRpm(int lastRpm) {
        this.lastRpm = lastRpm;
    }


    @Override
    public String toString() {
        String str = "<font color=red size='14px'>发动机转速低于</font>&nbsp;&nbsp;&nbsp;&nbsp;"+value+ "&nbsp;" + getUnit()+"视为熄火";
        str += "<br>";
        str += "<font color=gray>" + koufenItemBean.toString() + "</font>";
        return str;
    }
}
