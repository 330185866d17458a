/*
 * Judges a road driving exam along a recorded route. GPS fixes passed to addGpsLocation are
 * filtered, used to add up driven distance and per-gear mileage, and matched against the route's
 * records by checkPosition and calculatePosition. A matched record becomes a Position whose delay
 * estimates the time to arrive from the current speed. setPostionAndPlayVoice schedules it on a
 * Timer, whose task advances _theNextPositon and posts to a Handler that records the arrival time
 * and notifies the OnStatusChange listener. destinationDistance and _jumpPosition carry state from
 * one fix to the next, and penalty items are stored per route index, with the score being 100
 * minus their sum.
 */
package com.melsatec.roadexame.judgment;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.LocationUtil;
import com.melsatec.roadexame.util.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Examination
{

    /**
     * 扣分项列表.
     */
    private HashMap<Integer, List<KoufenItemBean>> koufenList = new HashMap<Integer, List<KoufenItemBean>>();
    /**
     * 已经达成的目的地.
     */
    private LinkedHashMap<Integer, Long> destination = new LinkedHashMap<Integer, Long>();
    private LinkedHashMap<BDLocation, Long> router2 = new LinkedHashMap<BDLocation, Long>();
    /**
     * 当前目的地的距离.
     */
    private List<Float> destinationDistance = new ArrayList<Float>();
    /**
     * Most recent fix accepted by addGpsLocation, GPS or not; it is used for the duplicate check,
     * for the distance step and as the location checkPosition judges.
     */
    private BDLocation lastLoaction;
    /**
     * Metres summed between consecutive GPS fixes, counted only while the OBD speed set through
     * setSpeedFromObd is above zero.
     */
    private float driveDistance = 0;
    private int gear = 0;
    /**
     * Stays -1 until setSpeedFromObd is called, and until then driveDistance does not grow.
     */
    private int speedFromObd = -1;
    private int engineSpeed = 0;
    private float directionFromOriSensor = -1;
    /**
     * Receives the arrival and end-of-exam callbacks; addGpsLocation posts onOver only when this
     * is non-null.
     */
    private OnStatusChange onStatusChangeListener;
    private boolean isRealTimePlayKoufen = false;
    private String isAutoKoufen = "0";
    /**
     * Only "0" and "1" enable the end-of-route handling in addGpsLocation; "1" also waits for the
     * car to stop when the last record is a pull-over command.
     */
    private String isPullOver = "1";
    /**
     * Idle engine speed read from config key shift0 and handed to the car object in the
     * constructor.
     */
    private float LAZY_RPM = 800;
    /**
     * Route whose ordered records are the points to reach; index i in destinationDistance,
     * destination and the penalty map refers to record i.
     */
    private Line _roadMap;
    private long startTime;

    /**
     * When true, fixes rejected in calculatePosition are written to the drop log together with the
     * reason and the current next index.
     */
    public boolean logGPSInfo = false;


    /**
     * Callbacks raised by the exam: onReachedPosition runs on the Handler's thread, and onOver
     * runs after a five-second posted delay or from handlerStop.
     */
    public interface OnStatusChange
    {

        /**
         * position is the route index and destination is the record at that index.
         */
        public void onReachedPosition(LocRecord destination, int positon);
        public void onSpeedDown(float speed);
        public void onSpeedUp(float speed);
        public void onOver();

    }

    /**
     * Each value read from ConfigDao is parsed, so a non-numeric stored value throws
     * NumberFormatException out of the constructor.
     */
    public Examination(Kemu3AppContext appContext, Line roadMap)
    {
        this.appContext = appContext;
        _roadMap = roadMap;
        startTime = System.currentTimeMillis();
        // These assignments run after the field initializers. With no stored value, the judge
        // distance therefore becomes 25 rather than the initializer's 18, and the speed limit
        // becomes 0 rather than 1.1.
        String autoPlayJudgeDistanceValue = ConfigDao.get("kemu3_autoplay_judge_distance", "25");
        autoPlayJudgeDistance = Float.parseFloat(autoPlayJudgeDistanceValue);
        String autoPlayJudgeAngleValue = ConfigDao.get("kemu3_autoplay_judge_angle", "70");
        autoPlayJudgeAngle = Float.parseFloat(autoPlayJudgeAngleValue);
        String autoPlayDistanceChangeValue = ConfigDao.get("kemu3_autoplay_distance_change", "-2");
        autoPlayDistanceChange = Float.parseFloat(autoPlayDistanceChangeValue);
        String autoPlaySpeedLimitValue = ConfigDao.get("kemu3_autoplay_speed_limit", "0");
        autoPlaySpeedLimit = Float.parseFloat(autoPlaySpeedLimitValue);

        isAutoKoufen = ConfigDao.get("speak_koufen_exam", "1");
        isPullOver = ConfigDao.get("PULL_OVER_BACK", "1");
        ConfigDao.get();
        LAZY_RPM = Float.parseFloat(ConfigDao.get("shift0", "800.0"));
        appContext.car.setLAZY_RPM(LAZY_RPM);

        logGPSInfo = ConfigDao.get("kemu3_autoplay_gps_log", "0").equals("1");

        // Each bound keeps its field default (10 or 30) when its own key is absent; the key is
        // read once for the null check and again to parse it.
        minSec = ConfigDao.get("FLAMEOUT_START") != null ? Integer.parseInt(ConfigDao.get("FLAMEOUT_START")) : minSec;
        maxSec = ConfigDao.get("FLAMEOUT_END") != null ? Integer.parseInt(ConfigDao.get("FLAMEOUT_END")) : maxSec;

        Trace.d("-->参数:autoPlayJudgeDistance=" + autoPlayJudgeDistance);
        Trace.d("-->参数:autoPlayJudgeAngle=" + autoPlayJudgeAngle);
        Trace.d("-->参数:autoPlayDistanceChange=" + autoPlayDistanceChange);
        Trace.d("-->参数:autoPlaySpeedLimit=" + autoPlaySpeedLimit);
    }

    /**
     * 即将操作的点.
     */
    private volatile int _theNextPositon = 0;
    /**
     * 跳点之前的点.
     */
    private int _jumpPosition = -1;
    /**
     * 应用上下文.
     */
    private Kemu3AppContext appContext;
    /**
     * Tick bounds used by handlerStop: ticks below minSec are ignored, and the tick equal to
     * maxSec ends the exam.
     */
    int minSec = 10;
    int maxSec = 30;
    /**
     * Index of the first route record not yet announced; it equals the record count once every
     * point has been reached.
     */
    public int getTheNextPosition()
    {
        return _theNextPositon;
    }

    /**
     * 防抖
     */
    public void addGpsLocation(BDLocation bdLoaction)
    {
        // An exact repeat of the previous latitude and longitude is dropped before any other work,
        // so it neither replaces lastLoaction nor triggers judging.
        if (lastLoaction != null && bdLoaction.getLatitude() == lastLoaction.getLatitude()
                && bdLoaction.getLongitude() == lastLoaction.getLongitude())
        {
            return;
        }
        // A non-GPS fix only replaces lastLoaction. The distance step below needs the previous fix
        // to be GPS, so the next GPS fix adds no distance.
        if (bdLoaction.getLocType() != BDLocation.TypeGpsLocation)
        {
            lastLoaction = bdLoaction;
            return;
        }
        // Runs once all records are announced (next index equals the record count) on a non-empty
        // route. EXAME_STOPED is set before posting, so later fixes do not post onOver again.
        if (_roadMap != null && _theNextPositon == _roadMap.getRecords().size() && _roadMap.getRecords().size() > 0)
        {
            if (isPullOver.equals("0") || isPullOver.equals("1"))
            {
                if (appContext.EXAME_STATUS != Constants.EXAME_STOPED && onStatusChangeListener!=null)
                {
                    // With the pull-over option set to "1" and a final command named as a
                    // pull-over, the end waits until OBD speed is below 1, and each later fix
                    // re-checks until then.
                    if(isPullOver.equals("1") && _roadMap.getRecords().get(_roadMap.getRecords().size() - 1).getCmdBean().getName().contains("靠边停车"))
                    {
                        if (appContext.car.curObdData.getSpeed() < 1)
                        {
                            appContext.EXAME_STATUS = Constants.EXAME_STOPED;
                            // The no-argument Handler binds to the calling thread's Looper, so
                            // this path needs such a thread; onOver fires 5000 ms later.
                            new Handler().postDelayed(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    onStatusChangeListener.onOver();
                                }
                            }, 1000 * 5);
                        }
                    }else
                    {
                        appContext.EXAME_STATUS = Constants.EXAME_STOPED;
                        new Handler().postDelayed(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                onStatusChangeListener.onOver();
                            }
                        }, 1000 * 5);
                    }
                }
            }
        }

        // Mid-route slow fixes are skipped when the previous fix has location type 61. Any pending
        // announcement timer is cancelled, and lastLoaction is kept, so the next fix measures
        // distance from the last faster one. With the default limit of 0, only a reported speed of
        // 0 or less is skipped.
        if (bdLoaction.getSpeed() <= autoPlaySpeedLimit && lastLoaction != null && lastLoaction.getLocType() == 61
                && (_theNextPositon != _roadMap.getRecords().size()) && (_theNextPositon != 0))
        {
            Trace.d("速度很慢,放弃这个点." + bdLoaction.getSpeed());
            if (timer != null)
            {
                timer.cancel();
            }
            return;
        }
        if (lastLoaction != null && lastLoaction.getLocType() == BDLocation.TypeGpsLocation)
        {
            // Distance is measured only between two GPS fixes.
            double dis = LocationUtil.GetShortDistance(lastLoaction.getLongitude(), lastLoaction.getLatitude(),
                    bdLoaction.getLongitude(), bdLoaction.getLatitude());
            if (getSpeedFromObd() > 0)
            {
                driveDistance += dis;
            }
            // Per-gear mileage restarts from 0 whenever the car is not in gear 1 or 2, so it holds
            // the current unbroken stretch driven in that gear.
            if (appContext.car.getIntGear() == 1)
            {
                appContext.car.shift1Miles += dis;
            }
            else
            {
                appContext.car.shift1Miles = 0;
            }
            if (appContext.car.getIntGear() == 2)
            {
                appContext.car.shift2Miles += dis;
            }
            else
            {
                appContext.car.shift2Miles = 0;
            }

        }

        lastLoaction = bdLoaction;
        // Judging uses the fix just stored; a returned Position replaces any announcement still
        // waiting.
        Position pos = checkPosition();
        if (pos != null)
        {
            setPostionAndPlayVoice(pos);
        }

    }
    /**
     * Starts at 100 and subtracts every recorded item's score across all route indexes. There is
     * no floor, so items worth 60 and 50 give -10.
     */
    public int  getScore()
    {
        if(koufenList==null)
        {
            return 100;
        }
        int result=100;
        for (Map.Entry<Integer, List<KoufenItemBean>> entry : koufenList.entrySet())
        {
            List<KoufenItemBean> kfList = entry.getValue();
            for (KoufenItemBean koufenItemBean : kfList)
            {
                result -=koufenItemBean.getScore();
            }
        }
        return result;
    };
    public void addKoufenItem(KoufenItemBean kouFenItem)
    {
        addKoufenItem(kouFenItem, 0);
    }

    /**
     * pos is an offset from the last announced record; while nothing has been announced yet, the
     * item is filed at index 0 and pos is ignored.
     */
    public void addKoufenItem(KoufenItemBean kouFenItem, int pos)
    {
        int position = 0;
        // 插入的前一个点..
        if (_theNextPositon > 0)
        {
            // Example: with _theNextPositon at 4, the last announced record is 3, so pos 0 files
            // the item at 3 and pos 1 files it at 4.
            position = _theNextPositon - 1 + pos;
        }

        if (_roadMap != null && _roadMap.getRecords() != null)
        {
            // Clamps into the route's index range, so an offset past the end files the item at the
            // last record.
            position = position < 0 ? 0
                    : position > _roadMap.getRecords().size() - 1 ? _roadMap.getRecords().size() - 1 : position;
        }
        Trace.d("添加扣分项目:" + position);

        // An item with the same id and short name already filed at that index is not added twice,
        // but the same item may still appear under different indexes.
        if (null != koufenList && koufenList.containsKey(position))
        {
            List<KoufenItemBean> kf = koufenList.get(position);
            for (KoufenItemBean koufenItemBean : kf)
            {
                if (koufenItemBean.getId().equals(kouFenItem.getId())
                        && koufenItemBean.getShortName().equals(kouFenItem.getShortName()))
                {
                    return;
                }
            }
            kf.add(kouFenItem);
            koufenList.put(position, kf);
        }
        else
        {
            List<KoufenItemBean> kf = new ArrayList<KoufenItemBean>();
            kf.add(kouFenItem);
            koufenList.put(position, kf);
        }
        Trace.d("添加扣分项目后:" + koufenList.size());
    }

    /**
     * pos is the raw index key here, not an offset as in addKoufenItem. Only the first item
     * matching id and short name is removed, and a missing key does nothing.
     */
    public void delKoufenItem(KoufenItemBean kouFenItem, int pos)
    {
        if (null != koufenList && koufenList.containsKey(pos))
        {
            List<KoufenItemBean> kf = koufenList.get(pos);
            int position = 0;
            for (KoufenItemBean koufenItemBean : kf)
            {
                String kid = koufenItemBean.getId();
                String kfid = kouFenItem.getId();
                System.out.println(koufenItemBean);
                if (koufenItemBean.getId().equals(kouFenItem.getId())
                        && koufenItemBean.getShortName().equals(kouFenItem.getShortName()))
                {
                    // Returning right after removing by index stops the for-each loop from
                    // continuing over the modified list, which would throw
                    // ConcurrentModificationException.
                    koufenList.get(pos).remove(position);
                    return;
                }
                position++;
            }
        }
    }

    /**
     * Turns the latest fix into a Position: the matched route index plus the milliseconds until
     * the car should reach it.
     */
    private Position checkPosition()
    {
        if (lastLoaction == null)
        {
            return null;
        }
        BDLocation location = lastLoaction;
        // While the status is EXAME_BEGIN, calculatePosition is not called, so destinationDistance
        // is not refreshed either.
        if (appContext.EXAME_STATUS == Constants.EXAME_BEGIN)
        {
            return null;
        }
        int pos = calculatePosition(location);
        if (pos >= 0 && pos < _roadMap.getRecords().size())
        {
            // The last record cannot be the first one announced; the route has to be entered
            // through earlier points.
            if (_theNextPositon == 0 && pos == _roadMap.getRecords().size() - 1)
            {
                Trace.d("-->第一个点都没播报,就报最后一个点,不太厚道吧?...");
                return null;
            }
            // Indexes already announced are ignored, so announcements only move forward.
            if (pos < _theNextPositon)
            {
                Trace.d("-->碰到一个已经播报过的点,不管.");
                return null;
            }
            // 预测的时间..
            int delayTime = 0;
            // destinationDistance was refilled for this fix inside calculatePosition, so this is
            // the current distance, shifted by autoPlayDistanceChange and floored at 0.
            float dis = destinationDistance.get(pos) + autoPlayDistanceChange;
            Trace.d("-->原始距离:" + String.valueOf(destinationDistance.get(pos)));
            dis = dis < 0 ? 0 : dis;
            Trace.d("-->修正距离:" + dis);
            if (location.getSpeed() > 0)
            {
                Trace.d("-->距离点:" + pos + "  >>  " + dis + "米  >>  " + (location.getSpeed() / 3.6) + "米/秒");
                // Speed is in km/h and is divided by 3.6 to get m/s. Example: 20 m with the
                // default change of -2 gives 18 m, and at 36 km/h (10 m/s) the delay is 1800 ms.
                // At speed 0 the delay stays 0 and the announcement fires at once.
                delayTime = (int) (dis / (location.getSpeed() / 3.6) * 1000);
            }
            return new Position(pos, delayTime);
        }
        return null;
    }

    /**
     * 计算最近的移动点.
     *
     * @return 距离最近的第几点
     */
    private int calculatePosition(BDLocation curLoc)
    {
        // 因为灵敏度的问题,可能会产生"跳点"的问题.
        if (_roadMap == null)
        {
            Trace.e("-->路线未初始化吧");
            return -1;
        }

        // Fixes that are not location type 61, or that report a speed above 140, are rejected
        // before any distance is computed.
        if (curLoc == null || curLoc.getLocType() != 61 || curLoc.getSpeed() > 140)
        {
            Trace.d("-->百度位置信息空了,或超速了.");
            if (logGPSInfo)
            {
                Trace.logDropGps(_roadMap.getLineName(), "信号不行", getTheNextPosition(), curLoc);
            }
            return -1;
        }
        List<LocRecord> lstCmd = _roadMap.getRecords();
        // Nothing remains to match once the next index is past the last record, which includes an
        // empty route.
        if (_theNextPositon > (lstCmd.size() - 1))
        {
            Trace.e("-->路线可能是没有数据..." + lstCmd.size());
            return -1;
        }

        // 哪个点离最近的..
        int _theTowardsPos = _getTheTowardsPosition(curLoc, _theNextPositon);
        if (_theTowardsPos == -1)
        {
            Trace.d("-->未发现正在靠近的点.");
            return -1;
        }
        // The approached record must be within autoPlayJudgeDistance metres (25 by default);
        // approaching from farther away is not a hit.
        if (this.destinationDistance.get(_theTowardsPos) > autoPlayJudgeDistance)
        {
            Trace.w("-->点的距离不对哦" + String.valueOf(this.destinationDistance.get(_theTowardsPos)));
            // Only before the first announcement does a far approach fall back to the nearest
            // record that is close enough and within the angle limit.
            if (_theNextPositon == 0)
            {
                // 从接近的距离找,不过越接近越不容易被找到..
                // 综合考虑..
                int jmp = _getTheNearestPosition(curLoc);
                Trace.d("-->发现最近的点" + jmp);
                // The fallback is confirmed only on the second qualifying fix. The first stores
                // the candidate and returns -1; the second clears it and returns the index found
                // on that fix, which may differ from the stored one.
                if (_jumpPosition == -1)
                {
                    _jumpPosition = jmp;
                    return -1;
                }
                else
                {
                    _jumpPosition = -1;
                    return jmp;
                }
            }
            if (logGPSInfo)
            {
                Trace.logDropGps(_roadMap.getLineName(), "距离不对", getTheNextPosition(), curLoc);
            }

            return -1;
        }

        // 接近第一个点则不需要检查角度了..
        if (_theTowardsPos == 0)
        {
            // Record 0 is accepted on distance alone, without the angle check.
            return 0;
        }

        // 检查与这个点的方向是否差不多..
        LocRecord curR = lstCmd.get(_theTowardsPos);
        // The value returned by LocationUtil.judeDirection for the fix and the record must not
        // exceed autoPlayJudgeAngle (70 by default).
        int directionAngle = LocationUtil.judeDirection(curLoc, curR);
        if (directionAngle > autoPlayJudgeAngle)
        {
            Trace.d("-->点的方向不对哦" + _theTowardsPos);
            if (logGPSInfo)
            {
                Trace.logDropGps(_roadMap.getLineName(), "角度不对", getTheNextPosition(), curLoc);
            }
            return -1;
        }

        // 相等就更改了..
        if (_theTowardsPos == _theNextPositon)
        {
            // Reaching exactly the expected next record is accepted at once.
            Trace.d("-->正好命中了一个点" + _theTowardsPos);
            return _theTowardsPos;
        }

        // 矫正这个跳的点.
        if (_jumpPosition == -1)
        {
            // Skipping ahead needs two qualifying fixes; the second returns whatever index it
            // found. _jumpPosition is shared with the first-point fallback above, so a candidate
            // pending from either branch counts.
            _jumpPosition = _theTowardsPos;
            return -1;
        }
        else
        {
            _jumpPosition = -1;
            return _theTowardsPos;
        }
    }

    /**
     * 返回正在靠近的点.
     */
    private int _getTheTowardsPosition(BDLocation curLoc, int theNextExpectPosition)
    {
        // destinationDistance still holds distances from the previous judged fix here. A record
        // counts as approached when its new distance is smaller, and the scan takes the first such
        // record from the expected index on. Example: previous 30 and 50, current 32 and 45 from
        // index 0, gives 1.
        int _towardsPosition = -1;

        if (destinationDistance.size() != 0)
        {
            // 判断过路线的距离是否向着目标前进...
            // 这么做的好处是:找的更准，不好的地方是：走完一处，再回头就不好找了..
            for (int k = theNextExpectPosition; k < _roadMap.getRecords().size(); k++)
            {
                float _dis1 = LocationUtil.getDistance(curLoc, _roadMap.getRecords().get(k));
                if (_dis1 < this.destinationDistance.get(k))
                {
                    _towardsPosition = k;
                    break;
                }
            }
        }
        else
        {
            // With no previous distances, as on the first judged fix, record 0 is assumed.
            _towardsPosition = 0;
        }
        // The refill must come after the comparison above. It leaves one distance per record,
        // aligned by index, for the rest of this fix and for getNextDestinationDistance.
        destinationDistance.clear();
        int len = _roadMap.getRecords().size();
        float dis = 0;
        for (int i = 0; i < len; i++)
        {
            LocRecord curR = _roadMap.getRecords().get(i);
            dis = LocationUtil.getDistance(curLoc, curR);
            this.destinationDistance.add(dis);
        }
        Trace.d("-->找到前进目标:" + _towardsPosition);
        return _towardsPosition;
    }

    private int _getTheNearestPosition(BDLocation curLoc)
    {
        // Picks the smallest stored distance below autoPlayJudgeDistance whose judeDirection value
        // is within autoPlayJudgeAngle, or -1 when no record qualifies. It scans the whole route,
        // including records already passed.
        float dis = Float.MAX_VALUE;
        int pos = -1;
        for (int i = 0; i < destinationDistance.size(); i++)
        {
            if (destinationDistance.get(i) < dis && destinationDistance.get(i) < autoPlayJudgeDistance
                    && LocationUtil.judeDirection(curLoc, _roadMap.getRecords().get(i)) <= autoPlayJudgeAngle)
            {
                dis = destinationDistance.get(i);
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Pairs a route index with the delay in milliseconds before it should be announced; the
     * creation time anchors isTimeToPlay.
     */
    public class Position
    {
        public Position(int position, int delay)
        {
            super();
            this.position = position;
            this.delay = delay;
            createTime = System.currentTimeMillis();
        }

        /**
         * 位置上的位置.
         */
        public int position;
        /**
         * 延迟的时候，播报..
         */
        public int delay;
        /**
         * 创建时间.
         */
        private long createTime;

        /**
         * 是否到了现在的时间.
         */
        public boolean isTimeToPlay()
        {
            // True once delay milliseconds have passed since construction; a delay of 0 is due
            // immediately.
            return System.currentTimeMillis() >= createTime + delay;
        }

        @Override
        public String toString()
        {
            return "P->" + position + " D->" + delay;
        }

        /**
         * Compares route indexes only. Its parameter is a Position, so it overloads rather than
         * overrides Object.equals, and collections calling equals(Object) do not reach it.
         */
        public boolean equals(Position position)
        {
            return position.position == this.position;
        }
    }

    /**
     * 播报用的定时器.
     */
    Timer timer = new Timer();

    /**
     * 设置现在点的位置,并且播报语音.
     */
    private synchronized void setPostionAndPlayVoice(Position position)
    {
        if (position == null)
        {
            return;
        }
        // A cancelled java.util.Timer cannot schedule again, so a new one is made. Cancelling
        // drops any announcement still pending, so only the latest Position can fire.
        timer.cancel();

        timer = new Timer();

        timer.schedule(_createTask(position), position.delay);

    }

    /**
     * 创建延迟播报的任务.
     */
    private TimerTask _createTask(final Position position)
    {
        Trace.d("-->" + position.delay + "毫秒后播报" + position.position);

        return new TimerTask()
        {
            @Override
            public void run()
            {
                // _roadMap 被清空的时候..
                if (position.position >= _roadMap.getRecords().size())
                {
                    // Runs on the Timer's thread; an index beyond the current record list is
                    // dropped without sending a message.
                    return;
                }

                // If the next index has already moved past this one, another task announced it and
                // nothing is sent.
                if (_theNextPositon > position.position)
                {
                    Trace.d("-->已经越过了这个点了..._theNextPositon=" + _theNextPositon + " / pos=" + position.position);
                }
                else
                {
                    Trace.d("-->播报" + position.position);
                    // Advancing here, on the Timer thread, moves judging forward; the field is
                    // volatile so the thread calling addGpsLocation sees the new value.
                    _theNextPositon = position.position + 1;
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = position.position;
                    // Delivery goes through the Handler created with the object, so the listener
                    // runs on the thread that constructed the Examination.
                    handler.sendMessage(message);
                }

            }
        };
    }

    /**
     * handler事件，准备好播报的时间...
     */
    final Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                int position = msg.arg1;
                // Stores the arrival time per index; the LinkedHashMap keeps its entries in
                // announcement order.
                destination.put(position, System.currentTimeMillis());
                if (onStatusChangeListener != null)
                {
                    onStatusChangeListener.onReachedPosition(_roadMap.getRecords().get(position), position);
                }
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Counts one tick per message. With the defaults, ticks 1 to 9 return early, and tick 30 calls
     * onOver, cancels timerStop and resets the count.
     */
    Handler handlerStop = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            count++;
            if (count < minSec)
            {
                return;
            }
            if (count == maxSec)
            {
                if (onStatusChangeListener != null)
                {
                    onStatusChangeListener.onOver();
                }
                timerStop.cancel();
                count = 0;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Each run posts one tick to handlerStop, so counting happens on that Handler's thread.
     */
    TimerTask taskStop = new TimerTask()
    {
        public void run()
        {
            Message message = new Message();
            message.what = 1;
            handlerStop.sendMessage(message);
        }
    };

    private Timer timerStop = new Timer();

    /**
     * Tick counter changed only inside handlerStop's handleMessage.
     */
    int count;

    // -------------------------下面获取参数用的...-----------
    public HashMap<Integer, List<KoufenItemBean>> getResult()
    {
        // Returns the live map of penalty items keyed by route index, not a copy, so a caller's
        // changes affect getScore.
        return koufenList;
    }

    public List<KoufenItemBean> getResultList()
    {
        // Flattens every item into a new list in HashMap iteration order, which need not follow
        // route index order.
        List<KoufenItemBean> list = new ArrayList<KoufenItemBean>();
        for (Map.Entry<Integer, List<KoufenItemBean>> entry : koufenList.entrySet())
        {
            List<KoufenItemBean> kfList = entry.getValue();
            list.addAll(kfList);
        }
        return list;
    }

    public Line getRoadMap()
    {
        return _roadMap;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public BDLocation getLoaction()
    {
        return lastLoaction;
    }

    public float getDriveDistance()
    {
        return driveDistance;
    }

    public float getNextDestinationDistance()
    {
        // Distance in metres from the latest judged fix to the next record; -1 past the route's
        // end or before any distances exist.
        if (_theNextPositon < _roadMap.getRecords().size() && _theNextPositon < destinationDistance.size())
        {
            return destinationDistance.get(_theNextPositon);
        }
        return -1;
    }

    public LinkedHashMap<Integer, Long> getDestination()
    {
        return destination;
    }

    public int getSpeedFromObd()
    {
        return speedFromObd;
    }

    public void setSpeedFromObd(int speedFromObd)
    {
        this.speedFromObd = speedFromObd;
    }

    public int getEngineSpeed()
    {
        return engineSpeed;
    }

    public void setEngineSpeed(int engineSpeed)
    {
        this.engineSpeed = engineSpeed;
    }

    public int getGear()
    {
        return gear;
    }

    public void setGear(int gear)
    {
        this.gear = gear;
    }

    public float getDirectionFromOriSensor()
    {
        return directionFromOriSensor;
    }

    public void setDirectionFromOriSensor(float directionFromOriSensor)
    {
        this.directionFromOriSensor = directionFromOriSensor;
    }

    /**
     * 设置状态.
     */
    public void setOnStatusChangeListener(OnStatusChange onStatusChangeListener)
    {
        // Needs to be set before the route's end is reached, because addGpsLocation only posts
        // onOver when a listener is present.
        this.onStatusChangeListener = onStatusChangeListener;
    }

    // -------------------------配置文件如下------------------
    /**
     * 自动播放判断距离.
     */
    private float autoPlayJudgeDistance = 18;
    /**
     * 自动播放判断角度.
     */
    private float autoPlayJudgeAngle = 70;
    /**
     * 自动播放距离变更.
     */
    private float autoPlayDistanceChange = -2;
    /**
     * 自动播放速度限制.
     */
    private float autoPlaySpeedLimit = 1.1f;


}
