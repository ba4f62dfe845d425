/*
 * One selectable cashout option: its amount, id, name, description and mark as strings, plus a
 * check flag for the selected cell. Serializable so the list can travel inside MLWithdrawalParams.
 */
package com.ml.mladsdk.config;

import java.io.Serializable;

/**
 * One cashout amount of the withdrawal grid. isCheck marks the selected cell.
 */
public class DataBean implements Serializable {
    /**
     * The amount is a string, so comparing or summing amounts needs parsing first.
     */
    private String amount;
    private String cashId;
    private String name;
    private String desc;
    private String mark;
    /**
     * Defaults to false; as a serialized field, a selection made before the object is put into an
     * intent travels with the copy.
     */
    private boolean isCheck;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCashId() {
        return cashId;
    }

    public void setCashId(String cashId) {
        this.cashId = cashId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * The isCheck and setCheck pair exposes the flag as a boolean property named check.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }
}
