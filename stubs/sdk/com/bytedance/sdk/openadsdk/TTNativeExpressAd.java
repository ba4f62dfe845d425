// Stand-in for the ByteDance (CSJ) ad SDK's TTNativeExpressAd.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Unlike the SDK's TTNativeExpressAd, it has no getExpressAdView() or destroy().
 */
public interface TTNativeExpressAd {
    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void render();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
