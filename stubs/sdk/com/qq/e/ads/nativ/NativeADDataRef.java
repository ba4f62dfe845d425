// Stand-in for the GDT ad SDK's NativeADDataRef: one native ad's data.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getIconUrl();

    String getImgUrl();

    String getTitle();

    String getDesc();

    boolean isAPP();

    int getAPPStatus();

    int getProgress();

    void onExposured(View view);

    void onClicked(View view);

    void negativeFeedback();
}
