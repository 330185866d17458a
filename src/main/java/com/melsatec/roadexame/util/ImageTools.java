/*
 * Scales a bitmap to exact dimensions with filtering, ignoring its aspect ratio.
 */
package com.melsatec.roadexame.util;

import android.graphics.Bitmap;

public class ImageTools {

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
