/*
 * Tests sharing to WeChat from the script bridge (MyCenterHelper, AdsHelper) and from
 * MLAdCenterSDK. With no WeChat app under Robolectric, the OpenSDK's sendReq stops at its
 * signature check and logs it. Counting those log lines therefore counts the requests that got
 * past the SDK's own checks. WeChat's answers are delivered to WXEntryActivity or WXBaseActivity
 * through onResp and must become cc.ShareCallback scripts and toasts. One test decodes the
 * composed poster with ZXing to show its QR code stays readable.
 */
package com.ml.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.MLAdCenterSDK;
import com.ml.mladsdk.MLShareParams;
import com.ml.testing.AppTestCase;
import com.solnomex.cocossdk.AdsHelper;
import com.solnomex.cocossdk.MyCenterHelper;
import com.solnomex.cocossdk.QRCodeUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestCase {

    /**
     * A share request as the script passes it. Its qrcode, count and pid_count values are the same
     * ones the poster test hands QRCodeUtil directly.
     */
    private static final String SHARE_JSON = "{\"share_type\":3,\"title\":\"拼图\",\"content\":\"送你\","
            + "\"qrcode\":\"https://127.0.0.1/invite/ABC123\",\"count\":2,\"pid_count\":\"7\"}";

    /**
     * Requests that reached the OpenSDK's sendReq: without the WeChat app it stops at its
     * signature check and logs so.
     */
    private static long sentRequests() {
        // Matches both tag and message prefix, so other lines under the tag are not counted.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.startsWith("sendReq failed for wechat app signature")).count();
    }

    private static boolean scriptSent(String script) {
        return Cocos2dxJavascriptJavaBridge.getScripts().contains(script);
    }

    @Test
    public void shareToFriendReachesTheOpenSdkAndWeChatsAnswerReachesTheScript() throws Exception {
        startApp();
        MyCenterHelper.ShareToFriend(SHARE_JSON);

        assertEquals(1, sentRequests());

        // WeChat answers a share through its entry activity: ERR_OK, then a cancel.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A new SendMessageToWX.Resp has errCode 0, which is ERR_OK, so this is a successful
        // share.
        entry.onResp(new SendMessageToWX.Resp());
        assertTrue(idle(() -> scriptSent("cc.ShareCallback( \"1\")")));
        assertTrue(entry.isFinishing());
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());

        MyCenterHelper.ShareToFriend(SHARE_JSON);
        SendMessageToWX.Resp cancel = new SendMessageToWX.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancel delivered to WXBaseActivity must produce callback "0" and the failure toast.
        WXBaseActivity base = Robolectric.buildActivity(WXBaseActivity.class).setup().get();
        base.onResp(cancel);
        assertTrue(idle(() -> scriptSent("cc.ShareCallback( \"0\")")));
        assertEquals("赠送失败", ShadowToast.getTextOfLatestToast());

        // any other error code fails the share too, and closes either entry
        SendMessageToWX.Resp failed = new SendMessageToWX.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(failed);
        base = Robolectric.buildActivity(WXBaseActivity.class).setup().get();
        base.onResp(failed);
        assertTrue(entry.isFinishing() && base.isFinishing());
        // Three failure callbacks in all: the cancel, plus ERR_SENT_FAILED given once to each
        // activity.
        assertTrue(idle(() -> Cocos2dxJavascriptJavaBridge.getScripts().stream()
                .filter("cc.ShareCallback( \"0\")"::equals).count() == 3));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAvatarThatIsNoImageIsSharedAsTheDefaultHead() throws Exception {
        startApp();
        // The avatar URL points at the backend's notice page, which is not an image, yet the share
        // must still reach sendReq. avatar is static, hence the reset in finally.
        AdsHelper.avatar = backend.url() + "/notice";
        try {
            MyCenterHelper.ShareToFriend(SHARE_JSON);
        } finally {
            AdsHelper.avatar = null;
        }
        assertEquals(1, sentRequests());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSharePosterCarriesAReadableQrCode() throws Exception {
        // Made as MyCenterHelper.ShareBitmap makes it, over the app's invite art.
        Bitmap art = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                com.youmeng.fqzj.R.drawable.pintu_invite);
        // The QR side is 175/750 of the art's width, so art 750 px wide gives 175 px. Multiplying
        // before dividing keeps integer math from losing the fraction first.
        int side = art.getWidth() * 175 / 750;
        Bitmap qr = QRCodeUtil.createQRCodeBitmap("https://127.0.0.1/invite/ABC123", side, side, "UTF-8", "H", "0",
                Color.BLACK, Color.WHITE);
        // A blank 65x65 bitmap takes the avatar's place, and the poster's height must equal the
        // art's.
        Bitmap poster = QRCodeUtil.CompositeBitmap(art, qr, Bitmap.createBitmap(65, 65, Bitmap.Config.ARGB_8888),
                "玩家", 2, "7", "赠送拼图");

        int w = poster.getWidth();
        int h = poster.getHeight();
        assertEquals(art.getHeight(), h);
        int[] pixels = new int[w * h];
        poster.getPixels(pixels, 0, w, 0, 0, w, h);
        // RGBLuminanceSource reads the ARGB pixels, and TRY_HARDER makes QRCodeReader search more
        // thoroughly among the surrounding art.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("https://127.0.0.1/invite/ABC123",
                new QRCodeReader().decode(image, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText());
    }

    @Test
    public void linkSharesNeedALoginThenEveryTypeReachesTheOpenSdk() throws Exception {
        startApp();
        MLShareParams params = new MLShareParams();
        params.setTitle("标题");
        params.setContent("内容");
        params.setThumb(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        params.setPic(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));

        // Before login, type 1 only shows a toast and type 2 sends nothing, so the count stays at
        // zero.
        MLAdCenterSDK.shareToWechat(1, params, null);
        assertEquals("请登录后分享", ShadowToast.getTextOfLatestToast());
        MLAdCenterSDK.shareToWechat(2, params, null);
        assertEquals(0, sentRequests());

        MLAdCenterSDK.login(0, p -> { });
        assertTrue(idle(() -> MLADSDK.getInstance().getUserParams() != null));
        // After login, each of types 1 to 4 reaches sendReq once, giving four log lines.
        for (int type = 1; type <= 4; type++) {
            MLAdCenterSDK.shareToWechat(type, params, null);
        }
        assertEquals(4, sentRequests());
    }

    @Test
    public void scriptSideShareCallsReachTheScript() throws Exception {
        startApp();
        // The double quote must be escaped in the script, so the game receives the text a"b
        // intact.
        AdsHelper.PingTuShareCallback("a\"b");
        AdsHelper.switchLogin();
        AdsHelper.Log("7", "x");
        assertTrue(idle(() -> scriptSent("cc.PingTuReceiveGift(\"a\\\"b\")") && scriptSent("cc.switchLogin()")));
        // AdsHelper.Log writes an INFO line ending with the id and the content.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.INFO && l.msg.endsWith("id:7 content:x")));
    }
}
