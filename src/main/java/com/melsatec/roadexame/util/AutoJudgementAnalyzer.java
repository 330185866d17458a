/*
 * Declares a gear getter plus location, engine speed and vehicle speed setters; getGear returns a
 * fixed 0.
 */
package com.melsatec.roadexame.util;

import com.baidu.location.BDLocation;

public class AutoJudgementAnalyzer {
    private static AutoJudgementAnalyzer obj;

    public int getGear() {
        int gear = 0;
        return gear;
    }
    
    public void setLoaction(BDLocation bd) {
        
    }
    
    public void setEngineRpm() {
        
    }
    
    public void setSpeed() {
        
    }
}
