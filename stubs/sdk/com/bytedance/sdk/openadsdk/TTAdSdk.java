// Stand-in for the ByteDance (CSJ) ad SDK's entry TTAdSdk. Every load fills with one placeholder ad
// (a blue view reading "广告 <codeId>") unless a test called setNoFill(codeId, true); callbacks come
// on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TTAdSdk {
    private static final int AD_COLOR = 0xFF1E6FD9;
    private static final int TYPE = 2;
    // Splash countdown and reward video length.
    private static final long PLAY_MILLIS = 3000;
    private static final Set<String> noFillCodeIds = new HashSet<>();

    /**
     * Does nothing in this stub and keeps no config, while the real SDK initializes itself from
     * the config here.
     */
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager() {
            @Override
            public TTAdNative createAdNative(Context context) {
                return new AdNative(context);
            }

            @Override
            public void requestPermissionIfNecessary(Context context) {
            }
        };
    }

    /**
     * For tests: true makes every load of this code id answer onError, false fills it again.
     */
    public static synchronized void setNoFill(String codeId, boolean noFill) {
        if (noFill) {
            noFillCodeIds.add(codeId);
        } else {
            noFillCodeIds.remove(codeId);
        }
    }

    private static synchronized boolean isNoFill(String codeId) {
        return noFillCodeIds.contains(codeId);
    }

    private static TextView placeholder(Context context, String codeId) {
        TextView view = new TextView(context);
        view.setText("广告 " + codeId);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(AD_COLOR);
        int pad = dp(context, 16);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** The placeholder filling a frame, with a control reading text in its top corner. */
    private static TextView frame(FrameLayout frame, String codeId, String text) {
        frame.addView(placeholder(frame.getContext(), codeId), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView control = new TextView(frame.getContext());
        control.setText(text);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(0x80000000);
        int pad = dp(frame.getContext(), 8);
        control.setPadding(pad * 2, pad, pad * 2, pad);
        frame.addView(control, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return control;
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Posts shown once, when the view is first attached to a window (callers set listeners after attaching). */
    private static void onShown(View view, Runnable shown) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                v.post(shown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private static class AdNative implements TTAdNative {
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());

        AdNative(Context context) {
            this.context = context;
        }

        /**
         * Each load here answers from the local no-fill set without any network request, unlike
         * the real SDK.
         */
        @Override
        public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            boolean noFill = isNoFill(adSlot.codeId);
            handler.post(() -> {
                if (noFill) {
                    listener.onError(20001, "没有广告");
                } else {
                    listener.onNativeExpressAdLoad(Collections.singletonList(new ExpressAd(context, adSlot)));
                }
            });
        }

        @Override
        public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
            boolean noFill = isNoFill(adSlot.codeId);
            handler.post(() -> {
                if (noFill) {
                    listener.onError(20001, "没有广告");
                } else {
                    listener.onSplashAdLoad(new SplashAd(context, adSlot.codeId));
                }
            });
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
            boolean noFill = isNoFill(adSlot.codeId);
            handler.post(() -> {
                if (noFill) {
                    listener.onError(20001, "没有广告");
                } else {
                    listener.onRewardVideoAdLoad(new RewardAd(adSlot));
                    listener.onRewardVideoCached();
                }
            });
        }
    }

    private static class ExpressAd implements TTNativeExpressAd {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final AdSlot adSlot;
        private final TextView view;
        private ExpressAdInteractionListener listener;

        ExpressAd(Context context, AdSlot adSlot) {
            this.adSlot = adSlot;
            view = placeholder(context, adSlot.codeId);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(v, TYPE);
                }
            });
            onShown(view, () -> {
                if (listener != null) {
                    listener.onAdShow(view, TYPE);
                }
            });
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void render() {
            handler.post(() -> {
                int height = adSlot.expressHeight > 0 ? dp(view.getContext(), adSlot.expressHeight) : ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                if (listener != null) {
                    listener.onRenderSuccess(view, adSlot.expressWidth, adSlot.expressHeight);
                }
            });
        }
    }

    private static class SplashAd implements TTSplashAd {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final FrameLayout view;
        private final Runnable timeOver = () -> end(false);
        private AdInteractionListener listener;
        private boolean ended;

        SplashAd(Context context, String codeId) {
            view = new FrameLayout(context);
            TextView skip = frame(view, codeId, "跳过");
            skip.setOnClickListener(v -> end(true));
            view.getChildAt(0).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(view, TYPE);
                }
            });
            onShown(view, () -> {
                if (listener != null) {
                    listener.onAdShow(view, TYPE);
                }
                handler.postDelayed(timeOver, PLAY_MILLIS);
            });
        }

        private void end(boolean skipped) {
            if (ended) {
                return;
            }
            ended = true;
            handler.removeCallbacks(timeOver);
            if (listener == null) {
                return;
            }
            if (skipped) {
                listener.onAdSkip();
            } else {
                listener.onAdTimeOver();
            }
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }
    }

    /** Plays as a full-window overlay: show, then complete after PLAY_MILLIS (the close control appears), then close on a tap of it. */
    private static class RewardAd implements TTRewardVideoAd {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final AdSlot adSlot;
        private RewardAdInteractionListener listener;

        RewardAd(AdSlot adSlot) {
            this.adSlot = adSlot;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        /**
         * Ignores the listener, unlike the real ad, which reports download progress to it.
         */
        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        /**
         * The real SDK plays the video in its own activity, while this stub lays an overlay over
         * the given activity's content.
         */
        @Override
        public void showRewardVideoAd(Activity activity) {
            FrameLayout overlay = new FrameLayout(activity);
            TextView close = frame(overlay, adSlot.codeId, "关闭");
            close.setVisibility(View.GONE);
            close.setOnClickListener(v -> {
                if (overlay.getParent() == null) {
                    return;
                }
                ((ViewGroup) overlay.getParent()).removeView(overlay);
                if (listener != null) {
                    listener.onAdClose();
                }
            });
            overlay.getChildAt(0).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            });
            onShown(overlay, () -> {
                if (listener != null) {
                    listener.onAdShow();
                }
                handler.postDelayed(() -> {
                    close.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onRewardVerify(true, adSlot.rewardAmount, adSlot.rewardName);
                        listener.onVideoComplete();
                    }
                }, PLAY_MILLIS);
            });
            activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
