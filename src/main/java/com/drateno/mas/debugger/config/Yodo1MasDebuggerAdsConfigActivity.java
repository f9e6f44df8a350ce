/*
 * A debug screen that loads and shows one ad of a chosen format through the first mediation
 * adapter the shared helper returns for that format. onCreate reads the ad type and network from
 * the launching intent, picks the adapter object and its ad unit, and fills the labels. A single
 * button drives the cycle: unselected, it calls loadAd, which registers callbacks and starts a
 * load whose results come back through runOnUiThread to loadSuccessful or loadFail. Selected, it
 * calls showAd, which resets the button to its load state and either places the banner or native
 * view in contentView or asks the adapter to show a full-screen ad from this activity. adType and
 * adapter are set once in onCreate and read by every later step.
 */
package com.drateno.mas.debugger.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.error.Yodo1MasNetworkError;
import com.drateno.mas.event.Yodo1MasAdEvent;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.model.Yodo1MasBannerConfig;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;
import com.drateno.mas.utils.RR;
import com.drateno.mas.utils.Yodo1MasNativeUtil;

import java.util.List;
import java.util.UUID;

public class Yodo1MasDebuggerAdsConfigActivity extends AppCompatActivity {
    /**
     * Intent extra keys read in onCreate. The network value is only displayed and used as the
     * title; it plays no part in choosing the adapter, which is always the first one the helper
     * lists for the ad type.
     */
    public static final String KEY_AD_NETWORK = "ad_network";
    public static final String KEY_AD_TYPE = "ad_type";

    /**
     * Container that receives the banner or native view in showAd and is emptied before each
     * banner or native load.
     */
    private ConstraintLayout contentView;
    /**
     * Its selected flag holds the screen's state: selected means a loaded ad is waiting to be
     * shown, unselected means the next click starts a load.
     */
    private Button actionButton;
    private TextView statusView;

    /**
     * Null when the extra is missing or unrecognised; every switch in loadAd and showAd keys off
     * this value.
     */
    private Yodo1Mas.AdType adType;
    /**
     * Holds one of six adapter base types, or null if none was found, and loadAd and showAd cast
     * it by adType. It must therefore match adType, which holds because both are set together in
     * onCreate.
     */
    private Object adapter;

    /**
     * Picks the adapter and shows the format, network and ad unit. If the ad type extra is missing
     * or unknown, adType stays null and the format and code texts stay untouched. Load then only
     * shows "loading..." with the button disabled, and show does nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are passed to RR as name strings, so the compiler cannot check them
        // against the resource files.
        setContentView(LayoutInflater.from(this).inflate(RR.layout(this, "drateno_mas_debugger_ads_config_activity"), null));

        contentView = findViewById(RR.id(this, "drateno_mas_debugger_ads_config_content"));

        TextView txtFormat = findViewById(RR.id(this, "drateno_mas_debugger_ads_config_format"));
        TextView txtNetwork = findViewById(RR.id(this, "drateno_mas_debugger_ads_config_network"));
        TextView txtCode = findViewById(RR.id(this, "drateno_mas_debugger_ads_config_code"));
        statusView = findViewById(RR.id(this, "drateno_mas_debugger_ads_config_ad_status"));
        actionButton = findViewById(RR.id(this, "drateno_mas_debugger_ads_config_actions"));

        // The selected state marks a loaded ad that is ready to be shown
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    showAd();
                } else {
                    loadAd();
                }
            }
        });

        // This single lookup decides which branch runs here, in loadAd and in showAd.
        adType = Yodo1Mas.AdType.getAdType(getIntent().getStringExtra(KEY_AD_TYPE));
        String adUnit = null;
        if (adType != null) {
            txtFormat.setText(adType.getName());
            Yodo1MasHelper masHelper = Yodo1MasHelper.getInstance();
            switch (adType) {
                case Banner: {
                    // Only the first banner adapter is used. adapter is assigned even when
                    // getBannerAdapter returns null, which later makes loadAd and showAd return
                    // early.
                    List<Yodo1MasAdapterBase> bannerAdapters = masHelper.getAdaptersForBanner();
                    if (bannerAdapters.size() > 0) {
                        Yodo1MasAdapterBase adapterBase = bannerAdapters.get(0);
                        Yodo1MasBannerAdapterBase bannerAdapter = adapterBase.getBannerAdapter();
                        adapter = bannerAdapter;
                        if (bannerAdapter != null) {
                            adUnit = bannerAdapter.getBannerAdId().adId;
                        }
                    }
                    break;
                }
                case Interstitial: {
                    List<Yodo1MasAdapterBase> interstitialAdapters = masHelper.getAdaptersForInterstitial();
                    if (interstitialAdapters.size() > 0) {
                        Yodo1MasAdapterBase adapterBase = interstitialAdapters.get(0);
                        // An empty interstitialAdIds list leaves adapter null, so no load can
                        // start; otherwise only the first id is used. The reward and app open
                        // branches below follow the same rule with their own id lists.
                        if (adapterBase.interstitialAdIds.size() > 0) {
                            Yodo1MasInterstitialAdapterBase interstitialAd = adapterBase.getInterstitialAdapter(adapterBase.interstitialAdIds.get(0));
                            if (interstitialAd != null) {
                                adUnit = interstitialAd.getAdUnitId();
                            }
                            adapter = interstitialAd;
                        }
                    }
                    break;
                }
                case Reward: {
                    List<Yodo1MasAdapterBase> rewardAdapters = masHelper.getAdaptersForReward();
                    if (rewardAdapters.size() > 0) {
                        Yodo1MasAdapterBase adapterBase = rewardAdapters.get(0);
                        if (adapterBase.rewardAdIds.size() > 0) {
                            Yodo1MasRewardAdapterBase rewardAd = adapterBase.getRewardAdapter(adapterBase.rewardAdIds.get(0));
                            if (rewardAd != null) {
                                adUnit = rewardAd.getAdUnitId();
                            }
                            adapter = rewardAd;
                        }
                    }
                    break;
                }
                case RewardedInterstitial: {
                    List<Yodo1MasAdapterBase> rewardedInterstitialAdapters = masHelper.getAdaptersForRewardedInterstitial();
                    if (rewardedInterstitialAdapters.size() > 0) {
                        Yodo1MasAdapterBase adapterBase = rewardedInterstitialAdapters.get(0);

                        // Unlike the interstitial, reward and app open branches, this adapter is
                        // fetched without an ad id. Its unit id is read with a false argument, as
                        // is the native one below.
                        Yodo1MasRewardedInterstitialAdapterBase rewardedInterstitialAd = adapterBase.getRewardedInterstitialAdapter();
                        if (rewardedInterstitialAd != null) {
                            adUnit = rewardedInterstitialAd.getAdUnitId(false);
                        }
                        adapter = rewardedInterstitialAd;
                    }
                    break;
                }
                case Native: {
                    List<Yodo1MasAdapterBase> nativeAdapters = masHelper.getAdaptersForNative();
                    if (nativeAdapters.size() > 0) {
                        Yodo1MasAdapterBase adapterBase = nativeAdapters.get(0);

                        Yodo1MasNativeAdapterBase nativeAd = adapterBase.getNativeAdapter();
                        if (nativeAd != null) {
                            adUnit = nativeAd.getAdUniId(false);
                        }
                        adapter = nativeAd;
                    }
                    break;
                }
                case AppOpen: {
                    List<Yodo1MasAdapterBase> appOpenAdapters = masHelper.getAdaptersForAppOpenAd();
                    if (appOpenAdapters.size() > 0) {
                        Yodo1MasAdapterBase adapterBase = appOpenAdapters.get(0);
                        if (adapterBase.appOpenAdIds.size() > 0) {
                            Yodo1MasAppOpenAdapterBase appOpenAd = adapterBase.getAppOpenAdapter(adapterBase.appOpenAdIds.get(0));
                            if (appOpenAd != null) {
                                adUnit = appOpenAd.getAdUnitId();
                            }
                            adapter = appOpenAd;
                        }
                    }
                    break;
                }
            }

            // A null or empty ad unit is shown as the literal text "null", so the label is never
            // left blank once adType is known.
            if (TextUtils.isEmpty(adUnit)) {
                txtCode.setText("null");
            } else {
                txtCode.setText(adUnit);
            }
        }

        // Runs whatever adType is. A missing extra passes null, which leaves the network label
        // empty.
        String adNetwork = getIntent().getStringExtra(KEY_AD_NETWORK);
        txtNetwork.setText(adNetwork);
        setTitle(adNetwork);
    }

    /**
     * Both the test mode flag and the test device flag must be true for the button labels to carry
     * the "Test" wording.
     */
    private boolean isTest() {
        return Yodo1MasHelper.getInstance().isTestMode() && Yodo1MasHelper.getInstance().isTestDevice();
    }

    /**
     * Worked trace of one cycle: a click with the button unselected runs loadAd, giving
     * "loading..." and a disabled button; a success lands here with "Ad loaded" and "Show AD"; the
     * next click sees the selected state, runs showAd, and showSuccessful clears the status and
     * restores "Load AD".
     */
    private void loadSuccessful() {
        statusView.setText("Ad loaded");
        actionButton.setEnabled(true);
        actionButton.setSelected(true);
        actionButton.setText(isTest() ? "Show Test AD" : "Show AD");
    }

    /**
     * Runs before the ad is actually displayed, so the button is back in its load state even if
     * the banner or native view turns out to be null.
     */
    private void showSuccessful() {
        statusView.setText(null);
        actionButton.setEnabled(true);
        actionButton.setSelected(false);
        actionButton.setText(isTest() ? "Load Test AD" : "Load AD");
    }

    /**
     * Leaves the button enabled and unselected, so the next click retries the load with the same
     * adapter.
     */
    private void loadFail(String value) {
        statusView.setText("fail: " + value);
        actionButton.setEnabled(true);
        actionButton.setSelected(false);
        actionButton.setText(isTest() ? "Load Test AD" : "Load AD");
    }

    /**
     * The status and button change before the null checks, so they take effect even when no load
     * is started.
     */
    private void loadAd() {
        statusView.setText("loading...");
        actionButton.setEnabled(false);
        actionButton.setSelected(false);
        if (adType == null) return;
        if (adapter == null) return;
        switch (adType) {
            case Banner:
                // Removes any banner shown by an earlier showAd, so the old view is not left on
                // screen while a new load runs.
                contentView.removeAllViews();
                Yodo1MasBannerConfig config = new Yodo1MasBannerConfig();
                // Each load gets a fresh random id; no other config field is set here.
                config.id = UUID.randomUUID().toString();
                ((Yodo1MasBannerAdapterBase) adapter).loadBannerAdvert(config, new Yodo1MasBannerAdapterBase.AdvertCallback() {
                    @Override
                    public void onAdvertEvent(Yodo1MasBannerAdapterBase advertAdapter, Yodo1MasAdEvent event, Yodo1MasNetworkError error) {
                        // A refused load reports its error here, before onLoadFinished.
                        if (event.getError() != null && event.getError().getCode() == -600202) {
                            // runOnUiThread keeps the view updates on the main thread whichever
                            // thread the adapter reports on; every load callback below does the
                            // same.
                            runOnUiThread(() -> loadFail(event.getError().getMessage()));
                        }
                    }
                }, new Yodo1MasBannerAdapterBase.AdvertAdapterCallback() {
                    @Override
                    public void onLoadFinished(Yodo1MasBannerConfig bannerConfig, Yodo1MasBannerAdapterBase bannerAdapter) {
                        // Called after a failed load too.
                        if (bannerAdapter.getAdvertAdapterState() != Yodo1MasBannerAdapterBase.AdvertAdapterState.FAILED) {
                            runOnUiThread(() -> loadSuccessful());
                        }
                    }
                });
                break;
            case Reward:
                Yodo1MasRewardAdapterBase rewardAdapterBase = (Yodo1MasRewardAdapterBase) adapter;
                // The callback is a plain field on the adapter, so each load replaces the one set
                // by the previous load. Only the load and error methods change the screen; the
                // opened, earned, clicked and closed events are ignored.
                rewardAdapterBase.callback = new Yodo1MasRewardAdapterBase.Callback() {
                    @Override
                    public void onRewardAdvertOpened(Yodo1MasRewardAdapterBase adapter) {

                    }

                    @Override
                    public void onRewardAdvertEarned(Yodo1MasRewardAdapterBase adapter) {

                    }

                    @Override
                    public void onRewardAdvertClicked(Yodo1MasRewardAdapterBase adapter) {

                    }

                    @Override
                    public void onRewardAdvertClosed(Yodo1MasRewardAdapterBase adapter) {

                    }

                    @Override
                    public void onRewardAdvertLoad(Yodo1MasRewardAdapterBase adapter, Yodo1MasAdRequestResultInfo resultInfo) {
                        runOnUiThread(() -> loadSuccessful());
                    }

                    @Override
                    public void onRewardAdvertError(Yodo1MasRewardAdapterBase adapter, Yodo1MasError error, Yodo1MasAdRequestResultInfo resultInfo) {
                        runOnUiThread(() -> loadFail(error.getMessage()));
                    }
                };
                // The activity is passed as the context for the load; the show call later passes
                // it again.
                rewardAdapterBase.loadRewardAdvert(this);
                break;
            case Interstitial:
                Yodo1MasInterstitialAdapterBase interstitialAdapterBase = (Yodo1MasInterstitialAdapterBase) adapter;
                // Same pattern as the reward case: only load and error drive the button, and every
                // other event is a no-op.
                interstitialAdapterBase.callback = new Yodo1MasInterstitialAdapterBase.Callback() {
                    @Override
                    public void onInterstitialAdvertOpened(Yodo1MasInterstitialAdapterBase adapter) {

                    }

                    @Override
                    public void onInterstitialAdvertClicked(Yodo1MasInterstitialAdapterBase adapter) {

                    }

                    @Override
                    public void onInterstitialAdvertClosed(Yodo1MasInterstitialAdapterBase adapter) {

                    }

                    @Override
                    public void onInterstitialAdvertLoad(Yodo1MasInterstitialAdapterBase adapter, Yodo1MasAdRequestResultInfo resultInfo) {
                        runOnUiThread(() -> loadSuccessful());
                    }

                    @Override
                    public void onInterstitialAdvertError(Yodo1MasInterstitialAdapterBase adapter, Yodo1MasError error, Yodo1MasAdRequestResultInfo resultInfo) {
                        runOnUiThread(() -> loadFail(error.getMessage()));
                    }
                };
                interstitialAdapterBase.loadInterstitialAdvert(this);
                break;
            case RewardedInterstitial:
                Yodo1MasRewardedInterstitialAdapterBase rewardedInterstitialAdapterBase = (Yodo1MasRewardedInterstitialAdapterBase) adapter;
                // This callback's load and error methods carry no request result info, unlike the
                // reward, interstitial and app open callbacks.
                rewardedInterstitialAdapterBase.callback = new Yodo1MasRewardedInterstitialAdapterBase.Callback() {
                    @Override
                    public void onRewardedInterstitialAdvertOpened(Yodo1MasRewardedInterstitialAdapterBase adapter) {

                    }

                    @Override
                    public void onRewardedInterstitialAdvertEarned(Yodo1MasRewardedInterstitialAdapterBase adapter) {

                    }

                    @Override
                    public void onRewardedInterstitialAdvertClicked(Yodo1MasRewardedInterstitialAdapterBase adapter) {

                    }

                    @Override
                    public void onRewardedInterstitialAdvertClosed(Yodo1MasRewardedInterstitialAdapterBase adapter) {

                    }

                    @Override
                    public void onRewardedInterstitialAdvertLoad(Yodo1MasRewardedInterstitialAdapterBase adapter) {
                        runOnUiThread(() -> loadSuccessful());
                    }

                    @Override
                    public void onRewardedInterstitialAdvertError(Yodo1MasRewardedInterstitialAdapterBase adapter, Yodo1MasError error) {
                        runOnUiThread(() -> loadFail(error.getMessage()));
                    }
                };
                rewardedInterstitialAdapterBase.loadRewardedInterstitialAdvert(this);
                break;
            case Native:
                // Clears any native view added by an earlier showAd before the new load, just as
                // the banner case does.
                contentView.removeAllViews();
                Yodo1MasNativeAdapterBase nativeAdapterBase = (Yodo1MasNativeAdapterBase) adapter;
                nativeAdapterBase.adSize = "manual";
                // The native adapter takes its callback through setCallback rather than a public
                // field, but as elsewhere only load and load-fail update the screen.
                nativeAdapterBase.setCallback(new Yodo1MasNativeAdapterBase.Callback() {
                    @Override
                    public void onNativeAdLoad(Yodo1MasNativeAdapterBase adapter, View adView) {
                        runOnUiThread(() -> loadSuccessful());
                    }

                    @Override
                    public void onNativeAdLoadFail(Yodo1MasNativeAdapterBase adapter, Yodo1MasError error) {
                        runOnUiThread(() -> loadFail(error.getMessage()));
                    }

                    @Override
                    public void onNativeAdClicked(Yodo1MasNativeAdapterBase adapter, View adView) {

                    }
                });
                nativeAdapterBase.loadNativeAd(this);
                break;
            case AppOpen:
                Yodo1MasAppOpenAdapterBase appOpenAdapterBase = (Yodo1MasAppOpenAdapterBase) adapter;
                // Same pattern again: the load and error callbacks update the screen, and the
                // opened, clicked and closed events are ignored.
                appOpenAdapterBase.callback = new Yodo1MasAppOpenAdapterBase.Callback() {
                    @Override
                    public void onAppOpenAdvertOpened(Yodo1MasAppOpenAdapterBase adapter) {

                    }

                    @Override
                    public void onAppOpenAdvertClicked(Yodo1MasAppOpenAdapterBase adapter) {

                    }

                    @Override
                    public void onAppOpenAdvertClosed(Yodo1MasAppOpenAdapterBase adapter) {

                    }

                    @Override
                    public void onAppOpenAdvertLoad(Yodo1MasAppOpenAdapterBase adapter, Yodo1MasAdRequestResultInfo resultInfo) {
                        runOnUiThread(() -> loadSuccessful());
                    }

                    @Override
                    public void onAppOpenAdvertError(Yodo1MasAppOpenAdapterBase adapter, Yodo1MasError error, Yodo1MasAdRequestResultInfo resultInfo) {
                        runOnUiThread(() -> loadFail(error.getMessage()));
                    }
                };
                appOpenAdapterBase.loadAppOpenAdvert(this);
                break;
        }
    }

    /**
     * Reached only when the button is selected, which happens only after loadSuccessful; the null
     * checks still guard the casts.
     */
    private void showAd() {
        if (adType == null) return;

        if (adapter == null) return;

        showSuccessful();
        switch (adType) {
            case Banner:
                // A null banner view ends the method after the button has already been reset, so
                // nothing is shown and the user must load again.
                Yodo1MasBannerAdapterBase bannerAdapterBase = (Yodo1MasBannerAdapterBase) adapter;
                View bannerView = bannerAdapterBase.getBannerView();
                if (bannerView == null) return;

                // Android's addView throws IllegalStateException for a view that already has a
                // parent, so the view is first detached from wherever it was placed.
                if (bannerView.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) bannerView.getParent();
                    viewGroup.removeView(bannerView);
                }

                // Wrap-content size, centred horizontally and pinned to the bottom of contentView.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                contentView.addView(bannerView, params);
                break;
            case Reward:
                Yodo1MasRewardAdapterBase rewardAdapterBase = (Yodo1MasRewardAdapterBase) adapter;
                // The reward, interstitial, rewarded interstitial and app open formats are shown
                // by the adapter itself from this activity; their show events reach the callbacks
                // set in loadAd, all of which ignore them.
                rewardAdapterBase.showRewardAdvertFromActivity(this);
                break;
            case Interstitial:
                Yodo1MasInterstitialAdapterBase interstitialAdapterBase = (Yodo1MasInterstitialAdapterBase) adapter;
                interstitialAdapterBase.showInterstitialAdvertFromActivity(this);
                break;
            case RewardedInterstitial:
                Yodo1MasRewardedInterstitialAdapterBase rewardedInterstitialAdapterBase = (Yodo1MasRewardedInterstitialAdapterBase) adapter;
                rewardedInterstitialAdapterBase.showRewardedInterstitialAdvertFromActivity(this);
                break;
            case Native:
                Yodo1MasNativeAdapterBase nativeAdapterBase = (Yodo1MasNativeAdapterBase) adapter;
                // Same guard and detach steps as the banner case: a null view ends the method, and
                // an attached view is removed from its old parent first.
                View adView = nativeAdapterBase.getNativeAdView();
                if (adView == null) return;

                if (adView.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) adView.getParent();
                    viewGroup.removeView(adView);
                }

                // Full width with a fixed height of 300 dp converted to pixels for this device,
                // and the same bottom-centre anchoring as the banner.
                ConstraintLayout.LayoutParams nativeParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Yodo1MasNativeUtil.dp2px(this, 300.0F));
                nativeParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                nativeParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                nativeParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                contentView.addView(adView, nativeParams);
                break;
            case AppOpen:
                Yodo1MasAppOpenAdapterBase appOpenAdapterBase = (Yodo1MasAppOpenAdapterBase) adapter;
                appOpenAdapterBase.showAppOpenAdvertFromActivity(this);
                break;
        }
    }
}
