/*
 * Exercises the user center reached through MLAdCenterSDK.showUserCenterWithUserInfo. It refuses
 * before login, then starts UserInfoActivity with the centerData amounts, fills a banner from the
 * ad networks, copies the invite code, and leads to withdrawal and settings. Robolectric does not
 * launch started activities, so each test builds the next screen from the intent the previous one
 * started. The second test marks some ad ids as having no fill to check that the banner moves on
 * to the next id in the space's list.
 */
package com.ml.mladsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserCenterTest extends UserTestCase {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void userCenterShowsTheUserAndLeadsToWithdrawalAndSettings() throws Exception {
        startApp();
        MLAdCenterSDK.showUserCenterWithUserInfo(centerData());
        // With no logged-in user the center only shows a toast.
        assertEquals("请登录后进入", ShadowToast.getTextOfLatestToast());
        MLADSDK.getInstance().login(0, params -> { });
        assertTrue(idle(() -> MLADSDK.getInstance().getUserParams() != null));

        MLAdCenterSDK.showUserCenterWithUserInfo(centerData());
        Intent started = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), started.getComponent().getClassName());
        UserInfoActivity center = Robolectric.buildActivity(UserInfoActivity.class, started).setup().get();
        // Coin and money come from centerData, while the name and invite code come from the guest
        // the backend created, numbered 10001 here.
        assertEquals("1200", text(center, R.id.tv_coin));
        assertEquals("3.50", text(center, R.id.tv_money));
        assertEquals("金币", text(center, R.id.tv_coin_name));
        assertEquals("游客10001", text(center, R.id.tv_name));
        assertEquals("邀请码:ML10001", text(center, R.id.tv_code));

        // the banner slot is filled from ad/request for the center's space
        LinearLayout banner = center.findViewById(R.id.banner_view);
        // The ad renders in the banner as a single TextView naming its id, and the default
        // usercenter space yields 945000105.
        assertTrue(idle(() -> banner.getChildCount() == 1 && banner.getChildAt(0) instanceof TextView
                && ((TextView) banner.getChildAt(0)).getText().toString().equals("广告 945000105")));
        // Showing the banner must also send an ad log whose logType is show.
        assertTrue(idle(() -> backend.adLogs().stream().anyMatch(log -> "show".equals(log.get("logType")))));

        center.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ML10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());

        center.findViewById(R.id.iv_withdrawal).performClick();
        Intent withdrawal = shadowOf(center).getNextStartedActivity();
        assertEquals(WithdrawalActivity.class.getName(), withdrawal.getComponent().getClassName());
        // The withdrawal screen receives the same MLWithdrawalParams through the data extra, so
        // its coin amount still reads 1200.
        assertEquals("1200", ((MLWithdrawalParams) withdrawal.getSerializableExtra("data")).getCurrentCoinDict().getCoinAmount());

        center.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        // Exit on settings must finish both the settings screen and the user center below it.
        settings.findViewById(R.id.tv_exit).performClick();
        assertTrue(idle(center::isFinishing));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void userCenterBannerFallsBackToTheNextNetworkWhenOneHasNoAd() throws Exception {
        // setNoFill is static state on these classes, hence the reset in finally so later tests
        // see fills again.
        TTAdSdk.setNoFill("945000105", true);
        GlobalSetting.setNoFill("4000000106", true);
        try {
            startAsGuest();
            MLAdCenterSDK.showUserCenterWithUserInfo(centerData());
            UserInfoActivity center = Robolectric.buildActivity(UserInfoActivity.class,
                    shadowOf(app.get()).getNextStartedActivity()).setup().get();
            // With 945000105 empty, the default space moves to 4000000105. That ad is shown
            // through the template's title, name and button views, not as a plain TextView in the
            // banner.
            assertTrue(idle(() -> "广告 4000000105".equals(text(center, R.id.tv_app_title))));
            assertEquals("广告", text(center, R.id.tv_app_name));
            assertEquals("查看详情", ((Button) center.findViewById(R.id.btn_create)).getText().toString());

            // This space lists 4000000106 before 945000106. With the former set to no fill, the
            // banner must show the latter, which shows the list order is followed.
            backend.set("space.usercenter", "Banner|106|GDT:4000000106,ByteDance:945000106");
            MLAdCenterSDK.showUserCenterWithUserInfo(centerData());
            UserInfoActivity next = Robolectric.buildActivity(UserInfoActivity.class,
                    shadowOf(app.get()).getNextStartedActivity()).setup().get();
            LinearLayout banner = next.findViewById(R.id.banner_view);
            assertTrue(idle(() -> banner.getChildCount() == 1 && banner.getChildAt(0) instanceof TextView
                    && ((TextView) banner.getChildAt(0)).getText().toString().equals("广告 945000106")));
        } finally {
            TTAdSdk.setNoFill("945000105", false);
            GlobalSetting.setNoFill("4000000106", false);
        }
    }
}
