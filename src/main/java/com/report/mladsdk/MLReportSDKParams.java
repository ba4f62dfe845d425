package com.report.mladsdk;

import java.util.Map;

/**
 * Developer params of the report SDK (AppId, AppKey, AppName, PackageName, Packid), as read from
 * mlad_developer_config.properties in the app's assets.
 */
public class MLReportSDKParams {

    private Map<String, String> configs;

    public MLReportSDKParams(Map<String, String> configs) {
        this.configs = configs;
    }
}
