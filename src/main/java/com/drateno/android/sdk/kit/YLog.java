/*
 * Holds two static switches, debug and log, both false until set. Error output goes to Android's
 * Log only while the log switch is on.
 */
package com.drateno.android.sdk.kit;

import android.util.Log;

/**
 * The anti-addiction module's log. Both switches are off by default; e() writes only while
 * logging is on.
 */
public class YLog {
    /**
     * Read back only through isOnDebug; neither e() overload checks it.
     */
    private static boolean onDebug;
    private static boolean onLog;

    public static boolean isOnDebug() {
        return onDebug;
    }

    public static void setDebugMode(boolean debug) {
        onDebug = debug;
    }

    public static boolean isOnLog() {
        return onLog;
    }

    public static void setOnLog(boolean log) {
        onLog = log;
    }

    public static void e(String tag, String message) {
        if (onLog) {
            Log.e(tag, message);
        }
    }

    /**
     * Writes the exception's message, which may be null, together with its stack trace.
     */
    public static void e(String tag, Exception e) {
        if (onLog) {
            Log.e(tag, e.getMessage(), e);
        }
    }
}
