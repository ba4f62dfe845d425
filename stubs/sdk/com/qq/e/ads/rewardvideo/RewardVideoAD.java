// Stand-in for the GDT ad SDK's RewardVideoAD. A load answers, on the main looper, unless a test
// called GlobalSetting.setNoFill(posId, true); showAD plays a full-window placeholder (an orange
// view reading "广告 <posId>") on the given activity: show, then complete after 3 s (the close
// control appears), then close on a tap of it.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        boolean noFill = GlobalSetting.isNoFill(posId);
        handler.post(() -> {
            if (noFill) {
                listener.onError(new AdError(5004, "没有广告"));
                return;
            }
            // The expiry is fixed here at 30 minutes after the load, while the real SDK takes it
            // from the ad it fetched.
            expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    /**
     * Unlike the real SDK, which plays in its own activity, this stub casts the context to
     * Activity and overlays that activity's content.
     */
    public void showAD() {
        shown = true;
        Activity activity = (Activity) context;
        FrameLayout overlay = new FrameLayout(activity);
        TextView ad = new TextView(activity);
        ad.setText("广告 " + posId);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(0xFFF08A24);
        ad.setOnClickListener(v -> listener.onADClick());
        overlay.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x80000000);
        close.setPadding(48, 24, 48, 24);
        close.setVisibility(View.GONE);
        close.setOnClickListener(v -> {
            if (overlay.getParent() == null) {
                return;
            }
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            listener.onADClose();
        });
        overlay.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        overlay.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onADShow();
                listener.onADExpose();
                handler.postDelayed(() -> {
                    close.setVisibility(View.VISIBLE);
                    listener.onReward();
                    listener.onVideoComplete();
                }, 3000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
