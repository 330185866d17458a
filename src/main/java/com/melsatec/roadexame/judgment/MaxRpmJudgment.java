/*
 * Deducts when the current OBD engine speed exceeds the configured value in rpm, and renders the
 * rule as HTML for display.
 */
package com.melsatec.roadexame.judgment;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.KoufenItemBean;

/**
 * 最高发动机转速 单位 RPM （次/m）（rpm=revolutions per minute）
 */
public class MaxRpmJudgment extends BaseJudgment{


    public MaxRpmJudgment(Kemu3AppContext appcontext){
        super(appcontext);
        unit="rpm";
    }

    @Override
    protected KoufenItemBean check(float oratation, float device_oratation) {
        if( appcontext.car.curObdData.getEngineSpeed() > value ){
            return koufenItemBean;
        }
        return null;
    }



    /**
     * Shows the threshold in red, then the deduction item in gray.
     */
    public String toString(){
        String str = "<font color=red size='14px'>发动机转速大于</font>&nbsp;&nbsp;&nbsp;&nbsp;" + value + "&nbsp;"+ getUnit();
        str += "<br>";
        str += "<font color=gray>" +  koufenItemBean.toString() + "</font>";
        return str;
    }


}
