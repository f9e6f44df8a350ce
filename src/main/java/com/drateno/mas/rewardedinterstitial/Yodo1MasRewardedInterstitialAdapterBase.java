/*
 * Base for one network's rewarded interstitial adapter, holding that network's unit ids in sorted
 * order plus a status. Subclasses run the actual load and show and report back through the
 * protected callback methods, which set the status, forward to the Callback set by the ad object
 * and record analytics. On error -600202 the adapter moves to its next unit id and reloads,
 * passing the error up only from its last id. Other errors are recorded as failed impressions and
 * passed up at once.
 */
package com.drateno.mas.rewardedinterstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Yodo1MasRewardedInterstitialAdapterBase implements Comparable<Yodo1MasRewardedInterstitialAdapterBase> {
    protected final String TAG = String.format("[%s]", getClass().getSimpleName());
    /**
     * Sorted once in the constructor; compareTo uses the first entry and getAdId walks them by
     * index.
     */
    private final List<Yodo1MasAdapterBase.AdId> unitIds = new ArrayList<>();
    /**
     * Holds impression fields between callbacks; sent and cleared on close or on errors other than
     * -600202.
     */
    private final HashMap<String, Object> impressionMap = new HashMap<>();

    /** Advert data */
    public String advertCode;
    public String sdkVersion;
    public String mediationVersion;
    public String adSource;
    public String rewardedInterstitialPlacement; // current placement info
    protected Yodo1MasAdapterBase.AdvertStatus rewardedInterstitialStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
    /**
     * Index into unitIds of the id in use; only getAdId moves it and destroy puts it back to 0.
     */
    private int currentUnitIdIndex = 0;
    /**
     * Stored on load so callbackError can reload with the next unit id.
     */
    private Activity activity;

    /**
     * Assigned by the ad object before loading; every callback method checks it for null.
     */
    public Callback callback;
    
    public interface Callback {

        /**
         * Called when a rewarded interstitial ad is successfully loaded.
         * @param rewardedInterstitialAdapter current rewardedInterstitial platform adapter
         */
        void onRewardedInterstitialAdvertLoad(Yodo1MasRewardedInterstitialAdapterBase rewardedInterstitialAdapter);

        /**
         * Called when the ad generates an error.
         * @param rewardedInterstitialAdapter current rewardedInterstitial platform adapter
         */
        void onRewardedInterstitialAdvertError(Yodo1MasRewardedInterstitialAdapterBase rewardedInterstitialAdapter,
                                               Yodo1MasError error);

        /**
         * Called when the ad has been clicked.
         * @param rewardedInterstitialAdapter current rewardedInterstitial platform adapter
         */
        void onRewardedInterstitialAdvertClicked(Yodo1MasRewardedInterstitialAdapterBase rewardedInterstitialAdapter);

        /**
         * Called when an ad is displayed on the device screen.
         * @param rewardedInterstitialAdapter current rewardedInterstitial platform adapter
         */
        void onRewardedInterstitialAdvertOpened(Yodo1MasRewardedInterstitialAdapterBase rewardedInterstitialAdapter);

        /**
         * Called when an ad is closed.
         * @param rewardedInterstitialAdapter current rewardedInterstitial platform adapter
         */
        void onRewardedInterstitialAdvertClosed(Yodo1MasRewardedInterstitialAdapterBase rewardedInterstitialAdapter);

        /**
         * callback when the user earns a reward.
         * @param rewardedInterstitialAdapter current rewardedInterstitial platform adapter
         */
        void onRewardedInterstitialAdvertEarned(Yodo1MasRewardedInterstitialAdapterBase rewardedInterstitialAdapter);
    }

    /**
     * A null or empty list leaves the adapter with no ids; sorting relies on AdId's own ordering.
     */
    public Yodo1MasRewardedInterstitialAdapterBase(List<Yodo1MasAdapterBase.AdId> unitIdList) {
        if (unitIdList != null && !unitIdList.isEmpty()) {
            this.unitIds.addAll(unitIdList);
        }
        if (!this.unitIds.isEmpty()) {
            Collections.sort(this.unitIds);
        }
    }

    public boolean isRewardedInterstitialAdLoaded() {
        return rewardedInterstitialStatus == Yodo1MasAdapterBase.AdvertStatus.LOADED;
    }

    /**
     * Only records the activity here; the base class starts no request itself.
     */
    public void loadRewardedInterstitialAdvert(Activity activity) {
        this.activity = activity;
    }

    public void showRewardedInterstitialAdvertFromActivity(Activity activity) {

    }

    /**
     * Unit ids, callback and placement survive destroy; only status, index and activity are
     * cleared.
     */
    public void destroy() {
        rewardedInterstitialStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        currentUnitIdIndex = 0;
        activity = null;
    }

    /**
     * Returns null when there are no unit ids.
     */
    public String getAdUnitId(boolean loadNextId) {
        Yodo1MasAdapterBase.AdId adId = getAdId(loadNextId);
        return adId != null ? adId.adId : null;
    }

    /**
     * Advancing wraps around: with 3 ids the index goes 0, 1, 2, 0. With no ids the index stays 0
     * and null is returned.
     */
    protected Yodo1MasAdapterBase.AdId getAdId(boolean loadNextId) {
        if (loadNextId) {
            if (currentUnitIdIndex < unitIds.size() - 1) {
                currentUnitIdIndex++;
            } else {
                currentUnitIdIndex = 0;
            }
        }
        return !unitIds.isEmpty() && (currentUnitIdIndex < unitIds.size()) ?
                unitIds.get(currentUnitIdIndex) : null;
    }

    /**
     * Reloads when the new id is empty or differs from the previous one; with a single id the
     * index wraps back to the same id, so nothing is reloaded.
     */
    public void loadNextRewardedInterstitial(Activity activity) {
        String lastUnitId = getAdUnitId(false);//last
        String currentUnitId = getAdUnitId(true);//current
        if (TextUtils.isEmpty(currentUnitId) || !currentUnitId.equals(lastUnitId)) {
            loadRewardedInterstitialAdvert(activity);
        }
    }

    /**
     * Status is set before the callback so isRewardedInterstitialAdLoaded is already true inside
     * listener code.
     */
    protected void callbackLoad() {
        rewardedInterstitialStatus = Yodo1MasAdapterBase.AdvertStatus.LOADED;
        if (callback != null) {
            callback.onRewardedInterstitialAdvertLoad(this);
        }
        //埋点 加载成功
        Yodo1MasDataAnalytics.trackAdRequestSuccessful(advertCode, sdkVersion,
                Yodo1Mas.AdType.RewardedInterstitial, adSource);
    }

    protected void callbackClick() {
        if (callback != null) {
            callback.onRewardedInterstitialAdvertClicked(this);
        }
    }

    /**
     * Impression fields gather across open, earned and close and are sent on close, then cleared.
     */
    protected void callbackOpen() {
        rewardedInterstitialStatus = Yodo1MasAdapterBase.AdvertStatus.OPENED;
        if (callback != null) {
            callback.onRewardedInterstitialAdvertOpened(this);
        }
        //埋点 广告展示
        this.impressionMap.put("adResult",
                Yodo1MasDataAnalytics.AdResult.SUCCESS.name);
        this.impressionMap.put("adSource", adSource);
    }

    protected void callbackClose() {
        // Back to NONE so this adapter no longer counts as loaded after the ad closes.
        rewardedInterstitialStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        if (callback != null) {
            callback.onRewardedInterstitialAdvertClosed(this);
        }
        //埋点 广告关闭
        this.impressionMap.put("adClose", true);
        this.impressionMap.put("adSource", adSource);
        // The source is read into the map before being cleared, so the impression record keeps it.
        adSource = "";//reset
        Yodo1MasDataAnalytics.trackAdImpression(advertCode, sdkVersion, Yodo1Mas.AdType.RewardedInterstitial,
                rewardedInterstitialPlacement, this.impressionMap);
        this.impressionMap.clear();
    }

    protected void callbackEarned() {
        if (callback != null) {
            callback.onRewardedInterstitialAdvertEarned(this);
        }
        //埋点 广告播放完成标记
        this.impressionMap.put("adComplete", true);
        this.impressionMap.put("adSource", adSource);
    }

    protected void callbackError(Yodo1MasError error, int platformErrorCode, String platformErrorMessage) {
        // A platform code of 0 yields an empty string, which also keeps adErrorCode out of the
        // impression map.
        String errorCode = (platformErrorCode != 0) ? String.valueOf(platformErrorCode) : "";
        adSource = "";//reset
        if (error.getCode() == -600202) {
            //只有最后一个才回传错误,其他都直接加载下一个
            if (unitIds.isEmpty() || currentUnitIdIndex == unitIds.size() - 1) {
                rewardedInterstitialStatus = Yodo1MasAdapterBase.AdvertStatus.ERROR;
                if (callback != null) {
                    callback.onRewardedInterstitialAdvertError(this, error);
                }
            } else {
                // Status returns to NONE so the adapter is not shown as failed while the next id
                // loads.
                rewardedInterstitialStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
                loadNextRewardedInterstitial(activity);//加载下一个unitId
            }
            //埋点 广告请求失败
            Yodo1MasDataAnalytics.trackAdRequestFail(advertCode, sdkVersion,
                    Yodo1Mas.AdType.RewardedInterstitial, errorCode, platformErrorMessage);
        } else {
            // The failed impression is sent and the map cleared before the callback, so listener
            // code cannot see leftover fields.
            rewardedInterstitialStatus = Yodo1MasAdapterBase.AdvertStatus.ERROR;
            this.impressionMap.put("adResult",
                    Yodo1MasDataAnalytics.AdResult.FAIL.name);
            if (!TextUtils.isEmpty(errorCode)) {
                this.impressionMap.put("adErrorCode", errorCode);
            }
            if (!TextUtils.isEmpty(platformErrorMessage)) {
                this.impressionMap.put("adErrorMessage", platformErrorMessage);
            }
            Yodo1MasDataAnalytics.trackAdImpression(advertCode, sdkVersion, Yodo1Mas.AdType.RewardedInterstitial,
                    rewardedInterstitialPlacement, this.impressionMap);
            this.impressionMap.clear();
            if (callback != null) {
                callback.onRewardedInterstitialAdvertError(this, error);
            }
        }
    }

    @Override
    public int compareTo(Yodo1MasRewardedInterstitialAdapterBase arg) {
        // Adapters with no unit ids sort last, and a null argument counts as having none;
        // otherwise the first ids decide.
        if (arg == null || arg.unitIds.isEmpty()) return this.unitIds.isEmpty() ? 0 : -1;
        return this.unitIds.isEmpty() ? 1 : this.unitIds.get(0).compareTo(arg.unitIds.get(0));
    }
}
