package com.ml.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesUtils {

    /**
     * Reads a properties file from the app's assets. Properties.load(InputStream) reads
     * ISO-8859-1, so callers re-decode non-Latin values (MLADSDK.getAppName reads AppName as GBK).
     * A missing or unreadable file gives an empty map.
     */
    public static Map<String, String> loadProperties(Context context, String assetName) {
        Map<String, String> configs = new HashMap<>();
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(assetName)) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name : properties.stringPropertyNames()) {
            configs.put(name, properties.getProperty(name));
        }
        return configs;
    }
}
