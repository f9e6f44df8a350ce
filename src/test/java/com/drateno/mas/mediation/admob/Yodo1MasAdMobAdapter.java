/*
 * Adapter for the "admob" code that can only be built while bundled is true; otherwise its
 * constructor throws. It offers no format adapter for any ad type and reports empty versions, so
 * the code under test can detect it but can load nothing through it.
 */
package com.drateno.mas.mediation.admob;

import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

/**
 * Test stand-in for the AdMob adapter the consent check probes for (this source bundles none).
 * It counts as bundled only while {@link #bundled} is set: otherwise its constructor fails as an
 * adapter that cannot be built, which Yodo1MasUtils.isNetworkExist reads as absent, so other tests
 * see the source as it ships.
 */
public class Yodo1MasAdMobAdapter extends Yodo1MasAdapterBase {
    /**
     * Static and shared across tests in the same JVM, so a test that sets it must clear it again
     * for later tests to see the network as absent.
     */
    public static boolean bundled;

    /**
     * The flag is checked on every construction, so a change takes effect for the next instance.
     */
    public Yodo1MasAdMobAdapter() throws InstantiationException {
        if (!bundled) {
            throw new InstantiationException("AdMob adapter not bundled");
        }
    }

    @Override
    protected Class<? extends Yodo1MasRewardAdapterBase> rewardAdapterClass() {
        // Every format adapter class is null, so no ad type can be served through this adapter.
        return null;
    }

    @Override
    protected Class<? extends Yodo1MasInterstitialAdapterBase> interstitialAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasNativeAdapterBase> nativeAdapterClass() {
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
    public String getAdvertCode() {
        // The code callers match when they ask for this network.
        return "admob";
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public String getMediationVersion() {
        return "";
    }
}
