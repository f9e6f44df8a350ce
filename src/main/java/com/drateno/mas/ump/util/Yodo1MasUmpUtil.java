/*
 * Helpers for the consent (UMP) flow: deciding whether the consent flow is on, reporting the local
 * and server settings as strings, checking the device region against a fixed code list, and
 * reading the stored IAB consent string. The local build setting comes from Yodo1MasHelper's ad
 * build config and takes priority. The server setting from Yodo1MasSettingConfigUtil is consulted
 * only when the local state is NOT_SET. All methods are static and keep no state of their own.
 */
package com.drateno.mas.ump.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.model.Yodo1MasAdBuildConfig;
import com.drateno.mas.utils.Yodo1MasSettingConfigUtil;
import com.drateno.mas.utils.Yodo1MasUtils;

import java.util.Locale;

public class Yodo1MasUmpUtil {
    private static final String TAG = "Yodo1MasUmpUtil";

    /**
     * ENABLE returns true at once. NOT_SET falls through to the server flag. Every other state
     * returns false without asking the server.
     */
    public static boolean isUmpEnable(Application application) {
        Yodo1MasAdBuildConfig.UMPState umpState = Yodo1MasHelper.getInstance().getAdBuildConfig().isEnableUserMessageingPlatform();
        switch (umpState) {
            case ENABLE:
                return true;
            case NOT_SET:
                return Yodo1MasSettingConfigUtil.isUmpEnableOnServer(application);
            default:
                return false;
        }
    }

    public static String getUmpLocalValue() {
        Yodo1MasAdBuildConfig.UMPState umpState = Yodo1MasHelper.getInstance().getAdBuildConfig().isEnableUserMessageingPlatform();
        // Returns the state's own string form, so callers get the local setting even when it is
        // NOT_SET.
        return umpState.getValue();
    }

    public static String getUmpServerValue(Application application) {
        // Existence is checked first so that an absent server flag reads as "unknown" rather than
        // being reported as "false".
        if (Yodo1MasSettingConfigUtil.isUmpEnableOnServerExist(application)) {
            return String.valueOf(Yodo1MasSettingConfigUtil.isUmpEnableOnServer(application));
        } else {
            return "unknown";
        }
    }

    public static boolean isEUCountry() {
        // Uses the default locale's region, which is an uppercase two-letter code or empty; the
        // SIM or network country is not consulted.
        String country = Locale.getDefault().getCountry();
        Yodo1MasLog.d(TAG, " Current device countryCode : " + country);
        String[] euCountries = getEUCountries();
        // An empty region never matches, and the comparison is exact and case-sensitive, so "fr"
        // would not match "FR".
        if (!TextUtils.isEmpty(country) && euCountries.length > 0) {
            for (String euCountry : euCountries) {
                if (TextUtils.equals(country, euCountry)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a new array on each call, so callers may change the result without affecting later
     * calls.
     */
    public static String[] getEUCountries() {
        String[] euCountries = new String[]{
                "AL", "DZ", "AO", "AI", "AW", "AT", "AD", "AZ", "BE", "BJ", "BM", "BA", "BW", "IO", "BG", "BF", "BI",
                "CM", "KY", "CF", "TD", "KM", "CD", "CG", "CI", "HR", "CW", "CY", "CZ",
                "DK", "DJ",
                "ER", "EE", "ET",
                "FO", "FI", "FR",
                "GF", "PF", "TF", "GA", "GM", "GE", "DE", "GH", "GI", "GR", "GL", "GP", "GG", "GN", "GW", "GY",
                "HT", "HU",
                "IS", "IE", "IM", "IT",
                "JE",
                "KE",
                "LV", "LS", "LR", "LI", "LT", "LU",
                "MG", "MW", "ML", "MT", "MQ", "MR", "MU", "YT", "MD", "MC", "ME", "MS", "MA", "MZ",
                "NA", "NL", "NC", "NE", "NG", "NO",
                "PN", "PL", "PT",
                "RO", "RW",
                "SH", "MF", "PM", "SM", "ST", "SN", "RS", "SC", "SL", "SX", "SK", "SI", "SB", "SO", "GS", "ES", "SR", "SJ",
                "SE", "CH",
                "TZ", "TG", "TN", "TC",
                "UG", "GB",
                "VG",
                "WF",
                "ZM", "ZW"
        };
        return euCountries;
    }

    /**
     * Presence test for the AdMob adapter, delegated to Yodo1MasUtils.isNetworkExist with the
     * adapter's name.
     */
    public static boolean isAdmobSDKExist() {
        return Yodo1MasUtils.isNetworkExist("admob.Yodo1MasAdMobAdapter");
    }

    public static boolean getUmpValueByIAB(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // IABTCF_PurposeConsents is the IAB TCF key holding a string of 0s and 1s, one per
        // purpose; a missing key yields the empty default.
        String umpValue = prefs.getString("IABTCF_PurposeConsents", "");
        if (!umpValue.isEmpty()) {
            // Only the first character, purpose 1, is checked: "1011" gives true and "0111" gives
            // false.
            return String.valueOf(umpValue.charAt(0)).equals("1");
        }
        // No stored consent string counts as no consent.
        return false;
    }

}
