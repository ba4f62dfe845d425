// Stand-in for the GDT ad SDK's SplashAD. fetchAndShowIn fills the container, on the main looper,
// with a placeholder (an orange view reading "广告 <posId>") unless a test called
// GlobalSetting.setNoFill(posId, true); once shown it ticks down 3 s, then dismisses; a tap of the
// skip control dismisses at once.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final View skipContainer;
    private final String posId;
    private final SplashADListener listener;
    private long millisLeft = 3000;
    private boolean dismissed;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (millisLeft <= 0) {
                dismiss();
                return;
            }
            listener.onADTick(millisLeft);
            millisLeft -= 1000;
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * fetchDelay is ignored here, while the real SDK uses it as the longest wait for an ad.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        boolean noFill = GlobalSetting.isNoFill(posId);
        handler.post(() -> {
            if (noFill) {
                listener.onNoAD(new AdError(5004, "没有广告"));
                return;
            }
            TextView ad = new TextView(activity);
            ad.setText("广告 " + posId);
            ad.setTextColor(Color.WHITE);
            ad.setGravity(Gravity.CENTER);
            ad.setBackgroundColor(0xFFF08A24);
            ad.setOnClickListener(v -> listener.onADClicked());
            if (skipContainer != null) {
                skipContainer.setOnClickListener(v -> dismiss());
            }
            ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    listener.onADPresent();
                    listener.onADExposure();
                    tick.run();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        });
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacks(tick);
        listener.onADDismissed();
    }
}
