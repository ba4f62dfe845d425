package com.ml.template;

import android.app.Activity;

import com.ml.mladsdk.MLADSDK;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Starts the WeChat auth request. The answer arrives in WXEntryActivity, which broadcasts the code
 * (WECHAT_AUTH_ACTION) to MLADSDK's WeChat receiver; what the code is used for (login or bind) is
 * decided there by the login type set before this call.
 */
public class TemplateLauncher {

    public static void launch(Activity activity) {
        String appId = MLADSDK.getInstance().getInitParams().getData().getChannelSet().getWeChat().getAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }
}
