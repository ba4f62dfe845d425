package com.ml.mladsdk.listener;

import com.ml.mladsdk.MLADLoginParams;

/**
 * 自动登录监听
 */
public interface AutoLoginListener {
    //登录成功
    public void onSuccess(MLADLoginParams params);
    //登录失败
    public void onFail(String message);
}
