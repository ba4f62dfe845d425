package com.ml.mladsdk.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the ByteDance (CSJ) ad SDK once, with the app id of the first caller, and hands out its
 * manager.
 */
public class CSJTTAdManagerHolder {
    private static boolean sInit;

    public static TTAdManager getInstance(Context context, String appId) {
        if (!sInit) {
            TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder().appId(appId).build());
            sInit = true;
        }
        return TTAdSdk.getAdManager();
    }
}
