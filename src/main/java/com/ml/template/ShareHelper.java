/*
 * Builds WeChat share requests for a link or an image and sends them to the chat scene or the
 * timeline scene. The four public methods only choose the message kind and the scene; shareLink
 * and shareImage build the WXMediaMessage, and send reads the WeChat app id from the SDK's init
 * params, registers it and dispatches the request.
 */
package com.ml.template;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ml.mladsdk.MLADSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat share calls. The result comes back through WXEntryActivity as a share success or failure
 * broadcast.
 */
public class ShareHelper {

    /**
     * Session is the chat scene, where the user picks a contact or group to share with.
     */
    public static void shareLinkToSession(Activity activity, String title, String url, String content, Bitmap thumb) {
        shareLink(activity, title, url, content, thumb, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Timeline posts to the user's moments feed instead of a chat.
     */
    public static void shareLinkToTimeline(Activity activity, String title, String url, String content, Bitmap thumb) {
        shareLink(activity, title, url, content, thumb, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareImageToTimeline(Activity activity, Bitmap pic) {
        shareImage(activity, pic, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareImageToSession(Activity activity, Bitmap pic) {
        shareImage(activity, pic, SendMessageToWX.Req.WXSceneSession);
    }

    private static void shareLink(Activity activity, String title, String url, String content, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The url is the page the shared card opens when tapped.
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        // setThumbImage stores the bitmap's bytes as thumbData.
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        send(activity, msg, scene);
    }

    private static void shareImage(Activity activity, Bitmap pic, int scene) {
        // The image is wrapped as-is; no thumbnail is set for image shares.
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(pic));
        send(activity, msg, scene);
    }

    private static void send(Activity activity, WXMediaMessage msg, int scene) {
        // Every getter in this chain must return non-null, so sharing only works after the SDK's
        // init params have loaded; otherwise a NullPointerException is thrown here.
        String appId = MLADSDK.getInstance().getInitParams().getData().getChannelSet().getWeChat().getAppId();
        // The true argument asks the WeChat SDK to check the app signature.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        // The app id is registered on every send, so no earlier registration is needed.
        api.registerApp(appId);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds labels the request; two sends within the same
        // millisecond get the same transaction value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
