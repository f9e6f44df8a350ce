/*
 * The same callback set as the rewarded listener, but for rewarded interstitials: load and open
 * results with a Yodo1MasError on failure, close, and an earned call when the reward is granted.
 */
package com.drateno.mas.rewardedinterstitial;

import com.drateno.mas.error.Yodo1MasError;

public interface Yodo1MasRewardedInterstitialAdListener {
    void onRewardedInterstitialAdLoaded(Yodo1MasRewardedInterstitialAd ad);

    void onRewardedInterstitialAdFailedToLoad(Yodo1MasRewardedInterstitialAd ad, Yodo1MasError error);

    void onRewardedInterstitialAdOpened(Yodo1MasRewardedInterstitialAd ad);

    void onRewardedInterstitialAdFailedToOpen(Yodo1MasRewardedInterstitialAd ad, Yodo1MasError error);

    void onRewardedInterstitialAdClosed(Yodo1MasRewardedInterstitialAd ad);

    void onRewardedInterstitialAdEarned(Yodo1MasRewardedInterstitialAd ad);
}
