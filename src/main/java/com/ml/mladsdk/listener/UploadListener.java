package com.ml.mladsdk.listener;

/**
 * 上传监听
 */
public interface UploadListener {
    //上传成功
    public void onSuccess(String imgUrl);
    //上传失败
    public void onFail(String message);
}
