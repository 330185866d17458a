package com.melsatec.roadexame.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.location.BDLocation;
import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.GlobalBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.bean.ObdData;
import com.melsatec.roadexame.dao.GlobalDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.judgment.AutoJudger;
import com.melsatec.roadexame.judgment.BaseJudgment;
import com.melsatec.roadexame.judgment.DirectionChangeJudgment;
import com.melsatec.roadexame.judgment.DirectionJudgment;
import com.melsatec.roadexame.judgment.Examination;
import com.melsatec.roadexame.judgment.GearChangeJudger;
import com.melsatec.roadexame.judgment.GlobalAutoJudger;
import com.melsatec.roadexame.judgment.MaxSpeedJudgment;
import com.melsatec.roadexame.judgment.MinRpmJudgment;
import com.melsatec.roadexame.judgment.MinSpeedJudgment;
import com.melsatec.roadexame.judgment.SubSpeedJudgment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The judging rules auto-play (job 21) applies once a second, and the reaching of route points. */
@RunWith(RobolectricTestRunner.class)
public class JudgingRulesTest {
    private final Kemu3AppContext app = Host.app();
    private long clock = System.currentTimeMillis() - 4000;

    /** The DAOs are process-wide singletons that fill the global rules only when first built: a wiped DB needs them again. */
    @Before
    public void globals() {
        GlobalDao.getInstance(app, 0).initData(0);
    }

    @After
    public void wipe() {
        Host.wipeData();
    }

    private AutoJudger judger(BaseJudgment rule) {
        KoufenItemBean item = new KoufenItemBean();
        item.setContent(rule.getClass().getSimpleName());
        rule.setKoufenItemBean(item);
        CommandBean cmd = new CommandBean();
        cmd.setName("直线行驶");
        cmd.setVoice("请保持直线行驶");
        cmd.setLstJudgments(new ArrayList<BaseJudgment>(Arrays.asList(rule)));
        AutoJudger j = new AutoJudger(app, 0);
        j.addLoc(cmd);
        return j;
    }

    /** One tick of the car: speed (km/h), rpm and gear, stamped {@code ms} after the previous one. */
    private void car(int speed, int rpm, int gear, int ms) {
        ObdData d = new ObdData();
        d.setSpeed(speed);
        d.setEngineSpeed(rpm);
        d.setGear(gear);
        d.setTimeMillis(clock += ms);
        app.car.setCurObdData(d);
    }

    private static int count(List<KoufenItemBean> l) {
        return l == null ? 0 : l.size();
    }

    @Test
    public void speedLimitsApplyOnlyInsideTheirStretchAndOnce() {
        MaxSpeedJudgment over = new MaxSpeedJudgment(app);
        over.setValue(30);
        over.setBegin_meter(50);
        over.setDure_meter(100);
        AutoJudger j = judger(over);
        car(45, 0, 0, 1000);
        assertEquals(0, count(j.doJude(20, -1, 0))); // before the stretch
        car(25, 0, 0, 1000);
        assertEquals(0, count(j.doJude(60, -1, 0)));
        car(45, 0, 0, 1000);
        assertEquals(1, count(j.doJude(80, -1, 0)));
        assertEquals(0, count(j.doJude(90, -1, 0))); // deducted once per command

        MinSpeedJudgment under = new MinSpeedJudgment(app);
        under.setValue(20);
        under.setDure_meter(100);
        j = judger(under);
        car(30, 0, 0, 1000);
        assertEquals(0, count(j.doJude(10, -1, 0)));
        car(15, 0, 0, 1000);
        assertEquals(1, count(j.doJude(30, -1, 0)));
    }

    /** A stall is an rpm falling below the value: a steady 0 (no OBD adapter) is none. */
    @Test
    public void stallIsDeductedOnlyWhenTheRpmFalls() {
        MinRpmJudgment stall = new MinRpmJudgment(app);
        stall.setValue(300);
        AutoJudger j = judger(stall);
        int got = 0;
        for (int rpm : new int[] {0, 0, 0}) {
            car(50, rpm, 0, 1000);
            got += count(j.doJude(0, -1, 0));
        }
        assertEquals(0, got);
        for (int rpm : new int[] {800, 0, 0}) {
            car(50, rpm, 0, 1000);
            got += count(j.doJude(0, -1, 0));
        }
        assertEquals(1, got);
    }

    /** "No braking": over its seconds the car kept above the value without a 1-second drop of 2 km/h. */
    @Test
    public void noBrakingIsDeductedUnlessTheCarSlowsDown() {
        for (boolean brakes : new boolean[] {false, true}) {
            SubSpeedJudgment sub = new SubSpeedJudgment(app);
            sub.setValue(30);
            sub.setDure_time(4);
            AutoJudger j = judger(sub);
            app.car.obdDataList.clear();
            clock = System.currentTimeMillis();
            int[] speeds = brakes ? new int[] {36, 36, 32, 31} : new int[] {36, 35, 36, 35};
            int got = 0;
            for (int s : speeds) {
                car(s, 0, 0, 1000);
                got += count(j.doJude(0, -1, 0));
            }
            got += count(j.doJude(0, -1, 0));
            assertEquals(brakes ? 0 : 1, got);
        }
    }

    /** Straight driving: a heading change of the value between two seconds (GPS and phone agree) is deducted. */
    @Test
    public void driftFromStraightLineIsDeducted() {
        DirectionJudgment drift = new DirectionJudgment(app);
        drift.setValue(10);
        drift.setDure_meter(150);
        AutoJudger j = judger(drift);
        car(30, 0, 0, 1000);
        assertEquals(0, count(j.doJude(0, 90, 0)));
        assertEquals(0, count(j.doJude(10, 92, 3)));
        assertEquals(1, count(j.doJude(20, 115, 27)));
    }

    /** A turn command (lane change, U-turn) is deducted only when no turn of the value happened in its stretch. */
    @Test
    public void turnMadeInItsStretchIsNotDeducted() {
        for (boolean turns : new boolean[] {true, false}) {
            DirectionChangeJudgment turn = new DirectionChangeJudgment(app);
            turn.setValue(30);
            turn.setDure_meter(100);
            AutoJudger j = judger(turn);
            int got = count(j.doJude(0, 90, 90)); // phone and GPS both head east
            got += count(j.doJude(40, turns ? 0 : 90, turns ? 0 : 90)); // then north, or still east
            got += count(j.doJude(100, turns ? 0 : 90, turns ? 0 : 90));
            assertEquals(turns ? 0 : 1, got);
        }
    }

    /** The default rules name their deduction items by number: each must land on an item about what the rule checks. */
    @Test
    public void defaultRulesDeductFittingItems() {
        String[][] byCmd = {{"9", "减速"}, {"3", "直线"}, {"5", "变更车道"}, {"12", "掉头"}};
        for (String[] c : byCmd) {
            String item = JudgDao.getInstance(app).findJudgByCmdId(Integer.parseInt(c[0]), 0).get(0).getKoufenItemBean().getContent();
            assertTrue(item, item.contains(c[1]));
        }
        Map<String, GlobalBean> g = GlobalDao.getInstance(app, 0).getGlobalMap(0);
        String[][] bySign = {{"starting_shake", "闯动"}, {"speed_mismatching", "挡位不匹配"}, {"car_meter_stoped", "靠边停车"},
                {"road_meter_changed", "变更车道"}, {"jumpGear", "挂错挡"}, {"neutral_gear_time", "空挡滑行"}, {"car_misfire", "熄火"}};
        for (String[] s : bySign) {
            String item = g.get(s[0]).getKoufenItemBean().getContent();
            assertTrue(item, item.contains(s[1]));
        }
    }

    /** Engine over-rev (global rule rev_max 2500) is deducted once, then held back for 10 s. */
    @Test
    public void overRevIsDeductedOnceIn10Seconds() {
        app.EXAME_STATUS = 3;
        app.car.startDate = new java.util.Date();
        GlobalAutoJudger g = new GlobalAutoJudger(app, 0);
        for (int i = 0; i < 5; i++) {
            car(30, 2000, 0, 300);
        }
        assertEquals(0, count(g.doJude(0, 0, true)));
        car(30, 2800, 0, 300);
        List<KoufenItemBean> got = g.doJude(10, 10, true);
        assertEquals(1, count(got));
        car(30, 2900, 0, 300);
        assertEquals(0, count(g.doJude(20, 20, true)));
    }

    /** Gear change to the default 2-3-2: done in order it completes (9), in the wrong order it fails (-100). */
    @Test
    public void gearChangeFollowsTheSequence() throws Exception {
        for (boolean right : new boolean[] {true, false}) {
            app.car.obdDataList.clear();
            clock = System.currentTimeMillis() - 4000;
            app.car.setGear(2);
            GearChangeJudger g = new GearChangeJudger(app, 0, "请进行加减挡操作");
            for (int i = 0; i < 8; i++) {
                car(20, 2000, 2, 300);
            }
            for (int i = 0; i < 3; i++) {
                assertEquals(0, g.doJude(0).getResultCode()); // while the prompt is spoken
            }
            assertEquals(0, g.doJude(0).getResultCode());
            for (int i = 0; i < 4; i++) {
                car(right ? 30 : 45, 2000, right ? 3 : 4, 300);
            }
            if (!right) {
                assertEquals(-100, g.doJude(10).getResultCode());
                continue;
            }
            assertEquals(22, g.doJude(10).getResultCode()); // "now down to 2"
            car(30, 2000, 3, 300);
            assertEquals(0, g.doJude(20).getResultCode());
            for (int i = 0; i < 3; i++) {
                car(20, 2000, 2, 300);
            }
            assertEquals(9, g.doJude(30).getResultCode());
        }
    }

    private final List<Integer> reached = new ArrayList<>();

    private Examination exam(double dLat, double dLng) {
        Line line = new Line();
        line.setLineName("r");
        line.setStatus(1);
        RoadMapDao.get(app).saveLine(line);
        int id = RoadMapDao.get(app).findAllLines().get(0).get_id();
        for (int i = 0; i < 3; i++) { // no heading recorded at the points
            LocRecord r = new LocRecord();
            r.setLatitude(Drive.LAT + dLat * (100 + 200 * i));
            r.setLongitude(Drive.LNG + dLng * (100 + 200 * i));
            r.setCmdId(2 + i);
            r.setRoadMapId(String.valueOf(id));
            RoadMapDao.get(app).save(r);
        }
        Line road = RoadMapDao.get(app).findLineById(id, 0);
        road.initVirtualDirection();
        Examination e = new Examination(app, road);
        e.setOnStatusChangeListener(new Examination.OnStatusChange() {
            public void onReachedPosition(LocRecord destination, int position) {
                reached.add(position);
            }

            public void onSpeedDown(float speed) {
            }

            public void onSpeedUp(float speed) {
            }

            public void onOver() {
            }
        });
        return e;
    }

    private static void drive(Examination e, double dLat, double dLng, float heading, int from, int to) {
        for (int m = from; from <= to ? m <= to : m >= to; m += from <= to ? 20 : -20) {
            BDLocation l = new BDLocation();
            l.setLatitude(Drive.LAT + dLat * m);
            l.setLongitude(Drive.LNG + dLng * m);
            l.setSpeed(72); // 20 m/s
            l.setDirection(heading);
            l.setLocType(BDLocation.TypeGpsLocation);
            e.addGpsLocation(l);
            Host.run(150);
        }
        Host.run(1500);
    }

    /** Points recorded without a heading take the route's own direction: driving along it reaches them in order. */
    @Test
    public void pointsAreReachedInOrderAlongTheRoute() {
        double east = 1 / (111195.0 * Math.cos(Math.toRadians(Drive.LAT)));
        Examination e = exam(0, east);
        drive(e, 0, east, 90, 0, 560);
        assertEquals(Arrays.asList(0, 1, 2), reached);
        assertEquals(3, e.getTheNextPosition());
    }

    /** The same deduction item given twice at one point costs its score once. */
    @Test
    public void sameDeductionAtOnePointCountsOnce() {
        Examination e = exam(0, 1 / 111195.0);
        for (int i = 0; i < 2; i++) {
            KoufenItemBean item = new KoufenItemBean();
            item.setId(String.valueOf(64));
            item.setShortName("减速");
            item.setScore(10);
            e.addKoufenItem(item);
        }
        assertEquals(90, e.getScore());
    }

    /** Driving the route backwards reaches nothing after the first point: the heading does not match. */
    @Test
    public void pointsAreNotReachedAgainstTheRoute() {
        Examination e = exam(1 / 111195.0, 0);
        drive(e, 1 / 111195.0, 0, 0, 0, 120); // north through point 0
        drive(e, 1 / 111195.0, 0, 180, 560, 140); // then from the far end back south
        assertEquals(Arrays.asList(0), reached);
        assertTrue(e.getTheNextPosition() == 1);
    }
}
