package com.ml.mladsdk.config;

/**
 * One preset feedback option; isCheck is set by its checkbox.
 */
public class FeedBackBean {
    private String name;
    private boolean isCheck;

    public FeedBackBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
