/*
 * Decodes a raw resource as RGB_565, two bytes per pixel instead of four for ARGB_8888, and closes
 * the stream whether or not decoding succeeds.
 */
package com.melsatec.roadexame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitMapUtil {

    /** 以RGB_565读取图片资源，省内存 */
    public static Bitmap readBitmap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                // A close error is ignored, so it cannot replace the decoded bitmap or an
                // exception from decoding.
                is.close();
            } catch (IOException ignored) {
            }
        }
    }
}
