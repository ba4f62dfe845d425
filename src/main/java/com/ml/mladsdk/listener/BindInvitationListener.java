package com.ml.mladsdk.listener;

/**
 * 绑定邀请监听
 */
public interface BindInvitationListener {
    //绑定成功
    public void onSuccess(String userId);
    //绑定失败
    public void onFail(String message);
}
