/*
 * Keeps recent engine-speed, vehicle-speed and load readings in three bounded queues. caculate
 * sets curShift to 0 near idle and derives no other gear.
 */
package com.melsatec.roadexame.judgment;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 根据车辆的转速，速度，负荷来计算档位
 */

public class ShiftCaculate {

    private static int[] RATIOS = new int[5];

    private int curShift;

    // 怠速
    private int LAZY_RPM = 800;

    private Queue<Integer> rpmQueue = new LinkedList<Integer>();

    private Queue<Integer> speedQueue = new LinkedList<Integer>();

    private Queue<Integer> loadQueue = new LinkedList<Integer>();


    /**
     * The rpm queue removes after adding, so it holds at most 9 readings. The speed and load
     * queues remove before adding, so they hold at most 10.
     */
    private void updData(int curRpm,int speed,int load) {
        rpmQueue.add(curRpm);
        if( rpmQueue.size() >= 10 ) {
            rpmQueue.remove();
        }
        if( speedQueue.size() >= 10 ) {
            speedQueue.remove();
        }
        speedQueue.add(speed);
        if( loadQueue.size() >= 10 ) {
            loadQueue.remove();
        }
        loadQueue.add(load);
    }

    private void caculate(int curRpm,int speed,int load) {
        // 当前空转状态
        if ( curRpm < LAZY_RPM * 1.2 || curRpm < 800) {
            curShift = 0;
        }
    }


}
