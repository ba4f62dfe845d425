/*
 * Drives the SDK's login paths under Robolectric against the backend object that AppTestCase
 * supplies. The paths covered are guest login from the script bridge, login answers that call for
 * a real-name, phone, notice or error screen, WeChat login through its entry activities, and token
 * refresh with auto login. Each test starts the app and triggers a login. It then waits with idle
 * until a dialog, started activity, broadcast or listener call appears, and checks the ordered
 * list of services the backend saw. answerWechat delivers an auth answer the way the WeChat app's
 * reply arrives, and loginView finds the floating login view among the window's decor children.
 */
package com.ml.mladsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.dialog.BingDialog;
import com.ml.mladsdk.dialog.VerifiedDialog;
import com.ml.mladsdk.listener.AutoLoginListener;
import com.ml.template.WXBaseActivity;
import com.ml.template.WXEntryActivity;
import com.ml.testing.AppTestCase;
import com.solnomex.cocossdk.AdsHelper;
import com.solnomex.cocossdk.AppActivity;
import com.solnomex.cocossdk.LocalLoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

    /**
     * Receives each MLADLoginParams a login listener is given. Tests compare its size to know a
     * login completed, so the count grows across all the logins within one test.
     */
    private final List<MLADLoginParams> logins = new ArrayList<>();


    @Test
    public void guestLoginFromTheScriptAsksForInitFirstThenSendsLoginCallback() throws Exception {
        // Built directly instead of through startApp, so the permission request is still pending
        // and the SDK has no init params when AdsHelper.Login runs.
        app = Robolectric.buildActivity(AppActivity.class).setup();
        AdsHelper.Login();
        assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());

        // Refused permissions still init.
        ShadowActivity.PermissionsRequest request = shadowOf(app.get()).getLastRequestedPermission();
        // Answers the pending permission request with -1 (PERMISSION_DENIED) for each entry. The
        // next assertion requires init params to appear anyway.
        app.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1});
        assertTrue(idle(() -> MLADSDK.getInstance().getInitParams() != null));
        AdsHelper.OneKeyLogin();
        // The login result reaches the game as a script queued on Cocos2dxJavascriptJavaBridge,
        // and the first queued script must be a cc.LoginCallback call with a string argument.
        assertTrue(idle(() -> !Cocos2dxJavascriptJavaBridge.getScripts().isEmpty()));
        assertTrue(Cocos2dxJavascriptJavaBridge.getScripts().get(0).startsWith("cc.LoginCallback(\""));
        // Ties the script callback to the account, because AdsHelper.userId must equal the first
        // user the backend created.
        assertEquals(backend.users().get(0).userId, AdsHelper.userId);
    }

    @Test
    public void loginAnswersRealnamePhoneNoticeAndErrorWithTheirScreens() throws Exception {
        AppActivity activity = startApp();
        // With requireRealname set, the login answer must bring up VerifiedDialog rather than
        // calling the listener.
        backend.set("requireRealname", "true");
        MLADSDK.getInstance().loginAsGuest(logins::add);
        assertTrue(idle(() -> ShadowDialog.getLatestDialog() instanceof VerifiedDialog));
        VerifiedDialog verified = (VerifiedDialog) ShadowDialog.getLatestDialog();
        ((EditText) verified.findViewById(R.id.et_name)).setText("张三");
        ((EditText) verified.findViewById(R.id.et_id_card)).setText("11010119900307001X");
        // Submitting calls user/realname and then logs in again, which is why user/login appears
        // twice in the service list below.
        verified.findViewById(R.id.btn_submit).performClick();
        assertTrue(idle(() -> logins.size() == 1));
        assertEquals(List.of("app/init", "user/login", "user/realname", "user/login"), backend.services());

        backend.set("requirePhone", "true");
        MLADSDK.getInstance().login(0, logins::add);
        assertTrue(idle(() -> ShadowDialog.getLatestDialog() instanceof BingDialog));

        backend.set("requirePhone", "false");
        backend.set("requireNotice", "true");
        // startApp leaves started activities queued (the WeChat test reads one of them), so this
        // is cleared to make the next started activity the notice page.
        shadowOf(activity).clearNextStartedActivities();
        MLADSDK.getInstance().login(0, logins::add);
        assertTrue(idle(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The notice opens TextActivity with the backend's /notice URL in the url extra.
        assertEquals(TextActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(backend.url() + "/notice", page.getStringExtra("url"));

        // failNext fails only the next user/login call. The phone and notice logins added nothing
        // to logins, so reaching two means the click on the error dialog's tv_submit led to a
        // completed login.
        backend.failNext("user/login");
        MLADSDK.getInstance().login(0, logins::add);
        assertTrue(idle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        assertTrue(idle(() -> logins.size() == 2));
    }

    @Test
    public void wechatLoginOnTheLoginScreenGoesThroughWechatAndCancelReportsFailure() throws Exception {
        AppActivity activity = startApp();
        // startApp's activity has started LocalLoginActivity for a result, and building it from
        // that intent lets its result code be checked.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        LocalLoginActivity login = Robolectric.buildActivity(LocalLoginActivity.class, request).setup().get();
        // The button id comes from the game package's R class, not the SDK's.
        login.findViewById(com.youmeng.fqzj.R.id.btn_wechat_login).performClick();

        // ERR_OK with a code completes the login, and the test expects the backend's first user to
        // carry wx-openid-1 for wx-code-1.
        WXEntryActivity entry = answerWechat(WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, "wx-code-1");
        assertTrue(entry.isFinishing());
        assertTrue(idle(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("wx-openid-1", backend.users().get(0).openId);
        assertEquals("第三方登录成功", ShadowToast.getTextOfLatestToast());

        List<String> fails = new ArrayList<>();
        // Registered after the successful login, so only the cancel below is counted.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fails.add(intent.getAction());
            }
        }, new IntentFilter(Constant.WECHAT_SHARE_FAIL_ACTION));
        // The cancel goes to WXBaseActivity and makes no backend call, so the service list stays
        // at init and the one login.
        answerWechat(WXBaseActivity.class, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(idle(() -> fails.size() == 1));
        assertEquals(List.of("app/init", "user/login"), backend.services());
    }

    @Test
    public void loginWithDefaultLogsInAsGuestThenRefreshesTheKeptToken() throws Exception {
        startApp();
        List<MLADLoginParams> refreshed = new ArrayList<>();
        // No token is kept yet, so this call logs in as a guest through user/login. The second
        // call and autoLogin each go through user/refresh, as the service list shows.
        MLADSDK.getInstance().loginWithDefault(logins::add);
        assertTrue(idle(() -> logins.size() == 1));
        MLADSDK.getInstance().loginWithDefault(refreshed::add);
        assertTrue(idle(() -> refreshed.size() == 1));

        List<String> auto = new ArrayList<>();
        MLADSDK.getInstance().autoLogin(autoLogin(auto));
        assertTrue(idle(() -> auto.size() == 1));
        assertEquals(List.of("ok"), auto);
        assertEquals(List.of("app/init", "user/login", "user/refresh", "user/refresh"), backend.services());
    }

    @Test
    public void withoutTokenOrFlag8LoginWithDefaultShowsTheFloatingViewUntilWechatLogin() throws Exception {
        // With flag 0 from the backend and no kept token, autoLogin fails with the expected
        // message. loginWithDefault then shows LoginKuyouView instead of logging in as a guest.
        backend.set("flag", "0");
        AppActivity activity = startApp();
        List<String> auto = new ArrayList<>();
        MLADSDK.getInstance().autoLogin(autoLogin(auto));
        assertTrue(idle(() -> auto.size() == 1));
        assertEquals(List.of("请先登录"), auto);

        MLADSDK.getInstance().loginWithDefault(logins::add);
        LoginKuyouView view = loginView(activity);
        view.findViewById(R.id.btn_wechat_login).performClick();
        answerWechat(WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, "wx-code-2");
        assertTrue(idle(() -> logins.size() == 1));
        // The view must be gone from the decor once the WeChat login completes.
        assertNull(loginView(activity));
        assertEquals("wx-openid-2", backend.users().get(0).openId);
    }

    /** WeChat's answer to the auth request, delivered to its entry activity. */
    private static <T extends Activity> T answerWechat(Class<T> type, int errCode, String code) {
        T entry = Robolectric.buildActivity(type).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        ((com.tencent.mm.opensdk.openapi.IWXAPIEventHandler) entry).onResp(resp);
        return entry;
    }

    private static AutoLoginListener autoLogin(List<String> outcomes) {
        // Records "ok" for success and the failure message itself otherwise, so outcomes compare
        // against a plain list of strings.
        return new AutoLoginListener() {
            @Override
            public void onSuccess(MLADLoginParams params) {
                outcomes.add("ok");
            }

            @Override
            public void onFail(String message) {
                outcomes.add(message);
            }
        };
    }

    /**
     * Scans only the decor view's direct children, and returns null when no LoginKuyouView is
     * there, which the last test asserts after login.
     */
    private static LoginKuyouView loginView(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof LoginKuyouView) return (LoginKuyouView) child;
        }
        return null;
    }
}
