// Stand-in for the GDT ad SDK's GlobalSetting, plus the tests' no-fill switch for the placeholder ads.
package com.qq.e.comm.managers.setting;

import com.qq.e.comm.pi.CustomLandingPageListener;

import java.util.HashSet;
import java.util.Set;

public class GlobalSetting {
    private static final Set<String> noFillPosIds = new HashSet<>();

    public static void setCustomLandingPageListener(CustomLandingPageListener listener) {
    }

    /**
     * For tests: true makes every load of this pos id answer with no ad, false fills it again.
     */
    public static synchronized void setNoFill(String posId, boolean noFill) {
        if (noFill) {
            noFillPosIds.add(posId);
        } else {
            noFillPosIds.remove(posId);
        }
    }

    public static synchronized boolean isNoFill(String posId) {
        return noFillPosIds.contains(posId);
    }
}
