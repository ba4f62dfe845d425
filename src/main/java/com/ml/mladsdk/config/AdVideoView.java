/*
 * Loads and shows one rewarded video for an ad request by trying channel entries in order until
 * one works. The constructor posts loadAd to the main looper. loadAd takes the head entry and
 * sends its code id, with that channel's app id from the init data, to one of two loaders: one
 * built on TTAdNative and one on RewardVideoAD. Each loader shows the ad as soon as it loads and
 * passes show, click, complete and close to the AdSdkListener, logging each against the current
 * entry. Load errors call loadAd again for the next entry.
 */
package com.ml.mladsdk.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ml.mladsdk.AdSdkListener;
import com.ml.mladsdk.InitParams;
import com.ml.mladsdk.MLADSDK;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class AdVideoView {

    private TTAdNative mTTAdNative;
    private Activity mContext;
    private RewardVideoAD rewardVideoAD;
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Set only by the RewardVideoAD load callback and cleared before each RewardVideoAD request;
     * the TTAdNative path never reads it.
     */
    private boolean adLoaded;
    /**
     * Holds the caller's own list, not a copy, so the caller sees it shrink as loadAd removes one
     * entry per attempt.
     */
    private List<AdConfigListBean> mAdList;
    /**
     * Entry now being tried; each log upload reads its configId when the event fires, and the
     * field keeps the last tried entry once the list runs out.
     */
    private AdConfigListBean mAdConfig;
    private String adRequestId;
    private InitParams.InitData.PlatformChannels mAdAppIdConfig;
    private AdSdkListener adSdkListener;

    /**
     * Loading starts on the next main-loop turn, after setAdSdkListener, so the listener hears
     * even the failure of a null or empty list. No log is sent for that, since no config has
     * been taken yet.
     */
    public AdVideoView(@NonNull Activity context, String adRequestId, InitParams.InitData.PlatformChannels adAppIdConfig, List<AdConfigListBean> adLists) {
        mContext = context;
        this.adRequestId = adRequestId;
        mAdAppIdConfig = adAppIdConfig;
        mAdList = adLists;
        // Posting to the main looper runs loadAd, and so the first SDK request, on the UI thread
        // whatever thread built this object.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    /**
     * The request fails as a whole only when the list is empty: for entries A then B that both
     * error, the listener gets one onADError and the error log carries B's configId.
     */
    private void loadAd() {
        // Each call consumes one entry. Retries come from async error callbacks, so the call stack
        // grows only by the entries of an unknown channel class, which are skipped at once.
        if (mAdList != null && mAdList.size() != 0) {
            mAdConfig = this.mAdList.get(0);
            // remove(Object) drops the first element equal to this one, and AdConfigListBean does
            // not override equals, so this is the same object just read from index 0.
            this.mAdList.remove(mAdConfig);
            // Matching is exact and case-sensitive. Any other channel class moves on to the next
            // entry.
            if (mAdConfig.getChannel().getChannelClass().equals("ByteDance")) {
                // App id comes from the per-channel init data given to the constructor; code id
                // comes from the entry itself.
                loadCSJAd(mAdAppIdConfig.getByteDance().getAppId(), mAdConfig.getConfig().getCodeId());
            } else if (mAdConfig.getChannel().getChannelClass().equals("GDT")) {
                loadGDTAd(mAdAppIdConfig.getGdt().getAppId(), mAdConfig.getConfig().getCodeId());
            } else {
                loadAd();
            }
        } else {
            // With no listener set, the final failure is only logged, or not reported at all if no
            // entry was ever taken.
            if (adSdkListener != null) {
                adSdkListener.onADError();
            }
            if (mAdConfig != null) {
                MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "error");
            }
        }
    }

    /**
     * Builds a RewardVideoAD whose listener shows the ad once it loads and moves to the next entry
     * on error, then starts the request.
     */
    private void loadGDTAd(String appID, String codeId) {
        rewardVideoAD = new RewardVideoAD(mContext, appID, codeId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                adLoaded = true;
                if (adLoaded && rewardVideoAD != null && !rewardVideoAD.hasShown()) {
                    long delta = 1000;//建议给广告过期时间加个buffer，单位ms，这样从曝光检查广告是否过期更安全。
                    // Example: with an expire timestamp of 60000 and now at 58500, 58500 < 59000
                    // holds and the ad is shown; at 59200 it is neither shown nor passed to the
                    // next entry, and no listener callback follows.
                    if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {//广告展示检查1：广告未曝光，且展示时判断广告没有过期
                        rewardVideoAD.showAD();
                    }
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                if (adSdkListener != null) {
                    adSdkListener.onADShow();
                }
                MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "show");
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward() {
            }

            @Override
            public void onADClick() {
                if (adSdkListener != null) {
                    adSdkListener.onADClick();
                }
                MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "click");
            }

            @Override
            public void onVideoComplete() {
                if (adSdkListener != null) {
                    adSdkListener.onVideoComplete();
                }
                MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "complete");
            }

            @Override
            public void onADClose() {
                if (adSdkListener != null) {
                    adSdkListener.onADClose();
                }
                MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "close");
            }

            @Override
            public void onError(AdError adError) {
                // The failed entry was already removed, so it is never retried; the next entry is
                // tried instead.
                loadAd();
            }
        });
        adLoaded = false;
        rewardVideoAD.loadAD();
    }

    /**
     * Builds the TTAdNative request from the current entry: it gets the TTAdManager for this app
     * id from CSJTTAdManagerHolder, calls requestPermissionIfNecessary, loads the slot and shows
     * the ad as soon as it arrives.
     */
    private void loadCSJAd(String appId, String codeId) {
        TTAdManager ttAdManager = CSJTTAdManagerHolder.getInstance(mContext, appId);
        CSJTTAdManagerHolder.getInstance(mContext, appId).requestPermissionIfNecessary(mContext);
        mTTAdNative = ttAdManager.createAdNative(mContext);
        int ori;
        // Orientation "0" maps to 1 and any other string to 2; equals is called on the stored
        // value, so Orientation must be set.
        if (mAdConfig.getConfig().getOrientation().equals("0")) {
            ori = 1;
        } else {
            ori = 2;
        }
        // Only code id and orientation change per entry; image size, reward name and amount, user
        // id and media extra are the same for every request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                //用户获得的奖励名称
                .setRewardName("金币")
                .setRewardAmount(3)
                .setUserID("user123")
                .setMediaExtra("media_extra")
                .setOrientation(ori)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                loadAd();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
                // Both listeners are attached before showRewardVideoAd is called, so the show
                // callback is already in place when showing starts.
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        if (adSdkListener != null) {
                            adSdkListener.onADShow();
                        }
                        MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "show");

                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (adSdkListener != null) {
                            adSdkListener.onADClick();
                        }
                        MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "click");

                    }

                    @Override
                    public void onAdClose() {
                        if (adSdkListener != null) {
                            adSdkListener.onADClose();
                        }
                        MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "close");
                    }

                    @Override
                    public void onVideoComplete() {
                        if (adSdkListener != null) {
                            adSdkListener.onVideoComplete();
                        }
                        MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "complete");
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error after a successful load also starts the next entry, so
                        // one request can lead to a second ad being shown.
                        loadAd();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                // Download progress of the advertised app is not tracked; every callback here is
                // empty.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
                mttRewardVideoAd.showRewardVideoAd(mContext);
            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    /**
     * Callbacks read this field when they fire, so events raised before it is set are dropped.
     */
    public void setAdSdkListener(AdSdkListener adSdkListener) {
        this.adSdkListener = adSdkListener;
    }
}
