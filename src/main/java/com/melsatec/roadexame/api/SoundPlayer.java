/*
 * Plays one raw audio resource through a SoundPool on the music stream. initSoundPool installs a
 * load-complete listener that starts playback as soon as a sample loads. As a result, playSound
 * calls play directly only when the wanted resource is already loaded. Otherwise it unloads the
 * old sample and loads the new one, and playback happens in the callback. soundID, loadedMp3 and
 * currentID are the state shared between these paths.
 */
package com.melsatec.roadexame.api;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.melsatec.roadexame.R;

public class SoundPlayer {
	/**
	 * Stream id from the latest play call, set either by playSound or by the load callback.
	 */
	private int currentID;
	private Context cnt;
	private SoundPool sp;
	private float volume;
	private int mp3;
	/**
	 * Resource id last passed to load; playSound compares it with getMp3() to decide whether
	 * soundID can be replayed as is.
	 */
	private int loadedMp3;
	private int soundID;

	public SoundPlayer(Context context) {
		cnt = context;
		initSoundPool();
	}

	public SoundPlayer() {
	}

	/**
	 * 
	 * 方法描述:初始化
	 * 
	 * @return void
	 */
	@SuppressWarnings("deprecation")
	private void initSoundPool() {
		// A maximum of one stream means at most one sound from this pool plays at a time.
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Status 0 is a successful load; a failed load plays nothing.
				if (status == 0) {
					currentID = soundPool.play(sampleId, 1, 1, 0, 0, 1.0f);
				}
			}
		});
	}

	/**
	 * 
	 * 方法描述:播放音乐
	 * 
	 * @return void
	 */
	public void playSound() {
		AudioManager am;
		am = (AudioManager) cnt.getSystemService(Context.AUDIO_SERVICE);
		float currentSound = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxSound = (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = currentSound / maxSound;
		// Plays the resource at full left and right volume, with no loop; a new resource is loaded first and played once ready.
		int resId = getMp3();
		// Example: two calls with the same resource load it once, and the second call replays the
		// cached sample immediately.
		if (soundID != 0 && resId == loadedMp3) {
			currentID = sp.play(soundID, 1, 1, 0, 0, 1.0f);
			return;
		}
		if (soundID != 0) {
			sp.unload(soundID);
		}
		loadedMp3 = resId;
		soundID = sp.load(cnt.getApplicationContext(), resId, 0);
	}

	public int getMp3() {
		// A value of 0 means no resource was set, so the default ding sound is used.
		return mp3 != 0 ? mp3 : R.raw.ding;
	}

	public void setMp3(int mp3) {
		this.mp3 = mp3;
	}

}
