/*
 * A minimal app screen built on the SDK. onCreate lays a banner view at the bottom center and
 * starts the SDK; only the success callback begins loading, first the banner and a rewarded video.
 * Each ad's listener drives the next step. A loaded rewarded video is shown at once, and its close
 * starts an interstitial that is shown as soon as it loads. Every callback is logged. onDestroy
 * destroys the banner view before the activity goes away.
 */
package com.drateno.mas.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.banner.Yodo1MasBannerAdListener;
import com.drateno.mas.banner.Yodo1MasBannerAdSize;
import com.drateno.mas.banner.Yodo1MasBannerAdView;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAd;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdListener;
import com.drateno.mas.reward.Yodo1MasRewardAd;
import com.drateno.mas.reward.Yodo1MasRewardAdListener;

/**
 * The app's side, in short: it starts the SDK, puts a banner at the bottom of the screen, loads
 * and shows a rewarded video and then an interstitial, and logs every listener call under the
 * tag "MasExample". The SDK's server address comes from the manifest meta-data
 * DRATENO_MAS_SERVER_URL.
 */
public class ExampleActivity extends Activity {
    /**
     * The log tag for every message this screen writes.
     */
    static final String TAG = "MasExample";
    /**
     * The same key as TestSdk.APP_KEY, the one the tests start the SDK with.
     */
    static final String APP_KEY = "drateno-demo-app";

    /**
     * Kept as a field because loadBanner and onDestroy run after onCreate has built the view.
     */
    private Yodo1MasBannerAdView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        bannerView = new Yodo1MasBannerAdView(this);
        // The standard size, which the banner tests show served at 320 by 50. In those tests no
        // network serves LargeBanner.
        bannerView.setAdSize(Yodo1MasBannerAdSize.Banner);
        // Wrap-content params with bottom and horizontal-center gravity keep the banner at the
        // bottom middle of the full-screen frame.
        layout.addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);

        // Ad loading waits for init success. A failure is only logged, so nothing is loaded on
        // this screen.
        Yodo1Mas.getInstance().init(this, APP_KEY, new Yodo1Mas.InitListener() {
            @Override
            public void onMasInitSuccessful() {
                Log.i(TAG, "SDK started");
                loadBanner();
                loadRewardedVideo();
            }

            @Override
            public void onMasInitFailed(Yodo1MasError error) {
                Log.i(TAG, "SDK failed to start: " + error);
            }
        });
    }

    private void loadBanner() {
        // The listener is set before loadAd so the first callbacks reach it.
        bannerView.setAdListener(new Yodo1MasBannerAdListener() {
            @Override
            public void onBannerAdLoaded(Yodo1MasBannerAdView bannerAdView) {
                Log.i(TAG, "banner loaded");
            }

            @Override
            public void onBannerAdFailedToLoad(Yodo1MasBannerAdView bannerAdView, Yodo1MasError error) {
                Log.i(TAG, "banner failed to load: " + error);
            }

            @Override
            public void onBannerAdOpened(Yodo1MasBannerAdView bannerAdView) {
                Log.i(TAG, "banner opened");
            }

            @Override
            public void onBannerAdFailedToOpen(Yodo1MasBannerAdView bannerAdView, Yodo1MasError error) {
                Log.i(TAG, "banner failed to open: " + error);
            }

            @Override
            public void onBannerAdClosed(Yodo1MasBannerAdView bannerAdView) {
                Log.i(TAG, "banner closed");
            }
        });
        bannerView.loadAd();
    }

    private void loadRewardedVideo() {
        Yodo1MasRewardAd rewardAd = Yodo1MasRewardAd.getInstance();
        rewardAd.setAdListener(new Yodo1MasRewardAdListener() {
            @Override
            public void onRewardAdLoaded(Yodo1MasRewardAd ad) {
                Log.i(TAG, "rewarded video loaded");
                // Shows the rewarded video as soon as it loads, on this activity.
                ad.showAd(ExampleActivity.this);
            }

            @Override
            public void onRewardAdFailedToLoad(Yodo1MasRewardAd ad, Yodo1MasError error) {
                Log.i(TAG, "rewarded video failed to load: " + error);
            }

            @Override
            public void onRewardAdOpened(Yodo1MasRewardAd ad) {
                Log.i(TAG, "rewarded video opened");
            }

            @Override
            public void onRewardAdFailedToOpen(Yodo1MasRewardAd ad, Yodo1MasError error) {
                Log.i(TAG, "rewarded video failed to open: " + error);
            }

            @Override
            public void onRewardAdClosed(Yodo1MasRewardAd ad) {
                Log.i(TAG, "rewarded video closed");
                // The interstitial is requested only after the rewarded video closes, so this
                // screen never has both full-screen ads in play at once.
                loadInterstitial();
            }

            @Override
            public void onRewardAdEarned(Yodo1MasRewardAd ad) {
                Log.i(TAG, "rewarded video earned");
            }
        });
        // This activity is passed in, and the load callbacks above then decide when to show.
        rewardAd.loadAd(this);
    }

    private void loadInterstitial() {
        Yodo1MasInterstitialAd interstitialAd = Yodo1MasInterstitialAd.getInstance();
        interstitialAd.setAdListener(new Yodo1MasInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(Yodo1MasInterstitialAd ad) {
                Log.i(TAG, "interstitial loaded");
                // Like the rewarded video, the interstitial is shown the moment it loads.
                ad.showAd(ExampleActivity.this);
            }

            @Override
            public void onInterstitialAdFailedToLoad(Yodo1MasInterstitialAd ad, Yodo1MasError error) {
                Log.i(TAG, "interstitial failed to load: " + error);
            }

            @Override
            public void onInterstitialAdOpened(Yodo1MasInterstitialAd ad) {
                Log.i(TAG, "interstitial opened");
            }

            @Override
            public void onInterstitialAdFailedToOpen(Yodo1MasInterstitialAd ad, Yodo1MasError error) {
                Log.i(TAG, "interstitial failed to open: " + error);
            }

            @Override
            public void onInterstitialAdClosed(Yodo1MasInterstitialAd ad) {
                Log.i(TAG, "interstitial closed");
            }
        });
        interstitialAd.loadAd(this);
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy, while the activity still exists. In the
        // banner tests, destroy reports closed and removes the view from its parent.
        bannerView.destroy();
        super.onDestroy();
    }
}
