/*
 * Speaks text and plays audio files in order, driven by broadcasts with the PLAY_VOICE action.
 * Each request string is split at [n] markers into a queue of segments, with a pause of n seconds
 * before each later segment. _play takes the head segment: a segment wrapped in braces is a file
 * path, text whose cached audio file exists is played from disk, and any other text is
 * synthesized, with the synthesizer saving its audio under that cache name. Completion callbacks
 * from the media player or the synthesizer call _continueQueue, which drops the head and schedules
 * the next segment through the handler. isPlaying and curVoiceType decide whether a new request
 * starts, is queued behind the current one, replaces it, or is dropped.
 */
package com.melsatec.roadexame.service.voice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.FileUtils;
import com.melsatec.roadexame.util.MD5Util;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayVoiceService extends Service {
    private static String TAG = "PlayVoiceService";

    /**
     * Characters stripped from every incoming text before it is queued; ASCII square brackets,
     * digits, braces, slashes and dots are not in the class, so [n] pause markers and {path}
     * segments survive.
     */
    private static String SPECIAL_REG = "[!@#$%^*()=|'。:'<>?~！@#￥%……&*-+|【】‘；：’、？]";

    private SpeechSynthesizer mTts;
    private Kemu3AppContext appContext;
    private VoiceServiceStatusListener voiceStatusListener;

    protected int pauseTime = 5;
    private String voicer = "vixy";
    /**
     * Synthesis settings are kept as strings because they are passed to the synthesizer as string
     * parameters; the values 50/50/100 also select the short cache-file name in _getFileName.
     */
    private String mEngineType = "cloud";
    private String SPEECH_SPEED = "50";
    private String SPEECH_PITCH = "50";
    private String SPEECH_VOLUME = "100";

    private String filePath;

    private MediaPlayer mp;

    /**
     * 0 means idle, 1 means text is being synthesized and 2 means a file is playing; stop() uses
     * the value to pick what to halt, and MsgReceiver treats any non-zero value as busy.
     */
    private int isPlaying = 0;//是否正在播放

    /**
     * Type of the request currently queued, set by MsgReceiver before init; setVoicer and the
     * replace-or-queue rules read it.
     */
    private String curVoiceType = "";

    /**
     * Parallel lists: playQueue[i] is a segment and playPause[i] is the number of seconds to wait
     * before it; _continueQueue removes the head of both together.
     */
    private List<String> playQueue = new ArrayList<String>();
    private List<Integer> playPause = new ArrayList<Integer>();

    public PlayVoiceService() {
        super();
    }

    /**
     * Every playback step runs here: message 1, sent by mRunnable, calls _play, so queue handling
     * stays on the handler's thread.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                _play();
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        Trace.e(TAG + "->onBind");
        return binder;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Trace.e(TAG + "->onStartCommand");
        return Service.START_NOT_STICKY;
    }

    private MsgReceiver msgReceiver;

    @Override
    public void onCreate() {
        Trace.d(TAG + "->PlayVoiceService onCreate");

        appContext = (Kemu3AppContext) getApplication();

        // 设置你申请的应用appid
        SpeechUtility.createUtility(appContext, "appid="+"YOUR_XUNFEI_APPID");
        filePath = FileUtils.getSDPath() + Constants.VOICE_PATH;

        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(appContext, mTtsInitListener);

        //配置广播
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melsatec.roadexame.PLAY_VOICE");
        // On API level TIRAMISU and later the receiver is registered as not exported, so
        // broadcasts from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(msgReceiver, intentFilter);
        }

        // Cache directory for synthesized and unpacked audio, created if missing.
        if (!FileUtils.checkFilePathExists(filePath)){
            FileUtils.createDirectory(filePath);
        }

        // The unpacked voice files are taken to be present when a ding directory exists; otherwise
        // initVoice unpacks them in the background.
        File file = new File(filePath + "/ding");
        if (file.exists()&&file.isDirectory()){
            System.out.print("test");
        }
        else{
            initVoice();
        }

        loadConfig();
        String welcomeVoice = ConfigDao.get("app_start_welcome_voice", "欢迎使用小柚驾考科目三语音助手");
        // Queues the welcome text as the first request while curVoiceType is still empty, so
        // MsgReceiver may append to, replace or drop a request that arrives during it, depending
        // on that request's type.
        init(welcomeVoice);
    }

    /**
     * Maps the configured voice display name to the voice value at the same index of the two
     * resource arrays, which must be parallel; if no name matches, voicer keeps its previous
     * value. Volume, pitch and speed are reloaded as well.
     */
    private void loadConfig(){
        String[] voicers = getResources().getStringArray(R.array.voicer_cloud_values);
        String[] speechs = getResources().getStringArray(R.array.voicer_cloud_entries);
        String voicerName = ConfigDao.get("xunfei_voicer", "小研");
        for ( int i = 0; i < speechs.length; i++){
            if(speechs[i].equals(voicerName)){
                voicer = voicers[i];

                break;
            }
        }
        SPEECH_VOLUME = ConfigDao.get("voice_volume","100");
        SPEECH_PITCH = ConfigDao.get("voice_pitch","50");
        SPEECH_SPEED = ConfigDao.get("voice_speed","50");
    }

    /**
     * Recreates the synthesizer if it is missing and waits 200 ms, then resets it and applies the
     * engine, voice, rate, pitch, volume, stream, focus and output settings for one utterance. The
     * audio path comes from _getFileName on the same text, so the saved file is the one _play
     * later looks for.
     */
    private void setParam(String ttsString) {
        Trace.e(TAG + "->start to set param ");
        if(mTts == null) {
            mTts = SpeechSynthesizer.createSynthesizer(appContext, mTtsInitListener);
            try {
                Thread.sleep(200);
                if(mTts == null) return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 清空参数
        mTts.setParameter(SpeechConstant.PARAMS, null);
        // 根据合成引擎设置相应参数
        if(mEngineType.equals(SpeechConstant.TYPE_CLOUD)) {
            // The cloud engine, which is the default mEngineType, applies the chosen voice; any
            // other value selects the local engine with no voice name.
            mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            // 设置在线合成发音人
            mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);
        }else {
            mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
            // 本地合成不指定发音人
            mTts.setParameter(SpeechConstant.VOICE_NAME, "");
        }
        //设置合成语速
        mTts.setParameter(SpeechConstant.SPEED, SPEECH_SPEED);
        //设置合成音调
        mTts.setParameter(SpeechConstant.PITCH, SPEECH_PITCH);
        //设置合成音量
        mTts.setParameter(SpeechConstant.VOLUME, SPEECH_VOLUME);

        //设置播放器音频流类型
        mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");

        // 设置播放合成音频打断音乐播放
        mTts.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");

        // 设置音频保存格式与路径
        mTts.setParameter(SpeechConstant.AUDIO_FORMAT,"wav");

        String fileName = _getFileName(ttsString);
        fileName = filePath + fileName;
        Trace.d(TAG + "->file save path:" + fileName);
        mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, fileName);
        Trace.d(TAG + "->end to set param ");
    }

    /**
     * Stops and frees the synthesizer, cancels any scheduled next segment, releases the player and
     * unregisters the receiver.
     */
    @Override
    public void onDestroy() {
        Trace.e(TAG + "AutoPlayService onDestroy is called");
        super.onDestroy();
        // 停止播报
        mTts.stopSpeaking();

        // 释放合成对象
        mTts.destroy();

        // Both calls are needed: a delayed next segment still waits as a posted mRunnable, while
        // one that has already run has left a what=1 message.
        handler.removeCallbacks(mRunnable);
        handler.removeMessages(1);
        if (mp != null) {
            mp.release();
            mp = null;
        }

        unregisterReceiver(msgReceiver);
    }

    private final IBinder binder = new MyBinder();

    public class MyBinder extends Binder {

        /**
         * 设置语音服务状态监听器
         */
        public void setAutoPlayServiceStatusListener(VoiceServiceStatusListener listener) {
            voiceStatusListener = listener;
        }
    }

    /**
     * Appends to the current queue rather than replacing it; callers run stop() first when they
     * want a replacement. For example, "A[3]B[2]C" splits into A, B and C, and the marker scan
     * adds pauses 0, 3 and 2, so B starts 3 s after A ends and C starts 2 s after B. split drops
     * trailing empty pieces and count caps the scan at the number of pieces, so "A[5]" gives one
     * segment and one pause.
     */
    private void init(String ttsString) {
        setVoicer(curVoiceType);
        String[] play = ttsString.split("\\[\\d+\\]");
        for (int i = 0; i < play.length; i++) {
            playQueue.add(play[i]);
        }

        Pattern p = Pattern.compile("\\[(\\d+)\\]");
        Matcher m = p.matcher(ttsString);
        String time;
        // The first segment of a request gets no pause.
        playPause.add(0);
        int count = 1;
        while (count < play.length && m.find()) {
            time = m.group(1);
            playPause.add(Integer.valueOf(time));
            count++;
        }
        // Playback is started only when idle; when busy, the running queue reaches the appended
        // items on its own.
        if (isPlaying == 0) {
            handler.post(mRunnable);
        }
    }

    /**
     * Reads the head segment but does not remove it; removal happens in _continueQueue once that
     * segment finishes or fails.
     */
    private void _play() {
        if (playQueue.size() == 0) {
            return;
        }
        String ttsText = playQueue.get(0);
        if(ttsText != null) {
            ttsText = ttsText.trim();
        }
        if(ttsText.startsWith("{") && ttsText.endsWith("}")) {
            _playMp3(ttsText.substring(1, ttsText.length() - 1));
        } else {
            Trace.e(TAG + "->play->" + ttsText);
            String fileName = _getFileName(ttsText);
            fileName = filePath + fileName;
            File file = new File(fileName);
            if (file.exists() && file.isFile()) {
                _playMp3(fileName);
            }else{
                Trace.e(TAG + "->fileName:" + fileName + " not exists");
                _playTts(ttsText);
            }
        }
    }

    /**
     * Builds the cache name from the voice, the settings and an MD5 of the text, so a change of
     * voice or setting leads to fresh synthesis. With the settings 50/50/100 they are left out:
     * voicer vixy gives vixy_<md5>.wav, while speed 85 gives vixy_85_50_100_<md5>.wav.
     */
    private String _getFileName(String ttsString) {
        String fileName = "";
        if(SPEECH_SPEED.equals("50") && SPEECH_PITCH.equals("50") && SPEECH_VOLUME.equals("100")) {
            fileName = voicer + "_" + MD5Util.stringToMD5(ttsString) + ".wav";
        } else {
            fileName = voicer + "_" + SPEECH_SPEED + "_" + SPEECH_PITCH + "_" + SPEECH_VOLUME + "_" +MD5Util.stringToMD5(ttsString) + ".wav";
        }
        return fileName;
    }

    private void _playTts(String ttsString){
        Trace.e(TAG + "->playtts->" + ttsString);
        isPlaying = 1;
        setParam(ttsString);
        // The period is added for speaking only; the cache name was computed from the text without
        // it.
        mTts.startSpeaking(ttsString + ".", mTtsListener);
    }

    /**
     * An empty name, another extension or a missing file moves straight on to the next segment,
     * with a message for the last two, so one bad entry does not halt the queue.
     */
    private void _playMp3(String fileName) {
        Trace.e(TAG + "->playmp3->" + fileName);
        if(StringUtil.isEmpty(fileName)) {
            _continueQueue();
            return;
        }
        if (!fileName.toLowerCase().endsWith(".mp3") && !fileName.toLowerCase().endsWith(".wav")) {
            UIHelper.ToastMessage(appContext,"不支持的音频格式,请使用WAV或MP3文件");
            _continueQueue();
            return;
        }
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            try{
                // A player that is still sounding is stopped and released first unless the current
                // type is one of those listed; for those types the existing player object is kept.
                if(mp != null && mp.isPlaying() && !curVoiceType.equals("") && !curVoiceType.equals("command") && !curVoiceType.equals("light") && !curVoiceType.equals("examresult") && !curVoiceType.equals("jiajian")){
                    isPlaying = 0;
                    mp.stop();
                    mp.release();
                    mp = null;
                }
            }catch (Exception e){
                mp = null ;
            }
            if(mp == null) mp = new MediaPlayer();
            try {
                mp.setDataSource(fileName);
                mp.prepare();
                mp.start();
                // A value of 2 tells stop() to halt the media player rather than the synthesizer.
                isPlaying = 2;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                _skipFailedFile();
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                _skipFailedFile();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                _skipFailedFile();
                return;
            }
            // The completion listener is attached after start; on completion the player is
            // released and the queue advances.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    _continueQueue();
                }
            });
        } else {
            UIHelper.ToastMessage(appContext,"音频文件不存在:" + fileName);
            _continueQueue();
        }
    }

    /**
     * Releases the player after a setup failure and advances the queue; if that was the last
     * segment, _continueQueue sets isPlaying back to 0.
     */
    private void _skipFailedFile() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        isPlaying = 2;
        _continueQueue();
    }

    /**
     * Posted, with or without a delay, to schedule the next _play; it sends what=1 so that the
     * step runs through handleMessage.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Drops the finished head of both lists and schedules the next segment after its pause: with
     * segments A, B, C, pauses 0, 3, 2 and A finished, the lists become B, C and 3, 2, and _play
     * runs in 3000 ms. An empty queue marks the service idle.
     */
    private void _continueQueue(){
        if(playQueue.size() > 0) {
            playQueue.remove(0);
        }
        if(playPause.size() > 0)
            playPause.remove(0);

        if (playQueue.size() > 0) {
            int pause = playPause.get(0);
            Trace.e("暂停" + pause + "秒");
            handler.postDelayed(mRunnable, pause * 1000);
        } else {
            isPlaying = 0;
        }
    }

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            Trace.d("开始播放");
        }

        @Override
        public void onSpeakPaused() {
            Trace.d("暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            Trace.d("继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
            Trace.e(TAG + "->合成进度"+percent);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
        }

        // Success advances the queue like a finished file; an error abandons the whole request and
        // returns to idle, so its later segments are not spoken.
        @Override
        public void onCompleted(SpeechError error) {
            if (error == null) {
                Trace.e(TAG + "->播放完成");
                _continueQueue();
            } else if (error != null) {
                isPlaying = 0;
                playQueue.clear();
                playPause.clear();
                Trace.e(TAG + error.getPlainDescription(true));
                UIHelper.ToastMessage(appContext,"语音失败,首次发音时请打开网络,系统会自动下载音频.");
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Trace.e(TAG + "->InitListener init() code = " + code);
            if (code == ErrorCode.SUCCESS) {
                // 初始化成功
                Trace.d(TAG + "->语音初始化成功");
            } else {
                // 语音初始化失败
                Trace.d(TAG + "->语音初始化失败" + code);
            }
        }
    };

    /**
     * Halts whatever isPlaying says is running, then empties both lists and cancels any scheduled
     * next step; when already idle it returns at once and leaves the lists and scheduled steps as
     * they are.
     */
    private void stop(){
        if(isPlaying == 0) return;
        if(isPlaying == 2){//播放MP3
            try{
		if(mp != null && mp.isPlaying()){
			mp.stop();
                	mp.release();
                	mp = null;
		}
            }catch (Exception e){
                mp = null;
                e.printStackTrace();
            }
        }else if(isPlaying == 1){//播放TTS
            mTts.stopSpeaking();
        }

        playQueue.clear();
        playPause.clear();
        handler.removeCallbacks(mRunnable);
        isPlaying = 0;
    }

    /**
     * On a worker thread, unpacks the voice.dat asset into the cache directory, points the stored
     * ding command at the unpacked ding.wav for the user id held in config, and reloads the TTS
     * helper; an IOException is only logged.
     */
    private  void initVoice(){
        Thread thread = new Thread(){

            public void run() {
                Trace.d("开始初始化语音文件,解压进行中.");
                try{
                    InputStream is = getAssets().open("voice.dat");
                    FileUtils.unzip(is, filePath);
                    String ding = filePath + "ding/ding.wav";

                    ConfigDao.get();
                    ComandDao.updateDingVoice(ding, Integer.parseInt(ConfigDao.get("USER_ID", "0")));
                    XunfeiTts.get(appContext).reload();
                }catch (IOException e){
                    e.printStackTrace();
                }
                Trace.e("解压文件结束...");
            }
        };
        thread.start();
    }


    /**
     * 广播
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Trace.e(TAG + "->MsgReceiver 收到以广播");

            // A missing type becomes empty, so such a request starts only when the service is idle
            // or when the current type allows replacement.
            String type = intent.getStringExtra(XunfeiTts.TTS_TYPE);
            if (type == null) type = "";
            String ttsString = intent.getStringExtra(XunfeiTts.TTS_KEY);
            Pattern p = Pattern.compile(SPECIAL_REG);
            ttsString = p.matcher(ttsString).replaceAll("").trim();
            if (StringUtil.isEmpty(ttsString)) return;
            Trace.e(TAG + "->播报内容:" + ttsString);

            // Control words are handled before the queue rules: stop clears everything, config
            // reloads settings, and pause is accepted but does nothing.
            if(ttsString.equals(XunfeiTts.TTS_TYPE_PAUSE)) {//暂停
                //不实现暂停
            } else if(ttsString.equals(XunfeiTts.TTS_TYPE_STOP)) {
                PlayVoiceService.this.stop();
            } else if(ttsString.equals(XunfeiTts.TTS_TYPE_CONFIG)) {
                PlayVoiceService.this.loadConfig();
            } else if (isPlaying == 0){//不在播报中则直接播报
                // When idle, the request plays at once under its own type.
                curVoiceType = type;
                PlayVoiceService.this.init(ttsString);
            } else if (type != null && (type.equals("handcommand") || type.equals("autocommand"))) {
                // When busy, a command request always cuts in and discards the current queue.
                PlayVoiceService.this.stop();
                curVoiceType = type;
                PlayVoiceService.this.init(ttsString);
            } else if (!curVoiceType.equals("") && !curVoiceType.equals("autocommand") && !curVoiceType.equals("handcommand") && !curVoiceType.equals("light") && !curVoiceType.equals("examresult") && !curVoiceType.equals("jiajian") && !curVoiceType.equals("koufen") && !curVoiceType.equals("tips")) {
                // A current request whose type is non-empty and outside this list is replaced by
                // any incoming request.
                PlayVoiceService.this.stop();
                curVoiceType = type;
                PlayVoiceService.this.init(ttsString);
            } else if (type.equals("autocommand") || type.equals("handcommand") || type.equals("light") || type.equals("examresult") || type.equals("jiajian") || type.equals("koufen") || type.equals("tips")) {
                // Otherwise a request of one of these types is appended to the running queue, and
                // a request of any other type is dropped; for example, while a tips request plays,
                // a light request is queued behind it and an untyped one is discarded.
                curVoiceType = type;
                PlayVoiceService.this.init(ttsString);
            }
        }
    }

    /**
     * The tips type uses its own configured voice and a fixed speed of 85, and every other type
     * uses the main voice and speed. Volume and pitch come from config in both cases, and a voice
     * name with no match leaves voicer unchanged.
     */
    private void setVoicer(String type) {

        String[] voicers = getResources().getStringArray(R.array.voicer_cloud_values);
        String[] speechs = getResources().getStringArray(R.array.voicer_cloud_entries);
        String voicerName = "";
        if(type != null && type.equals("tips")) {
            voicerName = ConfigDao.get("xunfei_tips_voicer", "老孙");
            for (int i = 0; i < speechs.length; i++) {
                if (speechs[i].equals(voicerName)) {
                    voicer = voicers[i];

                    break;
                }
            }
            SPEECH_VOLUME = ConfigDao.get("voice_volume", "100");
            SPEECH_PITCH = ConfigDao.get("voice_pitch", "50");
            SPEECH_SPEED = "85";
        } else {
            voicerName = ConfigDao.get("xunfei_voicer", "小研");
            for (int i = 0; i < speechs.length; i++) {
                if (speechs[i].equals(voicerName)) {
                    voicer = voicers[i];

                    break;
                }
            }
            SPEECH_VOLUME = ConfigDao.get("voice_volume", "100");
            SPEECH_PITCH = ConfigDao.get("voice_pitch", "50");
            SPEECH_SPEED = ConfigDao.get("voice_speed", "50");
        }
    }

}
