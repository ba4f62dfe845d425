/*
 * Declares one onSuccess callback that is handed an MLADLoginParams value.
 */
package com.ml.mladsdk;

public interface AdLoginListener {
    public void onSuccess(MLADLoginParams params);
}
