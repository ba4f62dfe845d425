/*
 * Receives WeChat pay results. onCreate builds an IWXAPI from the SDK's WeChat app id and
 * dispatches the launching intent, and onNewIntent dispatches later ones. onResp logs the error
 * code of pay responses and closes the activity. No broadcast or callback carries the result
 * further.
 */
package com.ml.template;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Kept as a field so onNewIntent can reuse the instance made in onCreate.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);
        initWxApi();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp (BaseResp resp) {
        //支付结果回调
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Log.e("WXPayEntry" ,"errCode=" + resp.errCode);
            } else {
                Log.e("WXPayEntry" , "errCode=" + resp.errCode);
            }
        }
        // Finishes for every response type and error code, so the activity never stays open after
        // a result.
        finish();
    }

    private void initWxApi () {
        String appId= MLADSDK.getInstance().getInitParams().getData().getChannelSet().getWeChat().getAppId();
        wxApi = WXAPIFactory.createWXAPI(this, appId, true);
        wxApi.handleIntent(getIntent(), this);
    }

}
