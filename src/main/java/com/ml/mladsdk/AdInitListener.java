/*
 * Declares one no-argument onSuccess callback for implementers to fill in.
 */
package com.ml.mladsdk;

public interface AdInitListener {
    public void onSuccess();
}
