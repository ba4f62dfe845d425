/*
 * Stores string settings in the private SharedPreferences file "config_ad", reached through the
 * SDK's activity, so MLADSDK must hold an activity before either call.
 */
package com.ml.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ml.mladsdk.MLADSDK;

public class ConfigStore {

    public static void putConfig (String name, String value) {
        SharedPreferences sp = MLADSDK.getInstance().getActivity().getSharedPreferences("config_ad", Context.MODE_PRIVATE);
        // commit writes synchronously before returning.
        sp.edit().putString(name, value).commit();
    }

    public static String getConfig (String name, String defaultValue) {
        SharedPreferences sp = MLADSDK.getInstance().getActivity().getSharedPreferences("config_ad", Context.MODE_PRIVATE);
        return sp.getString(name, defaultValue);
    }
}
