/*
 * Single callback for removing an ad view; it carries no arguments.
 */
package com.ml.mladsdk.listener;

public interface AdViewRemoveClickListener {
    //移除广告视图
    public void onRemove();
}
