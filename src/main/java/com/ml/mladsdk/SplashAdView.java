/*
 * Shows one splash ad by trying a list of ad configs in order and falling back to the next one
 * whenever a load errors, times out or returns no ad. The constructor posts initView to the main
 * looper. initView inflates the layout and calls loadNextAd, which takes the head of adConfigs
 * into currentConfig and dispatches on its channel class to loadByteDanceAd or loadGdtAd. The
 * failure callbacks of both loaders call loadNextAd again, so the list drains until an ad appears
 * or it runs out. Show, click and close events notify adSdkListener and removeClickListener and
 * upload a log under currentConfig's config id.
 */
package com.ml.mladsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ml.mladsdk.config.AdConfigListBean;
import com.ml.mladsdk.config.CSJTTAdManagerHolder;
import com.ml.mladsdk.listener.AdViewRemoveClickListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.pi.CustomLandingPageListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class SplashAdView extends FrameLayout {
    private Activity activity;
    private String adRequestId;
    private InitParams.InitData.PlatformChannels appIdConfig;
    /**
     * Config now being tried. loadNextAd sets it, and every callback reads it when uploading a
     * log, so each log carries the id of the config taken last.
     */
    private AdConfigListBean currentConfig;
    /**
     * Remaining configs, consumed from the front. The constructor stores the caller's list itself,
     * so the removals in loadNextAd also shrink that list.
     */
    private List<AdConfigListBean> adConfigs;
    private AdViewRemoveClickListener removeClickListener;
    private AdSdkListener adSdkListener;
    /**
     * The GDT splash ad from the latest fetch.
     */
    private SplashAD splashAd;
    private long startTime;

    public SplashAdView(@NonNull Activity context, String adRequestId, InitParams.InitData.PlatformChannels adAppIdConfig, List<AdConfigListBean> adLists) {
        super(context);
        this.activity = context;
        this.adRequestId = adRequestId;
        this.appIdConfig = adAppIdConfig;
        this.adConfigs = adLists;
        // Posted, so the first load starts after the caller's setAdSdkListener and
        // setRemoveClickListener, and even a result that comes at once reaches both listeners.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        });
    }

    private void initView() {
        View rootView = View.inflate(activity, R.layout.view_splash, null);
        addView(rootView);
        loadNextAd(rootView);
    }

    /**
     * On a null or empty list it reports an error, asks the host to remove the view, and logs
     * "error" under the config tried last (none if the list was empty from the start). For
     * example, with configs [A ByteDance, B other class, C GDT], A failing takes B, B is skipped
     * at once, and C is loaded.
     */
    private void loadNextAd(View rootView) {
        if (adConfigs == null || adConfigs.size() == 0) {
            if (adSdkListener != null) {
                adSdkListener.onADError();
            }
            if (removeClickListener != null) {
                removeClickListener.onRemove();
            }
            if (currentConfig != null) {
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "error");
            }
            return;
        }
        // The head is removed before loading, so each config is tried at most once and the
        // recursion ends when the list is empty.
        currentConfig = adConfigs.get(0);
        adConfigs.remove(currentConfig);
        // Only the "ByteDance" and "GDT" channel classes start a load. Any other class moves on to
        // the next config.
        if (currentConfig.getChannel().getChannelClass().equals("ByteDance")) {
            loadByteDanceAd(rootView, appIdConfig.getByteDance().getAppId(), currentConfig.getConfig().getCodeId());
        } else if (currentConfig.getChannel().getChannelClass().equals("GDT")) {
            loadGdtAd(rootView, appIdConfig.getGdt().getAppId(), currentConfig.getConfig().getCodeId());
        } else {
            loadNextAd(rootView);
        }

    }

    /**
     * Requests a ByteDance splash with deep links allowed and a 1080x1920 image size, waiting up
     * to 2000 ms. onError, onTimeout and a null ad each fall through to the next config.
     */
    private void loadByteDanceAd(View rootView, String appId, String adId) {
        ViewGroup splash_container = rootView.findViewById(R.id.splash_container);
        TTAdNative adNative = CSJTTAdManagerHolder.getInstance(activity, appId).createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adId).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @MainThread
            @Override
            public void onError(int code, String message) {
                loadNextAd(rootView);
            }

            @MainThread
            @Override
            public void onTimeout() {
                loadNextAd(rootView);
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    loadNextAd(rootView);
                    return;
                }
                View view = ad.getSplashView();
                // Clears the container first, so it holds only this ad's view.
                splash_container.removeAllViews();
                splash_container.addView(view);
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (adSdkListener != null) {
                            adSdkListener.onADClick();
                        }
                        MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "click");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (adSdkListener != null) {
                            adSdkListener.onADShow();
                        }
                        MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "show");
                    }

                    // Skipping and the countdown ending close the ad the same way: a removal
                    // request, onADClose, then a "close" log.
                    @Override
                    public void onAdSkip() {
                        if (removeClickListener != null) {
                            removeClickListener.onRemove();
                        }
                        if (adSdkListener != null) {
                            adSdkListener.onADClose();
                        }
                        MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "close");
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (removeClickListener != null) {
                            removeClickListener.onRemove();
                        }
                        if (adSdkListener != null) {
                            adSdkListener.onADClose();
                        }
                        MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "close");
                    }
                });
            }
        }, 2000);
    }

    /**
     * Makes skip_view visible so SplashAD can use it as the skip control. onNoAD falls through to
     * the next config, and onADDismissed ends the ad the same way as a skip.
     */
    private void loadGdtAd(View rootView, String appId, String adId) {
        ViewGroup splash_container = rootView.findViewById(R.id.splash_container);
        TextView skip_view = rootView.findViewById(R.id.skip_view);
        skip_view.setVisibility(VISIBLE);
        fetchGdtSplash(activity, splash_container, appId, adId, skip_view, new SplashADListener() {
            @Override
            public void onADDismissed() {
                if (removeClickListener != null) {
                    removeClickListener.onRemove();
                }
                if (adSdkListener != null) {
                    adSdkListener.onADClose();
                }
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "close");
            }

            @Override
            public void onNoAD(AdError adError) {
                loadNextAd(rootView);
            }

            @Override
            public void onADPresent() {
                if (adSdkListener != null) {
                    adSdkListener.onADShow();
                }
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "show");
            }

            @Override
            public void onADClicked() {
                if (adSdkListener != null) {
                    adSdkListener.onADClick();
                }
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "click");
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                if (skip_view != null) {
                    // Rounds the remaining time to whole seconds. For example, 2600 ms becomes
                    // 2.6f and then 3, and 400 ms becomes 0.
                    skip_view.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
                }
            }

            // onADPresent has notified adSdkListener and logged "show" for this impression.
            @Override
            public void onADExposure() {
            }
        });
    }

    /**
     * fetchAndShowIn both loads the ad and places it in adContainer, so no separate show call
     * follows.
     */
    private void fetchGdtSplash(Activity activity, ViewGroup adContainer, String appId, String posId, TextView skip_view, SplashADListener adListener) {
        startTime = System.currentTimeMillis();
        splashAd = new SplashAD(activity, skip_view, appId, posId, adListener, 0);
        splashAd.fetchAndShowIn(adContainer);
        // The landing-page listener is a global setting, so it reaches beyond this view. Every
        // fetch sets it again, and it returns false for every url.
        GlobalSetting.setCustomLandingPageListener(new CustomLandingPageListener() {
            @Override
            public boolean jumpToCustomLandingPage(Context context, String url, String posId) {
                return false;
            }
        });
    }

    /**
     * Callbacks read this field when each event happens, so calling the setter again redirects all
     * later events.
     */
    public void setAdSdkListener(AdSdkListener adSdkListener) {
        this.adSdkListener = adSdkListener;
    }

    public void setRemoveClickListener(AdViewRemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }
}
