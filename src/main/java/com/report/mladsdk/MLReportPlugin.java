package com.report.mladsdk;

/**
 * Common base of the report plugins, such as MLDataReporting.
 */
public interface MLReportPlugin
{
    /**
     * 用于判断功能是否支持
     * String token	功能标识
     */
     boolean isSupportMethod(String token);
}
