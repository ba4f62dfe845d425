/*
 * Shows one banner ad by trying ad configs in list order until one fills. loadAd removes the head
 * config and dispatches on its channel class to a ByteDance express-banner request or a GDT
 * native-ad request; every failure path calls loadAd again, so the list shrinks by one per
 * attempt, and an empty list ends the chain with an error callback, a remove request and an error
 * log. Both channels draw into the same inflated bannerView, which is added as this layout's child
 * only on success. Show, click and close events go to the AdSdkListener and to MLADSDK.uploadAdLog
 * under the current config's id.
 */
package com.ml.mladsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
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
import com.ml.mladsdk.listener.AdViewRemoveClickListener;
import com.ml.utils.DensityUtils;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class BannerAdView extends FrameLayout {
    /**
     * Needed as an Activity for inflation, Glide and both ad SDKs; the ByteDance path also passes
     * it to createAdNative.
     */
    private Activity context;
    /**
     * Sent with every uploadAdLog call, so the show, click, close and error logs of one banner
     * share an id.
     */
    String adRequestId;
    /**
     * Supplies the app id per channel; getByteDance() or getGdt() must be non-null whenever a
     * config of that channel class is tried.
     */
    private InitParams.InitData.PlatformChannels appIdConfig;
    /**
     * Remaining configs in priority order; the head is always the next one tried.
     */
    List<AdConfigListBean> adLists;
    /**
     * One inflated layout reused by every attempt: the ByteDance path clears it and puts the
     * rendered ad inside, while the GDT path fills its child views.
     */
    private View bannerView;
    private AdViewRemoveClickListener removeListener;
    TTAdNative adNative;
    /**
     * Last ByteDance ad received; overwritten by each successful load.
     */
    private TTNativeExpressAd expressAd;
    private NativeAD nativeAd;
    AdSdkListener adSdkListener;
    /**
     * Config of the attempt in progress. Event logs use its id, and after the list runs out it
     * still holds the last config tried, which the error log names. Null until the first config is
     * taken.
     */
    AdConfigListBean currentConfig;

    /**
     * The list is consumed, since each attempt removes its head and the caller's list shrinks.
     * Loading starts on the next main-loop turn, after the caller has set its listeners.
     */
    public BannerAdView(@NonNull Activity context, String adRequestId, InitParams.InitData.PlatformChannels appIdConfig, List<AdConfigListBean> adLists) {
        super(context);
        this.context = context;
        this.adRequestId = adRequestId;
        this.appIdConfig = appIdConfig;
        this.adLists = adLists;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        });
    }

    /**
     * Inflates once; all retries reuse this layout rather than inflating again.
     */
    void initView() {
        // Inflated with no parent, so it stays detached until a successful load calls addView.
        bannerView = View.inflate(context, R.layout.listitem_ad_banner, null);
        loadAd(bannerView);
    }

    private void loadAd(View rootView) {
        // Reached once every config has been tried. A config is logged as "error" only if one was
        // attempted, so an empty list at construction reports to the listeners alone.
        if (adLists == null || adLists.size() == 0) {
            if (adSdkListener != null) {
                adSdkListener.onADError();
            }
            if (removeListener != null) {
                removeListener.onRemove();
            }
            if (currentConfig != null) {
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "error");
            }
            return;
        }

        // remove(Object) drops the first element equal to the head, which is the head itself, so a
        // duplicate later in the list is still tried again.
        currentConfig = adLists.get(0);
        adLists.remove(currentConfig);
        // Channel classes other than "ByteDance" and "GDT" are skipped for the next config.
        if (currentConfig.getChannel().getChannelClass().equals("ByteDance")) {
            // The cast holds only while the layout's root is a ViewGroup; the express ad is
            // rendered into it.
            loadCsjAd((ViewGroup) rootView, appIdConfig.getByteDance().getAppId(), currentConfig.getConfig().getCodeId());
        } else if (currentConfig.getChannel().getChannelClass().equals("GDT")) {
            // GDT receives the same layout as a plain View, because it only looks up children by
            // id.
            loadGdtAd(rootView, appIdConfig.getGdt().getAppId(), currentConfig.getConfig().getCodeId());
        } else {
            // Skipping consumes the config too, so an unknown class still moves the list forward.
            loadAd(rootView);
        }
    }


    private void loadCsjAd(ViewGroup rootView, String appId, String codeId) {
        // A new TTAdNative is created for each ByteDance attempt, using that channel's app id.
        adNative = CSJTTAdManagerHolder.getInstance(context, appId).createAdNative(context);
        // The layout is not laid out yet, so the ad's size is measured at the screen's width.
        bannerView.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The express size comes from the measured pixels converted by DensityUtils.pxToDip; the
        // image size is a fixed 640 by 320, and one ad is requested.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(DensityUtils.pxToDip(context, bannerView.getMeasuredWidth()), DensityUtils.pxToDip(context, bannerView.getMeasuredHeight()))
                .setImageAcceptedSize(640, 320)
                .build();
        // Callbacks arrive later; each failure callback re-enters loadAd, so the fallback chain
        // continues from inside SDK callbacks.
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                // Nothing was added yet; the layout keeps its views for the next config.
                loadAd(rootView);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result counts as a failure and moves on to the next config.
                if (ads == null || ads.size() == 0) {
                    loadAd(rootView);
                } else {
                    // Only the first ad is used, matching the count of one in the slot.
                    expressAd = ads.get(0);
                    // Listeners are attached before render() is called, since rendering reports
                    // its outcome through them.
                    bindExpressAd(rootView, expressAd);
                    // The view is attached only once onRenderSuccess reports back, not here.
                    expressAd.render();
                }

            }
        });
    }

    private void bindExpressAd(ViewGroup rootView, TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // Click and show both log against the current config's id, then notify the
                // listener if one is set.
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "click");
                if (adSdkListener != null) {
                    adSdkListener.onADClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "show");
                if (adSdkListener != null) {
                    adSdkListener.onADShow();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A render failure counts like a load failure: the next config is tried in the
                // same layout.
                loadAd(rootView);

                if (adSdkListener != null) {
                    adSdkListener.onADShow();
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clearing first drops the inflated placeholder children, leaving the rendered
                // express view as the layout's only child.
                rootView.removeAllViews();
                rootView.addView(view);
                // For the ByteDance path, bannerView becomes this layout's child only here.
                addView(bannerView);
            }
        });
    }

    /**
     * The parameter shadows the field; loadAd passes the field, so both name the same layout, and
     * the explicit BannerAdView.this.bannerView below refers to it too.
     */
    private void loadGdtAd(View bannerView, String appId, String nativePosId) {
        nativeAd = new NativeAD(context, appId, nativePosId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(final List<NativeADDataRef> nativeADList) {
                // An empty list moves on to the next config, as onNoAD does.
                if (nativeADList.size() > 0) {
                    final NativeADDataRef nativeADDataRef = nativeADList.get(0);
                    // The layout must contain these ids; unlike the ByteDance path, its own
                    // children are filled in place.
                    ImageView iv_logo = bannerView.findViewById(R.id.iv_logo);
                    Glide.with(context).load(nativeADDataRef.getIconUrl()).into(iv_logo);
                    TextView tv_title = bannerView.findViewById(R.id.tv_title);
                    TextView tv_source = bannerView.findViewById(R.id.tv_source);
                    TextView tv_state = bannerView.findViewById(R.id.tv_state);
                    ImageView img_wrong = bannerView.findViewById(R.id.img_wrong);

                    // The description goes in the title view and the title in the source view.
                    tv_title.setText(nativeADDataRef.getDesc());
                    tv_source.setText(nativeADDataRef.getTitle());
                    tv_state.setText(getAdActionText(nativeADDataRef));
                    // Reports the impression for this item to the GDT SDK.
                    nativeADDataRef.onExposured(bannerView);

                    // Only the action label forwards clicks to the SDK and listener.
                    tv_state.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nativeADDataRef.onClicked(view);
                            if (adSdkListener != null) {
                                adSdkListener.onADClick();
                            }
                        }
                    });
                    // The close icon sends negative feedback and leaves detaching the banner to
                    // the remove listener; this view does not remove itself.
                    img_wrong.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nativeADDataRef.negativeFeedback();
                            if (removeListener != null) {
                                removeListener.onRemove();
                            }
                            if (adSdkListener != null) {
                                adSdkListener.onADClose();
                            }

                            MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "close");
                        }
                    });

                    // Show is reported once the data is bound, before the layout is attached.
                    if (adSdkListener != null) {
                        adSdkListener.onADShow();
                    }

                    MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "show");
                    // Attaches the same layout that was passed in as bannerView.
                    addView(BannerAdView.this.bannerView);

                } else {
                    loadAd(bannerView);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // No fill and ad errors both fall through to the next config.
                loadAd(bannerView);
            }

            // Status changes are ignored, so the action label keeps the text set when the ad
            // loaded.
            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                loadAd(bannerView);
            }
        });
        // Requests one ad; results arrive in the listener above.
        nativeAd.loadAD(1);
    }

    /**
     * Turns the ad's app state into the action label: null gives an ellipsis, and a non-app ad or
     * an unlisted status gives the details text. For example, status 4 with progress 35 gives
     * 下载中35%, and progress 0 gives 下载中 alone.
     */
    private String getAdActionText(NativeADDataRef adItem) {
        if (adItem == null) {
            return "……";
        }
        if (!adItem.isAPP()) {
            return "查看详情";
        }
        int appStatus = adItem.getAPPStatus();
        switch (appStatus) {
            case 0:
                return "点击下载";
            case 1:
                return "点击启动";
            case 2:
                return "点击更新";
            case 4:
                int progress = adItem.getProgress();
                return progress > 0 ? "下载中" + progress + "%" : "下载中";
            case 8:
                return "下载完成";
            case 16:
                return "下载失败,点击重试";
            default:
                return "查看详情";
        }
    }

    /**
     * 广告移除
     */
    public void setRemoveClickListener(AdViewRemoveClickListener listener) {
        // The remove listener is called both when every config has failed and when the GDT close
        // icon is tapped.
        this.removeListener = listener;
    }

    /**
     * 广告状态
     */
    public void setAdSdkListener(AdSdkListener adSdkListener) {
        // May stay null; each call site checks before invoking it.
        this.adSdkListener = adSdkListener;
    }
}
