package com.dallemex.zampliasdk.internal;

import android.util.Log;

/**
 * The SDK's diagnostic log: one tag, silent unless {@link #setEnabled(boolean)} turned it on
 * ({@link com.dallemex.zampliasdk.DallemexConfig#isDebugLogging()}).
 */
public final class ZLog {

    static final String TAG = "DallemexSDK";

    /** Volatile, so a switch made on the main thread reaches the network threads. */
    private static volatile boolean enabled = false;

    private ZLog() {}

    public static void setEnabled(boolean enabled) {
        ZLog.enabled = enabled;
    }

    public static void d(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void w(String message) {
        if (enabled) {
            Log.w(TAG, message);
        }
    }
}
