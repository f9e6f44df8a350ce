/*
 * Plugs the Tencent ad SDK into the mediation base. initSDK first lets the base run, then takes
 * one of three paths: it reports success at once if already initialized, fails on a missing appId,
 * or sets init and calls GDTAdSdk.init with applicationContext. The class getters tell the base
 * which adapter type to use per format: a reward adapter class here and null for every other
 * format. Every branch checks for a null callback before using it.
 */
package com.drateno.mas.mediation.tencent;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.status.SDKStatus;

/**
 * Network adapter for Tencent. It starts the Tencent SDK with the config's appId and serves
 * rewarded video only.
 */
public class Yodo1MasTencentAdapter extends Yodo1MasAdapterBase {

    @Override
    public String getSDKVersion() {
        // Reports the version of the linked Tencent SDK as SDKStatus gives it, not this adapter's
        // own version, which getMediationVersion returns.
        return SDKStatus.getIntegrationSDKVersion();
    }

    @Override
    public void initSDK(Activity activity, Config initConfig, InitCallback callback) {
        super.initSDK(activity, initConfig, callback);
        // A repeat call reports success again without reinitializing the SDK.
        if (isInitSDK()) {
            if (callback != null) {
                callback.onAdapterInitSuccessful(getAdvertCode());
            }
            return;
        }
        // An empty or null appId fails with -600001 and leaves init false.
        if (TextUtils.isEmpty(initConfig.appId)) {
            if (callback != null) {
                Yodo1MasError error = new Yodo1MasError(-600001, "config.appId is null");
                callback.onAdapterInitFailed(getAdvertCode(), error);
            }
            return;
        }
        // Marks this adapter initialized ahead of the SDK call; no path in this class resets it.
        init = true;
        GDTAdSdk.init(applicationContext, initConfig.appId);
        if (callback != null) {
            callback.onAdapterInitSuccessful(getAdvertCode());
        }
    }

    @Override
    protected Class<? extends Yodo1MasRewardAdapterBase> rewardAdapterClass() {
        // Rewarded video is the only format with an adapter class here.
        return Yodo1MasTencentRewardAdapter.class;
    }

    /**
     * Tencent serves no other format here, so the base getters produce no adapter for them.
     */
    @Override
    protected Class<? extends Yodo1MasInterstitialAdapterBase> interstitialAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass() {
        return null;
    }

    @Override
    protected Class<? extends Yodo1MasRewardedInterstitialAdapterBase> rewardedInterstitialAdapterClass() {
        return null;
    }

    @Override
    protected Class<? extends Yodo1MasAppOpenAdapterBase> appOpenAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasNativeAdapterBase> nativeAdapterClass() {
        return null;
    }

    @Override
    public String getAdvertCode() {
        // Every initSDK callback passes this code, so the receiver can tell which network
        // reported.
        return "tencent";
    }

    @Override
    public String getMediationVersion() {
        // A fixed string, returned unchanged whatever Tencent SDK version is linked.
        return "4.11.1-alpha.1-SNAPSHOT";
    }
}
