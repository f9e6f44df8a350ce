/*
 * Holds the state and event plumbing shared by per-network rewarded-ad adapters. Subclasses extend
 * loadRewardAdvert and showRewardAdvertFromActivity and report outcomes through the protected
 * callback methods, which update rewardStatus, forward to the Callback set by the owning ad object
 * and send analytics. Load outcomes are tracked as request success or failure, while show outcomes
 * are gathered in impressionMap and sent as one impression record at close or on a show error.
 */
package com.drateno.mas.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.util.HashMap;

public class Yodo1MasRewardAdapterBase {
    protected final String TAG = String.format("[%s]", getClass().getSimpleName());

    public String mediationVersion;
    public String sdkVersion;
    public String advertCode;
    public String adSource;
    /**
     * Set by the owner just before showing, and sent with each impression record.
     */
    public String rewardPlacement;
    /**
     * Assigned by the owner after construction; each callback method checks it for null.
     */
    public Callback callback;

    private final HashMap<String, Object> impressionMap = new HashMap<>();
    protected Yodo1MasAdapterBase.AdvertStatus rewardStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
    /**
     * Cleared on load, close and destroy; nothing in this class sets it.
     */
    protected boolean rewardOpenAction = false;
    /**
     * Marks that this load already got an answer, so a later load error is neither tracked again
     * nor forwarded.
     */
    protected boolean isLoadResponsed = false;
    protected long adLoadStartTimeStamp;
    private final Yodo1MasAdapterBase.AdId unitId;

    public Yodo1MasRewardAdapterBase(Yodo1MasAdapterBase.AdId unitId) {
        this.unitId = unitId;
    }

    public boolean isRewardAdLoaded() {
        return rewardStatus == Yodo1MasAdapterBase.AdvertStatus.LOADED;
    }

    /**
     * Clears the per-load flags that callbackError checks; the base itself requests nothing.
     */
    public void loadRewardAdvert(Activity activity) {
        isLoadResponsed = false;
        rewardOpenAction = false;
    }

    public void showRewardAdvertFromActivity(Activity activity) {

    }

    public void destroy() {
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        rewardOpenAction = false;
    }

    public String getAdUnitId() {
        return unitId != null ? unitId.adId : null;
    }

    public String getBusinessId() {
        return unitId != null ? unitId.businessId : null;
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

    /**
     * Returns the milliseconds since adLoadStartTimeStamp and zeroes it, so a second call without
     * a new stamp returns the full current epoch time.
     */
    protected long getAdLoadDuration() {
        long loadDuration = System.currentTimeMillis() - adLoadStartTimeStamp;
        adLoadStartTimeStamp = 0;

        return loadDuration;
    }

    /**
     * Marks the load answered before notifying, so an error that arrives afterwards stops at the
     * isLoadResponsed check.
     */
    protected void callbackLoad(Yodo1MasAdRequestResultInfo requestResultInfo) {
        isLoadResponsed = true;
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.LOADED;
        if (callback != null) callback.onRewardAdvertLoad(this, requestResultInfo);

        Yodo1MasDataAnalytics.trackAdRequestSuccessful(advertCode, sdkVersion, Yodo1Mas.AdType.Reward, adSource);
    }

    protected void callbackClick() {
        if (callback != null) callback.onRewardAdvertClicked(this);
    }

    /**
     * impressionMap collects entries across open, earned and close. It is sent at close or on a
     * show error, and then cleared for the next impression.
     */
    protected void callbackOpen() {
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.OPENED;
        if (callback != null) callback.onRewardAdvertOpened(this);

        impressionMap.put("adResult", Yodo1MasDataAnalytics.AdResult.SUCCESS.name);
        impressionMap.put("adSource", adSource);
    }

    /**
     * Status becomes NONE before notifying, so isRewardAdLoaded is false inside
     * onRewardAdvertClosed; adSource is saved into the map before it is cleared for the next ad.
     */
    protected void callbackClose() {
        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        rewardOpenAction = false;
        if (callback != null) callback.onRewardAdvertClosed(this);

        impressionMap.put("adClose", true);
        impressionMap.put("adSource", adSource);

        adSource = "";

        Yodo1MasDataAnalytics.trackAdImpression(advertCode, sdkVersion, Yodo1Mas.AdType.Reward, rewardPlacement, impressionMap);
        impressionMap.clear();
    }

    protected void callbackEarned() {
        if (callback != null) callback.onRewardAdvertEarned(this);

        impressionMap.put("adComplete", true);
        impressionMap.put("adSource", adSource);
    }

    protected void callbackError(Yodo1MasError error, int sdkErrorCode, String sdkMessage, Yodo1MasAdRequestResultInfo requestResultInfo) {
        // A zero SDK code counts as none, so adErrorCode is then left out of the impression.
        String errorCode = sdkErrorCode != 0 ? String.valueOf(sdkErrorCode) : "";
        String errorMsg = sdkMessage;

        adSource = "";

        // Code -600202 is a load error, reported once per load: the first tracks a request failure
        // and is forwarded, later ones only set ERROR; other codes close out the impression with a
        // FAIL result.
        if (error.getCode() == -600202) {
            rewardStatus = Yodo1MasAdapterBase.AdvertStatus.ERROR;
            if (isLoadResponsed) return;
            Yodo1MasDataAnalytics.trackAdRequestFail(advertCode, sdkVersion, Yodo1Mas.AdType.Reward, errorCode, errorMsg);
            isLoadResponsed = true;
        } else {
            rewardStatus = Yodo1MasAdapterBase.AdvertStatus.ERROR;

            impressionMap.put("adResult", Yodo1MasDataAnalytics.AdResult.FAIL.name);
            if (!TextUtils.isEmpty(errorCode))
                impressionMap.put("adErrorCode", errorCode);
            if (!TextUtils.isEmpty(errorMsg))
                impressionMap.put("adErrorMessage", errorMsg);

            Yodo1MasDataAnalytics.trackAdImpression(advertCode, sdkVersion, Yodo1Mas.AdType.Reward, rewardPlacement, impressionMap);
            impressionMap.clear();
        }
        if (callback != null)
            callback.onRewardAdvertError(this, error, requestResultInfo);
    }

    /**
     * True only when the adapter for this id's network exists and reports its SDK initialized.
     */
    protected boolean isNetworkInited() {
        Yodo1MasAdapterBase adapterBase = Yodo1MasHelper.getInstance().getAdapter(unitId != null ? unitId.networkName : null);
        return adapterBase != null && adapterBase.isInitSDK();
    }

    /**
     * Implemented by the owning ad object; each method receives the adapter that raised the event.
     */
    public interface Callback {
        void onRewardAdvertLoad(Yodo1MasRewardAdapterBase adapter, Yodo1MasAdRequestResultInfo requestResultInfo);

        void onRewardAdvertError(Yodo1MasRewardAdapterBase adapter, Yodo1MasError error, Yodo1MasAdRequestResultInfo requestResultInfo);

        void onRewardAdvertOpened(Yodo1MasRewardAdapterBase adapter);

        void onRewardAdvertClicked(Yodo1MasRewardAdapterBase adapter);

        void onRewardAdvertClosed(Yodo1MasRewardAdapterBase adapter);

        void onRewardAdvertEarned(Yodo1MasRewardAdapterBase adapter);
    }
}
