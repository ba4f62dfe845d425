/*
 * Holds the money balance name and amount as unparsed text; Serializable so it can travel inside
 * MLWithdrawalParams as an intent extra.
 */
package com.ml.mladsdk.config;

import java.io.Serializable;

/**
 * 当前余额: its name and amount as the game sends them.
 */
public class CurrentMoneyDict implements Serializable {
    private String moneyName;
    /**
     * Kept as text, so parsing and formatting are left to the reader.
     */
    private String moneyAmount;

    public String getMoneyName() {
        return moneyName;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    public String getMoneyAmount() {
        return moneyAmount;
    }

    public void setMoneyAmount(String moneyAmount) {
        this.moneyAmount = moneyAmount;
    }
}
