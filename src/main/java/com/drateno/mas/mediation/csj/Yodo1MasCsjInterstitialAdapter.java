/*
 * Loads and shows interstitial ads through the openadsdk full-screen video API and passes its
 * events on to the base class callbacks. loadInterstitialAdvert creates a TTAdNative if needed,
 * marks the status LOADING, records a start time and sends the request to interstitialListener.
 * That listener either reports an error with request-tracking info, or stores the ad, attaches
 * eventsListener and reports the load. showInterstitialAdvertFromActivity then plays the stored
 * ad, and eventsListener turns show, click and close into callbackOpen, callbackClick and
 * callbackClose.
 */
package com.drateno.mas.mediation.csj;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase.AdvertStatus;
import com.drateno.mas.utils.Yodo1MasAdRequestTrackUtil;
import com.drateno.mas.utils.Yodo1MasSystemUtil;

public class Yodo1MasCsjInterstitialAdapter extends Yodo1MasInterstitialAdapterBase {

    /**
     * Set only in onFullScreenVideoAdLoad and cleared by destroy; isInterstitialAdLoaded needs it
     * to be non-null.
     */
    private TTFullScreenVideoAd interstitialAd;

    /**
     * Created on the first load from that load's activity and reused by every later load of this
     * adapter.
     */
    protected TTAdNative adNative;

    private final TTAdNative.FullScreenVideoAdListener interstitialListener = new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            Yodo1MasLog.d(TAG, "method: onError, code: " + code + ", message: " + message);

            // The outer error code is fixed at -600202 whatever the SDK returns; the SDK's own
            // code and message go into the error text and the tracking info.
            Yodo1MasError error = new Yodo1MasError(-600202, TAG + ":{" + message + "}");
            // Marks the request as failed and turns the SDK code into text, so code 5 is recorded
            // as "5".
            Yodo1MasAdRequestResultInfo adRequestResultInfo = Yodo1MasAdRequestTrackUtil.getYodo1MediationAdRequestResult(Yodo1Mas.AdType.Interstitial, advertCode, getAdUnitId(), false, getAdLoadDuration(), code + "", message);
            callbackError(error, code, message, adRequestResultInfo);
        }

        // Neither cached callback reports anything; the load is reported from
        // onFullScreenVideoAdLoad.
        @Override
        public void onFullScreenVideoCached() {
        }

        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            Yodo1MasLog.d(TAG, "method: onFullScreenVideoCached");
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            Yodo1MasLog.d(TAG, "method: onFullScreenVideoAdLoad");
            interstitialAd = ad;
            // Attached right after the ad arrives, so show, click and close events from this ad
            // reach the base class callbacks.
            interstitialAd.setFullScreenVideoAdInteractionListener(eventsListener);
            // A successful request carries no error code or message, so both are null.
            Yodo1MasAdRequestResultInfo adRequestResultInfo = Yodo1MasAdRequestTrackUtil.getYodo1MediationAdRequestResult(Yodo1Mas.AdType.Interstitial, advertCode, getAdUnitId(), true, getAdLoadDuration(), null, null);
            callbackLoad(adRequestResultInfo);
        }
    };

    private final TTFullScreenVideoAd.FullScreenVideoAdInteractionListener eventsListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
        @Override
        public void onAdShow() {
            Yodo1MasLog.d(TAG, "method: onAdShow");
            callbackOpen();
        }

        @Override
        public void onAdVideoBarClick() {
            Yodo1MasLog.d(TAG, "method: onAdVideoBarClick ");
            callbackClick();
        }

        @Override
        public void onAdClose() {
            Yodo1MasLog.d(TAG, "method: onAdClose");
            callbackClose();
        }

        // Completion and skipping are only logged; the base class hears only about close.
        @Override
        public void onVideoComplete() {
            Yodo1MasLog.d(TAG, "method: onVideoComplete");
        }

        @Override
        public void onSkippedVideo() {
            Yodo1MasLog.d(TAG, "method: onSkippedVideo");
        }
    };

    public Yodo1MasCsjInterstitialAdapter(Yodo1MasAdapterBase.AdId unitId) {
        super(unitId);
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        // Both the stored ad and the base class check must pass; before the first successful load
        // the ad is null, so this returns false.
        return interstitialAd != null && super.isInterstitialAdLoaded();
    }

    @Override
    public void loadInterstitialAdvert(Activity activity) {
        // The base class call runs first, even when one of the checks below returns early.
        super.loadInterstitialAdvert(activity);
        if (adNative == null) {
            adNative = TTAdSdk.getAdManager().createAdNative(activity);
        }
        String unitId = getAdUnitId();
        // With an empty or null unit id no request is made, although adNative has already been
        // created.
        if (TextUtils.isEmpty(unitId)) return;
        // If a request is still in progress, a second call makes no new request.
        if (interstitialStatus == AdvertStatus.LOADING) return;
        Yodo1MasLog.d(TAG, "method: loadInterstitialAdvert, loading interstitial ad...");

        interstitialStatus = AdvertStatus.LOADING;
        adLoadStartTimeStamp = System.currentTimeMillis();
        // The request uses preload mode and the orientation the activity has at load time.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(unitId)
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setOrientation(Yodo1MasSystemUtil.getCurOrientation(activity))
                .build();
        adNative.loadFullScreenVideoAd(adSlot, interstitialListener);
    }

    @Override
    public void showInterstitialAdvertFromActivity(Activity activity) {
        super.showInterstitialAdvertFromActivity(activity);
        if (isInterstitialAdLoaded()) {
            Yodo1MasLog.d(TAG, "method: showInterstitialAdvert, show interstitial ad...");

            // Runs only when isInterstitialAdLoaded passes; otherwise the call does nothing beyond
            // the base class call.
            interstitialAd.showFullScreenVideoAd(activity);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // Only the ad reference is dropped; adNative is kept.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }
}
