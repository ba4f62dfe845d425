/*
 * Follows the launcher start from beginning to end. It covers init against the backend, the
 * LocalLoginActivity requested for result, and the WeChat auth broadcast receiver that init
 * registers and destroy removes. It also covers the retry dialog after a failed init and the
 * one-key login result that ends as a cc.LoginCallback script. backend.services() lists the
 * endpoints called, in order, and each test uses it to prove what was and was not requested.
 */
package com.solnomex.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.MLAdCenterSDK;
import com.ml.mladsdk.config.Constant;
import com.ml.testing.AppTestCase;
import com.ml.utils.PhoneIUtils;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestCase {


    @Test
    public void startInitsAgainstTheBackendShowsTheLoginScreenAndReleasesOnDestroy() throws Exception {
        AppActivity activity = startApp();

        assertNotNull(MLADSDK.getInstance().getInitParams());
        assertFalse(PhoneIUtils.getOaid().isEmpty());
        assertEquals(LocalLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The WeChat receiver is registered by init and gone after the activity is destroyed.
        Intent auth = new Intent(Constant.WECHAT_AUTH_ACTION).putExtra("WeChatCode", "wx-code-7");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(auth);
        // The receiver passes the WeChat code on to a user/login call.
        assertTrue(idle(() -> backend.services().contains("user/login")));
        app.destroy();
        // Called with nulls after destroy. The broadcast sent next must still cause no user/login,
        // which the final list checks.
        MLAdCenterSDK.init(null, null);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(auth);
        settle();
        // Only one user/login appears, so the second broadcast found no receiver.
        assertEquals(List.of("app/init", "user/login"), backend.services());
    }

    @Test
    public void initFailureShowsTheRetryDialogAndItsSubmitInitsAgain() throws Exception {
        // Only the first app/init fails, and the retry's call succeeds.
        backend.failNext("app/init");
        // This test builds the activity itself instead of calling startApp, which would answer the
        // request, so READ_PHONE_STATE is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app = Robolectric.buildActivity(AppActivity.class).setup();

        assertTrue(idle(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("初始化失败,请重试", ((TextView) dialog.findViewById(com.ml.mladsdk.R.id.tv_desc)).getText().toString());
        dialog.findViewById(com.ml.mladsdk.R.id.tv_submit).performClick();
        assertTrue(idle(() -> MLADSDK.getInstance().getInitParams() != null));
        // Two app/init calls: the failed one and the one started by the dialog's submit.
        assertEquals(List.of("app/init", "app/init"), backend.services());
    }

    @Test
    public void oneKeyLoginOnTheLoginScreenReachesTheScriptWithTheSharedIds() throws Exception {
        AppActivity activity = startApp();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        LocalLoginActivity login = Robolectric.buildActivity(LocalLoginActivity.class, request).setup().get();

        login.findViewById(com.youmeng.fqzj.R.id.btn_login).performClick();
        assertTrue(idle(login::isFinishing));
        ShadowActivity result = shadowOf(login);
        // The shared id and source are set before the result arrives. They become the last two
        // arguments of the login script.
        AdsHelper.SetSharedUserId("10099");
        AdsHelper.SetSharedSource("invite");
        // Delivers the login activity's result to the launcher, as the system would when the
        // screen returns.
        shadowOf(activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
        idle(() -> !Cocos2dxJavascriptJavaBridge.getScripts().isEmpty());

        String sign = result.getResultIntent().getStringExtra("resultSign");
        String userResult = result.getResultIntent().getStringExtra("userResult");
        // The script quotes its arguments, so the quotes in the user JSON are escaped with
        // backslashes.
        assertEquals(List.of("cc.LoginCallback(\"" + sign + "\",\"" + userResult.replace("\"", "\\\"") + "\",\"10099\",\"invite\")"),
                Cocos2dxJavascriptJavaBridge.getScripts());
        // AdsHelper.userId ends up as the userId the backend created for this login.
        assertEquals(backend.users().get(0).userId, AdsHelper.userId);
    }
}
