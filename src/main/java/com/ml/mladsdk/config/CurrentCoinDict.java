/*
 * Holds the coin name and amount as unparsed text; Serializable so it can travel inside
 * MLWithdrawalParams as an intent extra.
 */
package com.ml.mladsdk.config;

import java.io.Serializable;

/**
 * 当前金币: its name and amount as the game sends them.
 */
public class CurrentCoinDict implements Serializable {
    private String coinName;
    /**
     * Kept as text, so no numeric check or formatting happens here.
     */
    private String coinAmount;

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getCoinAmount() {
        return coinAmount;
    }

    public void setCoinAmount(String coinAmount) {
        this.coinAmount = coinAmount;
    }
}
