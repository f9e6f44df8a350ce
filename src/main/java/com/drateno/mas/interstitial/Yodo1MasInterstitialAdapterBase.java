/*
 * Base class for one network's interstitial ad unit. It holds the unit's AdId and a load status
 * that the controller polls. Subclasses override load, show and destroy, and report through the
 * protected callback helpers. Those helpers update the status, forward to the Callback set by the
 * controller, and record analytics. The impression map gathers open, close and error details and
 * is sent to analytics on close or on any error other than a no-fill.
 */
package com.drateno.mas.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.util.HashMap;

public class Yodo1MasInterstitialAdapterBase {

    protected final String TAG = String.format("[%s]", this.getClass().getSimpleName());
    /**
     * Collects impression fields from open until close or error, then is sent and cleared.
     */
    private final HashMap<String, Object> impressionMap = new HashMap<>();

    private final Yodo1MasAdapterBase.AdId unitId;
    public Callback callback;
    /**
     * NONE until a load succeeds (LOADED), then OPENED on open, and back to NONE on close or
     * destroy; any error sets ERROR.
     */
    protected Yodo1MasAdapterBase.AdvertStatus interstitialStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
    protected boolean interstitialOpenAction = false;
    protected long adLoadStartTimeStamp;

    public String interstitialPlacement;
    /**
     * Marks that the current load has already produced a result, so a repeated no-fill is neither
     * tracked nor forwarded.
     */
    protected boolean isLoadResponsed = false;
    public String advertCode;
    public String adSource;
    public String sdkVersion;
    public String mediationVersion;

    public Yodo1MasInterstitialAdapterBase(Yodo1MasAdapterBase.AdId unitId) {
        this.unitId = unitId;
    }

    public boolean isInterstitialAdLoaded() {
        return interstitialStatus == Yodo1MasAdapterBase.AdvertStatus.LOADED;
    }

    public void showInterstitialAdvertFromActivity(Activity activity) {
    }

    /**
     * Clears only the per-load flags; the base class requests nothing.
     */
    public void loadInterstitialAdvert(Activity activity) {
        isLoadResponsed = false;
        interstitialOpenAction = false;
    }

    public void destroy(){
        interstitialStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        interstitialOpenAction = false;
    }

    public String getAdUnitId(){
        return unitId != null ? unitId.adId : null;
    }
    public String getBusinessId(){
        return unitId != null ? unitId.businessId : null;
    }
    public String getAppId(){
        return unitId != null ? unitId.appId : null;
    }
    public String getApoKey(){
        return unitId != null ? unitId.appKey : null;
    }

    protected Yodo1MasAdapterBase.AdId getAdId(){
        return unitId;
    }

    /**
     * Returns milliseconds since the stored start and restarts the clock, so consecutive calls
     * measure successive intervals.
     */
    protected long getAdLoadDuration() {
        long duration = System.currentTimeMillis() - adLoadStartTimeStamp;
        adLoadStartTimeStamp = System.currentTimeMillis();
        return duration;
    }

    //Callbacks
    protected void callbackLoad(Yodo1MasAdRequestResultInfo resultInfo) {
        // The status is set to LOADED before the callback runs, so isInterstitialAdLoaded is
        // already true when the controller auto-shows from inside it.
        isLoadResponsed = true;
        interstitialStatus = Yodo1MasAdapterBase.AdvertStatus.LOADED;
        if (callback != null) {
            callback.onInterstitialAdvertLoad(this,resultInfo);
        }
        Yodo1MasDataAnalytics.trackAdRequestSuccessful(advertCode, sdkVersion, Yodo1Mas.AdType.Interstitial, adSource);
    }

    protected void callbackClick(){
        if (callback != null) {
            callback.onInterstitialAdvertClicked(this);
        }
    }

    protected void callbackOpen(){
        interstitialStatus = Yodo1MasAdapterBase.AdvertStatus.OPENED;
        if (callback != null) {
            callback.onInterstitialAdvertOpened(this);
        }
        impressionMap.put("adResult", Yodo1MasDataAnalytics.AdResult.SUCCESS.name);
        impressionMap.put("adSource", adSource);
    }

    protected void callbackClose(){
        interstitialStatus = Yodo1MasAdapterBase.AdvertStatus.NONE;
        interstitialOpenAction = false;
        if (callback != null) {
            callback.onInterstitialAdvertClosed(this);
        }
        impressionMap.put("adClose", true);
        impressionMap.put("adSource", adSource);
        // Cleared after being copied into the map, ready for the next ad.
        adSource = "";
        Yodo1MasDataAnalytics.trackAdImpression(advertCode, sdkVersion, Yodo1Mas.AdType.Interstitial, interstitialPlacement, impressionMap);
        impressionMap.clear();
    }

    protected void callbackError(Yodo1MasError error, int networkErrorCode, String networkErrorMessage, Yodo1MasAdRequestResultInfo resultInfo) {
        // A network code of 0 is treated as absent and becomes an empty string, which keeps it out
        // of the map.
        String adErrorCode = networkErrorCode != 0 ? String.valueOf(networkErrorCode) : "";
        adSource = "";
        // A no-fill is tracked as a failed request once per load. A second no-fill after a result
        // returns before the callback, so the controller's waterfall is not advanced twice.
        if (error.getCode() == -600202) {//ad no fill
            interstitialStatus = Yodo1MasAdapterBase.AdvertStatus.ERROR;
            if (isLoadResponsed) {
                return;
            }
            Yodo1MasDataAnalytics.trackAdRequestFail(advertCode, sdkVersion, Yodo1Mas.AdType.Interstitial, adErrorCode, networkErrorMessage);
            isLoadResponsed = true;
        } else {//other error

            // Any other error counts as a failed impression and sends the map at once.
            interstitialStatus = Yodo1MasAdapterBase.AdvertStatus.ERROR;
            impressionMap.put("adResult", Yodo1MasDataAnalytics.AdResult.FAIL.name);
            if (!TextUtils.isEmpty(adErrorCode)) {
                impressionMap.put("adErrorCode", adErrorCode);
            }
            if (!TextUtils.isEmpty(networkErrorMessage)) {
                impressionMap.put("adErrorMessage", networkErrorMessage);
            }
            Yodo1MasDataAnalytics.trackAdImpression(advertCode, sdkVersion, Yodo1Mas.AdType.Interstitial, interstitialPlacement, impressionMap);
            impressionMap.clear();
        }
        // Not reached for a repeated no-fill.
        if (callback != null) {
            callback.onInterstitialAdvertError(this, error,resultInfo);
        }
    }

    /**
     * False when the unit id is null or no adapter exists for this unit's network.
     */
    protected boolean isNetworkInited() {
        Yodo1MasAdapterBase adapterBase = Yodo1MasHelper.getInstance().getAdapter(unitId!=null ? unitId.networkName : null);
        if (adapterBase != null) {
            return adapterBase.isInitSDK();
        }
        return false;
    }

    public interface Callback {
        void onInterstitialAdvertLoad(Yodo1MasInterstitialAdapterBase adapter, Yodo1MasAdRequestResultInfo resultInfo);

        void onInterstitialAdvertError(Yodo1MasInterstitialAdapterBase adapter, Yodo1MasError yodo1MasError,Yodo1MasAdRequestResultInfo resultInfo);

        void onInterstitialAdvertOpened(Yodo1MasInterstitialAdapterBase adapter);

        void onInterstitialAdvertClicked(Yodo1MasInterstitialAdapterBase adapter);

        void onInterstitialAdvertClosed(Yodo1MasInterstitialAdapterBase adapter);
    }

}
