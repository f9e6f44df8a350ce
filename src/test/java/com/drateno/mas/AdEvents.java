/*
 * A test double that implements the reward, interstitial and banner listeners at once and turns
 * each callback into a string in events, in call order. All formats use the same names:
 * onRewardAdLoaded and onBannerAdLoaded both add "loaded". A test can therefore compare events
 * against a plain list without caring which format fired. Failures append the error code after a
 * space.
 */
package com.drateno.mas;

import com.drateno.mas.banner.Yodo1MasBannerAdListener;
import com.drateno.mas.banner.Yodo1MasBannerAdView;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAd;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdListener;
import com.drateno.mas.reward.Yodo1MasRewardAd;
import com.drateno.mas.reward.Yodo1MasRewardAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the listener calls of the three formats as "loaded", "failedToLoad -600202", ...
 */
public class AdEvents implements Yodo1MasRewardAdListener, Yodo1MasInterstitialAdListener, Yodo1MasBannerAdListener {
    /**
     * Shared by all three formats and never cleared here, so a reused AdEvents still holds every
     * earlier event.
     */
    public final List<String> events = new ArrayList<>();

    private void add(String event, Yodo1MasError error) {
        // A null error marks a success and adds the bare name, e.g. "opened"; an error with code 7
        // on open would add "failedToOpen 7".
        events.add(error != null ? event + " " + error.getCode() : event);
    }

    public void onRewardAdLoaded(Yodo1MasRewardAd ad) {
        add("loaded", null);
    }

    public void onRewardAdFailedToLoad(Yodo1MasRewardAd ad, Yodo1MasError error) {
        add("failedToLoad", error);
    }

    public void onRewardAdOpened(Yodo1MasRewardAd ad) {
        add("opened", null);
    }

    public void onRewardAdFailedToOpen(Yodo1MasRewardAd ad, Yodo1MasError error) {
        add("failedToOpen", error);
    }

    public void onRewardAdClosed(Yodo1MasRewardAd ad) {
        add("closed", null);
    }

    public void onRewardAdEarned(Yodo1MasRewardAd ad) {
        // No interstitial or banner callback adds this name, so "earned" always comes from a
        // rewarded ad.
        add("earned", null);
    }

    public void onInterstitialAdLoaded(Yodo1MasInterstitialAd ad) {
        add("loaded", null);
    }

    public void onInterstitialAdFailedToLoad(Yodo1MasInterstitialAd ad, Yodo1MasError error) {
        add("failedToLoad", error);
    }

    public void onInterstitialAdOpened(Yodo1MasInterstitialAd ad) {
        add("opened", null);
    }

    public void onInterstitialAdFailedToOpen(Yodo1MasInterstitialAd ad, Yodo1MasError error) {
        add("failedToOpen", error);
    }

    public void onInterstitialAdClosed(Yodo1MasInterstitialAd ad) {
        add("closed", null);
    }

    public void onBannerAdLoaded(Yodo1MasBannerAdView bannerAdView) {
        // Banner callbacks receive the view rather than an ad object, but record the same names.
        add("loaded", null);
    }

    public void onBannerAdFailedToLoad(Yodo1MasBannerAdView bannerAdView, Yodo1MasError error) {
        add("failedToLoad", error);
    }

    public void onBannerAdOpened(Yodo1MasBannerAdView bannerAdView) {
        add("opened", null);
    }

    public void onBannerAdFailedToOpen(Yodo1MasBannerAdView bannerAdView, Yodo1MasError error) {
        add("failedToOpen", error);
    }

    public void onBannerAdClosed(Yodo1MasBannerAdView bannerAdView) {
        add("closed", null);
    }
}
