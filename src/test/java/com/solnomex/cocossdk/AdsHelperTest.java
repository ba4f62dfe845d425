/*
 * Drives interstitial ads the way the game script does, through AdsHelper's static calls. It
 * checks both ends: the views added to the activity's decor view, with their position and size,
 * and what reaches the script through Cocos2dxJavascriptJavaBridge and the backend's ad logs. Ad
 * fill is switched through TTAdSdk and GlobalSetting. fillAgain resets both switches after each
 * test, so a forced no-fill does not leak into the next one. logs() turns each backend log into
 * configId and logType, such as 103-1 show.
 */
package com.solnomex.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ml.mladsdk.InterstitialAdView;
import com.ml.mladsdk.InterstitialReAdView;
import com.ml.testing.AppTestCase;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;

/** Ads as the game's script drives them through AdsHelper. */
public class AdsHelperTest extends AppTestCase {

    @After
    public void fillAgain() {
        TTAdSdk.setNoFill("945000103", false);
        GlobalSetting.setNoFill("4000000103", false);
    }

    private List<String> logs() {
        List<String> out = new ArrayList<>();
        for (Map<String, String> log : backend.adLogs()) out.add(log.get("configId") + " " + log.get("logType"));
        return out;
    }

    private static List<String> scripts() {
        return Cocos2dxJavascriptJavaBridge.getScripts();
    }

    /**
     * Looks only at direct children of the decor view and returns the first view of the type, or
     * null.
     */
    private static <T extends View> T find(ViewGroup decor, Class<T> type) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (type.isInstance(decor.getChildAt(i))) return type.cast(decor.getChildAt(i));
        }
        return null;
    }

    @Test
    public void showAdMapsTheDesignSpaceAndReportsToTheScript() throws Exception {
        AppActivity activity = startApp();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // Expected width: 600 design units on a 750-wide design, scaled to screen pixels. On a
        // 1080 px screen that is 600 * 1080 / 750 = 864.
        int width = 600 * screen.x / 750;
        // Drops the scripts startApp already sent, so the contains checks see only this ad's
        // callbacks.
        Cocos2dxJavascriptJavaBridge.clearScripts();

        // x 0 centres, negative y counts up from the bottom, height keeps the aspect ratio.
        AdsHelper.ShowAd("7", "interstitial", 0, -200, 600, 300);
        assertTrue(idle(() -> scripts().contains("cc.AdCallback(\"7\",\"onADShow\")")));
        InterstitialAdView ad = find(decor, InterstitialAdView.class);
        // x 0 centres the ad. With a 1080 px screen and an 864 px ad, this is 540 - 432 = 108.
        assertEquals(screen.x / 2 - width / 2, ad.getTranslationX(), 0f);
        // Negative y is measured up from the bottom of a 1334-high design. On a 1920 px screen
        // this is 1920 - 200 * 1920 / 1334 = 1920 - 287 = 1633, using integer division.
        assertEquals(screen.y - 200 * screen.y / 1334, ad.getTranslationY(), 0f);
        assertEquals(width, ad.getChildAt(0).getLayoutParams().width);
        // The height follows the 300 / 600 ratio, so an 864 px width gives 432.
        assertEquals(width / 2, ad.getChildAt(0).getLayoutParams().height);

        AdsHelper.CloseAd(0, -200, 600, 300);
        assertTrue(idle(() -> scripts().contains("cc.AdCallback(\"7\",\"onADClose\")")));
        assertNull(find(decor, InterstitialAdView.class));

        // Event id 1 reports nothing to the script; other x are raw pixels, positive y is scaled.
        Cocos2dxJavascriptJavaBridge.clearScripts();
        AdsHelper.ShowAd("1", "interstitial", 30, 667, 600, 300);
        // Event id 1 sends no script callback, so the wait counts backend logs instead. The count
        // of 2 includes the first ad's show.
        assertTrue(idle(() -> logs().stream().filter("103-1 show"::equals).count() == 2));
        ad = find(decor, InterstitialAdView.class);
        assertEquals(30f, ad.getTranslationX(), 0f);
        // 667 is half of 1334, so the ad lands mid-screen: 960 on a 1920 px screen.
        assertEquals(667 * screen.y / 1334, ad.getTranslationY(), 0f);
        // The one-argument overload closes the ad by its name rather than by position.
        AdsHelper.CloseAd("interstitial");
        assertTrue(idle(() -> logs().stream().filter("103-1 close"::equals).count() == 2));
        assertNull(find(decor, InterstitialAdView.class));
        // Nothing reached the script after the clear, so id 1 stays silent on both show and close.
        assertEquals("[]", scripts().toString());
    }

    @Test
    public void errorEndReachesTheScript() throws Exception {
        startApp();
        // With both sources refusing to fill, the load ends in the error callback instead of a
        // show.
        TTAdSdk.setNoFill("945000103", true);
        GlobalSetting.setNoFill("4000000103", true);
        AdsHelper.ShowAd("3", "interstitial", 0, 0, 600, 300);
        assertTrue(idle(() -> scripts().contains("cc.AdCallback(\"3\",\"onADError\")")));
    }

    @Test
    public void replayableInterstitialLoadsAheadShowsAndCloses() throws Exception {
        AppActivity activity = startApp();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

        AdsHelper.ReloadInterstitialAdViewAd("interstitial", 0, 100, 600, 300);
        // A reload only requests the ad. settle gives the request time to finish, and no view may
        // appear before ShowInterstitialAd.
        assertTrue(idle(() -> backend.services().contains("ad/request")));
        settle();
        assertNull(find(decor, InterstitialReAdView.class));

        AdsHelper.ShowInterstitialAd("interstitial");
        InterstitialReAdView ad = find(decor, InterstitialReAdView.class);
        assertNotNull(ad);
        assertTrue(idle(() -> logs().contains("103-1 show")));
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // The position from the reload call is used at show time: 100 * 1920 / 1334 = 143 on a
        // 1920 px screen.
        assertEquals(100 * screen.y / 1334, ad.getTranslationY(), 0f);

        AdsHelper.CloseInterstitialAd("interstitial");
        assertTrue(idle(() -> logs().contains("103-1 close")));
        assertNull(find(decor, InterstitialReAdView.class));

        // Shown again from the ad loaded ahead, without a new request.
        AdsHelper.ShowInterstitialAd("interstitial");
        assertNotNull(find(decor, InterstitialReAdView.class));
        settle();
        // A single ad/request after two shows means the second show used the ad already loaded.
        assertEquals(1, backend.services().stream().filter("ad/request"::equals).count());

        // A reload loads afresh, here falling back to GDT, which ShowInterstitialAd then puts on screen.
        AdsHelper.CloseInterstitialAd("interstitial");
        TTAdSdk.setNoFill("945000103", true);
        AdsHelper.ReloadInterstitialAdViewAd("interstitial", 0, 100, 600, 300);
        // The second reload makes a second request. With TT set to no fill, the show that follows
        // is logged as 103-2.
        assertTrue(idle(() -> backend.services().stream().filter("ad/request"::equals).count() == 2));
        settle();
        AdsHelper.ShowInterstitialAd("interstitial");
        assertTrue(idle(() -> logs().contains("103-2 show")));
        assertNotNull(find(decor, InterstitialReAdView.class));
    }
}
