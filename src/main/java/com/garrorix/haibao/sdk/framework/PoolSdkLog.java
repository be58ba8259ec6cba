/*
 * Writes SDK messages to the Android log under the tag PoolSdk, at info or error level.
 */
package com.garrorix.haibao.sdk.framework;

import android.util.Log;

public class PoolSdkLog {
    private static final String TAG = "PoolSdk";

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
