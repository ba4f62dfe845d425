package com.report.mladsdk.utils;

import android.util.Log;

/**
 * Log output of the report SDK, all under one tag.
 */
public class MLAdReportLog {
    private static final String TAG = "MLAdReport";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
