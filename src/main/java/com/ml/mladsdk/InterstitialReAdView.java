package com.ml.mladsdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.ml.mladsdk.config.AdConfigListBean;
import com.ml.mladsdk.config.Position;
import com.ml.mladsdk.listener.AdViewRemoveClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Replayable interstitial at a Position (px). It loads when made, while not yet on screen, and keeps
 * the loaded ad between showings: renderAd shows it again, reloadAd loads afresh from the full config
 * list, and close ends the current showing.
 */
public class InterstitialReAdView extends InterstitialAdView {
    // The full list, kept for reloadAd; each load consumes a copy.
    private List<AdConfigListBean> configs;
    // True once the loaded ad has been on screen, so each later showing reports its own show.
    private boolean played = false;

    public InterstitialReAdView(@NonNull Activity context, String adRequestId, InitParams.InitData.PlatformChannels appIdConfig, List<AdConfigListBean> adLists, Position position) {
        super(context, adRequestId, appIdConfig, new ArrayList<>(adLists), position);
        this.configs = adLists;
        // The ad's close control, or the end of the configs, takes this view off the screen.
        setRemoveClickListener(new AdViewRemoveClickListener() {
            @Override
            public void onRemove() {
                played = true;
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(InterstitialReAdView.this);
                }
            }
        });
    }

    /**
     * Drops the loaded ad and starts again from the first config.
     */
    public void reloadAd() {
        removeAllViews();
        played = false;
        adLists = new ArrayList<>(configs);
        initView();
    }

    /**
     * Shows the loaded ad again as the view is put back: the first showing is reported by the ad
     * itself, each later one here (listener, then "show" log). While still loading, the load shows it.
     */
    public void renderAd() {
        shown = getChildCount() > 0;
        if (shown && played) {
            if (adSdkListener != null) {
                adSdkListener.onADShow();
            }
            MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "show");
        }
    }

    @Override
    public void close() {
        // Ends the current showing; the loaded ad is kept, so renderAd can show it again.
        played = played || shown;
        endShowing();
    }
}
