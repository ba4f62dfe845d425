/*
 * Exchange result callback: onError gets an error text and onSuccess a message.
 */
package com.ml.mladsdk.listener;

public interface WithdrawalCallBackListener {

    //兑换失败
    public void onError(String err);
    //兑换成功
    public void onSuccess(String message);
}
