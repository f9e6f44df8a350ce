/*
 * Singleton facade whose init passes the activity, app key and listener straight to
 * Yodo1MasHelper. Its AdType enum maps each ad type to the lowercase name that the analytics
 * events use.
 */
package com.drateno.mas;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;

/**
 * The SDK's entry point: the app starts it with its app key before asking for ads.
 */
public class Yodo1Mas {

    public enum AdType {
        Reward("reward"),
        Interstitial("interstitial"),
        RewardedInterstitial("rewarded_interstitial"),
        Banner("banner"),
        Native("native"),
        AppOpen("app_open");

        /**
         * The wire name, which differs from the constant name: RewardedInterstitial maps to
         * "rewarded_interstitial".
         */
        private final String name;

        AdType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * The type whose name matches, else null.
         */
        public static AdType getAdType(String name) {
            // Matching is exact and case-sensitive: "app_open" gives AppOpen, while "AppOpen"
            // gives null. A null name also gives null, because no type's name is null.
            for (AdType type : values()) {
                if (TextUtils.equals(type.name, name)) {
                    return type;
                }
            }
            return null;
        }
    }

    public interface InitListener {
        void onMasInitSuccessful();

        void onMasInitFailed(Yodo1MasError error);
    }

    private static final Yodo1Mas instance = new Yodo1Mas();

    private Yodo1Mas() {
    }

    public static Yodo1Mas getInstance() {
        return instance;
    }

    public void init(Activity activity, String appKey, InitListener listener) {
        // Nothing happens here besides the handoff; all work, including any call to the listener,
        // is left to Yodo1MasHelper.
        Yodo1MasHelper.getInstance().init(activity, appKey, listener);
    }
}
