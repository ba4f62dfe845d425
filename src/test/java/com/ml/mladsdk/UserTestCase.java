/*
 * Shared setup for the user-facing tests. startAsGuest brings a guest in, and weChatAnswers hands
 * WXEntryActivity an auth code. params and centerData build the inputs the game passes, and Heard
 * turns listener calls into strings. me reads back the first backend user, which holds only after
 * startAsGuest.
 */
package com.ml.mladsdk;

import static org.junit.Assert.assertTrue;


import com.ml.backend.BackendServices;
import com.ml.mladsdk.config.CurrentCoinDict;
import com.ml.mladsdk.config.CurrentMoneyDict;
import com.ml.mladsdk.config.DataBean;
import com.ml.mladsdk.listener.BindInvitationListener;
import com.ml.mladsdk.listener.BindListener;
import com.ml.mladsdk.listener.UploadFeedBackListener;
import com.ml.mladsdk.listener.UploadListener;
import com.ml.mladsdk.listener.WithdrawalCallBackListener;
import com.ml.template.WXEntryActivity;
import com.ml.testing.AppTestCase;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/** The app started and a guest logged in; WeChat's sign-in answer as WXEntryActivity gets it. */
public abstract class UserTestCase extends AppTestCase {

    /**
     * Passes an empty listener and judges readiness by getUserParams turning non-null. The
     * assertion fails the test if idle gives up first.
     */
    protected void startAsGuest() throws Exception {
        startApp();
        MLADSDK.getInstance().login(0, params -> { });
        assertTrue(idle(() -> MLADSDK.getInstance().getUserParams() != null));
    }

    /** WeChat hands the auth code to WXEntryActivity, which broadcasts it. */
    public static void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        // A fresh activity is built for each answer because onResp finishes the entry it is
        // delivered to.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    /**
     * Reads the arguments as key, value pairs, and a repeated key keeps the later value. For
     * example, params("money", "0.3", "cashId", "c1") gives {money=0.3, cashId=c1}. An odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    public static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** The guest that startAsGuest logged in, as the backend keeps it. */
    protected BackendServices.User me() {
        return backend.users().get(0);
    }

    /** What the game hands the user center: two amounts, 1200 金币 and 3.50 元. */
    public static MLWithdrawalParams centerData() {
        List<DataBean> amounts = new ArrayList<>();
        // Makes two cash-out entries, 0.3 with cashId c1 and 1 with cashId c2, each named by its
        // amount plus 元. WithdrawTest picks the second grid item and expects c2.
        for (String[] a : Arrays.asList(new String[]{"0.3", "c1"}, new String[]{"1", "c2"})) {
            DataBean bean = new DataBean();
            bean.setAmount(a[0]);
            bean.setCashId(a[1]);
            bean.setName(a[0] + "元");
            bean.setDesc("");
            bean.setMark("");
            amounts.add(bean);
        }
        CurrentCoinDict coin = new CurrentCoinDict();
        coin.setCoinName("金币");
        coin.setCoinAmount("1200");
        CurrentMoneyDict money = new CurrentMoneyDict();
        money.setMoneyName("余额");
        money.setMoneyAmount("3.50");
        MLWithdrawalParams params = new MLWithdrawalParams();
        params.setAdName("usercenter");
        params.setCashoutList(amounts);
        params.setCurrentCoinDict(coin);
        params.setCurrentMoneyDict(money);
        return params;
    }

    /** Records what the SDK tells a listener: "ok", "ok:text" or "fail:text". */
    public static class Heard implements UploadListener, BindListener, BindInvitationListener,
            WithdrawalCallBackListener, UploadFeedBackListener {
        public final List<String> said = new ArrayList<>();

        /**
         * onFail and onError both record "fail:", so a test need not know which of them the SDK
         * calls.
         */
        public void onSuccess() { said.add("ok"); }
        public void onSuccess(String text) { said.add("ok:" + text); }
        public void onFail(String text) { said.add("fail:" + text); }
        public void onError(String text) { said.add("fail:" + text); }

        /**
         * idle's result is ignored, so an empty list after the wait yields null instead of an
         * exception and the caller's assertion reports it.
         */
        public String waitLast() throws InterruptedException {
            idle(() -> !said.isEmpty());
            return said.isEmpty() ? null : said.get(said.size() - 1);
        }
    }
}
