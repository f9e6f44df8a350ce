/*
 * Adapts the com.qq.e reward video SDK to the mediation reward base class. loadRewardAdvert
 * creates a fresh RewardVideoAD bound to one shared listener, and showRewardAdvertFromActivity
 * plays it once both the SDK object and the base state count as loaded. The listener turns SDK
 * events into base callbacks for load, open, reward, click and close. It tells load errors from
 * show errors by the inherited rewardOpenAction flag. The base status, the flag and the load start
 * time are inherited fields shared with the base class.
 */
package com.drateno.mas.mediation.tencent;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdRequestTrackUtil;

import java.util.Map;

public class Yodo1MasTencentRewardAdapter extends Yodo1MasRewardAdapterBase {

    /**
     * SDK object for the current request; load replaces it, destroy clears it, and
     * isRewardAdLoaded needs it non-null.
     */
    private RewardVideoAD rewardAd;

    /**
     * One listener instance serves every RewardVideoAD this adapter creates, so events from any of
     * them reach the same base callbacks.
     */
    private final RewardVideoADListener rewardListener = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
            Yodo1MasLog.d(TAG, "method: onADLoad ");
            // Success record: the load duration comes from the timing the base class keeps, and
            // the network error code and message are null because nothing failed.
            Yodo1MasAdRequestResultInfo networkRequestSuccessModel = Yodo1MasAdRequestTrackUtil.getYodo1MediationAdRequestResult(
                    Yodo1Mas.AdType.Reward,
                    advertCode,
                    getAdUnitId(),
                    true,
                    getAdLoadDuration(),
                    null,
                    null);
            callbackLoad(networkRequestSuccessModel);
        }

        // Only logged; readiness is reported from onADLoad, not when the video finishes caching.
        @Override
        public void onVideoCached() {
            Yodo1MasLog.d(TAG, "method: onVideoCached");
        }

        @Override
        public void onADShow() {
            Yodo1MasLog.d(TAG, "method: onADShow");
            // The open event is tied to onADShow; onADExpose below only logs.
            callbackOpen();
        }

        @Override
        public void onADExpose() {
            Yodo1MasLog.d(TAG, "method: onADExpose");
        }

        @Override
        public void onReward(Map<String, Object> rewardInfo) {
            Yodo1MasLog.d(TAG, "method: onReward");
            // The SDK's reward map is ignored and only the earned event is forwarded.
            callbackEarned();
        }

        @Override
        public void onADClick() {
            Yodo1MasLog.d(TAG, "method: onADClick");
            callbackClick();
        }

        @Override
        public void onVideoComplete() {
            Yodo1MasLog.d(TAG, "method: onVideoComplete");
        }

        @Override
        public void onADClose() {
            Yodo1MasLog.d(TAG, "method: onADClose");
            callbackClose();
        }

        @Override
        public void onError(AdError error) {
            String message = "method: onError, errorCode: " + error.getErrorCode() + " errorMessage: " + error.getErrorMsg();
            Yodo1MasLog.d(TAG, message);
            // rewardOpenAction becomes true only after showAD(). Errors before that count as load
            // failures (-600202), and errors after it count as show failures (-600201). The base
            // class clears the flag on the next load, on close and on destroy.
            if (!rewardOpenAction) {
                // Load failure, reported only while the ad is not loaded yet
                if (rewardStatus != Yodo1MasAdapterBase.AdvertStatus.LOADED) {
                    Yodo1MasError masError = new Yodo1MasError(-600202, TAG + ":{" + message + "}");
                    // The failure record carries the network code turned into a string by
                    // concatenation with an empty string, plus the network message.
                    Yodo1MasAdRequestResultInfo networkRequestFailModel =
                            Yodo1MasAdRequestTrackUtil.getYodo1MediationAdRequestResult(
                                    Yodo1Mas.AdType.Reward,
                                    advertCode,
                                    getAdUnitId(),
                                    false,
                                    getAdLoadDuration(),
                                    error.getErrorCode() + "",
                                    error.getErrorMsg());
                    callbackError(masError, error.getErrorCode(), error.getErrorMsg(), networkRequestFailModel);
                }
            } else {
                // Show failure
                Yodo1MasError masError = new Yodo1MasError(-600201, TAG + ":{" + message + "}");
                // No request record is passed for show failures, so only load failures produce one
                // here.
                callbackError(masError, error.getErrorCode(), error.getErrorMsg(), null);
            }
        }
    };

    public Yodo1MasTencentRewardAdapter(Yodo1MasAdapterBase.AdId adId) {
        super(adId);
    }

    @Override
    public boolean isRewardAdLoaded() {
        // Requires a live SDK object as well as the base check, so it returns false after destroy
        // or before any load has begun.
        return rewardAd != null && super.isRewardAdLoaded();
    }

    @Override
    public void loadRewardAdvert(Activity activity) {
        // The base call runs first on every call, even when the method then returns early for an
        // empty unit id or a load in progress.
        super.loadRewardAdvert(activity);
        String adUnitId = getAdUnitId();
        if (TextUtils.isEmpty(adUnitId)) return;

        // Skips a second request while one is in flight; a LOADED status does not block a reload.
        if (rewardStatus == Yodo1MasAdapterBase.AdvertStatus.LOADING) return;

        Yodo1MasLog.d(TAG, "method: loadRewardAdvert, loading reward ad...");

        rewardStatus = Yodo1MasAdapterBase.AdvertStatus.LOADING;
        // Start time is stamped just before the request so the load duration in the success or
        // failure record covers only this attempt.
        adLoadStartTimeStamp = System.currentTimeMillis();

        // Each load builds a new SDK object and drops the reference to the previous one.
        rewardAd = new RewardVideoAD(activity, adUnitId, rewardListener);
        rewardAd.loadAD();
    }

    @Override
    public void showRewardAdvertFromActivity(Activity activity) {
        super.showRewardAdvertFromActivity(activity);
        if (isRewardAdLoaded()) {
            Yodo1MasLog.d(TAG, "method: showRewardAdvert, show reward ad...");
            rewardAd.showAD();
            // Set after showAD() is called; from here on onError reports -600201 show failures
            // instead of load failures.
            rewardOpenAction = true;
        }
    }

    @Override
    public void  destroy() {
        super.destroy();
        rewardAd = null;
    }
}
