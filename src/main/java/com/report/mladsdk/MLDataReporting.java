/*
 * Report plugin that sends an MLAdReportData, typed as the data-report plugin.
 */
package com.report.mladsdk;

public interface MLDataReporting extends MLReportPlugin {
    public final static int PLUGIN_TYPE = MLConstants.PLUGIN_TYPE_DATAREPORT;
    public void reportData(MLAdReportData data);
}
