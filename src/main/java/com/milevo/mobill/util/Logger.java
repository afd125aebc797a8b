/*
 * Writes SDK log lines to Android's log under one shared tag; errors are logged with their stack
 * trace whatever the mode.
 */
package com.milevo.mobill.util;

import android.util.Log;

/**
 * Debug lines are written only in debug mode.
 */
public final class Logger {

    private static final String TAG = "InAppPurchase";

    /**
     * False until setDebugMode is called.
     */
    private static boolean debugMode;

    public static void setDebugMode(boolean debuggable) {
        debugMode = debuggable;
    }

    public static void d(String format, Object... args) {
        if (debugMode) {
            Log.d(TAG, String.format(format, args));
        }
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
