/*
 * Handles WeChat responses the same way as the base activity, but keeps no state between intents.
 * onCreate builds an IWXAPI from the SDK's WeChat app id and lets it dispatch the launching intent
 * to onResp. onResp sends a local broadcast and finishes: the authorization code for a login,
 * share success, or share fail for any error code. The api object lives only inside initWxApi and
 * the class overrides no onNewIntent, so only the intent that created the activity is handled.
 */
package com.ml.template;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.R;
import com.ml.mladsdk.config.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        initWxApi();
    }

    @Override
    public void onReq (BaseReq baseReq) {
    }

    @Override
    public void onResp (BaseResp baseResp) {
        // Every failure code reports a share failure, even for login, and closes the activity.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Intent deniedIntent=new Intent();
                deniedIntent.setAction(Constant.WECHAT_SHARE_FAIL_ACTION);
                LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(deniedIntent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            default:
                Intent failIntent=new Intent();
                failIntent.setAction(Constant.WECHAT_SHARE_FAIL_ACTION);
                LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(failIntent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Login results arrive as SendAuth.Resp; every other successful response counts as
                // a share.
                if (baseResp instanceof SendAuth.Resp) {
                    // 获取授权时回调
                    String code = ((SendAuth.Resp) baseResp).code;
                    Intent authIntent=new Intent();
                    authIntent.setAction(Constant.WECHAT_AUTH_ACTION);
                    // Receivers must read the code under this exact key, WeChatCode.
                    authIntent.putExtra("WeChatCode",code);
                    LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(authIntent);
                    finish();
                }else {
                    // 分享的回调
                    Intent shareIntent=new Intent();
                    shareIntent.setAction(Constant.WECHAT_SHARE_SUCCESS_ACTION);
                    LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(shareIntent);
                    finish();
                }
                break;
        }
    }

    private void initWxApi () {
        // The app id comes from MLADSDK's init parameters, so the SDK must be initialized before
        // WeChat opens this activity.
        String appId= MLADSDK.getInstance().getInitParams().getData().getChannelSet().getWeChat().getAppId();
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, appId, true);
        // Dispatches the launching intent, which leads to onReq or onResp on this activity.
        wxApi.handleIntent(getIntent(), this);
    }
}
