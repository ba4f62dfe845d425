package com.ml.mladsdk.listener;

/**
 * 绑定监听
 */
public interface BindListener {
    //绑定成功
    public void onSuccess();
    //绑定失败
    public void onFail(String message);
}
