/*
 * Plays a video in landscape from a URI passed in the path_uri extra. A loading dialog shown in
 * onCreate stays up until the player is prepared, and the screen closes when playback completes.
 * onPause saves the position and onResume seeks back to it before starting, so playback continues
 * where it stopped.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.widget.MyVideoView;

public class MyVideoActivity extends BaseActivity {
    public static final String INTENT_PATH_URI = "path_uri";

    private MyVideoView video;
    private int currentProgress;
    private void initUI() {
        // The path_uri extra must be present, because Uri.parse throws on a null string.
        Uri uri = Uri.parse(getIntent().getStringExtra(INTENT_PATH_URI));
        MediaController mediaController = new MediaController(this);
        video = (MyVideoView) findViewById(R.id.video_view);
        video.setMediaController(mediaController);
        video.setVideoURI(uri);
        // The beige background covers the view until onPrepared makes it transparent.
        video.setBackgroundColor(Color.parseColor("#F5F5DC"));
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                video.setBackgroundColor(Color.TRANSPARENT);
                dismissLoadingDialog();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                MyVideoActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview);
        // The dialog is shown before initUI so it is already up when onPrepared dismisses it.
        showLoadingDialog("视频加载中，请稍候");
        initUI();
    }

    @Override
    protected void onPause() {
        // The position is saved before pausing. It starts at 0, so the first onResume plays from
        // the beginning.
        currentProgress = video.getCurrentPosition();
        video.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Landscape is requested on every resume unless it is already set.
        if (getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        }
        super.onResume();
        video.seekTo(currentProgress);
        video.start();
    }
}
