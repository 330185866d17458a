/*
 * On a broadcast, plays a looping ring-stream sound for about 15 seconds and opens the exam plan
 * screen. The sound is loaded into a one-stream SoundPool held in a field, and starts 1 s later so
 * the asynchronous load can finish. A second timer stops and releases the pool 16 s after receipt.
 * The received intent is reused to start ExamPlanActivity in a new task.
 */
package com.melsatec.roadexame.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.ui.activity.ExamPlanActivity;

/**
 * Description:闹钟广播接收者<br>
 **/
public class AlarmReceiver extends BroadcastReceiver {
    private AudioManager audioManager;
    private SoundPool soundPool;
    private int outgoing;
    private int streamID;
    @Override
    public void onReceive(final Context context, Intent intent) {
        audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(false);
        // One simultaneous stream on the ring stream. The pool is shared by both delayed runnables
        // through this field.
        soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
        outgoing = soundPool.load(context, R.raw.girl, 1);
        // SoundPool.load is asynchronous, and the 1 s delay gives the sample time to load before
        // play() is called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                streamID=playMakeCallSounds();
            }
        },1000);
        // 16 s after receipt, the looping stream is stopped and the pool released and cleared. The
        // null check keeps this from running twice on the same pool.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(soundPool!=null){
                    soundPool.stop(streamID);
                    soundPool.release();
                    soundPool = null;
                }
            }
        },16*1000);

        intent.setClass(context, ExamPlanActivity.class);
        // A new-task flag is needed to start an activity from a receiver context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private int playMakeCallSounds() {
        try {
            float audioMaxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);// 铃声最大音量
            float volumnCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);// 铃声当前音量
            float volumnRatio = volumnCurrent / audioMaxVolumn;

            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(false);
            // A loop count of -1 repeats until the stop at 16 s, and rate 1f plays at normal
            // speed. On an exception the method returns -1 as the stream ID.
            int streamid = soundPool.play(outgoing, audioMaxVolumn, audioMaxVolumn, 1, -1, 1f);
            return streamid;
        } catch (Exception exception) {

        }
        return -1;
    }
}
