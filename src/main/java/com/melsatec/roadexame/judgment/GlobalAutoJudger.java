/*
 * Runs a set of whole-exam checks once per data tick and returns the deduction items they raise.
 * doJude advances the tick and distance counters, then calls each built-in check in a fixed order,
 * and finally runs each configured GlobalBean check. Each built-in check reads the shared car
 * state and OBD history from the app context and appends any KoufenItemBean to one result list. A
 * check runs only when its GlobalBean, looked up by key in globalJudeMap, has status "Y". Most
 * checks set a flag on the car or in judeStatusMap so that they fire once. addLoc and clearLoc
 * reset the per-location counters that the pull-over check measures against.
 */
package com.melsatec.roadexame.judgment;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.GlobalBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.bean.ObdData;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.GlobalDao;
import com.melsatec.roadexame.util.ComonUtil;
import com.melsatec.roadexame.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GlobalAutoJudger {

    // --------------系统公有参数-------------------

    // 每秒多少次数据
    public static int TIME_PER_SECOND = 1;
    public static int LEFT = -1;
    public static int RIGHT = +1;

    // --------------全局变量-------------------

    // 总时间
    private int totalSecond;
    // 总里程
    private int totalMeter;
    // 过去时间
    private int pastSecond;
    // 本次里程
    private int pastMeter;
    private int dureTime;

    // OBD 是否运行
    private boolean isObdRunning;

    /**
     * Status value that switches a check on; each check compares its GlobalBean's status against
     * it.
     */
    private String STATUS_ON = "Y";

    // 各项判定状态
    public Map<String, Integer> judeStatusMap;

    /**
     * Values held in judeStatusMap: JUDE_ON (0) means the check may still fire, and JUDE_OFF (1)
     * means it already has. init seeds every key with 0.
     */
    private int JUDE_ON = 0;

    private int JUDE_OFF = 1;

    // 速度达到的档位 0为任意档位
    private int gearsReache;
    // 要求车速
    private int speedReache;
    // 达到要求车速所用时间
    private int secReache;

    /**
     * When true, the pull-over distance check deducts without first looking for a stop in the
     * history. init sets it from config PULL_OVER_BACK, and an absent key counts as true.
     */
    private boolean pullover_stop;

    // 最后一次的定位
    CommandBean lastLoc;

    /**
     * Built-in checks look up their settings here by key; a missing key turns that check off.
     */
    private Map<String,GlobalBean> globalJudeMap;

    /**
     * Every entry is checked generically at the end of doJude, after the built-in checks.
     */
    private List<GlobalBean> globalJudes;

    private boolean _isObdRunning = false;

    // 达速配置是否有效
    private boolean isReacheSpeed = true;

    private Kemu3AppContext appContext;


    /**
     * init reads globalJudeMap, so the map must be loaded before init is called.
     */
    public GlobalAutoJudger(Kemu3AppContext appContext, int user_id) {
        this.appContext = appContext;
        globalJudeMap = GlobalDao.getInstance(appContext, user_id).getGlobalMap(user_id);
        globalJudes = GlobalDao.getInstance(appContext, user_id).findAllGlobals(user_id);
        init();
        pastSecond = 0;
        pastMeter = 0;
    }

    /**
     * Starts measuring from a new location command: time and distance since it restart at zero,
     * and stopJude and misFire test its name.
     */
    public void addLoc(CommandBean cmd) {
        pastSecond = 0;
        pastMeter = 0;
        lastLoc = cmd;
    }

    public void clearLoc() {
        pastSecond = 0;
        pastMeter = 0;
        lastLoc = null;
    }

    /**
     * Each call counts as one second, because isStopCar turns pastSecond into a millisecond
     * window. the_meter replaces pastMeter as the distance since the last location, and
     * total_meter feeds averageSpeed.
     */
    public List<KoufenItemBean> doJude(int the_meter, int total_meter,
                                       boolean isObdRunning) {

        this.isObdRunning = isObdRunning;

        List<KoufenItemBean> result = new ArrayList<KoufenItemBean>();

        pastSecond++;
        pastMeter = the_meter;

        // Only moving ticks add to totalSecond, so time spent standing does not lower the average
        // speed.
        if (appContext.car.curObdData.getSpeed() > 0) {
            totalSecond++;
        }
        totalMeter = total_meter;

        lowGearDirve(result);

        ngearSlide(result);

        notSuitSpeed(result);

        stopJude(result);

        reacheSpeed(result);

        misFire(result);

        averageSpeed(result);

        jumpGear(result);

        startingShake(result);

        // Configured checks receive the last location and OBD state, and any non-null item they
        // return is added after the built-in results.
        for (GlobalBean bean : globalJudes) {
            KoufenItemBean koufen = bean.check(appContext, lastLoc, isObdRunning);
            if (koufen != null) {
                result.add(koufen);
            }
        }

        return result;

    }

    /**
     * Deducts once per car (isUpErrGear) when the gear rises by two or more between consecutive
     * samples. The samples come from the last 10 s of washed OBD data with neutral removed. For
     * example, gears 2,2,4,4 give 4 − 2 = 2 and deduct, while downshifts give negative differences
     * and never do.
     */
    private void jumpGear(List<KoufenItemBean> result) {

        GlobalBean juge = globalJudeMap.get("jumpGear");

        if (appContext.EXAME_STATUS != Constants.EXAME_MOVE || juge == null || !STATUS_ON.equals(juge.getStatus())
                || appContext.car.isUpErrGear) {
            return;
        }

        List<ObdData> obdList = ComonUtil.getObdList(appContext.car.obdDataList, 10000L);

        obdList = washData(obdList);

        List<ObdData> temp = new LinkedList<ObdData>();
        for (ObdData obdData : obdList) {
            if( obdData.getGear() != 0 ) {
                temp.add(obdData);
            }
        }

        // Needs at least three in-gear samples before comparing neighbours.
        if( temp.size() <= 2 ) {
            return;
        }

        for( int i = 1 ; i < temp.size() ; i++ ) {
            ObdData one = temp.get(i);
            ObdData preOne = temp.get(i - 1);
            if( one.getGear() - preOne.getGear() >= 2 ) {
                result.add(juge.getKoufenItemBean());
                appContext.car.isUpErrGear = true;
                return;
            }
        }

    }

    /**
     * Deducts once (isShake), in move or light-finish status, when every OBD sample of the last
     * second has an engine speed from 400 to 500 rpm inclusive. An empty window returns without
     * deducting, and isNgear can only become true when juge is non-null.
     */
    private void startingShake(List<KoufenItemBean> result) {

        GlobalBean juge = globalJudeMap.get("starting_shake");

        if (appContext.EXAME_STATUS != Constants.EXAME_MOVE && appContext.EXAME_STATUS != Constants.EXAME_LIGHT_FINISH) {
            return;
        }
        boolean isNgear = false;
        if (juge != null && STATUS_ON.equals(juge.getStatus())
                && !appContext.car.isShake && isObdRunning) {

            List<ObdData> obdList = ComonUtil.getObdList(appContext.car.obdDataList, 1000L);
            if( obdList.size() == 0 ) {
                return;
            }
            isNgear = true;
            for (ObdData obd : obdList) {
                if(obd.getEngineSpeed() >= 400 && obd.getEngineSpeed() <= 500) {

                } else {
                    isNgear = false;
                    break;
                }
            }

        }

        if( isNgear ) {
            appContext.car.isShake = true;
            result.add(juge.getKoufenItemBean());
        }

    }

    // 只保留档位与相邻数据一致的记录，去掉孤立跳变
    private List<ObdData> washData(List<ObdData> obdDataList) {

        List<ObdData> result = new ArrayList<ObdData>();

        // Fewer than three samples yield an empty list. For example, gears 2,2,3,2,2 drop the 3,
        // which matches neither neighbour, giving 2,2,2,2. Each end sample is compared only with
        // its one neighbour.
        if (obdDataList == null || obdDataList.size() < 3) {
            return result;
        }

        int len = obdDataList.size();

        for (int i = 0; i < len; i++) {
            ObdData obd = obdDataList.get(i);
            if (i == 0) {
                if (obd.getGear() == obdDataList.get(i + 1).getGear())
                    result.add(obd);
            } else if (i == len - 1) {
                if (obd.getGear() == obdDataList.get(i - 1).getGear())
                    result.add(obd);
            } else {
                if (obd.getGear() == obdDataList.get(i - 1).getGear()
                        || obd.getGear() == obdDataList.get(i + 1).getGear())
                    result.add(obd);
            }
        }

        return result;

    }

    /**
     * 档位与车速不匹配
     */
    private void notSuitSpeed(List<KoufenItemBean> result) {
        // The gear/speed mismatch check is stored under the key "overtime". Its value is the
        // window length in seconds, capped at 20 below.
        GlobalBean juge = globalJudeMap.get("overtime");
        // Fires once per car (notSuit), needs OBD running, and is skipped at speeds of 2 or below.
        if (appContext.EXAME_STATUS != Constants.EXAME_MOVE || juge == null || !STATUS_ON.equals(juge.getStatus())
                || appContext.car.notSuit || !isObdRunning || appContext.car.getCurObdData().getSpeed() <= 2) {
            return;
        }
        int sec = Integer.parseInt(juge.getValue());
        if (sec > 20) {
            sec = 20;
        }
        // At least 20 samples of history are required, whatever the window length.
        if (appContext.car.obdDataList.size() < 20) {
            return;
        }
        List<ObdData> obdList = ComonUtil.getObdList(appContext.car.obdDataList, sec * 1000);
        obdList = washData(obdList);



        if (obdList.isEmpty()) {
            return;
        }
        // Deducts only when every washed sample in the window is outside the speed band allowed
        // for its gear.
        if (gearAndSpeed(obdList, sec)) {
            appContext.car.notSuit = true;
            result.add(juge.getKoufenItemBean());
        }
    }

    private void kouFen(Examination exame, KoufenItemBean kouFenItem, int pos) {
        exame.addKoufenItem(kouFenItem, pos);
    }


    private void checkSpeedAndGear() {

    }

    /**
     * Parses "exam_speed" either as gear#speed#seconds or as speed#seconds, in which case the gear
     * stays 0, meaning any gear. Without config it uses 5#40#3. Any other field count leaves all
     * three at 0. A non-numeric field disables the speed-reach check through isReacheSpeed.
     */
    private void init() {

        judeStatusMap = new HashMap<>();
        for (String key : globalJudeMap.keySet()) {
            judeStatusMap.put(key, 0);
        }

        GlobalBean juge = globalJudeMap.get("exam_speed");

        String[] secArr = {"5", "40", "3"};
        if (juge != null && juge.getValue() != null)
            secArr = juge.getValue().split("#");



        String gearsStr = "0";
        String speedStr = "0";
        String secStr = "0";
        if (secArr.length > 2) {
            gearsStr = secArr[0];
            speedStr = secArr[1];
            secStr = secArr[2];
        }
        else if (secArr.length == 2) {
            speedStr = secArr[0];
            secStr = secArr[1];
        }

        if (StringUtil.isNumeric(gearsStr) && StringUtil.isNumeric(speedStr)
                && StringUtil.isNumeric(secStr)) {
            gearsReache = Integer.parseInt(gearsStr);
            speedReache = Integer.parseInt(speedStr);
            secReache = Integer.parseInt(secStr);
        } else {
            isReacheSpeed = false;
        }

		ConfigDao.get(appContext);
        pullover_stop = "1".equals(ConfigDao.get("PULL_OVER_BACK", "1"));

    }

    /**
     * Fires once (judeStatusMap) when the current location's name contains "靠边停车", the car is
     * above 2 and the distance since that location exceeds the configured value. With
     * pullover_stop off, it deducts only if isStopCar finds no stop since the location.
     */
    private List<KoufenItemBean> stopJude(List<KoufenItemBean> result) {

        if (appContext.EXAME_STATUS != Constants.EXAME_CALL_STOP && appContext.EXAME_STATUS != Constants.EXAME_MOVE) {
            return null;
        }

        GlobalBean juge = globalJudeMap.get("car_meter_stoped");

        if (juge == null || !STATUS_ON.equals(juge.getStatus())
                || judeStatusMap.get("car_meter_stoped") != JUDE_ON) {
            return null;
        }
        if (lastLoc == null
                || !lastLoc.getName().contains("靠边停车")
                || appContext.car.getCurObdData().getSpeed() <= 2 || pastMeter <= Integer.parseInt(juge.getValue())) {
            return null;
        }

        if (!pullover_stop) {
            if (!isStopCar()) {
                judeStatusMap.put("car_meter_stoped", JUDE_OFF);
                result.add(juge.getKoufenItemBean());
            }
        } else {
            judeStatusMap.put("car_meter_stoped", JUDE_OFF);
            result.add(juge.getKoufenItemBean());
        }
        return null;
    }

    /**
     * Scans the history over the pastSecond seconds since the last location and reports whether
     * any sample was at or below 2.
     */
    private boolean isStopCar() {
        List<ObdData> obdList = ComonUtil.getObdList(appContext.car.obdDataList, pastSecond * 1000);
        boolean result = false;
        for (ObdData obd : obdList) {
            if (obd.getSpeed() <= 2) {
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * Records success on the car (reachSpeed) and never deducts. Success means the car held at
     * least speedReache over the last secReache seconds, and also stayed in gear gearsReache when
     * that is non-zero. For example, with 40 km/h for 3 s in any gear, samples 41,42,40 succeed,
     * while a 38 in the window does not. If a gear is required but OBD is off, the current speed
     * alone is enough.
     */
    private void reacheSpeed(List<KoufenItemBean> result) {
        GlobalBean juge = globalJudeMap.get("exam_speed");
        // 达到要求的速度
        if (juge == null || !STATUS_ON.equals(juge.getStatus())
                || appContext.car.reachSpeed) {
            return;
        }

        if (!isReacheSpeed) {
            return;
        }

        // History must hold more samples than the required number of seconds.
        if (appContext.car.obdDataList.size() <= secReache) {
            return;
        }

        boolean reachSpeed = false;

        if (appContext.car.curObdData.getSpeed() >= speedReache) {
            if (!reachSpeed) {
                List<ObdData> obdList = ComonUtil.getObdList(appContext.car.obdDataList,
                        secReache * 1000);
                if (obdList.size() < 1) {
                    return;
                }
                reachSpeed = true;
                if (gearsReache == 0) {
                    for (ObdData obd : obdList) {
                        if (obd.getSpeed() < speedReache) {
                            reachSpeed = false;
                            break;
                        }
                    }
                } else {
                    if( isObdRunning ) {
                        for (ObdData obd : obdList) {
                            if (obd.getGear() != gearsReache || obd.getSpeed() < speedReache) {
                                reachSpeed = false;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (reachSpeed) {
            appContext.car.reachSpeed = true;
        }
    }

    /**
     * shift1Miles and shift2Miles are distance counters on the car that this method resets
     * whenever the gear is not 1 or 2 respectively. Once a counter exceeds the "distance_1" or
     * "distance_2" value, the check deducts and resets the counter, so a long run can deduct
     * again. Only the first-gear check requires OBD running.
     */
    private void lowGearDirve(List<KoufenItemBean> result) {

        GlobalBean juge = globalJudeMap.get("distance_1");

        if (appContext.EXAME_STATUS == Constants.EXAME_MOVE && juge != null
                && STATUS_ON.equals(juge.getStatus()) && isObdRunning) {

            if( appContext.car.getIntGear() != 1 ) {
                appContext.car.shift1Miles = 0;
            }
            if ( appContext.car.shift1Miles > Integer.parseInt(juge.getValue())) {
                appContext.car.shift1Miles = 0;
                result.add(juge.getKoufenItemBean());
            }
        }

        juge = globalJudeMap.get("distance_2");

        if (appContext.EXAME_STATUS != Constants.EXAME_MOVE || juge == null
                || !STATUS_ON.equals(juge.getStatus())) {
            return ;
        }

        if( appContext.car.getIntGear() != 2 ) {
            appContext.car.shift2Miles = 0;
        }
        if ( appContext.car.shift2Miles > Integer.parseInt(juge.getValue())) {
            appContext.car.shift2Miles = 0;
            result.add(juge.getKoufenItemBean());
        }

    }

    /**
     * 空档滑行
     *
     */
    private void ngearSlide(List<KoufenItemBean> result) {

        // Deducts once (isNgear) for coasting. The current gear must be 0 at a speed above 1, and
        // every sample over the configured seconds must be in gear 0 with a non-zero speed.
        GlobalBean juge = globalJudeMap.get("neutral_gear_time");

        if (appContext.EXAME_STATUS != Constants.EXAME_MOVE || juge == null || !STATUS_ON.equals(juge.getStatus())
                || appContext.car.isNgear  || !isObdRunning) {
            return;
        }

        // Skips the first 10 s after car.startDate.
        if( System.currentTimeMillis() - appContext.car.startDate.getTime() <= 1000 * 10) {
            return;
        }


        if( !StringUtil.isNumeric(juge.getValue()) ) {
            return;
        }
        int sec = Integer.parseInt(juge.getValue());

        // History must hold at least as many samples as the configured seconds.
        if (appContext.car.obdDataList == null || appContext.car.obdDataList.size() < sec) {
            return;
        }

        if (appContext.car.curObdData.getGear() != 0) {
            return;
        }

        if (appContext.car.curObdData.getSpeed() <= 1) {
            return;
        }

        boolean isNgear = false;

        String s = juge.getValue();
        if( !StringUtil.isNumeric(s) ) {
            return;
        }
        int size = Integer.parseInt(s);
        List<ObdData> obdList = ComonUtil.getObdList(appContext.car.obdDataList,size * 1000);
        isNgear = true;
        for (ObdData obd : obdList) {
            if(obd.getGear() == 0 && obd.getSpeed() != 0) {

            } else {
                isNgear = false;
                break;
            }
        }

        if (isNgear) {
            appContext.car.isNgear = true;
            result.add(juge.getKoufenItemBean());
        }

    }

    /**
     * 熄火
     *
     */
    private void misFire(List<KoufenItemBean> result) {

        // Deducts a stall in light-finish or move status with OBD running, at most once per 5 s
        // (lastMisFire). It is skipped while the current location's name contains "靠边停车".
        GlobalBean juge = globalJudeMap.get("car_misfire");

        if ((appContext.EXAME_STATUS != Constants.EXAME_LIGHT_FINISH && appContext.EXAME_STATUS != Constants.EXAME_MOVE)|| !isObdRunning ) {
            return;
        }


        if (juge == null || !STATUS_ON.equals(juge.getStatus())) {
            return;
        }

        if (System.currentTimeMillis() - appContext.car.lastMisFire <= 5 * 1000) {
            return;
        }

        if( lastLoc != null && lastLoc != null && lastLoc.getName().contains("靠边停车")) {
            return ;
        }



        boolean havemisfire = haveMisFire();

        if (havemisfire) {
            appContext.car.lastMisFire = System.currentTimeMillis();
            result.add(juge.getKoufenItemBean());
        }
    }

    /**
     * A stall is a current engine speed below 100 rpm after any sample above 100 in the last 3 s.
     * For example, 800, 750, 0 counts, but an engine already at 0 for 3 s does not. At least 5
     * samples are required.
     */
    private boolean haveMisFire() {
        boolean fire = false;

        if( appContext.car.obdDataList.size() < 5 ) {
            return false;
        }

        if (appContext.car.curObdData.getEngineSpeed() < 100) {
            List<ObdData> obdList = ComonUtil.getObdList(appContext.car.obdDataList,3000L);
            for (ObdData obd : obdList) {
                if (obd.getEngineSpeed() > 100) {
                    fire = true;
                    break;
                }
            }
        }




        return fire;
    }

    /**
     * 平均速度
     *
     */
    private void averageSpeed(List<KoufenItemBean> result) {

        // Runs once, only when the exam status is EXAME_STOPED. It converts metres and moving
        // seconds to km/h. For example, 6000 m over 1200 s gives 6 / (1200 / 3600) = 18 km/h,
        // which deducts if the configured value is above 18.
        GlobalBean juge = globalJudeMap.get("average_speed");

        if (appContext.EXAME_STATUS != Constants.EXAME_STOPED || juge == null
                || !STATUS_ON.equals(juge.getStatus())
                || judeStatusMap.get("average_speed") != JUDE_ON) {
            return;
        }

        int m = (int) (totalMeter / 1000.0 / (totalSecond / 3600.0));

        if (m < Integer.parseInt(juge.getValue())) {
            judeStatusMap.put("average_speed", JUDE_OFF);
            result.add(juge.getKoufenItemBean());
        }
    }

    /**
     * Returns true only if no sample is in neutral and every sample lies outside the band allowed
     * for its gear. Gear 1 must be at or above max_1_speed, gears 2–4 at or below their min or at
     * or above their max, and gear 5 at or below min_5_speed; other gears pass. For example, with
     * min_2 10 and max_2 40, gear 2 at 25 returns false. All eight keys must be present with
     * numeric values.
     */
    public boolean gearAndSpeed(List<ObdData> obdList, int sec) {
        int max_1_speed = Integer.parseInt(globalJudeMap.get("max_1_speed")
                .getValue());
        int min_5_speed = Integer.parseInt(globalJudeMap.get("min_5_speed")
                .getValue());
        int max_2_speed = Integer.parseInt(globalJudeMap.get("max_2_speed")
                .getValue());
        int min_2_speed = Integer.parseInt(globalJudeMap.get("min_2_speed")
                .getValue());
        int max_3_speed = Integer.parseInt(globalJudeMap.get("max_3_speed")
                .getValue());
        int min_3_speed = Integer.parseInt(globalJudeMap.get("min_3_speed")
                .getValue());
        int max_4_speed = Integer.parseInt(globalJudeMap.get("max_4_speed")
                .getValue());
        int min_4_speed = Integer.parseInt(globalJudeMap.get("min_4_speed")
                .getValue());
        for (ObdData obd : obdList) {
            switch (obd.getGear()) {
                case 1:
                    if (obd.getSpeed() < max_1_speed)
                        return false;
                    break;
                case 2:
                    if (obd.getSpeed() < max_2_speed && obd.getSpeed() > min_2_speed)
                        return false;
                    break;
                case 3:
                    if (obd.getSpeed() < max_3_speed && obd.getSpeed() > min_3_speed)
                        return false;
                    break;
                case 4:
                    if (obd.getSpeed() < max_4_speed && obd.getSpeed() > min_4_speed)
                        return false;
                    break;
                case 5:
                    if (obd.getSpeed() > min_5_speed)
                        return false;
                    break;
                case 0:
                    return false;
                default:
                    break;
            }
        }
        return true;
    }
}
