/*
 * Callback pair that an ad share reports to: success or failure, with no details.
 */
package com.ml.mladsdk.listener;

public interface AdShareListener {
    //广告分享成功
    public void onSuccess();
    //广告分享失败
    public void onFail();
}
