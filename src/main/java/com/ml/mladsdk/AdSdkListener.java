/*
 * Five no-argument ad event callbacks; BannerAdView invokes show, click, close and error, but
 * never onVideoComplete.
 */
package com.ml.mladsdk;

public interface AdSdkListener {
    /**
     * banner 广告曝光回调等
     */
    void onADShow();

    /**
     * 广告点击回调
     */
    void onADClick();

    /**
     * 广告点击关闭按钮回调
     */
    void onADClose();

    /**
     * 广告出错回调
     */
    void onADError();

    /**
     * 视频广告播放完毕
     */
    void onVideoComplete();
}
