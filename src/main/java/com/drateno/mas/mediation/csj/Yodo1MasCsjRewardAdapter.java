/*
 * Loads and shows rewarded video ads through the openadsdk reward video API and passes its events
 * on to the reward base class callbacks. loadRewardAdvert creates a TTAdNative if needed, marks
 * the status LOADING, records a start time and sends the request to rewardAdListener. That
 * listener stores the loaded ad and attaches eventsListener, or reports a load error with tracking
 * info. eventsListener maps show, click and close to the open, click and close callbacks, a
 * playback error to callbackError, and a reward arrival to callbackEarned.
 */
package com.drateno.mas.mediation.csj;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase.AdvertStatus;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdRequestTrackUtil;
import com.drateno.mas.utils.Yodo1MasSystemUtil;

public class Yodo1MasCsjRewardAdapter extends Yodo1MasRewardAdapterBase {

    /**
     * Set only in onRewardVideoAdLoad and cleared by destroy; isRewardAdLoaded needs it to be
     * non-null.
     */
    private TTRewardVideoAd rewardAd;

    /**
     * Created on the first load from that load's activity and reused by every later load.
     */
    protected TTAdNative adNative;

    private final TTAdNative.RewardVideoAdListener rewardAdListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            Yodo1MasLog.d(TAG, "method: onError, code: " + code + ", message: " + message);

            // Load failures always use outer code -600202; the SDK's code and message go into the
            // text and the tracking record.
            Yodo1MasError error = new Yodo1MasError(-600202, TAG + ":{" + message + "}");
            // Records the failed request with the SDK code as text, so code 5 becomes "5".
            Yodo1MasAdRequestResultInfo requestResultInfo = Yodo1MasAdRequestTrackUtil.getYodo1MediationAdRequestResult(Yodo1Mas.AdType.Reward, advertCode, getAdUnitId(), false, getAdLoadDuration(), code + "", message);
            callbackError(error, code, message, requestResultInfo);

        }

        // Neither cached callback reports anything; the load is reported from onRewardVideoAdLoad.
        @Override
        public void onRewardVideoCached() {
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            Yodo1MasLog.d(TAG, "method: onRewardVideoCached");
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            Yodo1MasLog.d(TAG, "method: onRewardVideoAdLoad");
            rewardAd = ad;
            // The events listener is attached before the load is reported, so playback, error and
            // reward events from this ad reach the base class.
            rewardAd.setRewardAdInteractionListener(eventsListener);
            // A successful request carries no error code or message, so both are null.
            Yodo1MasAdRequestResultInfo requestResultInfo = Yodo1MasAdRequestTrackUtil.getYodo1MediationAdRequestResult(Yodo1Mas.AdType.Reward, advertCode, getAdUnitId(), true, getAdLoadDuration(), null, null);
            callbackLoad(requestResultInfo);
        }
    };

    private final TTRewardVideoAd.RewardAdInteractionListener eventsListener = new TTRewardVideoAd.RewardAdInteractionListener() {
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

        // Completion is only logged; earning is decided in onRewardArrived, not here.
        @Override
        public void onVideoComplete() {
            Yodo1MasLog.d(TAG, "method: onVideoComplete");
        }

        @Override
        public void onVideoError() {
            Yodo1MasLog.d(TAG, "method: onVideoError");
            // Playback errors use code -600201, which tells them apart from load errors. Tracking
            // info is null and the code is 0 with an empty message, because the SDK gives no
            // details here.
            Yodo1MasError error = new Yodo1MasError(-600201, TAG + ":{method: onVideoError}");
            callbackError(error, 0, "", null);

        }

        // Left empty; the reward is reported only through onRewardArrived.
        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle bundle) {
            Yodo1MasLog.d(TAG, "method: onRewardArrived, isRewardValid: " + isRewardValid + ", rewardType:" + rewardType + ", bundle:" + bundle.toString());
            // callbackEarned fires only for a valid reward; rewardType is only logged.
            if (isRewardValid) {
                callbackEarned();
            }

        }

        // A skip is only logged and triggers no callback.
        @Override
        public void onSkippedVideo() {
            Yodo1MasLog.d(TAG, "method: onSkippedVideo");
        }
    };

    public Yodo1MasCsjRewardAdapter(Yodo1MasAdapterBase.AdId unitId) {
        super(unitId);
    }

    @Override
    public boolean isRewardAdLoaded() {
        // Both the stored ad and the base class check must pass; before any successful load this
        // returns false.
        return rewardAd != null && super.isRewardAdLoaded();
    }

    @Override
    public void loadRewardAdvert(Activity activity) {
        // The base class call runs first, even when one of the checks below returns early.
        super.loadRewardAdvert(activity);
        if (adNative == null) {
            adNative = TTAdSdk.getAdManager().createAdNative(activity);
        }
        String unitId = getAdUnitId();
        // With an empty or null unit id nothing is requested, although adNative has already been
        // created.
        if (TextUtils.isEmpty(unitId)) return;
        // If a request is already in progress, a repeated call makes no second request.
        if (rewardStatus == AdvertStatus.LOADING) return;
        Yodo1MasLog.d(TAG, "method: loadRewardAdvert, loading reward ad...");

        rewardStatus = AdvertStatus.LOADING;
        adLoadStartTimeStamp = System.currentTimeMillis();
        // Unlike the interstitial request, no load type is set here; only deep-link support and
        // the activity's current orientation are set.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(unitId)
                .setSupportDeepLink(true)
                .setOrientation(Yodo1MasSystemUtil.getCurOrientation(activity))
                .build();
        adNative.loadRewardVideoAd(adSlot, rewardAdListener);

    }

    @Override
    public void showRewardAdvertFromActivity(Activity activity) {
        super.showRewardAdvertFromActivity(activity);

        // The ad is shown only when isRewardAdLoaded passes; otherwise only the base class call
        // has any effect.
        if (isRewardAdLoaded()) {
            Yodo1MasLog.d(TAG, "method: showRewardAdvert, show reward ad...");
            rewardAd.showRewardVideoAd(activity);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Only the ad reference is cleared; adNative stays for reuse.
        if (rewardAd != null) {
            rewardAd = null;
        }
    }
}
