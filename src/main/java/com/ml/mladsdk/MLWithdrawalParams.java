/*
 * Bundles what the user center and the withdrawal screen display: the ad slot name, the
 * instructions text, an opaque pass-through string, the cashout options and the current coin and
 * money amounts. Every field type is a String, a List or a Serializable holder, which lets the
 * whole object be written as one intent extra.
 */
package com.ml.mladsdk;

import com.ml.mladsdk.config.CurrentCoinDict;
import com.ml.mladsdk.config.CurrentMoneyDict;
import com.ml.mladsdk.config.DataBean;

import java.io.Serializable;
import java.util.List;

/**
 * What the user center and the withdrawal screen show. It travels as the intent extra "data", so
 * it and everything it holds are Serializable.
 */
public class MLWithdrawalParams implements Serializable {
    /**
     * Passed through as a name only; nothing here checks that such an ad slot exists.
     */
    private String adName;                      // 个人中心广告位
    private String withdrawalInstructions;      // 提现说明
    private String extData;                     // 提现透传参数
    /**
     * The List instance set here must itself be serializable, such as an ArrayList, or writing
     * this object into the intent fails.
     */
    private List<DataBean> cashoutList;         // 提现金额列表
    private CurrentCoinDict currentCoinDict;    // 当前金币
    private CurrentMoneyDict currentMoneyDict;  // 当前余额

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getWithdrawalInstructions() {
        return withdrawalInstructions;
    }

    public void setWithdrawalInstructions(String withdrawalInstructions) {
        this.withdrawalInstructions = withdrawalInstructions;
    }

    /**
     * There is no setter for extData in this class.
     */
    public String getExtData() {
        return extData;
    }

    public List<DataBean> getCashoutList() {
        return cashoutList;
    }

    public void setCashoutList(List<DataBean> cashoutList) {
        this.cashoutList = cashoutList;
    }

    public CurrentCoinDict getCurrentCoinDict() {
        return currentCoinDict;
    }

    public void setCurrentCoinDict(CurrentCoinDict currentCoinDict) {
        this.currentCoinDict = currentCoinDict;
    }

    public CurrentMoneyDict getCurrentMoneyDict() {
        return currentMoneyDict;
    }

    public void setCurrentMoneyDict(CurrentMoneyDict currentMoneyDict) {
        this.currentMoneyDict = currentMoneyDict;
    }
}
