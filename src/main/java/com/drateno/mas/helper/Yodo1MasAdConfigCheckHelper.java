/*
 * Checks the server config in the background through Yodo1MasHelper and stores it when it differs
 * from the kept copy; nothing here changes the running SDK.
 */
package com.drateno.mas.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.mas.Yodo1MasLog;

/**
 * Asks the server for the app's config again (on each banner refresh) and keeps a changed one, so
 * the next start can use it when the server can't be reached.
 */
public class Yodo1MasAdConfigCheckHelper {
    private static final String TAG = "[Yodo1MasAdConfigCheckHelper]";
    private static final Yodo1MasAdConfigCheckHelper instance = new Yodo1MasAdConfigCheckHelper();

    public static Yodo1MasAdConfigCheckHelper getInstance() {
        return instance;
    }

    public void checkTheNewAdConfig(Activity activity, String from) {
        String appKey = Yodo1MasHelper.getInstance().getAppKey();
        // There is no app key until init has run, so nothing is asked before then.
        if (TextUtils.isEmpty(appKey)) return;
        Yodo1MasHelper.getInstance().requestConfig(appKey, json -> {
            // Runs on an OkHttp thread; a failed request gives null and an unchanged config is not
            // written, both without any log line.
            if (json != null && Yodo1MasHelper.getInstance().keepConfig(appKey, json)) {
                Yodo1MasLog.d(TAG, "checkTheNewAdConfig from" + from + ": the config changed, kept for the next start");
            }
        });
    }
}
