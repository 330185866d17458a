/*
 * Holds one configurable judging rule and, in check, tests the car state in a Kemu3AppContext
 * against it, returning its deduction item on a violation and null otherwise. Which test runs
 * depends on sign; value carries the numeric limit as text and is parsed at each comparison.
 */
package com.melsatec.roadexame.bean;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.util.ComonUtil;

import java.util.List;

 public class GlobalBean extends BaseBean {
  private int id;
  private String status; // 规则开关，N 表示关闭
  private String sign;
  /**
   * Parsed with Integer.parseInt at every comparison in check, so non-numeric text throws
   * NumberFormatException there.
   */
  private String value;
  private int pgroup; // 默认为0
  private String name;
  private String koufenId;
  private int uid;
  
  private boolean effctive;  //是否设置有效
  private KoufenItemBean koufenItemBean; //存放Koufen项
  
  public int getId() {
   return id;
  }
  public void setId(int id) {
   this.id = id;
  }
  public String getStatus() {
   return status;
  }
  public void setStatus(String status) {
   this.status = status;
  }
  public String getSign() {
   return sign;
  }
  public void setSign(String sign) {
   this.sign = sign;
  }
  public String getValue() {
   return value;
  }
  public void setValue(String value) {
   this.value = value;
  }
  public int getPgroup() {
   return pgroup;
  }
  public void setPgroup(int pgroup) {
   this.pgroup = pgroup;
  }
  public String getName() {
   return name;
  }
  public void setName(String name) {
   this.name = name;
  }
  public String getKoufenId() {
   return koufenId;
  }
  public void setKoufenId(String koufenId) {
   this.koufenId = koufenId;
  }
  public int getUid() {
   return uid;
  }
  public void setUid(int uid) {
   this.uid = uid;
  }
  
    /**
  * @return the koufenItemBean
  */
 public KoufenItemBean getKoufenItemBean() {
  return koufenItemBean;
 }
 /**
  * @param koufenItemBean the koufenItemBean to set
  */
 public void setKoufenItemBean(KoufenItemBean koufenItemBean) {
  this.koufenItemBean = koufenItemBean;
 }
 /**
  * @return the effctive
  */
 public boolean isEffctive() {
  return effctive;
 }
 /**
  * @param effctive the effctive to set
  */
 public void setEffctive(boolean effctive) {
  this.effctive = effctive;
 }
 
 /**
  * 按本规则检查当前车辆数据，违反时返回对应的扣分项，否则返回 null
  * @param appContext
  * @param lastLoc
  * @param isObdRunning
  * @return KoufenItemBean
  */
 public KoufenItemBean check(Kemu3AppContext appContext, CommandBean lastLoc, boolean isObdRunning){
  // Only the exact status "N" disables the rule; null or any other status leaves it active.
  if("N".equals(getStatus())){
   return null;
  }
  
  if("top_speed".equals(getSign())){ // 超速项， 最近4条数据中， 只要有一个大于设置值则判断超速
   // A stored time of 0 means the rule has not fired yet; otherwise it is skipped for 10000 ms
   // after it last fired.
   if(appContext.car.lastOverSpeedTime != 0 && ((System.currentTimeMillis() - appContext.car.lastOverSpeedTime) < 10000)){
    //免得太过频繁播放
    return null;
   }
   
   int len = appContext.car.obdDataList.size();
   // At least five samples are required; with len 10 the loop reads indices 9, 8, 7 and 6, the
   // four newest.
   if(len <= 4) return null;
   for(int i = len; i > len -4; i--){
    ObdData obd = appContext.car.obdDataList.get(i-1);
    if(obd.getSpeed() > Integer.parseInt(value)){
     appContext.car.lastOverSpeedTime = System.currentTimeMillis();
     return koufenItemBean;
    }
   }
   return null;
  }else if("rev_max".equals(getSign())){// 发动机最大转速
   // Same scan as top_speed, but on engine speed with its own timestamp, so the two cooldowns run
   // independently.
   if(appContext.car.lastOverEngineSpeedTime != 0 && ((System.currentTimeMillis() - appContext.car.lastOverEngineSpeedTime) < 10000)){
    //免得太过频繁播放
    return null;
   }
   
   int len = appContext.car.obdDataList.size();
   if(len <= 4) return null;
   for(int i = len; i > len -4; i--){
    ObdData obd = appContext.car.obdDataList.get(i-1);
    if(obd.getEngineSpeed() > Integer.parseInt(value)){
     appContext.car.lastOverEngineSpeedTime = System.currentTimeMillis();
     return koufenItemBean;
    }
   }
   return null;
  }else if(lastLoc != null){
   if("直线行驶".equals(lastLoc.getName()) && "straight_speed".equals(getSign())){
       
       if(appContext.EXAME_STATUS == Constants.EXAME_MOVE){
        // 直线行驶播报 12 秒后只检查一次
        if(appContext.car.straitSpeed == false && ( System.currentTimeMillis() - appContext.car.playStraitVoiceTimes )> 12000 ){
         
         // The flag is set before any sample is read, so this check runs once per flag reset even
         // when it returns null.
         appContext.car.straitSpeed = true;
         
         // Takes the samples from 2 to 12 seconds after the prompt time t, that is t+2000 through
         // t+12000 ms.
         List<ObdData> obdList = ComonUtil.getObdList(appContext.car.obdDataList, 
                    appContext.car.playStraitVoiceTimes + 2000,
                    appContext.car.playStraitVoiceTimes + 12000);
         
         for(ObdData obd : obdList){
             
          if(obd.getSpeed() > Integer.parseInt(value)) {
           //车速曾超过设置值则不扣分
           return null;
          }
         }
         
         // Reached when no sample in the window went over the limit, including an empty window;
         // that is the case that deducts.
         return koufenItemBean;
        }
       }
    
   }
  }
  
  return null;
 }
 

 }
