/*
 * Forwards each static call to the MLADSDK singleton, so the game side never holds that instance
 * itself. init must come first with a live Activity: it runs init2 and then registers the WeChat
 * receiver, while a null activity instead unregisters the receiver and returns without
 * initialising. Ads come in two groups: one-shot showAd and closeAd, addressed by Position or by
 * name, and the replayable interstitial trio of load, show and close, addressed by space name and
 * ad name.
 */
package com.ml.mladsdk;

import android.app.Activity;

import com.ml.mladsdk.config.Position;
import com.ml.mladsdk.listener.AdShareListener;
import com.ml.mladsdk.listener.BindListener;

/**
 * Static entry point for the game side. Each call hands on to the MLADSDK instance.
 */
public class MLAdCenterSDK {

    /**
     * init(null, null) releases: the WeChat receiver is unregistered.
     */
    public static void init(Activity activity, AdInitListener adInitListener) {
        // Only the activity is checked here; the listener is not looked at on this release path.
        if (activity == null) {
            MLADSDK.getInstance().unregisterWechatReceiver();
            return;
        }
        // init2 runs before the receiver is registered, always in that order on this path.
        MLADSDK.getInstance().init2(activity, adInitListener);
        MLADSDK.getInstance().registerWechatReceiver();
    }

    //0 游客登录 1微信登录
    public static void login(int loginType, AdLoginListener adLoginListener) {
        MLADSDK.getInstance().login(loginType, adLoginListener);
    }

    public static void showAd(String spaceName, Position position, AdSdkListener adSdkListener) {
        MLADSDK.getInstance().showSpaceAd(spaceName, position, adSdkListener);
    }

    /**
     * The two closeAd overloads differ only in how the interstitial is picked, by its Position or
     * by its ad name; the matching itself happens inside MLADSDK.
     */
    public static void closeAd(Position position) {
        MLADSDK.getInstance().closeInterstitial(position);
    }

    public static void closeAd(String adName) {
        MLADSDK.getInstance().closeInterstitialByName(adName);
    }

    //重播插屏: 加载
    public static void reloadInterstitialAdViewAd(String spaceName, Position position) {
        // Despite the method name, this call only loads through showSpaceAdWithPosition; putting
        // the ad on screen is the separate showInterstitialAd call, then closeInterstitialAd ends
        // that showing.
        MLADSDK.getInstance().showSpaceAdWithPosition(spaceName, position);
    }

    //重播插屏: 显示
    public static void showInterstitialAd(String adName, AdSdkListener adSdkListener) {
        MLADSDK.getInstance().resumeInterstitialReAd(adName, adSdkListener);
    }

    //重播插屏: 关闭
    public static void closeInterstitialAd(String adName) {
        MLADSDK.getInstance().closeInterstitialReAd(adName);
    }

    //个人中心
    public static void showUserCenterWithUserInfo(MLWithdrawalParams mlWithdrawalParams) {
        MLADSDK.getInstance().openWithdrawal(mlWithdrawalParams);
    }

    //分享到微信, type 1-4
    public static void shareToWechat(int type, MLShareParams mlShareParams, AdShareListener adShareListener) {
        MLADSDK.getInstance().share(type, mlShareParams, adShareListener);
    }

    //绑定微信
    public static void bindWechat(BindListener bindListener) {
        MLADSDK.getInstance().bindAccount(bindListener);
    }
}
