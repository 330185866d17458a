/*
 * Plays a GIF named by android:src. It decodes the GIF once into a Movie in the constructor, sizes
 * the view to the movie, and on each draw shows the frame for the current time. onDraw requests
 * the next redraw itself, and only while the view is visible.
 */
package com.melsatec.roadexame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 循环播放 android:src 指定的 GIF 资源 (未指定时不画任何东西)
 */
public class GifView extends View {
    private Movie movie;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the resource id straight from the framework namespace; 0 means no src, so movie
        // stays null.
        int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (src != 0) {
            InputStream is = getResources().openRawResource(src);
            try {
                movie = Movie.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        int duration = movie.duration();
        // The frame time loops with uptime: with a 2000 ms movie at uptime 123456, the frame at
        // 1456 ms is drawn, and a zero duration shows the first frame.
        movie.setTime(duration > 0 ? (int) (SystemClock.uptimeMillis() % duration) : 0);
        movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
