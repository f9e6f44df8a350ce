/*
 * Holds one row of the debugger list; key, title and icon are fixed at construction, while value
 * and arrow stay writable so a row can be updated in place.
 */
package com.drateno.mas.debugger.main;

/**
 * One value row of the debugger list. The ad keys are the names Yodo1Mas.AdType.getAdType reads
 * back, as the ads config screen gets the key as its ad type.
 */
public class Yodo1MasDebuggerItem {
    /**
     * The stored text is "reward", so anything matching on this key must use that word, not
     * "rewarded".
     */
    public static final String KEY_AD_REWARDED = "reward";
    public static final String KEY_AD_INTERSTITIAL = "interstitial";
    public static final String KEY_AD_REWARDED_INTERSTITIAL = "rewarded_interstitial";
    public static final String KEY_AD_BANNER = "banner";
    public static final String KEY_AD_APP_OPEN = "app_open";
    public static final String KEY_AD_NATIVE = "native";

    public final String key;
    public final String title;
    public String value;
    public final int icon;
    /**
     * Name of the drawable shown at the row's end, or null for none.
     */
    public String arrow;

    public Yodo1MasDebuggerItem(String key, String title, String value, int icon, String arrow) {
        this.key = key;
        this.title = title;
        this.value = value;
        this.icon = icon;
        this.arrow = arrow;
    }
}
