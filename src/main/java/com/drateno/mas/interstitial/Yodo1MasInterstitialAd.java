/*
 * Runs one interstitial ad slot on top of per-network adapters. loadAd gathers the interstitial ad
 * ids of every configured network, sorts them, wraps each one in an adapter and loads them one at
 * a time as a waterfall. Adapter results come back through the shared callback field, which moves
 * curIndex on after a no-fill, notifies the listener, and shows the ad at once when loadAndShowAd
 * started the load. The flags hasLoad, autoLoad, autoShow and hasShow carry state between calls,
 * and reset() clears them after a close, failure or block. A daily open count and a pacing
 * interval, kept in shared preferences and updated on each open, gate both loading and showing.
 */
package com.drateno.mas.interstitial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.model.Yodo1MasAdTimesSetting;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdRequestTrackUtil;
import com.drateno.mas.utils.Yodo1MasSPUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Yodo1MasInterstitialAd {

    private static final String KEY_INTER_PLAYED_NUMBER = "DRATENO_INTER_PLAYED_NUMBER";
    private static final String KEY_INTER_LASTPLAYED_TIMESTAMP = "DRATENO_INTER_LASTPLAYED_TIMESTAMP";
    private final String TAG = getClass().getSimpleName();

    /**
     * Adapters in waterfall order, rebuilt by each loadAd that gets past the capping check;
     * curIndex points at the one currently loading.
     */
    private final List<Yodo1MasInterstitialAdapterBase> adapters = new ArrayList<>();

    private Yodo1MasInterstitialAdListener listener;
    private boolean autoLoad;
    private boolean autoShow;
    private Activity activity;
    private JSONObject adRequestJson;
    private long requestStartTime;
    private String adPlacement;
    /**
     * When true, a failed waterfall is reported after an exponential backoff instead of at once;
     * see handleLoadFailedCallback.
     */
    public boolean autoDelayIfLoadFail;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Count of consecutive failures, used as the backoff exponent; it goes back to zero once
     * adapters exist or an ad loads.
     */
    private int retryAttempt;
    /**
     * Pacing is in seconds and capping is opens per calendar day; zero turns either off. Both are
     * copied from the ad times setting inside loadAd, so showAd uses whatever the last loadAd
     * read.
     */
    private double pacingFrequency;
    private double cappingDayLimit;
    /**
     * Set once a waterfall starts. It blocks any further loadAd until reset() clears it.
     */
    private boolean hasLoad;
    /**
     * Set once a show is handed to an adapter. Load callbacks that arrive while it is true are
     * ignored.
     */
    private boolean hasShow;

    private Yodo1MasInterstitialAd() {
    }

    public Yodo1MasInterstitialAd(String adPlacement) {
        this.adPlacement = adPlacement;
    }

    /**
     * Handles the SDK-initialized broadcast after loadAd was deferred. It retries the load once
     * and unregisters itself.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (autoLoad) {
                loadAd(activity);
                autoLoad = false;
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    };

    /**
     * Shared instance, built by the holder class on first access with a null placement.
     */
    public static Yodo1MasInterstitialAd getInstance() {
        return HelperHolder.helper;
    }

    public void setAdListener(Yodo1MasInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * True as soon as any adapter in the waterfall reports LOADED; false when the list is empty.
     */
    public boolean isLoaded() {
        if (!adapters.isEmpty()) {
            for (Yodo1MasInterstitialAdapterBase adapter : adapters) {
                if (adapter.isInterstitialAdLoaded()) {
                    return true;
                }
            }
        }

        return false;
    }

    public void loadAndShowAd(Activity activity) {
        loadAndShowAd(activity,null);
    }

    /**
     * Stores the placement and sets autoShow, so the load callback calls showAd as soon as an
     * adapter fills.
     */
    public void loadAndShowAd(Activity activity,String adPlacement) {
        this.adPlacement = adPlacement;
        autoShow = true;
        loadAd(activity);
    }

    /**
     * Must run on the main thread. If the SDK is not initialized yet, it registers the broadcast
     * receiver and returns, and the receiver calls back in later.
     */
    public void loadAd(Activity activity) {
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (!isMainThread) {
            Yodo1MasLog.e(TAG, "loadAd must be called on the main UI thread.");
            return;
        }

        if (hasLoad) {
            Yodo1MasLog.e(TAG, "You have called the loadAd method, no need to call it again");
            return;
        }
        this.activity = activity;
        if (!Yodo1MasHelper.getInstance().isInit()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_sdk_initialized");
            LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, intentFilter);
            //Sdk 没有初始化完成，设置一个标记,当接收到 SDK 初始化完成的广播后重新调用 loadAd()
            autoLoad = true;
            return;
        }

        autoLoad = false;
        List<Yodo1MasAdapterBase> adaptersList = Yodo1MasHelper.getInstance().getAdaptersForInterstitial();
        // With no network adapters, the failure is reported after a backoff of 2^min(5, attempts)
        // seconds, for at most ten attempts. Attempt 1 waits 2 s, attempt 3 waits 8 s, and
        // attempts 5 through 10 wait 32 s. Without a listener nothing is reported and nothing is
        // counted.
        if (adaptersList == null || adaptersList.isEmpty()) {
            reset();
            Yodo1MasError error = new Yodo1MasError(-600001, "ad adapters is null");
            if (retryAttempt < 10 && listener != null) {
                retryAttempt++;
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, retryAttempt)));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialAdFailedToLoad(Yodo1MasInterstitialAd.this, error);
                    }
                }, delayMillis);
            }
            return;
        }

        retryAttempt = 0;
        final Yodo1MasAdTimesSetting yodo1MasAdTimesSetting = Yodo1MasHelper.getInstance().getAdTimesSetting(Yodo1Mas.AdType.Interstitial);
        if (yodo1MasAdTimesSetting != null) {
            cappingDayLimit = yodo1MasAdTimesSetting.capping_day_limit;
            pacingFrequency = yodo1MasAdTimesSetting.pacing_frequency;
        }

        // When capping or pacing blocks the request, the failure is reported after 30 seconds
        // rather than at once.
        if (!isSuitForCappingAndPacing(cappingDayLimit, pacingFrequency)) {//Capping_pacing时，延迟30秒后返回失败结果
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                    Yodo1MasError error = new Yodo1MasError(-600205, TAG + ":{Ad requests are blocked by MAS capping/pacing feature}");
                    if (listener != null) {
                        listener.onInterstitialAdFailedToLoad(Yodo1MasInterstitialAd.this, error);
                    }
                }
            }, 30 * 1000);
            return;
        }

        // Ad ids from all networks are merged and sorted by AdId's natural ordering, so that order
        // decides the waterfall regardless of which network an id came from.
        List<Yodo1MasAdapterBase.AdId> unitIdsList = new ArrayList<>();
        for (Yodo1MasAdapterBase adapter : adaptersList) {
            unitIdsList.addAll(adapter.interstitialAdIds);
        }
        Collections.sort(unitIdsList);

        adapters.clear();
        // Ids whose network has no adapter, or whose adapter yields no interstitial wrapper, are
        // skipped. Each kept wrapper gets the shared callback so its results route back here.
        for (Yodo1MasAdapterBase.AdId unitId : unitIdsList) {
            Yodo1MasAdapterBase adapter = Yodo1MasHelper.getInstance().getAdapter(unitId.networkName);
            if (adapter == null) {
                continue;
            }
            Yodo1MasInterstitialAdapterBase interstitialAdapter = adapter.getInterstitialAdapter(unitId);
            if (interstitialAdapter == null) {
                continue;
            }
            interstitialAdapter.callback = callback;
            adapters.add(interstitialAdapter);
        }

        // If every id was skipped, the config error is reported one second later.
        if (adapters.size() == 0) {
            handler.postDelayed(() -> {
                reset();
                if (listener != null) {
                    Yodo1MasError error = new Yodo1MasError(-600001, "Ad config error. Please clear the config cache or contact MAS support team to update it.");
                    listener.onInterstitialAdFailedToLoad(Yodo1MasInterstitialAd.this, error);
                }
            }, 1000);
            return;
        }

        // Only the first adapter is loaded here. The rest are tried one by one from the error
        // callback after each no-fill.
        hasLoad = true;
        curIndex = 0;
        final Yodo1MasInterstitialAdapterBase masAdapter = adapters.get(curIndex);
        if (masAdapter != null) {
            requestStartTime=System.currentTimeMillis();
            masAdapter.loadInterstitialAdvert(activity);
        }
    }

    /**
     * Returns false when today's opens have reached capping, or when the last open falls within
     * the pacing window. Example: capping 3, pacing 60, two opens today and the last one 45 s ago.
     * Since 2 < 3 capping passes, but 45000 <= 60000 so pacing blocks. A new calendar day clears
     * both stored values and allows the request.
     */
    private boolean isSuitForCappingAndPacing(double capping, double pacing) {
        if (capping == 0 && pacing == 0) {
            return true;
        }
        long curTime = System.currentTimeMillis();
        int playedInter_PlayedNumber = 0;
        if (Yodo1MasSPUtils.getInstance(null).checkWithKey(KEY_INTER_PLAYED_NUMBER)) {
            playedInter_PlayedNumber = Yodo1MasSPUtils.getInstance(null).getInt(KEY_INTER_PLAYED_NUMBER, 0);
        }

        long nInterLastPlayedTimestamp = 0;
        if (Yodo1MasSPUtils.getInstance(null).checkWithKey(KEY_INTER_LASTPLAYED_TIMESTAMP)) {
            nInterLastPlayedTimestamp = Yodo1MasSPUtils.getInstance(null).getLong(KEY_INTER_LASTPLAYED_TIMESTAMP, 0);
        }

        // With no stored history, nothing has opened yet, so the request is allowed.
        if (playedInter_PlayedNumber == 0 && nInterLastPlayedTimestamp == 0) {
            return true;
        }

        // Days are compared as yyyyMMdd strings in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        boolean isSameDay = simpleDateFormat.format(new Date(curTime)).equals(simpleDateFormat.format(new Date(nInterLastPlayedTimestamp)));
        if (!isSameDay) {
            Yodo1MasSPUtils.getInstance(null).putInt(KEY_INTER_PLAYED_NUMBER, 0);
            Yodo1MasSPUtils.getInstance(null).putLong(KEY_INTER_LASTPLAYED_TIMESTAMP, 0);
            return true;
        }

        if (capping != 0 && playedInter_PlayedNumber >= capping) {
            return false;
        }

        // Math.abs also blocks when the stored time is ahead of the clock by less than the pacing
        // window.
        if (pacing != 0 && Math.abs(curTime - nInterLastPlayedTimestamp) <= pacing * 1000) {
            return false;
        }

        return true;
    }

    public void showAd(Activity activity) {
        showAd(activity,null);
    }

    /**
     * The capping check comes before the empty check, so a blocked show reports
     * onInterstitialAdFailedToOpen even when there are no adapters. Only the first loaded adapter
     * in waterfall order is shown; if none is loaded, nothing happens and no callback fires.
     */
    public void showAd(Activity activity,String adPlacement) {
        if (!isSuitForCappingAndPacing(cappingDayLimit, pacingFrequency)) {
            Yodo1MasError error = new Yodo1MasError(-600205, TAG + ":{Ad display are blocked by MAS capping/pacing feature}");
            if (listener != null) {
                listener.onInterstitialAdFailedToOpen(Yodo1MasInterstitialAd.this, error);
            }
            return;
        }
        if (adapters.isEmpty()) {
            return;
        }
        this.adPlacement = adPlacement;
        this.activity = activity;

        for (Yodo1MasInterstitialAdapterBase adapter : adapters) {
            // The placement is set on every adapter visited up to the shown one, so the shown
            // adapter reports its impression under it.
            adapter.interstitialPlacement = adPlacement;
            if (adapter.isInterstitialAdLoaded()) {
                adapter.showInterstitialAdvertFromActivity(activity);
                hasShow = true;
                break;
            }
        }
    }

    /**
     * Clears the flags, then destroys each adapter. The list itself stays in place.
     */
    public void destroy() {
        reset();
        if (!adapters.isEmpty()) {
            for (Yodo1MasInterstitialAdapterBase adapterBase : adapters) {
                adapterBase.destroy();
            }
        }
    }

    /**
     * Unregisters the receiver only while a deferred load is pending, then clears every flag so
     * loadAd can run again.
     */
    private void reset() {
        if (autoLoad && activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
        }
        hasLoad = false;
        autoLoad = false;
        hasShow = false;
        autoShow = false;
        curIndex = 0;
    }

    /**
     * Called on each open to count opens per calendar day. On the same day as the stored timestamp
     * it adds one; otherwise it restarts at 1. The timestamp always moves to now. Nothing is
     * recorded when neither capping nor pacing is set.
     */
    private void updatePlayedInfo() {
        if (cappingDayLimit == 0 && pacingFrequency == 0) {
            return;
        }

        final long timestamp = System.currentTimeMillis();
        final long lastTimestamp = Yodo1MasSPUtils.getInstance(null).getLong(KEY_INTER_LASTPLAYED_TIMESTAMP, 0);
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        final boolean sameDay = simpleDateFormat.format(new Date(timestamp)).equals(simpleDateFormat.format(new Date(lastTimestamp)));
        final int playedInterPlayedNumber = Yodo1MasSPUtils.getInstance(null).getInt(KEY_INTER_PLAYED_NUMBER, 0);
        if (sameDay) {
            Yodo1MasSPUtils.getInstance(null).putInt(KEY_INTER_PLAYED_NUMBER, playedInterPlayedNumber + 1);
        } else {
            Yodo1MasSPUtils.getInstance(null).putInt(KEY_INTER_PLAYED_NUMBER, 1);
        }
        Yodo1MasSPUtils.getInstance(null).putLong(KEY_INTER_LASTPLAYED_TIMESTAMP, timestamp);
    }

    private int curIndex = 0;
    /**
     * Receives results from whichever adapter is active and turns them into listener calls and
     * waterfall steps.
     */
    private final Yodo1MasInterstitialAdapterBase.Callback callback = new Yodo1MasInterstitialAdapterBase.Callback() {
        @Override
        public void onInterstitialAdvertLoad(Yodo1MasInterstitialAdapterBase adapter, Yodo1MasAdRequestResultInfo resultInfo) {
            // A load reported after a show has started is ignored, so the listener and auto-show
            // do not fire twice.
            if (hasShow) {
                return;
            }
            retryAttempt = 0;
            if (listener != null) {
                listener.onInterstitialAdLoaded(Yodo1MasInterstitialAd.this);
            }

            if (autoShow) {
                if (activity != null) {
                    showAd(activity, adPlacement);
                }
                autoShow = false;
            }

            // Request timing is measured from requestStartTime, which was set when the first
            // adapter was asked to load.
            adRequestJson = Yodo1MasAdRequestTrackUtil.trackAdRequest(adRequestJson, requestStartTime, resultInfo, true);

        }

        @Override
        public void onInterstitialAdvertError(Yodo1MasInterstitialAdapterBase adapter, Yodo1MasError yodo1MasError, Yodo1MasAdRequestResultInfo resultInfo) {
            //没有广告
            if (yodo1MasError.getCode() == -600202) {
                // A no-fill moves on to the next adapter, and the waterfall ends only when
                // curIndex passes the last one. Example: with three adapters, the first fails so
                // index 1 is loaded; after the third fails, 3 > 2 ends it and the failure is
                // reported.
                boolean adsFinished = true;
                curIndex++;
                if (curIndex <= (adapters.size() - 1)) {
                    networkAdapterLoadAd(curIndex);
                    adsFinished = false;
                }

                adRequestJson = Yodo1MasAdRequestTrackUtil.trackAdRequest(adRequestJson, requestStartTime, resultInfo, adsFinished);

                if (adsFinished) {
                    reset();
                    handleLoadFailedCallback(yodo1MasError);
                }
            } else if (yodo1MasError.getCode() == -600201) {//打开广告失败
                reset();
                if (listener != null) {
                    listener.onInterstitialAdFailedToOpen(Yodo1MasInterstitialAd.this, yodo1MasError);
                }
            }
            // Runs for every error code and marks the full-screen ad as no longer showing.
            Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
        }

        @Override
        public void onInterstitialAdvertOpened(Yodo1MasInterstitialAdapterBase adapter) {
            if (listener != null) {
                listener.onInterstitialAdOpened(Yodo1MasInterstitialAd.this);
            }
            Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, true);
            // Opens, not loads or show calls, feed the capping and pacing counters.
            updatePlayedInfo();
        }

        @Override
        public void onInterstitialAdvertClicked(Yodo1MasInterstitialAdapterBase adapter) {

        }

        @Override
        public void onInterstitialAdvertClosed(Yodo1MasInterstitialAdapterBase adapter) {
            // Closing clears the flags so the slot can be loaded again.
            reset();
            if (listener != null) {
                listener.onInterstitialAdClosed(Yodo1MasInterstitialAd.this);
            }
            Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
        }

    };

    /**
     * Loads the adapter at the given index. When the error callback arrives on another thread, it
     * moves to the UI thread through the activity.
     */
    private void networkAdapterLoadAd(int curIndex) {
        final Yodo1MasInterstitialAdapterBase masAdapter = adapters.get(curIndex);
        if (masAdapter != null) {
            boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
            if (isMainThread) {
                masAdapter.loadInterstitialAdvert(activity);
            } else {
                activity.runOnUiThread(() -> masAdapter.loadInterstitialAdvert(activity));
            }
        }
    }

    /**
     * With autoDelayIfLoadFail set, each failure raises retryAttempt and delays the report by
     * 2^min(5, retryAttempt) seconds. This path has no ten-attempt limit.
     */
    private void handleLoadFailedCallback(Yodo1MasError error) {
        if (listener != null) {
            if (autoDelayIfLoadFail) {
                retryAttempt++;
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, retryAttempt)));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialAdFailedToLoad(Yodo1MasInterstitialAd.this, error);
                    }
                }, delayMillis);
            } else {
                listener.onInterstitialAdFailedToLoad(Yodo1MasInterstitialAd.this, error);
            }
        }
    }

    /**
     * Holder class initialized on the first getInstance call, so the instance is created lazily
     * through class initialization.
     */
    private static final class HelperHolder {
        static final Yodo1MasInterstitialAd helper = new Yodo1MasInterstitialAd();
    }
}
