package com.report.sdk.plugin;

import com.report.mladsdk.MLDataReporting;
import com.report.mladsdk.MLReportPluginFactory;
import com.report.mladsdk.utils.MLAdReportLog;

/**
 * Data reporting: holds the MLDataReporting plugin (PLUGIN_TYPE 101) named in the plugin info.
 * Without one, nothing is reported.
 */
public class MLDataReport {
    private static MLDataReport instance;

    private MLDataReporting reportPlugin;

    public static MLDataReport getInstance() {
        if (instance == null) {
            instance = new MLDataReport();
        }
        return instance;
    }

    public void init() {
        reportPlugin = (MLDataReporting) MLReportPluginFactory.getInstance().initPlugin(MLDataReporting.PLUGIN_TYPE);
        MLAdReportLog.d("数据上报初始化:" + (reportPlugin != null ? reportPlugin.getClass().getName() : "无插件"));
    }
}
