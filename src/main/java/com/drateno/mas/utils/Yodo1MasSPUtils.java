/*
 * A lazily created singleton over one private preferences file. getInstance builds it once, and
 * later calls ignore their argument. Reads return the caller's default for a missing key. Each
 * write goes through apply, which returns before the value reaches disk.
 */
package com.drateno.mas.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drateno.mas.helper.Yodo1MasHelper;

/**
 * The SDK's own counters (such as the interstitial capping state) in shared preferences.
 */
public class Yodo1MasSPUtils {
    private static final String SP_NAME = "drateno_mas_sp";
    private static Yodo1MasSPUtils instance;
    private final SharedPreferences preferences;

    private Yodo1MasSPUtils(Context context) {
        preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null context means the helper's application.
     */
    public static synchronized Yodo1MasSPUtils getInstance(Context context) {
        // The first caller's context decides; synchronized keeps two threads from both building an
        // instance.
        if (instance == null) {
            // Taking the application context keeps the singleton from holding on to an activity.
            Context appContext = context != null ? context.getApplicationContext() : Yodo1MasHelper.getInstance().getApplication();
            instance = new Yodo1MasSPUtils(appContext);
        }
        return instance;
    }

    public boolean checkWithKey(String key) {
        return preferences.contains(key);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // Each put opens its own editor, so two puts are two separate commits.
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
