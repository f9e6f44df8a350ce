/*
 * Runs one rewarded ad across a list of network adapters as a waterfall on the main thread. loadAd
 * waits for the initialization broadcast if needed, merges and sorts the reward ad ids of every
 * network, wraps each in an adapter and loads only the first; each load error with code -600202
 * moves curIndex to the next adapter until one loads or all fail. Adapters report back through the
 * shared callback field, which forwards events to the listener, tracks requests in adRequestJson
 * and calls reset after close, final load failure or a show failure. showAd then displays the
 * first loaded adapter.
 */
package com.drateno.mas.reward;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdRequestTrackUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Yodo1MasRewardAd {

    private final String TAG = getClass().getSimpleName();

    private Activity activity;
    private String adPlacement;
    private Yodo1MasRewardAdListener listener;

    /**
     * Set while waiting for the initialization broadcast; the receiver only loads when it is still
     * true, and reset only unregisters the receiver when it is true.
     */
    private boolean autoLoad;
    /**
     * Set by loadAndShowAd so the first successful load shows the ad at once, then cleared.
     */
    private boolean autoShow;
    /**
     * When true, a final load failure reaches the listener after a back-off delay instead of
     * immediately; see handleLoadFailedCallback.
     */
    public boolean autoDelayIfLoadFail;

    /**
     * Set once the waterfall starts and cleared only by reset, so a loaded but unshown ad also
     * blocks a new loadAd.
     */
    private boolean hasLoad;
    /**
     * Once an ad is shown, later load callbacks are ignored until reset.
     */
    private boolean hasShow;

    /**
     * Adapters in sorted ad-id order; curIndex points at the one currently loading.
     */
    private final List<Yodo1MasRewardAdapterBase> adapters = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts consecutive failures for the back-off delay; zeroed on a successful load and whenever
     * loadAd finds adapters.
     */
    private int retryAttempt;

    /**
     * Fires once after initialization: it runs the deferred load, then unregisters itself.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!autoLoad) return;

            loadAd(activity);

            autoLoad = false;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    };
    private int curIndex = 0;
    private long requestStartTime;
    private JSONObject adRequestJson;

    /**
     * Used only by HelperHolder for the shared instance; the public constructor makes independent
     * instances.
     */
    private Yodo1MasRewardAd() {
    }

    public Yodo1MasRewardAd(String adPlacement) {
        this.adPlacement = adPlacement;
    }

    public static Yodo1MasRewardAd getInstance() {
        return HelperHolder.helper;
    }

    public void setAdListener(Yodo1MasRewardAdListener adListener) {
        this.listener = adListener;
    }

    /**
     * True if any adapter, not only the current one, holds a loaded ad.
     */
    public boolean isLoaded() {
        if (adapters.isEmpty()) return false;
        for (Yodo1MasRewardAdapterBase adapterBase : adapters)
            if (adapterBase.isRewardAdLoaded()) return true;
        return false;
    }

    public void loadAndShowAd(Activity activity) {
        loadAndShowAd(activity, null);
    }

    /**
     * Passing null overwrites any placement given to the constructor.
     */
    public void loadAndShowAd(Activity activity, String adPlacement) {
        this.adPlacement = adPlacement;
        autoShow = true;
        loadAd(activity);
    }

    public void loadAd(Activity activity) {
        // Load state, the handler and the callbacks all assume the main thread, so calls from
        // other threads are dropped with a log.
        if (!(Looper.myLooper() == Looper.getMainLooper())) {
            Yodo1MasLog.e(TAG, "loadAd must be called on the main UI thread.");
            return;
        }
        if (hasLoad) {
            Yodo1MasLog.e(TAG, "You have called the loadAd method, no need to call it again");
            return;
        }
        this.activity = activity;
        // Before initialization the request is parked: the receiver calls loadAd again when the
        // broadcast arrives, using the activity stored just above.
        if (!Yodo1MasHelper.getInstance().isInit()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_sdk_initialized");
            LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, intentFilter);
            autoLoad = true;
            return;
        }
        autoLoad = false;

        List<Yodo1MasAdapterBase> yodo1MasAdapters = Yodo1MasHelper.getInstance().getAdaptersForReward();
        if (yodo1MasAdapters == null || yodo1MasAdapters.isEmpty()) {
            reset();
            Yodo1MasError error = new Yodo1MasError(-600001, "ad adapters is null");
            // The failure is reported after 2^min(5, attempt) seconds, e.g. attempt 1 waits 2 s,
            // attempt 3 waits 8 s, attempt 6 onward 32 s; after 10 attempts, or with no listener,
            // nothing is reported.
            if (retryAttempt < 10 && listener != null) {
                retryAttempt ++;
                long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(5, retryAttempt)));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardAdFailedToLoad(Yodo1MasRewardAd.this, error);
                    }
                }, delay);
            }
            return;
        }


        this.retryAttempt = 0;

        // Ids from all networks are sorted together, so the waterfall order comes from the AdId
        // ordering, not from network order.
        List<Yodo1MasAdapterBase.AdId> adIds = new ArrayList<>();
        for (Yodo1MasAdapterBase adapterBase : yodo1MasAdapters) {
            adIds.addAll(adapterBase.rewardAdIds);
        }
        Collections.sort(adIds);

        adapters.clear();
        for (Yodo1MasAdapterBase.AdId adId : adIds) {
            Yodo1MasAdapterBase adapterBase = Yodo1MasHelper.getInstance().getAdapter(adId.networkName);
            // Ids whose network has no adapter, or yields no reward adapter, are skipped silently.
            if (adapterBase == null) continue;
            Yodo1MasRewardAdapterBase adapter = adapterBase.getRewardAdapter(adId);
            if (adapter == null) continue;
            // All adapters share one callback, which tracks progress through curIndex rather than
            // through its adapter argument.
            adapter.callback = callback;

            adapters.add(adapter);
        }

        // Every id was skipped: the error is reported one second later after reset, and hasLoad
        // was never set, so loadAd can run again.
        if (adapters.size() == 0) {
            handler.postDelayed(() -> {
                reset();
                if (listener != null) {
                    Yodo1MasError error = new Yodo1MasError(-600001,
                            "Ad config error. Please clear the config cache or contact MAS support team to update it.");
                    listener.onRewardAdFailedToLoad(Yodo1MasRewardAd.this, error);
                }
            }, 1000);
            return;
        }

        hasLoad = true;
        // Only the first adapter loads here; the rest are loaded one at a time from
        // onRewardAdvertError.
        curIndex = 0;
        Yodo1MasRewardAdapterBase adapter = adapters.get(0);
        if (adapter != null) {
            // This one start time is passed with every attempt reported to trackAdRequest during
            // the waterfall.
            requestStartTime = System.currentTimeMillis();
            adapter.loadRewardAdvert(activity);
        }
    }

    public void showAd(Activity activity) {
        showAd(activity, null);
    }

    public void showAd(Activity activity, String placement) {
        if (adapters.isEmpty()) return;
        // The placement is copied onto each adapter checked, up to and including the first loaded
        // one.
        adPlacement = placement;
        this.activity = activity;
        // 判断多个广告位只显示第一个已加载的广告
        for (Yodo1MasRewardAdapterBase adapterBase : adapters) {
            adapterBase.rewardPlacement = adPlacement;
            if (adapterBase.isRewardAdLoaded()) {
                adapterBase.showRewardAdvertFromActivity(activity);
                hasShow = true;
                return;
            }
        }
    }

    /**
     * The adapter list is not cleared, but destroyed adapters report not loaded, so isLoaded turns
     * false.
     */
    public void destroy() {
        reset();
        if (adapters.isEmpty()) return;
        for (Yodo1MasRewardAdapterBase adapter : adapters) {
            adapter.destroy();
        }
    }

    /**
     * Returns to idle so loadAd can run again; adapters, retryAttempt and the listener are kept.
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
        requestStartTime = 0;
        adRequestJson = null;
    }

    private void networkAdapterLoadAd(int index) {
        Yodo1MasRewardAdapterBase adapterBase = adapters.get(index);
        if (adapterBase == null) return;
        // Off the main thread, the next load is posted through the activity's UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) adapterBase.loadRewardAdvert(activity);
        else activity.runOnUiThread(() -> adapterBase.loadRewardAdvert(activity));
    }

    private final Yodo1MasRewardAdapterBase.Callback callback = new Yodo1MasRewardAdapterBase.Callback() {
        @Override
        public void onRewardAdvertLoad(Yodo1MasRewardAdapterBase adapter, Yodo1MasAdRequestResultInfo requestResultInfo) {
            // A load reported after a show neither fires onRewardAdLoaded again nor reshows.
            if (hasShow) return;

            retryAttempt = 0;
            // load callback
            if (listener != null) listener.onRewardAdLoaded(Yodo1MasRewardAd.this);

            // showAd displays the first loaded adapter in sorted order, which may be an earlier
            // one than this.
            if (autoShow) {
                if (activity != null) showAd(activity, adPlacement);
                autoShow = false;
            }

            adRequestJson = Yodo1MasAdRequestTrackUtil.trackAdRequest(adRequestJson, requestStartTime, requestResultInfo, true);
        }

        @Override
        public void onRewardAdvertError(Yodo1MasRewardAdapterBase adapter, Yodo1MasError error, Yodo1MasAdRequestResultInfo requestResultInfo) {
            // With 3 adapters, failures at 0 and 1 load adapters 1 and 2; a failure at 2 makes
            // curIndex 3, past the last index 2, so the request is tracked as finished and the
            // failure reported.
            if (error.getCode() == -600202) {
                boolean adsFinished = true;
                curIndex++;
                if (curIndex <= adapters.size() - 1) {
                    adsFinished = false;
                    networkAdapterLoadAd(curIndex);
                }

                adRequestJson = Yodo1MasAdRequestTrackUtil.trackAdRequest(adRequestJson, requestStartTime, requestResultInfo, adsFinished);

                if (adsFinished) {
                    // fail to load callback
                    reset();
                    handleLoadFailedCallback(error);
                }
            } else if (error.getCode() == -600201) {
                reset();
                // fail to open
                if (listener != null)
                    listener.onRewardAdFailedToOpen(Yodo1MasRewardAd.this, error);
            }
            // Runs for every error code, marking that no full-screen ad is showing.
            Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
        }

        @Override
        public void onRewardAdvertOpened(Yodo1MasRewardAdapterBase adapter) {
            // open callback
            if (listener != null) listener.onRewardAdOpened(Yodo1MasRewardAd.this);

            Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, true);
        }

        @Override
        public void onRewardAdvertClicked(Yodo1MasRewardAdapterBase adapter) {
        }

        @Override
        public void onRewardAdvertClosed(Yodo1MasRewardAdapterBase adapter) {
            // close callback
            reset();
            if (listener != null) listener.onRewardAdClosed(Yodo1MasRewardAd.this);

            Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
        }

        @Override
        public void onRewardAdvertEarned(Yodo1MasRewardAdapterBase adapter) {
            // reward earned callback
            if (listener != null) listener.onRewardAdEarned(Yodo1MasRewardAd.this);
        }
    };

    /**
     * Runs after reset, so the listener may reload at once; the delay is 2^min(5, retryAttempt)
     * seconds, and since loadAd zeroes retryAttempt whenever it finds adapters, a failure right
     * after such a load waits 2 s.
     */
    private void handleLoadFailedCallback(Yodo1MasError error) {
        if (listener == null) return;
        if (autoDelayIfLoadFail) {
            retryAttempt++;
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(5, retryAttempt)));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardAdFailedToLoad(Yodo1MasRewardAd.this, error);
                }
            }, delayMillis);
        } else {
            listener.onRewardAdFailedToLoad(Yodo1MasRewardAd.this, error);
        }
    }

    /**
     * The shared instance is created when this holder class is first loaded, which is the first
     * getInstance call.
     */
    private static final class HelperHolder {
        static final Yodo1MasRewardAd helper = new Yodo1MasRewardAd();
    }
}
