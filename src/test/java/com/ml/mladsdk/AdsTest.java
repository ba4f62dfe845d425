/*
 * Each test controls fill with setNoFill on the fake TTAdSdk and GlobalSetting networks, shows a
 * space, and waits for the backend's ad log. A log entry reads "configId logType". The config id
 * pairs the space (101 splash, 102 banner, 103 interstitial, 104 video) with the entry tried from
 * the space's network list: 1 is the first entry and 2 the fallback.
 */
package com.ml.mladsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ml.mladsdk.config.Position;
import com.ml.testing.AppTestCase;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Ads as a host app shows them: MLAdCenterSDK.showAd / closeAd on the space's adType. */
public class AdsTest extends AppTestCase {

    /**
     * Ids per space in the order splash, banner, interstitial, video, so loops index both arrays
     * by space: CODE_IDS for TTAdSdk, POS_IDS for GlobalSetting.
     */
    private static final String[] CODE_IDS = {"887000101", "945000102", "945000103", "945000104"};
    private static final String[] POS_IDS = {"4000000101", "4000000102", "4000000103", "4000000104"};

    /** Records the listener's calls by name. */
    static class Events implements AdSdkListener {
        final List<String> seen = new ArrayList<>();

        public void onADShow() { seen.add("show"); }
        public void onADClick() { seen.add("click"); }
        public void onADClose() { seen.add("close"); }
        public void onADError() { seen.add("error"); }
        public void onVideoComplete() { seen.add("complete"); }
    }

    /**
     * Clears every no-fill flag; they are set through static calls and would otherwise carry into
     * the next test.
     */
    @After
    public void fillAgain() {
        for (String id : CODE_IDS) TTAdSdk.setNoFill(id, false);
        for (String id : POS_IDS) GlobalSetting.setNoFill(id, false);
    }

    /** ad/log entries as "configId logType". */
    private List<String> logs() {
        List<String> out = new ArrayList<>();
        for (Map<String, String> log : backend.adLogs()) out.add(log.get("configId") + " " + log.get("logType"));
        return out;
    }

    private boolean waitLog(String entry) throws InterruptedException {
        return idle(() -> logs().contains(entry));
    }

    /**
     * Depth-first search that tests each child before its subtree and returns the first match, or
     * null.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return (T) child;
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private ViewGroup decor() {
        return (ViewGroup) app.get().getWindow().getDecorView();
    }

    /**
     * The TTAdSdk splash is unfilled, so the fallback shows and skip closes it. Every log entry
     * belongs to 101-2 and there is exactly one show, so the failed first try left no log.
     */
    @Test
    public void splashFallsBackToGdtAndClosesOnSkip() throws Exception {
        startApp();
        TTAdSdk.setNoFill("887000101", true);
        Events events = new Events();

        MLAdCenterSDK.showAd("splash", null, events);
        assertTrue(waitLog("101-2 show"));
        SplashAdView splash = find(decor(), SplashAdView.class);
        assertNotNull(splash);
        assertEquals("[show]", events.seen.toString());

        splash.findViewById(R.id.skip_view).performClick();
        assertTrue(waitLog("101-2 close"));
        assertEquals("[show, close]", events.seen.toString());
        assertNull(find(decor(), SplashAdView.class));
        assertTrue(logs().stream().allMatch(l -> l.startsWith("101-2 ")));
        assertEquals(1, logs().stream().filter("101-2 show"::equals).count());
    }

    /**
     * Moving the main looper on three seconds lets the splash time run out, and it closes without
     * user action.
     */
    @Test
    public void byteDanceSplashEndsWhenItsTimeIsOver() throws Exception {
        startApp();
        Events events = new Events();

        MLAdCenterSDK.showAd("splash", null, events);
        assertTrue(waitLog("101-1 show"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(waitLog("101-1 close"));
        assertEquals("[show, close]", events.seen.toString());
        assertNull(find(decor(), SplashAdView.class));
    }

    /**
     * tv_state counts as a click and img_wrong closes the banner, so the listener hears show,
     * click, close in that order.
     */
    @Test
    public void bannerFallsBackToGdtAndClosesOnItsControl() throws Exception {
        startApp();
        TTAdSdk.setNoFill("945000102", true);
        Events events = new Events();

        MLAdCenterSDK.showAd("banner", null, events);
        assertTrue(waitLog("102-2 show"));
        BannerAdView banner = find(decor(), BannerAdView.class);
        banner.findViewById(R.id.tv_state).performClick();
        banner.findViewById(R.id.img_wrong).performClick();
        assertTrue(waitLog("102-2 close"));
        assertEquals("[show, click, close]", events.seen.toString());
        assertNull(find(decor(), BannerAdView.class));
    }

    /**
     * The Position (x, y, width, height) becomes the view's translation and its first child's
     * size. closeAd finds the ad either by that Position or by the space name.
     */
    @Test
    public void interstitialShowsAtItsPositionFallsBackAndClosesByPositionOrName() throws Exception {
        startApp();
        Events events = new Events();
        Position position = new Position(40, 120, 300, 150);

        MLAdCenterSDK.showAd("interstitial", position, events);
        assertTrue(waitLog("103-1 show"));
        InterstitialAdView ad = find(decor(), InterstitialAdView.class);
        assertEquals(40f, ad.getTranslationX(), 0f);
        assertEquals(120f, ad.getTranslationY(), 0f);
        assertEquals(300, ad.getChildAt(0).getLayoutParams().width);
        assertEquals(150, ad.getChildAt(0).getLayoutParams().height);

        MLAdCenterSDK.closeAd(position);
        assertTrue(waitLog("103-1 close"));
        assertNull(find(decor(), InterstitialAdView.class));
        assertEquals("[show, close]", events.seen.toString());

        TTAdSdk.setNoFill("945000103", true);
        MLAdCenterSDK.showAd("interstitial", position, events);
        assertTrue(waitLog("103-2 show"));
        MLAdCenterSDK.closeAd("interstitial");
        assertTrue(waitLog("103-2 close"));
        assertNull(find(decor(), InterstitialAdView.class));
        assertEquals("[show, close, show, close]", events.seen.toString());
    }

    /**
     * After three seconds of play the video completes. The close control is the second child of
     * the overlay, which is the content view's last child, and closing detaches the overlay.
     */
    @Test
    public void rewardVideoFallsBackToGdtCompletesAndCloses() throws Exception {
        startApp();
        TTAdSdk.setNoFill("945000104", true);
        Events events = new Events();

        MLAdCenterSDK.showAd("video", null, events);
        assertTrue(waitLog("104-2 show"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(waitLog("104-2 complete"));
        ViewGroup content = app.get().findViewById(android.R.id.content);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        overlay.getChildAt(1).performClick();
        assertTrue(waitLog("104-2 close"));
        assertEquals("[show, complete, close]", events.seen.toString());
        assertNull(overlay.getParent());
    }

    /**
     * With both networks unfilled, each space logs only its -2 error and the listener hears only
     * error. Four spaces give four entries in total, so the first entries' failures are not
     * logged.
     */
    @Test
    public void everyAdTypeEndsInErrorWhenNoNetworkFills() throws Exception {
        startApp();
        String[] spaces = {"splash", "banner", "interstitial", "video"};
        for (int i = 0; i < spaces.length; i++) {
            TTAdSdk.setNoFill(CODE_IDS[i], true);
            GlobalSetting.setNoFill(POS_IDS[i], true);
            Events events = new Events();
            MLAdCenterSDK.showAd(spaces[i], new Position(0, 0, 300, 150), events);
            // For example, i = 0 waits for "101-2 error".
            assertTrue(spaces[i], waitLog("10" + (i + 1) + "-2 error"));
            assertEquals(spaces[i], "[error]", events.seen.toString());
        }
        assertNull(find(decor(), SplashAdView.class));
        assertNull(find(decor(), BannerAdView.class));
        assertNull(find(decor(), InterstitialAdView.class));
        assertEquals(4, backend.adLogs().size());
    }

    /**
     * The space config is rewritten as name|configId|network:n. The unknown network "Other" is
     * skipped and the space ends with a -1 error.
     */
    @Test
    public void everyAdTypeSkipsAnUnknownNetworkAndEndsInError() throws Exception {
        startApp();
        String[][] spaces = {{"splash", "开屏广告"}, {"banner", "Banner"}, {"interstitial", "插屏"}, {"video", "激励视频"}};
        for (int i = 0; i < spaces.length; i++) {
            backend.set("space." + spaces[i][0], spaces[i][1] + "|10" + (i + 1) + "|Other:1");
            Events events = new Events();
            MLAdCenterSDK.showAd(spaces[i][0], new Position(0, 0, 300, 150), events);
            assertTrue(spaces[i][0], waitLog("10" + (i + 1) + "-1 error"));
            assertEquals(spaces[i][0], "[error]", events.seen.toString());
        }
        assertNull(find(decor(), SplashAdView.class));
        assertNull(find(decor(), BannerAdView.class));
    }

    /**
     * requestAd shows the banner even though showAd was never called.
     */
    @Test
    public void anAdRequestedBeforeAnyShowIsShown() throws Exception {
        startApp();
        MLADSDK.getInstance().requestAd("banner");
        assertTrue(waitLog("102-1 show"));
        assertNotNull(find(decor(), BannerAdView.class));
    }
}
