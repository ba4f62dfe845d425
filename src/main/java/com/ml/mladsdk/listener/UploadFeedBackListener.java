package com.ml.mladsdk.listener;

/**
 * 上传反馈监听
 */
public interface UploadFeedBackListener {
    //成功
    public void onSuccess();
    //失败
    public void onFail(String error);
}
