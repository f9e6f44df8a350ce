/*
 * Stores settings that come from the server in the shared preferences supplied by Yodo1MasHelper,
 * under the four keys declared below: three boolean flags and one blacklist string. Each getter
 * returns a fixed default when its key was never written (false for flags, null for the string).
 * Each setter opens an editor and calls apply(), which updates the in-memory preferences and
 * queues the disk write without blocking the caller.
 */
package com.drateno.mas.utils;

import android.app.Application;
import android.content.SharedPreferences;

import com.drateno.mas.helper.Yodo1MasHelper;

public class Yodo1MasSettingConfigUtil {
    /**
     * These strings are the stored preference names, so changing one makes values saved under the
     * old name unreadable.
     */
    private static final String KEY_DEBUGGER_ENABLE_ON_SERVER = "DRATENO_BUGGER_ENABLEDE_ONSERVER";
    public static final String KEY_DEBUG_LOG_ENABLE_ON_SERVER = "DRATENO_ENABLEDEBUGLOG_ONSERVER";
    private static final String KEY_TD_BLACKLIST_ON_SERVER = "DRATENO_TD_BLACKLIST_ONSERVER";
    private static final String KEY_UMP_ENABLE_ON_SERVER = "DRATENO_ENABLEUMP_ONSERVER";

    /**
     * Returns false both when the server turned logging off and when nothing was ever stored.
     */
    public static boolean isDebugLogEnableOnServer(Application application) {
        return Yodo1MasHelper.getInstance().getSharedPreferences(application).getBoolean(KEY_DEBUG_LOG_ENABLE_ON_SERVER, false);
    }

    public static void setDebugLogEnableOnServer(Application application, boolean enable) {
        SharedPreferences.Editor edit = Yodo1MasHelper.getInstance().getSharedPreferences(application).edit();
        edit.putBoolean(KEY_DEBUG_LOG_ENABLE_ON_SERVER, enable);
        // apply() returns at once and writes to disk in the background, unlike commit(), which
        // blocks and reports success.
        edit.apply();
    }

    public static boolean isUmpEnableOnServer(Application application) {
        return Yodo1MasHelper.getInstance().getSharedPreferences(application).getBoolean(KEY_UMP_ENABLE_ON_SERVER, false);
    }

    /**
     * Tells "never set" apart from "set to false", which isUmpEnableOnServer cannot do because
     * both read as false.
     */
    public static boolean isUmpEnableOnServerExist(Application application) {
        return Yodo1MasHelper.getInstance().getSharedPreferences(application).contains(KEY_UMP_ENABLE_ON_SERVER);
    }

    public static void setUmpEnableOnServer(Application application, boolean enable) {
        SharedPreferences.Editor edit = Yodo1MasHelper.getInstance().getSharedPreferences(application).edit();
        edit.putBoolean(KEY_UMP_ENABLE_ON_SERVER, enable);
        edit.apply();
    }

    public static String getTDConfigBlackListOnServer(Application application) {
        // Returns null when no blacklist has been stored.
        return Yodo1MasHelper.getInstance().getSharedPreferences(application).getString(KEY_TD_BLACKLIST_ON_SERVER, null);
    }

    public static void setTDConfigBlackListOnServer(Application application, String blackList) {
        SharedPreferences.Editor edit = Yodo1MasHelper.getInstance().getSharedPreferences(application).edit();
        // On Android, putString with a null value removes the key, so a later read returns null
        // again.
        edit.putString(KEY_TD_BLACKLIST_ON_SERVER, blackList);
        edit.apply();
    }

    public static boolean isDebuggerEnableOnServer(Application application) {
        return Yodo1MasHelper.getInstance().getSharedPreferences(application).getBoolean(KEY_DEBUGGER_ENABLE_ON_SERVER, false);
    }

    public static void setDebuggerEnableOnServer(Application application, boolean enable) {
        SharedPreferences.Editor edit = Yodo1MasHelper.getInstance().getSharedPreferences(application).edit();
        edit.putBoolean(KEY_DEBUGGER_ENABLE_ON_SERVER, enable);
        edit.apply();
    }
}
