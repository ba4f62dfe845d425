// Stand-in for the GDT ad SDK's NativeAD. A load answers, on the main looper, with one placeholder
// ad (title "广告", description "广告 <posId>", no images, not an app) unless a test called
// GlobalSetting.setNoFill(posId, true).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.List;

public class NativeAD {
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The count is ignored: one ad comes back whatever is asked, while the real SDK can return up
     * to count ads.
     */
    public void loadAD(int count) {
        boolean noFill = GlobalSetting.isNoFill(posId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noFill) {
                listener.onNoAD(new AdError(5004, "没有广告"));
                return;
            }
            listener.onADLoaded(Collections.singletonList(new NativeADDataRef() {
                @Override
                public String getIconUrl() {
                    return null;
                }

                @Override
                public String getImgUrl() {
                    return null;
                }

                @Override
                public String getTitle() {
                    return "广告";
                }

                @Override
                public String getDesc() {
                    return "广告 " + posId;
                }

                @Override
                public boolean isAPP() {
                    return false;
                }

                @Override
                public int getAPPStatus() {
                    return 0;
                }

                @Override
                public int getProgress() {
                    return 0;
                }

                // Does nothing here, as does onClicked, while the real ad reports the exposure or
                // click to the SDK.
                @Override
                public void onExposured(View view) {
                }

                @Override
                public void onClicked(View view) {
                }

                @Override
                public void negativeFeedback() {
                }
            }));
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError adError);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError adError);
    }
}
