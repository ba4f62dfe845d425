/*
 * Receives WeChat SDK responses, turns each into a local broadcast and then closes itself.
 * onCreate builds the IWXAPI from the SDK's WeChat app id and hands it the launching intent, and
 * onNewIntent hands later intents to the same object, so both paths end in onResp. onResp picks
 * the broadcast action from the error code and the response type: an authorization code for a
 * login, share success, or share fail for any error. The wxApi field must be set in onCreate
 * before onNewIntent can use it.
 */
package com.ml.template;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.lang.ref.WeakReference;

public class WXBaseActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Kept as a field so onNewIntent can reuse the instance created in onCreate.
     */
    private IWXAPI wxApi;

    /**
     * Created in initWxApi; because it holds only a weak reference, it does not keep this activity
     * alive.
     */
    private MessageHandler handler;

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
        // Denial, cancel and every other error code send the share-fail action, even for a login
        // request, and close the activity.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Intent deniedIntent=new Intent();
                deniedIntent.setAction(Constant.WECHAT_SHARE_FAIL_ACTION);
                LocalBroadcastManager.getInstance(WXBaseActivity.this).sendBroadcast(deniedIntent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            default:
                Intent failIntent=new Intent();
                failIntent.setAction(Constant.WECHAT_SHARE_FAIL_ACTION);
                LocalBroadcastManager.getInstance(WXBaseActivity.this).sendBroadcast(failIntent);
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // A SendAuth.Resp marks a login request; any other successful response is treated
                // as a share.
                if (baseResp instanceof SendAuth.Resp) {
                    // 获取授权时回调
                    String code = ((SendAuth.Resp) baseResp).code;
                    Intent authIntent=new Intent();
                    authIntent.setAction(Constant.WECHAT_AUTH_ACTION);
                    // Receivers must read the code under this exact key, WeChatCode.
                    authIntent.putExtra("WeChatCode",code);
                    LocalBroadcastManager.getInstance(WXBaseActivity.this).sendBroadcast(authIntent);
                    finish();
                }else {
                    // 分享的回调
                    Intent shareIntent=new Intent();
                    shareIntent.setAction(Constant.WECHAT_SHARE_SUCCESS_ACTION);
                    LocalBroadcastManager.getInstance(WXBaseActivity.this).sendBroadcast(shareIntent);
                    finish();
                }
                break;
        }
    }

    private void initWxApi () {
        // The app id is read through MLADSDK's init parameters, so the SDK has to be initialized
        // before WeChat starts this activity.
        String appId= MLADSDK.getInstance().getInitParams().getData().getChannelSet().getWeChat().getAppId();
        // The final true asks the WeChat SDK to check the app signature.
        wxApi = WXAPIFactory.createWXAPI(this, appId, true);
        handler = new MessageHandler(this);
        // Dispatches the launching intent, and the SDK calls onReq or onResp on this activity with
        // the result.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    private static class MessageHandler extends Handler {
        private final WeakReference<WXBaseActivity> activityRef;

        public MessageHandler (WXBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage (Message msg) {

            switch (msg.what) {
            }
        }
    }

}
