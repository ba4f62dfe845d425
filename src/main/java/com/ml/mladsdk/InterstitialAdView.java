package com.ml.mladsdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.ml.mladsdk.config.AdConfigListBean;
import com.ml.mladsdk.config.Position;
import com.ml.mladsdk.listener.AdViewRemoveClickListener;

import java.util.List;

/**
 * Interstitial placed at a Position (px): a BannerAdView, with its fallback and logs, moved to the
 * position and sized to it. A null position leaves the placement to the caller's layout params
 * (centred by MLADSDK). close() ends it.
 */
public class InterstitialAdView extends BannerAdView {
    private Position position;
    // True while the ad is on screen, so that each showing reports one close.
    boolean shown = false;

    public InterstitialAdView(@NonNull Activity context, String adRequestId, InitParams.InitData.PlatformChannels appIdConfig, List<AdConfigListBean> adLists, Position position) {
        super(context, adRequestId, appIdConfig, adLists);
        this.position = position;
        if (position != null) {
            // Added with WRAP_CONTENT at the top left, so the translation is the position.
            setTranslationX(position.getX());
            setTranslationY(position.getY());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The ad layout is added without layout params once the ad is ready: it takes the position's size.
        return position != null ? new LayoutParams(position.getWidth(), position.getHeight()) : super.generateDefaultLayoutParams();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Ready while on screen is shown; a replayable view made ahead is shown by its renderAd.
        shown = isAttachedToWindow();
    }

    @Override
    public void setRemoveClickListener(final AdViewRemoveClickListener listener) {
        // The ad's own close control reports its close, so a later close() reports none.
        super.setRemoveClickListener(new AdViewRemoveClickListener() {
            @Override
            public void onRemove() {
                shown = false;
                listener.onRemove();
            }
        });
    }

    public void close() {
        removeAllViews();
        endShowing();
    }

    /**
     * A shown ad reports its close once (listener, then "close" log).
     */
    void endShowing() {
        if (shown) {
            shown = false;
            if (adSdkListener != null) {
                adSdkListener.onADClose();
            }
            MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "close");
        }
    }
}
