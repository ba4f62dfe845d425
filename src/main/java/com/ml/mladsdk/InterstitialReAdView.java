package com.ml.mladsdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ml.mladsdk.config.AdConfigListBean;
import com.ml.mladsdk.config.CSJTTAdManagerHolder;
import com.ml.mladsdk.config.Position;
import com.ml.utils.DensityUtils;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Replayable interstitial at a Position (px). It loads when made, while not yet on screen, with the
 * same fallback as BannerAdView. renderAd shows the loaded ad again each time the view is put back,
 * reloadAd loads afresh from the full config list, and close ends the current showing.
 */
public class InterstitialReAdView extends FrameLayout {
    private Activity context;
    private String adRequestId;
    private InitParams.InitData.PlatformChannels appIdConfig;
    // The full list is kept for reloadAd; adLists is the working copy that each attempt consumes.
    private List<AdConfigListBean> configs;
    private List<AdConfigListBean> adLists;
    private Position position;
    private View adView;
    TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    private NativeAD nativeAd;
    private NativeADDataRef nativeADDataRef;
    private AdSdkListener adSdkListener;
    private AdConfigListBean currentConfig;
    private boolean shown = false;

    public InterstitialReAdView(@NonNull Activity context, String adRequestId, InitParams.InitData.PlatformChannels appIdConfig, List<AdConfigListBean> adLists, Position position) {
        super(context);
        this.context = context;
        this.adRequestId = adRequestId;
        this.appIdConfig = appIdConfig;
        this.configs = new ArrayList<>(adLists);
        this.position = position;
        if (position != null) {
            // Added with WRAP_CONTENT at the top left, so the translation is the position.
            setTranslationX(position.getX());
            setTranslationY(position.getY());
        }
        reloadAd();
    }

    /**
     * Drops the loaded ad and starts again from the first config.
     */
    public void reloadAd() {
        removeAllViews();
        expressAd = null;
        nativeADDataRef = null;
        currentConfig = null;
        adLists = new ArrayList<>(configs);
        adView = View.inflate(context, R.layout.listitem_ad_banner, null);
        if (position != null) {
            adView.setLayoutParams(new LayoutParams(position.getWidth(), position.getHeight()));
        }
        loadAd(adView);
    }

    /**
     * Shows the loaded ad again. While still loading, the load shows it when it is ready.
     */
    public void renderAd() {
        if (expressAd != null) {
            expressAd.render();
        } else if (nativeADDataRef != null) {
            showGdtAd();
        }
    }

    /**
     * Ends the current showing: the listener hears the close and a "close" log is sent. The loaded
     * ad is kept, so renderAd can show it again.
     */
    public void close() {
        if (shown) {
            shown = false;
            if (adSdkListener != null) {
                adSdkListener.onADClose();
            }
            MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "close");
        }
    }

    private void loadAd(View rootView) {
        if (adLists == null || adLists.size() == 0) {
            if (adSdkListener != null) {
                adSdkListener.onADError();
            }
            if (currentConfig != null) {
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "error");
            }
            return;
        }

        currentConfig = adLists.get(0);
        adLists.remove(currentConfig);
        if (currentConfig.getChannel().getChannelClass().equals("ByteDance")) {
            loadCsjAd((ViewGroup) rootView, appIdConfig.getByteDance().getAppId(), currentConfig.getConfig().getCodeId());
        } else if (currentConfig.getChannel().getChannelClass().equals("GDT")) {
            loadGdtAd(rootView, appIdConfig.getGdt().getAppId(), currentConfig.getConfig().getCodeId());
        }
    }

    private void loadCsjAd(ViewGroup rootView, String appId, String codeId) {
        int width = position != null ? position.getWidth() : adView.getWidth();
        int height = position != null ? position.getHeight() : adView.getHeight();
        adNative = CSJTTAdManagerHolder.getInstance(context, appId).createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(DensityUtils.pxToDip(context, width), DensityUtils.pxToDip(context, height))
                .setImageAcceptedSize(640, 320)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int i, String s) {
                loadAd(rootView);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    loadAd(rootView);
                } else {
                    expressAd = ads.get(0);
                    bindExpressAd(rootView, expressAd);
                    expressAd.render();
                }
            }
        });
    }

    private void bindExpressAd(ViewGroup rootView, TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "click");
                if (adSdkListener != null) {
                    adSdkListener.onADClick();
                }
            }

            @Override
            public void onAdShow(View view, int i) {
                shown = true;
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "show");
                if (adSdkListener != null) {
                    adSdkListener.onADShow();
                }
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                expressAd = null;
                loadAd(rootView);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Also reached from renderAd: the layout is attached only the first time.
                rootView.removeAllViews();
                rootView.addView(view);
                if (adView.getParent() == null) {
                    addView(adView);
                }
            }
        });
    }

    private void loadGdtAd(View rootView, String appId, String nativePosId) {
        nativeAd = new NativeAD(context, appId, nativePosId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(final List<NativeADDataRef> nativeADList) {
                if (nativeADList.size() > 0) {
                    nativeADDataRef = nativeADList.get(0);
                    ImageView iv_logo = rootView.findViewById(R.id.iv_logo);
                    Glide.with(context).load(nativeADDataRef.getIconUrl()).into(iv_logo);
                    TextView tv_title = rootView.findViewById(R.id.tv_title);
                    TextView tv_source = rootView.findViewById(R.id.tv_source);
                    TextView tv_state = rootView.findViewById(R.id.tv_state);
                    ImageView img_wrong = rootView.findViewById(R.id.img_wrong);

                    tv_title.setText(nativeADDataRef.getDesc());
                    tv_source.setText(nativeADDataRef.getTitle());
                    tv_state.setText(nativeADDataRef.isAPP() ? "点击下载" : "查看详情");

                    tv_state.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nativeADDataRef.onClicked(view);
                            MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "click");
                            if (adSdkListener != null) {
                                adSdkListener.onADClick();
                            }
                        }
                    });
                    img_wrong.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nativeADDataRef.negativeFeedback();
                            if (getParent() != null) {
                                ((ViewGroup) getParent()).removeView(InterstitialReAdView.this);
                            }
                            close();
                        }
                    });
                    addView(adView);
                    // Made ahead of time: exposure is reported only once the view is on screen.
                    if (isAttachedToWindow()) {
                        showGdtAd();
                    }
                } else {
                    loadAd(rootView);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                loadAd(rootView);
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                loadAd(rootView);
            }
        });
        nativeAd.loadAD(1);
    }

    private void showGdtAd() {
        nativeADDataRef.onExposured(adView);
        shown = true;
        if (adSdkListener != null) {
            adSdkListener.onADShow();
        }
        MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "show");
    }

    /**
     * 广告状态
     */
    public void setAdSdkListener(AdSdkListener adSdkListener) {
        this.adSdkListener = adSdkListener;
    }
}
