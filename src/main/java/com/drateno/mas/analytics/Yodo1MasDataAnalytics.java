/*
 * Turns ad and config events into an event name plus JSON properties and sends them all through
 * one track method. That method drops blacklisted names and logs the rest. The three ad-request
 * helpers build a shared base of platform, SDK version and ad type, then add keys specific to the
 * event. The other trackers take JSON that the caller has already built.
 */
package com.drateno.mas.analytics;

import android.app.Application;
import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.utils.Yodo1MasSettingConfigUtil;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the SDK's analytics events. An event whose name is on the server's blacklist (a comma
 * separated list) is dropped; the others are written to the log, as the analytics back end is not
 * part of this library.
 */
public class Yodo1MasDataAnalytics {
    private static final String TAG = "[Yodo1MasDataAnalytics]";

    public static final String EVENT_AD_REQUEST_SUCCESS = "adRequestSuccess";
    public static final String EVENT_AD_REQUEST_FAIL = "adRequestFail";
    public static final String EVENT_AD_IMPRESSION = "adImpression";
    public static final String EVENT_AD_REQUEST_V2 = "adRequestV2";
    public static final String EVENT_UMP_PRIVACY = "umpPrivacy";
    public static final String EVENT_CUSTOM_SDK_CONFIG = "customSDKConfig";

    public enum AdResult {
        SUCCESS("success"),
        FAIL("fail");

        public final String name;

        AdResult(String name) {
            this.name = name;
        }
    }

    /**
     * Success event carrying the ad source but no duration key.
     */
    public static void trackAdRequestSuccessful(String adPlatform, String thirdSdkVer, Yodo1Mas.AdType adType, String adSource) {
        track(EVENT_AD_REQUEST_SUCCESS, adProperties(adPlatform, thirdSdkVer, adType, "adSource", adSource));
    }

    public static void trackAdRequestSuccessful(String adPlatform, String thirdSdkVer, Yodo1Mas.AdType adType, String adSource, long adRequestDuration) {
        JSONObject properties = adProperties(adPlatform, thirdSdkVer, adType, "adSource", adSource);
        // Adds the duration as a long on top of the base properties, stored exactly as the caller
        // measured it.
        put(properties, "adRequestDuration", adRequestDuration);
        track(EVENT_AD_REQUEST_SUCCESS, properties);
    }

    public static void trackAdRequestFail(String adPlatform, String thirdSdkVer, Yodo1Mas.AdType adType, String errorCode, String errorMessage) {
        // The error code is passed as the base's extra key, so the message is the only key added
        // afterward.
        JSONObject properties = adProperties(adPlatform, thirdSdkVer, adType, "adErrorCode", errorCode);
        put(properties, "adErrorMessage", errorMessage);
        track(EVENT_AD_REQUEST_FAIL, properties);
    }

    public static void trackAdImpression(String adPlatform, String thirdSdkVer, Yodo1Mas.AdType adType, String placement, Map<String, Object> additionalParams) {
        JSONObject properties = adProperties(adPlatform, thirdSdkVer, adType, "adPlacement", placement);
        if (additionalParams != null) {
            // A later put replaces an earlier key, so an additional entry named adPlacement or
            // adType overwrites the base value.
            for (Map.Entry<String, Object> entry : additionalParams.entrySet()) {
                put(properties, entry.getKey(), entry.getValue());
            }
        }
        track(EVENT_AD_IMPRESSION, properties);
    }

    public static void trackAdRequestV2(JSONObject properties) {
        track(EVENT_AD_REQUEST_V2, properties);
    }

    public static void trackUmpPrivacy(JSONObject properties) {
        track(EVENT_UMP_PRIVACY, properties);
    }

    public static void trackCustomSDKConfig(JSONObject properties) {
        track(EVENT_CUSTOM_SDK_CONFIG, properties);
    }

    private static JSONObject adProperties(String adPlatform, String thirdSdkVer, Yodo1Mas.AdType adType, String key, Object value) {
        JSONObject properties = new JSONObject();
        put(properties, "adPlatform", adPlatform);
        put(properties, "thirdSdkVer", thirdSdkVer);
        // A null adType passes null, which Android's org.json treats as removing the key. The
        // event then simply lacks adType, and the same holds for any other null value.
        put(properties, "adType", adType != null ? adType.getName() : null);
        put(properties, key, value);
        return properties;
    }

    private static void put(JSONObject properties, String key, Object value) {
        try {
            // A JSONException comes from a null key or a non-finite double. That key is then
            // skipped and the event is still tracked.
            properties.put(key, value);
        } catch (JSONException e) {
            Yodo1MasLog.d(TAG, "put " + key + " error: " + e.getMessage());
        }
    }

    private static void track(String eventName, JSONObject properties) {
        Application application = Yodo1MasHelper.getInstance().getApplication();
        // Without an Application there is no blacklist to read, so every event passes.
        String blackList = application != null ? Yodo1MasSettingConfigUtil.getTDConfigBlackListOnServer(application) : null;
        // The list is split on commas and names are compared whole and case-sensitively. For
        // example, "adImpression,umpPrivacy" drops both events. Spaces around a comma become part
        // of an entry.
        if (!TextUtils.isEmpty(blackList) && Arrays.asList(blackList.split(",")).contains(eventName)) {
            Yodo1MasLog.d(TAG, "event " + eventName + " is on the blacklist, dropped");
            return;
        }
        // Properties are printed through JSONObject.toString; null properties print as "null".
        Yodo1MasLog.i(TAG, "track event: " + eventName + " " + properties);
    }
}
