/*
 * Runs one rewarded interstitial request across every network adapter that supports the format and
 * relays their events to a single listener. loadAd gathers adapters from the helper, gives each
 * the shared callback, sorts them and starts every load at once; showAd shows the first adapter in
 * sorted order that reports loaded. If SDK init is not done yet, loadAd registers a one-shot local
 * broadcast receiver and runs again once init is announced. The hasLoad, hasShow, autoLoad and
 * autoShow flags block repeat calls and are cleared together by reset. loadAd refuses to run off
 * the main looper, and delayed failure reports are posted to that looper too.
 */
package com.drateno.mas.rewardedinterstitial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Yodo1MasRewardedInterstitialAd {

    private final String TAG = getClass().getSimpleName();
    /**
     * Rebuilt on each loadAd that reaches the adapter step and sorted by first unit id; isLoaded,
     * showAd and destroy all walk this list in that order.
     */
    private final List<Yodo1MasRewardedInterstitialAdapterBase> adapters = new ArrayList<>();
    /**
     * Bound to the main looper so delayed failure reports reach the listener on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adPlacement;//广告位置

    private Activity activity;
    private Yodo1MasRewardedInterstitialAdListener listener;
    /**
     * Set only once adapters have started loading; while true, further loadAd calls are rejected
     * until reset clears it.
     */
    private boolean hasLoad;//正在加载
    private boolean hasShow;//正在展示

    private int retryAttempt;//重试次数
    private boolean autoLoad;//自动加载，init必须初始化完成
    private boolean autoShow;//自动显示，加载完成就显示出来
    /**
     * Cleared at the start of each load and compared with adapters.size() to decide when the last
     * adapter has failed.
     */
    private int errorCount;// 统计广告加载失败次数
    /**
     * When true, the final load failure is reported after an exponential delay instead of at once.
     */
    public boolean autoDelayIfLoadFail;
    /**
     * Registered by loadAd while SDK init is pending; on the init broadcast it calls loadAd again
     * with the stored activity.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Acts only while autoLoad is still set, so a broadcast after reset or after the
                // retry has run is ignored.
                if (autoLoad) {
                    loadAd(activity);
                    autoLoad = false;
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }
            }
        };
    /**
     * Shared by every adapter of this ad; turns per-adapter events into listener calls and keeps
     * the flags and full-screen state in step.
     */
    private final Yodo1MasRewardedInterstitialAdapterBase.Callback callback
            = new Yodo1MasRewardedInterstitialAdapterBase.Callback() {
            @Override
            public void onRewardedInterstitialAdvertLoad(Yodo1MasRewardedInterstitialAdapterBase adapter) {
                // Adapters load in parallel, so a fill that arrives while an ad is already showing
                // is dropped rather than notifying again or triggering another show.
                if (hasShow) return;

                retryAttempt = 0;
                if (listener != null) {
                    listener.onRewardedInterstitialAdLoaded(Yodo1MasRewardedInterstitialAd.this);
                }

                // autoShow comes from loadAndShowAd; clearing it after the first show keeps later
                // adapter loads from showing a second ad.
                if (autoShow) {
                    if (activity != null) {
                        showAd(activity, adPlacement);
                    }
                    autoShow = false;
                }
            }

            @Override
            public void onRewardedInterstitialAdvertError(Yodo1MasRewardedInterstitialAdapterBase adapter, 
                    Yodo1MasError error) {
                // Errors with code -600202 are only counted; the listener hears once the count
                // reaches the adapter count, e.g. with 3 adapters the first two stay silent and
                // the third triggers reset and the report.
                if (error.getCode() == -600202) {
                    errorCount += 1;//无广告填充，按照adapter的上限来判断是否加载失败
                    if (errorCount >= adapters.size()) {//最后一个adapter加载失败后才开始计数上限判断
                        reset();
                        if (listener != null) {
                            if (autoDelayIfLoadFail) {
                                retryAttempt++;
                                // Delay is 2^min(5, retryAttempt) seconds: attempt 1 gives 2 s, 3
                                // gives 8 s, 5 or more stays at 32 s.
                                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, retryAttempt)));
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onRewardedInterstitialAdFailedToLoad(
                                                Yodo1MasRewardedInterstitialAd.this, error);
                                    }
                                }, delayMillis);
                            } else {
                                listener.onRewardedInterstitialAdFailedToLoad(
                                        Yodo1MasRewardedInterstitialAd.this, error);
                            }
                        }
                    }
                } else if (error.getCode() == -600201) {
                    reset();
                    if (listener != null) {
                        listener.onRewardedInterstitialAdFailedToOpen(Yodo1MasRewardedInterstitialAd.this, error);
                    }
                }
                // Runs for every error, including the silent ones counted above.
                Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
            }

            @Override
            public void onRewardedInterstitialAdvertOpened(Yodo1MasRewardedInterstitialAdapterBase adapter) {
                if (listener != null) {
                    listener.onRewardedInterstitialAdOpened(Yodo1MasRewardedInterstitialAd.this);
                }
                Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, true);
            }

            @Override
            public void onRewardedInterstitialAdvertClosed(Yodo1MasRewardedInterstitialAdapterBase adapter) {
                // Clearing the flags here is what lets the next loadAd run after an ad has been
                // shown.
                reset();
                if (listener != null) {
                    listener.onRewardedInterstitialAdClosed(Yodo1MasRewardedInterstitialAd.this);
                }
                Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
            }

            @Override
            public void onRewardedInterstitialAdvertEarned(Yodo1MasRewardedInterstitialAdapterBase adapter) {
                if (listener != null) {
                    listener.onRewardedInterstitialAdEarned(Yodo1MasRewardedInterstitialAd.this);
                }
            }

            @Override
            public void onRewardedInterstitialAdvertClicked(Yodo1MasRewardedInterstitialAdapterBase adapter) {
                //no need callback for this
            }
        };

    /**
     * Used only by HelperHolder, so the shared instance starts with a null placement.
     */
    private Yodo1MasRewardedInterstitialAd() {

    }
    public Yodo1MasRewardedInterstitialAd(String adPlacement) {
        this.adPlacement = adPlacement;
    }

    /**
     * The holder class is initialised on first access, which creates the shared instance lazily
     * and once.
     */
    public static Yodo1MasRewardedInterstitialAd getInstance() {
        return HelperHolder.helper;
    }

    public void setAdListener(Yodo1MasRewardedInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * True as soon as any adapter reports loaded; false when no adapters have been built.
     */
    public boolean isLoaded() {
        if (!adapters.isEmpty()) {
            for (Yodo1MasRewardedInterstitialAdapterBase adapter : adapters) {
                if (adapter.isRewardedInterstitialAdLoaded()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void loadAndShowAd(Activity activity) {
        loadAndShowAd(activity, null);
    }

    /**
     * The placement is stored for the show that the load callback triggers once the first adapter
     * fills.
     */
    public void loadAndShowAd(Activity activity, String adPlacement) {
        this.adPlacement = adPlacement;
        autoShow = true;
        loadAd(activity);
    }

    public void loadAd(Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Yodo1MasLog.e(TAG, "loadAd must be called on the main UI thread.");
            return;
        }

        // hasLoad stays set until reset, which runs on close, final load failure, open failure or
        // destroy.
        if (hasLoad) {
            Yodo1MasLog.e(TAG, "You have called the loadAd method, no need to call it again");
            return;
        }

        // Kept for the deferred reload, for showAd from the load callback and for full-screen
        // state updates.
        this.activity = activity;

        /** Does the SDK init finished? */
        if (!Yodo1MasHelper.getInstance().isInit()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_sdk_initialized");
            LocalBroadcastManager.getInstance(activity)
                    .registerReceiver(broadcastReceiver, intentFilter);
            autoLoad = true;
            return;
        }
        // Clears a pending deferral when this call comes from the init broadcast.
        autoLoad = false;

        List<Yodo1MasAdapterBase> adapterBaseList = Yodo1MasHelper.getInstance()
                .getAdaptersForRewardedInterstitial();
        //No ad adapter available
        if (adapterBaseList == null || adapterBaseList.isEmpty()) {
            reset();
            Yodo1MasError error = new Yodo1MasError(-600001, "ad adapters is null");
            // This path only reports and does not reload; at most 10 delayed reports, with delays
            // 2, 4, 8, 16, then 32 s.
            if (retryAttempt < 10 && listener != null) {
                retryAttempt++;
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, retryAttempt)));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardedInterstitialAdFailedToLoad(Yodo1MasRewardedInterstitialAd.this, error);
                    }
                }, delayMillis);
            }
            return;
        }

        // A successful adapter lookup restarts the backoff sequence.
        retryAttempt = 0;
        //Create adapter for platform for rewarded interstitial advert
        adapters.clear();
        for (Yodo1MasAdapterBase adapter : adapterBaseList) {
            Yodo1MasRewardedInterstitialAdapterBase rewardedInterstitialAdapter
                    = adapter.getRewardedInterstitialAdapter();
            // Networks without this format return null and are skipped.
            if (rewardedInterstitialAdapter == null) continue;
            rewardedInterstitialAdapter.callback = callback;
            adapters.add(rewardedInterstitialAdapter);
        }

        //Sorting Adapters
        Collections.sort(adapters);

        // No network offers the format: the failure is reported after 1 s, and loadAd stays
        // callable.
        if (adapters.isEmpty()) {
            handler.postDelayed(() -> {
                reset();
                if (listener != null) {
                    Yodo1MasError error = new Yodo1MasError(-600001, "Ad config error. Please clear the config cache or contact MAS support team to update it.");
                    listener.onRewardedInterstitialAdFailedToLoad(Yodo1MasRewardedInterstitialAd.this, error);
                }
            }, 1000);
            return;
        }

        // Set only here, so every early return above leaves loadAd callable again.
        hasLoad = true;
        errorCount = 0;

        //Load all adapters
        for (Yodo1MasRewardedInterstitialAdapterBase adapter : adapters) {
            adapter.loadRewardedInterstitialAdvert(activity);
        }
    }

    public void showAd(Activity activity) {
        showAd(activity, null);
    }

    /**
     * Every adapter visited, loaded or not, gets the placement; the first loaded one is shown and
     * hasShow then blocks further load callbacks.
     */
    public void showAd(Activity activity, String adPlacement) {
        if (adapters.isEmpty()) return;

        this.adPlacement = adPlacement;
        this.activity = activity;
        for (Yodo1MasRewardedInterstitialAdapterBase adapter : adapters) {
            adapter.rewardedInterstitialPlacement = this.adPlacement;
            if (adapter.isRewardedInterstitialAdLoaded()) {
                adapter.showRewardedInterstitialAdvertFromActivity(activity);
                hasShow = true;
                break;
            }
        }
    }

    /**
     * Adapters are destroyed but kept in the list; the next loadAd clears and rebuilds it.
     */
    public void destroy() {
        reset();
        if (!adapters.isEmpty()) {
            for (Yodo1MasRewardedInterstitialAdapterBase adapter : adapters) adapter.destroy();
        }
    }

    /**
     * The receiver is unregistered only while autoLoad shows it is still waiting for init.
     */
    private void reset() {
        if (autoLoad && this.activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
        }
        hasLoad = false;
        autoLoad = false;
        hasShow = false;
        autoShow = false;
    }

    private static final class HelperHolder {
        static final Yodo1MasRewardedInterstitialAd helper = new Yodo1MasRewardedInterstitialAd();
    }
}
