package com.ml.mladsdk;

import java.util.Map;

/**
 * The developer settings read from the assets file mlad_developer_config.properties.
 */
public class MLSDKParams {
    private Map<String, String> configs;

    public MLSDKParams(Map<String, String> configs) {
        this.configs = configs;
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public String getString(String key) {
        return configs.get(key);
    }

    // A value that is not a number gives 0.
    public int getInt(String key) {
        try {
            return Integer.parseInt(configs.get(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
