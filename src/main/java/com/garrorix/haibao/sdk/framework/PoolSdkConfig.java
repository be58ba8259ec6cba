/*
 * Keeps one process-wide Properties table. getConfigByKey gives null for an unknown key or before
 * readConfig runs. A second readConfig loads into the same table and overwrites matching keys.
 */
package com.garrorix.haibao.sdk.framework;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The SDK config: assets/poolsdk_config.properties, read once by the game before the channel's onCreate. */
public class PoolSdkConfig {
    private static final Properties config = new Properties();

    public static void readConfig(Context context) throws IOException {
        try (InputStream in = context.getAssets().open("poolsdk_config.properties")) {
            config.load(in);
        }
    }

    public static String getConfigByKey(String key) {
        return config.getProperty(key);
    }
}
