/*
 * True for null or zero length; a blank string counts as present.
 */
package com.report.mladsdk.utils;

public class MLSDKTools {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
