/*
 * Robolectric tests of the account services against the fake backend: WeChat binding, real-name
 * submission, phone codes and binding, invitation codes and feedback, each driven both through API
 * calls and through the dialogs and screens. Tests start the app, usually as a guest through
 * UserTestCase, then wait with idle for the asynchronous outcome. They check the SDK's cached
 * state, the backend's record of the user (me()) and the latest toast. Heard gathers callback
 * strings such as "ok", "ok:…" or "fail:…", and waitLast gives the latest one.
 */
package com.ml.mladsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.ml.backend.BackendServices;
import com.ml.mladsdk.dialog.BingDialog;
import com.ml.mladsdk.dialog.VerifiedDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountServicesTest extends UserTestCase {

    /**
     * Binds twice, through MLAdCenterSDK and then MLADSDK.bindAccount. The known code's openid
     * must reach both the backend user and the SDK's cached bind info. The unknown code must fail,
     * with the server's message shown in the callback and in the toast.
     */
    @Test
    public void bindWechatSendsWeChatsCodeToUserBind() throws Exception {
        startAsGuest();
        Heard heard = new Heard();
        MLAdCenterSDK.bindWechat(heard);
        weChatAnswers("wx-code-1");
        assertEquals("ok", heard.waitLast());
        assertEquals("wx-openid-1", me().openId);
        assertEquals("wx-openid-1", MLADSDK.getInstance().getUserParams().getData().getBindInfo().getWeChat());

        // a code WeChat's sign-in does not know is refused by the server
        Heard refused = new Heard();
        MLADSDK.getInstance().bindAccount(refused);
        weChatAnswers("stale-code");
        assertEquals("fail:错误信息：微信授权失败", refused.waitLast());
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An empty name or an empty ID is refused with a toast and never reaches user/realname. Upload
     * type 0 is the real-name call: a malformed ID fails and leaves the cached real name empty,
     * while a valid one updates both the SDK and the backend.
     */
    @Test
    public void realNameIsCheckedThenSent() throws Exception {
        startAsGuest();
        MLADSDK.getInstance().submitRealName("", "110101199003077777");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        MLADSDK.getInstance().submitRealName("张三", "");
        assertEquals("请输入真实证件信息", ShadowToast.getTextOfLatestToast());
        settle();
        // Checked only after settle, so a request still in flight is not missed.
        assertFalse(backend.services().contains("user/realname"));
        MLADSDK.getInstance().submitRealName("张三", "110101199003077777");
        assertTrue(idle(() -> "110101199003077777".equals(me().idCard)));
        settle();

        Heard refused = new Heard();
        MLADSDK.getInstance().upload(0, params("fullname", "张三", "idCard", "12345"), refused);
        assertEquals("fail:身份信息有误", refused.waitLast());
        assertEquals("", MLADSDK.getInstance().getRealName());

        Heard heard = new Heard();
        MLADSDK.getInstance().upload(0, params("fullname", "张三", "idCard", "110101199003077777"), heard);
        assertTrue(heard.waitLast().startsWith("ok:"));
        assertEquals("张三", MLADSDK.getInstance().getRealName());
        assertEquals("110101199003077777", me().idCard);
    }

    /**
     * With requireRealname set, login stops at the VerifiedDialog. An empty submit gets a toast. A
     * filled one sends the details, closes the dialog and lets login finish with user params set.
     */
    @Test
    public void verifiedDialogSendsTheRealNameThenLoginGoesOn() throws Exception {
        backend.set("requireRealname", "true");
        startApp();
        MLADSDK.getInstance().login(0, params -> { });
        assertTrue(idle(() -> ShadowDialog.getLatestDialog() instanceof VerifiedDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写你的姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_name)).setText("李四");
        ((EditText) dialog.findViewById(R.id.et_id_card)).setText("11010119900307888X");
        dialog.findViewById(R.id.btn_submit).performClick();

        assertTrue(idle(() -> MLADSDK.getInstance().getUserParams() != null));
        assertFalse(dialog.isShowing());
        assertEquals("李四", MLADSDK.getInstance().getRealName());
    }

    /**
     * Binds a phone in two ways. The first uses sendVerifyCode and submitPhoneBind with the code
     * the fake backend recorded. The second uses upload type 2 to send a code and type 1 to bind.
     * sendTo carries the country code and number as one "+86-number" string, while the bind call
     * takes them apart.
     */
    @Test
    public void phoneCodeIsSentThenBound() throws Exception {
        startAsGuest();
        MLADSDK.getInstance().sendVerifyCode("+86-13900000002", "Bind");
        assertTrue(idle(() -> backend.verifyCode("13900000002") != null));
        MLADSDK.getInstance().submitPhoneBind("13900000002", "86", backend.verifyCode("13900000002"));
        assertTrue(idle(() -> "13900000002".equals(me().phoneNumber)));
        settle();

        Heard sent = new Heard();
        MLADSDK.getInstance().upload(2, params("sendTo", "+86-13800000001", "codeType", "Bind"), sent);
        assertTrue(sent.waitLast().startsWith("ok:"));
        String code = backend.verifyCode("13800000001");

        // This number has ten digits, one short, so it gets the invalid-number toast.
        MLADSDK.getInstance().upload(1, params("phoneNumber", "1380000000", "phoneCode", "86", "verifyCode", code), new Heard());
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        Heard wrong = new Heard();
        // A wrong code fails on the server and leaves the SDK's phone number empty; only the
        // correct code below binds it.
        MLADSDK.getInstance().upload(1, params("phoneNumber", "13800000001", "phoneCode", "86", "verifyCode", "x" + code), wrong);
        assertEquals("fail:验证码错误", wrong.waitLast());
        assertEquals("", MLADSDK.getInstance().getPhoneNumber());

        Heard heard = new Heard();
        MLADSDK.getInstance().upload(1, params("phoneNumber", "13800000001", "phoneCode", "86", "verifyCode", code), heard);
        assertTrue(heard.waitLast().startsWith("ok:"));
        assertEquals("13800000001", MLADSDK.getInstance().getPhoneNumber());
        assertEquals("13800000001", me().phoneNumber);
    }

    /**
     * With requirePhone set, login stops at the BingDialog. The first send fails, so the busy
     * toast appears and the button stays enabled. The next send starts the countdown, disabling
     * the button and moving its label from 60S to 59S. Submitting the recorded code binds the
     * phone and lets login finish.
     */
    @Test
    public void bingDialogAsksForACodeCountsDownAndBindsThePhone() throws Exception {
        backend.set("requirePhone", "true");
        startApp();
        MLADSDK.getInstance().login(0, params -> { });
        assertTrue(idle(() -> ShadowDialog.getLatestDialog() instanceof BingDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button getCode = dialog.findViewById(R.id.btn_get_code);
        ((EditText) dialog.findViewById(R.id.et_phone)).setText("13900000002");

        // The second click below gets through, so only this one send fails.
        backend.failNext("g1/sendVerifyCode");
        getCode.performClick();
        assertTrue(idle(() -> "服务器繁忙,请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(getCode.isEnabled());

        getCode.performClick();
        assertTrue(idle(() -> "60S".equals(getCode.getText().toString())));
        assertFalse(getCode.isEnabled());
        idle(() -> "59S".equals(getCode.getText().toString()), 100);
        assertEquals("59S", getCode.getText().toString());

        ((EditText) dialog.findViewById(R.id.et_code)).setText(backend.verifyCode("13900000002"));
        dialog.findViewById(R.id.btn_submit).performClick();
        assertTrue(idle(() -> MLADSDK.getInstance().getUserParams() != null));
        assertFalse(dialog.isShowing());
        assertEquals("13900000002", MLADSDK.getInstance().getPhoneNumber());
    }

    /**
     * Binding another user's code sets that user as the backend inviter and goes through
     * g1/callback. A second binding is refused.
     */
    @Test
    public void invitationCodeGoesThroughTheCallbackRoundTrip() throws Exception {
        startAsGuest();
        BackendServices.User inviter = backend.addUser();
        Heard heard = new Heard();
        MLADSDK.getInstance().bindInvitation(params("code", inviter.userCode, "source", "share"), heard);
        assertTrue(heard.waitLast().startsWith("ok:"));
        assertEquals(inviter.userId, me().inviter);
        assertTrue(backend.services().contains("g1/callback"));

        Heard again = new Heard();
        MLADSDK.getInstance().bindInvitation(params("code", inviter.userCode, "source", "share"), again);
        assertEquals("fail:已绑定过邀请码", again.waitLast());
    }

    /**
     * The text given to submitFeedback reaches the backend's first feedback record unchanged.
     */
    @Test
    public void feedbackIsSent() throws Exception {
        startAsGuest();
        Heard heard = new Heard();
        MLADSDK.getInstance().submitFeedback("闪退了", heard);
        assertEquals("ok", heard.waitLast());
        assertEquals("闪退了", backend.feedbacks().get(0).get("content"));
    }

    /**
     * The feedback screen opens from settings. Submit needs a checked option and then non-empty
     * text. The stored content is the chosen option's label, a newline, then the trimmed text: "
     * 很卡 " with row 1 gives "卡顿\n很卡".
     */
    @Test
    public void feedbackScreenFromSettingsNeedsAnOptionAndAText() throws Exception {
        startAsGuest();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_feedback).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        CustomerFeedbackActivity feedback = Robolectric.buildActivity(CustomerFeedbackActivity.class, started).setup().get();
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择反馈选项", ShadowToast.getTextOfLatestToast());

        RecyclerView options = feedback.findViewById(R.id.rcv_content);
        idle(() -> options.getChildCount() > 1);
        options.getChildAt(1).findViewById(R.id.cb_check).performClick();
        // a scroll hands row 1's holder to unchecked row 0, and back
        RecyclerView.Adapter adapter = options.getAdapter();
        // Rebinding row 1's holder to row 0 and back must keep row 1 checked, so the next submit
        // passes the option check and stops at the text check.
        adapter.bindViewHolder(options.getChildViewHolder(options.getChildAt(1)), 0);
        adapter.bindViewHolder(options.getChildViewHolder(options.getChildAt(1)), 1);
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_content)).setText(" 很卡 ");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertTrue(idle(feedback::isFinishing));
        assertEquals("卡顿\n很卡", backend.feedbacks().get(0).get("content"));
    }
}
