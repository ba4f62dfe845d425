/*
 * Checks MyCenterHelper's script-facing calls after a guest start from UserTestCase. Binding
 * WeChat and binding an invite code are each answered through a cc.*Callback script. Opening the
 * user center and the withdrawal screen starts activities, which a later RefreshMyCenterData
 * updates in place. Both screens are built by Robolectric from the launcher's next started intent,
 * and the refresh is checked on those same instances.
 */
package com.solnomex.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ml.backend.BackendServices;
import com.ml.mladsdk.R;
import com.ml.mladsdk.UserInfoActivity;
import com.ml.mladsdk.UserTestCase;
import com.ml.mladsdk.WithdrawalActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyCenterHelperTest extends UserTestCase {

    private static boolean sent(String script) {
        return Cocos2dxJavascriptJavaBridge.getScripts().contains(script);
    }

    @Test
    public void bindWechatAnswersTheScript() throws Exception {
        startAsGuest();
        MyCenterHelper.BindWechat();
        // Completes the WeChat step with a code. The assertion below ties the stored openId to
        // that code.
        weChatAnswers("wx-code-5");
        assertTrue(idle(() -> sent("cc.BindWechatCallback( \"1\",\"ok\")")));
        assertEquals("wx-openid-5", backend.users().get(0).openId);
    }

    @Test
    public void bindInviteCodeAnswersTheScript() throws Exception {
        startAsGuest();
        // A second user supplies a real userCode to bind to. get(0) stays the guest, who records
        // the inviter's userId.
        BackendServices.User inviter = backend.addUser();
        MyCenterHelper.BindInviteCode("{\"code\":\"" + inviter.userCode + "\",\"source\":\"poster\"}");
        assertTrue(idle(() -> sent("cc.BindInviteCodeCallback( \"1\",\"ok\")")));
        assertEquals(inviter.userId, backend.users().get(0).inviter);

        // An unknown code is answered with status 0 and a message instead of ok.
        MyCenterHelper.BindInviteCode("{\"code\":\"nobody\"}");
        assertTrue(idle(() -> sent("cc.BindInviteCodeCallback( \"0\",\"邀请码无效\")")));
    }

    @Test
    public void scriptOpensTheCenterAndWithdrawalAndRefreshesBoth() throws Exception {
        startAsGuest();
        // The JSON carries the center's display values, and coinAmount 1200 is read back from
        // tv_coin. The key withdrawalInstractions is spelled as the helper reads it.
        MyCenterHelper.ShowMyCenter("{\"adName\":\"usercenter\",\"withdrawalInstractions\":\"满0.3元可提现\","
                + "\"dataBean\":[{\"amount\":\"0.3\",\"cashId\":\"c1\",\"name\":\"0.3元\",\"desc\":\"\",\"mark\":\"新人\"}],"
                + "\"coinName\":\"金币\",\"coinAmount\":\"1200\",\"moneyName\":\"余额\",\"moneyAmount\":\"3.50\"}");
        Intent started = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), started.getComponent().getClassName());
        UserInfoActivity center = Robolectric.buildActivity(UserInfoActivity.class, started).setup().get();
        assertEquals("1200", ((TextView) center.findViewById(R.id.tv_coin)).getText().toString());

        MyCenterHelper.ShowWithdraw();
        started = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(WithdrawalActivity.class.getName(), started.getComponent().getClassName());
        WithdrawalActivity withdrawal = Robolectric.buildActivity(WithdrawalActivity.class, started).setup().get();
        assertEquals("满0.3元可提现", ((TextView) withdrawal.findViewById(R.id.tv_instructions)).getText().toString());

        MyCenterHelper.RefreshMyCenterData("{\"num\":\"1500\",\"balance\":\"4.00\"}");
        // Five rounds, about 100 ms, with no condition to wait for. The refresh must land on the
        // open screens within that time.
        idle(() -> false, 5);
        assertEquals("1500", ((TextView) center.findViewById(R.id.tv_coin)).getText().toString());
        assertEquals("4.00", ((TextView) center.findViewById(R.id.tv_money)).getText().toString());
        // The withdrawal screen shows the same num value, so one refresh updates both screens.
        assertEquals("1500", ((TextView) withdrawal.findViewById(R.id.tv_my_amount)).getText().toString());

        MyCenterHelper.GetMyCenterData();
        // GetMyCenterData returns nothing itself. It asks the script to refresh through
        // cc.RefreshRoldData.
        assertTrue(idle(() -> sent("cc.RefreshRoldData()")));
    }
}
