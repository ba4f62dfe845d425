/*
 * Converts between dip and pixels using the display density, rounding to the nearest value.
 */
package com.ml.utils;

import android.content.Context;

public class DensityUtils {

    private static int cachedWidth = 0;
    private static int cachedHeight = 0;
    private static float cachedDensity = -1f;
    /** 根据手机的分辨率从 dip 的单位 转成为 px(像素) */
    public static int dipToPx(Context context, int dip) {

        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds: 10 dip at density 2.75 is 27.5 + 0.5, truncated to 28 px.
        return (int) (dip * density + 0.5f);
    }

    public static int pxToDip(Context context,int px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(px / scale + 0.5f);
    }
}
