package com.ml.utils;

import android.content.Context;

public class DensityUtils {

    private static int cachedWidth = 0;
    private static int cachedHeight = 0;
    private static float cachedDensity = -1f;
    /** 根据手机的分辨率从 dip 的单位 转成为 px(像素) */
    public static int dipToPx(Context context, int dip) {

        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 3 dip at density 1.5 gives 4.5, then 5.
        int px = (int) (dip * density + 0.5f);
        return px;
    }

    public static int pxToDip(Context mContext,int px) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        int dip = (int)(px / scale + 0.5f);
        return dip;
    }
}
