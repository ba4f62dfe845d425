package com.report.mladsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ml.utils.PropertiesUtils;
import com.report.mladsdk.utils.MLAdReportLog;
import com.report.mladsdk.utils.MLSDKTools;

import java.util.Map;

/**
 * Where the report SDK's configuration comes from: developer params from the app's assets,
 * meta-data from the application's manifest, and the plugin info (plugin type -> class name).
 */
public class MLReportPluginFactory {
    private static final String DEVELOPER_CONFIG = "mlad_developer_config.properties";
    // One line a plugin: its PLUGIN_TYPE (see MLConstants) = the plugin's class name.
    private static final String PLUGIN_CONFIG = "mlad_plugin_config.properties";

    private static MLReportPluginFactory instance;

    private Map<String, String> supportedPlugins;

    public static MLReportPluginFactory getInstance() {
        if (instance == null) {
            instance = new MLReportPluginFactory();
        }
        return instance;
    }

    public MLReportSDKParams getSDKParams(Context context) {
        Map<String, String> configs = PropertiesUtils.loadProperties(context, DEVELOPER_CONFIG);
        return new MLReportSDKParams(configs);
    }

    /**
     * The application's manifest meta-data; an empty Bundle when it has none, since
     * MLAdReportSDK reads it without a null check.
     */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    //加载插件配置
    public void loadPluginInfo(Context context) {
        supportedPlugins = PropertiesUtils.loadProperties(context, PLUGIN_CONFIG);
    }

    /**
     * Makes the plugin of this type named in the plugin info (no-argument constructor), so
     * loadPluginInfo must have run. Returns null when none is named or it cannot be made.
     */
    public Object initPlugin(int type) {
        String pluginName = supportedPlugins.get(String.valueOf(type));
        if (MLSDKTools.isNullOrEmpty(pluginName)) {
            MLAdReportLog.d("未配置插件:" + type);
            return null;
        }
        try {
            return Class.forName(pluginName).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
