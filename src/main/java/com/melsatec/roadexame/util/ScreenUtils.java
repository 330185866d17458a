/*
 * Converts dp to whole pixels at the screen's density, rounding half up, so 10 dp at density 1.5
 * gives 15.
 */
package com.melsatec.roadexame.util;

import android.content.Context;

public class ScreenUtils {

    public static int dpToPxInt(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
