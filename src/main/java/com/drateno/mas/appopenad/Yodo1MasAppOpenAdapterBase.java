/*
 * Base for one network's app-open ad unit, which subclasses drive by overriding load and show.
 * Subclasses report results through the callback methods. These set appOpenStatus: LOADED on load,
 * OPENED on open, NONE on close or destroy, ERROR on any error. They also record analytics and
 * forward each event to the Callback set by the owner. impressionMap collects impression fields
 * from open until close or a show error, then is sent and cleared.
 */
package com.drateno.mas.appopenad;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.util.HashMap;

public class Yodo1MasAppOpenAdapterBase {
    protected final String TAG = String.format("[%s]", this.getClass().getSimpleName());
    /**
     * May be null; the id getters then return null.
     */
    private Yodo1MasAdapterBase.AdId unitId;
    /**
     * Cleared after each close and each error.
     */
    public String adSource;
    /**
     * Set by the owner just before showing; used as the placement in impression tracking.
     */
    public String appOpenPlacement;
    public Callback callback;
    public String sdkVersion;
    public String mediationVersion;
    public String advertCode;
    /**
     * Measured by callbackLoad, so trackLoadTime must run when a request starts for the duration
     * to mean anything.
     */
    private long adRequestStartTime;
    /**
     * Written by subclasses; getAdLoadDuration reads it and sets it back to 0.
     */
    protected long adLoadStartTimeStamp;
    private final HashMap<String, Object> impressionMap = new HashMap<>();
    protected Yodo1MasAdapterBase.AdvertStatus appOpenStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
    /**
     * Set once a load outcome has been handled. A second load failure for the same request is then
     * neither tracked nor reported.
     */
    protected boolean isLoadResponsed = false;

    public boolean isAppOpenAdLoaded() {
        return appOpenStatus == Yodo1MasAdapterBase.AdvertStatus.LOADED;
    }

    public Yodo1MasAppOpenAdapterBase(Yodo1MasAdapterBase.AdId unitId) {
        this.unitId = unitId;
    }

    /**
     * Overrides must keep this reset, or failures after the first load would be swallowed by
     * callbackError.
     */
    public void loadAppOpenAdvert(Activity activity) {
        isLoadResponsed = false;
    }

    public void showAppOpenAdvertFromActivity(Activity activity) {
    }

    /**
     * Only the status is cleared; callback, placement and ids stay set.
     */
    public void destroy() {
        appOpenStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
    }

    public String getAdUnitId() {
        return unitId != null ? unitId.adId : null;
    }

    public String getAppId() {
        return unitId != null ? unitId.appId : null;
    }

    public String getApoKey() {
        return unitId != null ? unitId.appKey : null;
    }

    protected Yodo1MasAdapterBase.AdId getAdId() {
        return unitId;
    }

    protected void trackLoadTime() {
        adRequestStartTime = System.currentTimeMillis();
    }

    /**
     * Each stored start time is used once; a second call without a new stamp measures from 0.
     */
    protected long getAdLoadDuration() {
        long duration = System.currentTimeMillis() - adLoadStartTimeStamp;
        adLoadStartTimeStamp = 0;
        return duration;
    }

    /**
     * The status is set to LOADED before the callback, so the owner's auto-show path sees
     * isAppOpenAdLoaded as true inside onAppOpenAdvertLoad.
     */
    protected void callbackLoad(Yodo1MasAdRequestResultInfo adRequestResult) {
        isLoadResponsed = true;
        appOpenStatus = Yodo1MasAdapterBase.AdvertStatus.LOADED;
        if (null != callback) {
            callback.onAppOpenAdvertLoad(this, adRequestResult);
        }

        long adRequestDuration = System.currentTimeMillis() - adRequestStartTime;
        Yodo1MasDataAnalytics.trackAdRequestSuccessful(advertCode, sdkVersion,
                Yodo1Mas.AdType.AppOpen, adSource, adRequestDuration);
    }

    protected void callbackClick() {
        if (null != callback) {
            callback.onAppOpenAdvertClicked(this);
        }
    }

    protected void callbackOpen() {
        appOpenStatus = Yodo1MasAdapterBase.AdvertStatus.OPENED;
        if (null != callback) {
            callback.onAppOpenAdvertOpened(this);
        }

        impressionMap.put("adResult",
                Yodo1MasDataAnalytics.AdResult.SUCCESS.name);
        impressionMap.put("adSource", adSource);
    }

    /**
     * The status goes to NONE before the owner hears of the close, so the adapter no longer counts
     * as loaded. The collected impression is sent with the current placement.
     */
    protected void callbackClose() {
        appOpenStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        if (null != callback) {
            callback.onAppOpenAdvertClosed(this);
        }

        impressionMap.put("adClose", true);
        impressionMap.put("adSource", adSource);

        adSource = "";

        Yodo1MasDataAnalytics.trackAdImpression(advertCode, sdkVersion, Yodo1Mas.AdType.AppOpen,
                appOpenPlacement, impressionMap);
        impressionMap.clear();
    }

    /**
     * A third-party code of 0 is tracked as an empty string and is left out of the impression map.
     */
    protected void callbackError(Yodo1MasError error, int thirdPartyErrorCode,
                                 String thirdPartyErrorMessage, Yodo1MasAdRequestResultInfo adRequestResult) {
        String thirdErrorCode = thirdPartyErrorCode != 0 ?
                String.valueOf(thirdPartyErrorCode) : "";

        adSource = "";

        // -600202 is a load failure; anything else is treated as a show failure
        if (error.getCode() == -600202) {
            appOpenStatus = Yodo1MasAdapterBase.AdvertStatus.ERROR;

            // A request failure is tracked and reported at most once per load, so the waterfall does
            // not advance twice. A repeat still sets the status to ERROR.
            if (isLoadResponsed) return;
            Yodo1MasDataAnalytics.trackAdRequestFail(
                    advertCode, sdkVersion,
                    Yodo1Mas.AdType.AppOpen, thirdErrorCode,
                    thirdPartyErrorMessage);
            isLoadResponsed = true;
        } else {
            // A show failure is recorded as a failed impression with any third-party code and
            // message, and then the map is cleared.
            appOpenStatus = Yodo1MasAdapterBase.AdvertStatus.ERROR;

            impressionMap.put("adResult",
                    Yodo1MasDataAnalytics.AdResult.FAIL.name);
            if (!TextUtils.isEmpty(thirdErrorCode)) {
                impressionMap.put("adErrorCode", thirdErrorCode);
            }
            if (!TextUtils.isEmpty(thirdPartyErrorMessage)) {
                impressionMap.put("adErrorMessage",
                        thirdPartyErrorMessage);
            }

            Yodo1MasDataAnalytics.trackAdImpression(advertCode, sdkVersion,
                    Yodo1Mas.AdType.AppOpen, appOpenPlacement, impressionMap);
            impressionMap.clear();
        }

        // Reached for the first load failure of a request and for every show failure; a repeated
        // load failure returned earlier.
        if (null != callback) {
            callback.onAppOpenAdvertError(this, error, adRequestResult);
        }
    }

    /**
     * False when there is no unit id, when no adapter is registered for its network, or when that
     * network's SDK is not initialized.
     */
    protected boolean isNetworkInited() {
        Yodo1MasAdapterBase adapter = Yodo1MasHelper.getInstance().getAdapter(
                unitId != null ? unitId.networkName : null);
        return adapter != null && adapter.isInitSDK();
    }

    /**
     * Implemented by the owner and assigned to callback; each method receives the adapter that
     * raised the event.
     */
    public interface Callback {
        void onAppOpenAdvertLoad(Yodo1MasAppOpenAdapterBase mAdapter,
                                 Yodo1MasAdRequestResultInfo adRequestResult);

        void onAppOpenAdvertError(Yodo1MasAppOpenAdapterBase mAdapter,
                                  Yodo1MasError error,
                                  Yodo1MasAdRequestResultInfo adRequestResult);

        void onAppOpenAdvertOpened(Yodo1MasAppOpenAdapterBase mAdapter);

        void onAppOpenAdvertClosed(Yodo1MasAppOpenAdapterBase mAdapter);

        void onAppOpenAdvertClicked(Yodo1MasAppOpenAdapterBase mAdapter);

    }
}
