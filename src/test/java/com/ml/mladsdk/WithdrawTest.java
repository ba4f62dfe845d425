/*
 * Follows withdrawWithParams and WithdrawalActivity through account binding and cash-out. An
 * unbound guest is first shown a TipDialog whose submit starts a WeChat bind, and weChatAnswers
 * then delivers the code. A repeated request completes, and the backend records the withdrawal and
 * a g1/callback call. Further tests check that a bind whose request fails leaves the account
 * unbound, and that a refused amount shows only a tip. The last test covers the screen's bind
 * button, amount grid and retry after a pay/cash failure, which end in a success broadcast.
 */
package com.ml.mladsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.dialog.TipDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends UserTestCase {

    /**
     * Returns text only while the latest dialog is a showing TipDialog, so a dismissed or
     * different dialog reads as null and idle keeps waiting.
     */
    private static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof TipDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString() : null;
    }

    /**
     * Bound means bindInfo's WeChat value is non-empty. This needs a logged-in user, which
     * startAsGuest provides.
     */
    private static boolean weChatBound() {
        return !TextUtils.isEmpty(MLADSDK.getInstance().getUserParams().getData().getBindInfo().getWeChat());
    }

    @Test
    public void withdrawBindsWeChatFirstThenCashesOutThroughTheRoundTrip() throws Exception {
        startAsGuest();
        Heard unsupported = new Heard();
        // An unsupported gateway fails at once, because the listener already holds the message
        // with no wait.
        MLADSDK.getInstance().withdrawWithParams(params("money", "0.3", "cashId", "c1", "gateway", "UnionPay"), unsupported);
        assertEquals("fail:暂不支持UnionPay提现", unsupported.said.get(0));

        Heard heard = new Heard();
        Map<String, String> cash = params("money", "0.3", "cashId", "c1", "gateway", "WeChat", "extData", "{\"level\":3}");
        MLADSDK.getInstance().withdrawWithParams(cash, heard);
        // The tip is shown right after the call, without waiting, because the guest has no WeChat
        // bound.
        assertEquals("请先绑定账号后再尝试提现", tip());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        weChatAnswers("wx-code-3");
        assertTrue(idle(WithdrawTest::weChatBound));
        assertEquals("wx-openid-3", me().openId);
        // Binding does not go on to cash out, since the listener has heard nothing, so the request
        // must be sent again.
        assertTrue(heard.said.isEmpty());

        MLADSDK.getInstance().withdrawWithParams(cash, heard);
        // The backend records the money and the openId just bound for the withdrawal.
        assertTrue(heard.waitLast().contains("提现成功"));
        assertTrue(backend.services().contains("g1/callback"));
        assertEquals("0.3", backend.withdrawals().get(0).get("money"));
        assertEquals("wx-openid-3", backend.withdrawals().get(0).get("openId"));
    }

    @Test
    public void bindFromTheWithdrawTipOutlivesANetworkFailure() throws Exception {
        startAsGuest();
        MLADSDK.getInstance().withdrawWithParams(params("money", "0.3", "cashId", "c1", "gateway", "WeChat"), new Heard());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        // BASE_SERVER_URL is a static field, reassigned here to a local port so the bind request
        // fails.
        Constant.BASE_SERVER_URL = "http://127.0.0.1:1/g1"; // nothing listens there
        weChatAnswers("wx-code-7");
        settle();
        assertFalse(weChatBound());
    }

    @Test
    public void serverRefusalIsShownInATip() throws Exception {
        startAsGuest();
        MLADSDK.getInstance().bindAccount(new Heard());
        weChatAnswers("wx-code-6");
        assertTrue(idle(WithdrawTest::weChatBound));

        Heard heard = new Heard();
        // An amount of 0 is refused. The tip shows the refusal, the listener hears nothing and no
        // withdrawal is recorded.
        MLADSDK.getInstance().withdrawWithParams(params("money", "0", "cashId", "c0", "gateway", "WeChat"), heard);
        assertTrue(idle(() -> "提现金额有误".equals(tip())));
        assertTrue(heard.said.isEmpty());
        assertTrue(backend.withdrawals().isEmpty());
    }

    @Test
    public void withdrawalScreenBindsPicksAnAmountAndClosesOnSuccess() throws Exception {
        startAsGuest();
        WithdrawalActivity screen = Robolectric.buildActivity(WithdrawalActivity.class,
                new Intent().putExtra("data", centerData())).setup().get();
        assertEquals("1200", ((TextView) screen.findViewById(R.id.tv_my_amount)).getText().toString());

        // view_bind starts the WeChat bind, and once bound the ll_bing row is hidden.
        screen.findViewById(R.id.view_bind).performClick();
        weChatAnswers("wx-code-4");
        assertTrue(idle(() -> screen.findViewById(R.id.ll_bing).getVisibility() == View.GONE));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("wx-openid-4", me().openId);

        screen.findViewById(R.id.btn_withdraw).performClick();
        // Without a chosen amount the button only shows a toast.
        assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());
        RecyclerView grid = screen.findViewById(R.id.rcv_content);
        // idle's result is not asserted, so if the grid has fewer than two children, getChildAt(1)
        // returns null and the click below throws.
        idle(() -> grid.getChildCount() == 2);
        // The second item is the entry with amount 1 and cashId c2, in centerData's order.
        grid.getChildAt(1).findViewById(R.id.ll_content).performClick();

        // Only the next pay/cash call fails. The tip shows the busy text and the screen stays
        // open, so the same button can be pressed again.
        backend.failNext("pay/cash");
        screen.findViewById(R.id.btn_withdraw).performClick();
        assertTrue(idle(() -> "服务器繁忙,请稍后再试".equals(tip())));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();

        List<String> sent = new ArrayList<>();
        // Registered before the successful attempt so the withdrawal_success type sent on
        // SEND_ACTION is caught before the screen finishes.
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("type"));
            }
        }, new IntentFilter(Constant.SEND_ACTION));
        screen.findViewById(R.id.btn_withdraw).performClick();
        assertTrue(idle(screen::isFinishing));
        assertTrue(sent.contains("withdrawal_success"));
        assertEquals("c2", backend.withdrawals().get(0).get("cashId"));
    }
}
