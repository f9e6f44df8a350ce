/*
 * Thin wrapper over android.util.Log that writes every message under the fixed tag "Yodo1Mas".
 * Each level has a one-argument form and a two-argument form that prefixes the given tag and a
 * space to the content, e.g. d("Ads", "loaded") logs "Ads loaded". All forms route through log(),
 * where only debug output depends on the enableDebugLog switch.
 */
package com.drateno.mas;

import android.util.Log;

public class Yodo1MasLog {

    /**
     * Defaults to false, so d() prints nothing until enableDebugLog(true) is called.
     */
    private static boolean enableDebugLog;
    private static final String TAG = "Yodo1Mas";

    public static void enableDebugLog(boolean enableDebugLog) {
        Yodo1MasLog.enableDebugLog = enableDebugLog;
    }

    public static void v(String content) {
         log(Log.VERBOSE, TAG, content, null);
    }

    public static void v(String tag,String content) {
        log(Log.VERBOSE, TAG, tag + " " + content, null);
    }
    public static void d(String content) {
        log(Log.DEBUG, TAG, content, null);
    }

    public static void d(String tag,String content) {
        log(Log.DEBUG, TAG, tag + " " + content, null);
    }
    public static void i(String content) {
        log(Log.INFO, TAG, content, null);
    }

    public static void i(String tag,String content) {
        log(Log.INFO, TAG, tag + " " + content, null);
    }
    public static void w(String content) {
        log(Log.WARN, TAG, content, null);
    }

    public static void w(String tag,String content) {
        log(Log.WARN, TAG, tag + " " + content, null);
    }
    public static void e(String content) {
        log(Log.ERROR, TAG, content, null);
    }

    public static void e(String tag,String content) {
        log(Log.ERROR, TAG, tag + " " + content, null);
    }

    /**
     * The public methods always pass a null exception, and priorities other than the five handled
     * are silently dropped.
     */
    private static void log(int priority, String tag, String content, Exception e) {
        switch (priority) {
            case Log.VERBOSE:
                Log.v(tag, content, e);
                break;
            case Log.DEBUG:
                if (enableDebugLog)
                    Log.d(tag, content, e);
                break;
            case Log.INFO:
                Log.i(tag, content, e);
                break;
            case Log.WARN:
                Log.w(tag, content, e);
                break;
            case Log.ERROR:
                Log.e(tag, content, e);
                break;
            default:
                break;
        }
    }
}
