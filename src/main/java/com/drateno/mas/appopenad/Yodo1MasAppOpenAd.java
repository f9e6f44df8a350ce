/*
 * Runs an app-open ad through a waterfall of network adapters and reports the results to one
 * listener. loadAd waits for the SDK-initialized local broadcast if the SDK is not ready. It then
 * gathers every registered app-open ad id, sorts them into waterfall order, wraps each in an
 * adapter and loads only the first. The shared callback moves on to the next adapter after each
 * load failure, and reports failure once the list runs out. showAd displays the first loaded
 * adapter, directly or through a container activity depending on the area. The flags hasLoad,
 * hasShow, autoShow and autoLoad hold the state of one load-and-show cycle, and reset clears them.
 */
package com.drateno.mas.appopenad;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.appopenad.ui.Yodo1MasAppOpenContainerActivity;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.utils.Yodo1MasAdRequestTrackUtil;
import com.drateno.mas.utils.Yodo1MasSystemUtil;
import com.drateno.mas.utils.Yodo1MasUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Yodo1MasAppOpenAd {
    private final String TAG = getClass().getSimpleName();
    private Yodo1MasAppOpenAdListener listener;
    private boolean autoShow;
    private boolean autoLoad;
    /**
     * When true, the failure after the last adapter in the waterfall is sent after the exponential
     * backoff delay instead of at once.
     */
    public boolean autoDelayIfLoadFail;

    private JSONObject adRequestJson;
    private long requestStartTime;
    private int orientation;
    private final List<Yodo1MasAppOpenAdapterBase> adapters = new ArrayList<>();
    /**
     * Counts consecutive failed attempts and feeds the backoff delay of 2^min(5, n) seconds. It is
     * set back to 0 once adapters are found and on every successful load.
     */
    private int retryAttempt;
    /**
     * Bound to the main looper, so the delayed failure callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set once a waterfall load has started; it blocks repeat loadAd calls until reset runs after
     * a close, a show failure or the last load failure.
     */
    private boolean hasLoad;
    /**
     * Set when showAd hands an adapter to display; load callbacks that arrive afterwards are
     * ignored.
     */
    private boolean hasShow;
    private Yodo1MasAppOpenAdapterBase currentShowAdapter;
    private String adPlacement;
    private Activity activity;
    /**
     * Runs the load that was deferred until the SDK finished initializing. It acts only while
     * autoLoad is still set and unregisters itself after the first such broadcast.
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
     * Index in adapters of the adapter currently loading; the error callback advances it.
     */
    private int curIndex = 0;

    /**
     * Used only by the holder below; the JVM creates the shared instance lazily on the first
     * getInstance call.
     */
    private Yodo1MasAppOpenAd() {}

    private static final class HelperHolder {
        static final Yodo1MasAppOpenAd helper = new Yodo1MasAppOpenAd();
    }

    public static Yodo1MasAppOpenAd getInstance() {
        return Yodo1MasAppOpenAd.HelperHolder.helper;
    }

    /**
     * The placement stored here is overwritten by loadAndShowAd and by showAd, including with
     * null.
     */
    public Yodo1MasAppOpenAd(String adPlacement) {
        this.adPlacement = adPlacement;
    }

    public void setAdListener(Yodo1MasAppOpenAdListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false before any load, because adapters is empty then; otherwise returns true as
     * soon as any adapter reports LOADED.
     */
    public boolean isLoaded() {
        if (adapters.isEmpty()) return false;
        for (Yodo1MasAppOpenAdapterBase adapter : adapters) {
            if (adapter.isAppOpenAdLoaded()) {
                return true;
            }
        }
        return false;
    }

    public void loadAndShowAd(Activity activity) {
        loadAndShowAd(activity, null);
    }

    /**
     * autoShow makes the first successful load callback call showAd with this placement, then
     * clears itself.
     */
    public void loadAndShowAd(Activity activity, String adPlacement) {
        this.adPlacement = adPlacement;
        autoShow = true;
        loadAd(activity);
    }

    /**
     * Checks run in order: main thread, duplicate load, SDK initialization, then adapter
     * discovery. Any check that fails returns before hasLoad is set, so loadAd can be called again
     * later.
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

        // SDK not ready yet: load once the initialization broadcast arrives
        if (!Yodo1MasHelper.getInstance().isInit()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_sdk_initialized");
            LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver,
                    intentFilter);
            // autoLoad tells the receiver to proceed and tells reset that the receiver is still
            // registered.
            autoLoad = true;
            return;
        }
        autoLoad = false;

        List<Yodo1MasAdapterBase> registerAdapters
                = Yodo1MasHelper.getInstance().getAdaptersForAppOpenAd();
        // With no registered adapters, the failure is posted after a backoff delay, and only while
        // a listener exists and fewer than 10 attempts have been made. From the eleventh call on,
        // no failure callback is sent at all.
        if (registerAdapters == null || registerAdapters.isEmpty()) {
            reset();
            Yodo1MasError error = new Yodo1MasError(-600001, "ad adapters is null");
            if (retryAttempt < 10 && null != listener) {
                retryAttempt ++;
                // For example, retryAttempt 1 gives 2^1 = 2 s and 3 gives 8 s. From 5 on, the
                // exponent stays at 5, so each delay is 32 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5,
                        retryAttempt)));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAppOpenAdFailedToLoad(Yodo1MasAppOpenAd.this, error);
                    }
                }, delayMillis);
            }
            return;
        }

        retryAttempt = 0;

        List<Yodo1MasAdapterBase.AdId> adIdList = new ArrayList<>();
        for (Yodo1MasAdapterBase adapter : registerAdapters) {
            adIdList.addAll(adapter.appOpenAdIds);
        }
        // Sorting uses AdId's natural ordering, and that ordering fixes which network is tried
        // first.
        Collections.sort(adIdList);

        adapters.clear();
        for (Yodo1MasAdapterBase.AdId adId : adIdList) {
            // Each ad id finds its network adapter by networkName. Ids whose network adapter or
            // app-open adapter is missing are skipped, so the waterfall can be shorter than
            // adIdList.
            Yodo1MasAdapterBase adapter = Yodo1MasHelper.getInstance()
                    .getAdapter(adId.networkName);
            if (adapter == null) continue;
            Yodo1MasAppOpenAdapterBase appOpenAdapter = adapter.getAppOpenAdapter(adId);
            if (appOpenAdapter == null) continue;
            // Every wrapped adapter shares this object's callback, which is how its load, show and
            // close events reach the code below.
            appOpenAdapter.callback = callback;
            adapters.add(appOpenAdapter);
        }

        // Ids were found but none produced an adapter. The config error is reported after 1
        // second, and retryAttempt is not touched.
        if (adapters.size() == 0) {
            handler.postDelayed(() -> {
                reset();
                if (null != listener) {
                    Yodo1MasError error = new Yodo1MasError(-600001,
                            "Ad config error. Please clear the config cache or contact MAS support team to update it.");
                    listener.onAppOpenAdFailedToLoad(Yodo1MasAppOpenAd.this, error);
                }
            }, 1000);
            return;
        }

        // From here the load is running. The start time and orientation are recorded for the
        // request tracking done in the callbacks.
        hasLoad = true;
        curIndex = 0;
        Yodo1MasAppOpenAdapterBase curAdapter = adapters.get(curIndex);
        if (null != curAdapter) {
            requestStartTime = System.currentTimeMillis();
            orientation = Yodo1MasSystemUtil.getCurOrientation(activity);
            curAdapter.loadAppOpenAdvert(activity);
        }
    }

    public void showAd(Activity activity) {
        showAd(activity, null);
    }
    /**
     * Returns with no callback when there are no adapters or none is loaded. It fails with -600201
     * while another full-screen ad is showing. Otherwise it shows the first loaded adapter in
     * waterfall order and sets the placement on every adapter it visits up to that one.
     */
    public void showAd(Activity activity, String adPlacement) {
        if (adapters.isEmpty()) return;

        if (Yodo1MasHelper.getInstance().isFullScreenAdShowing()) {
            if (null != listener) {
                Yodo1MasError error = new Yodo1MasError(-600201,
                        "Another full-screen ad is being shown. Please try again after some time.");
                listener.onAppOpenAdFailedToOpen(Yodo1MasAppOpenAd.this, error);
            }
            return;
        }

        this.adPlacement = adPlacement;
        this.activity = activity;
        for (Yodo1MasAppOpenAdapterBase adapter : adapters) {
            adapter.appOpenPlacement = this.adPlacement;
            if (adapter.isAppOpenAdLoaded()) {
                currentShowAdapter = adapter;
                showAdByArea(activity, adapter);
                hasShow = true;
                break;
            }
        }
    }

    private Yodo1MasAppOpenAdapterBase getCurrentAppOpenAdapter() {
        return currentShowAdapter;
    }

    private int getOrientation() {
        return orientation;
    }

    /**
     * Shared by every adapter in the waterfall; it turns adapter events into listener calls,
     * waterfall steps and full-screen state changes.
     */
    private final Yodo1MasAppOpenAdapterBase.Callback callback =
            new Yodo1MasAppOpenAdapterBase.Callback() {
                @Override
                public void onAppOpenAdvertLoad(Yodo1MasAppOpenAdapterBase mAdapter,
                                                Yodo1MasAdRequestResultInfo adRequestResult) {
                    // A show is already under way, so late loads from other adapters change
                    // neither retryAttempt nor the listener.
                    if (hasShow) return;
                    retryAttempt = 0;
                    if (null != listener) {
                        listener.onAppOpenAdLoaded(Yodo1MasAppOpenAd.this);
                    }
                    // The adapter has set its status to LOADED before this runs, so the showAd
                    // call here finds it.
                    if (autoShow) {
                        if (activity != null) {
                            showAd(activity, adPlacement);
                        }
                        autoShow = false;
                    }

                    adRequestJson = Yodo1MasAdRequestTrackUtil.trackAdRequest(adRequestJson,
                            requestStartTime, adRequestResult, true);
                }

                @Override
                public void onAppOpenAdvertError(Yodo1MasAppOpenAdapterBase mAdapter,
                                                 Yodo1MasError error,
                                                 Yodo1MasAdRequestResultInfo adRequestResult) {
                    // For example, with 3 adapters, a failure at index 2 makes curIndex 3, which
                    // is greater than 2. That makes it the last ad, so the cycle resets and the
                    // failure goes to the listener. Earlier failures only start the next adapter.
                    if (error.getCode() == -600202) {
                        // load failed: move on to the next adapter in the waterfall
                        curIndex++;
                        boolean lastAd = curIndex > adapters.size() - 1;
                        if (!lastAd) {
                            networkAdapterLoadAd(curIndex);
                        }

                        // The tracker is told whether this failure ended the waterfall.
                        adRequestJson = Yodo1MasAdRequestTrackUtil.trackAdRequest(adRequestJson,
                                requestStartTime, adRequestResult, lastAd);

                        if (lastAd) {
                            reset();
                            handleLoadFailedCallback(error);
                        }

                    } else if (error.getCode() == -600201) {
                        sendBroadcastByAction(Yodo1MasBroadcastAdAction.AD_SHOW_FAIL);
                        reset();
                        if (null != listener) {
                            listener.onAppOpenAdFailedToOpen(Yodo1MasAppOpenAd.this, error);
                        }
                    }
                    // Runs for every error code, load or show, and clears the full-screen flag
                    // that showAd checks.
                    Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
                }

                @Override
                public void onAppOpenAdvertClicked(Yodo1MasAppOpenAdapterBase mAdapter) {

                }

                @Override
                public void onAppOpenAdvertOpened(Yodo1MasAppOpenAdapterBase mAdapter) {
                    sendBroadcastByAction(Yodo1MasBroadcastAdAction.AD_OPENED);
                    if (null != listener) {
                        listener.onAppOpenAdOpened(Yodo1MasAppOpenAd.this);
                    }
                    // While this flag is set, showAd on any instance fails with -600201 until a
                    // close or error clears it.
                    Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, true);
                }

                @Override
                public void onAppOpenAdvertClosed(Yodo1MasAppOpenAdapterBase mAdapter) {
                    sendBroadcastByAction(Yodo1MasBroadcastAdAction.AD_CLOSED);
                    // Clears the flags so the next loadAd can start a new waterfall. The adapters
                    // list is kept until that load rebuilds it.
                    reset();
                    if (null != listener) {
                        listener.onAppOpenAdClosed(Yodo1MasAppOpenAd.this);
                    }
                    Yodo1MasHelper.getInstance().updateFullScreenAdState(activity, false);
                }
            };

    /**
     * In the GP area the adapter shows itself from the given activity. Elsewhere only the
     * container activity is started, and the adapter is not called here.
     */
    private void showAdByArea(Activity activity, Yodo1MasAppOpenAdapterBase mAdapter) {
        if (Yodo1MasUtils.isAreaGP(activity)) {
            mAdapter.showAppOpenAdvertFromActivity(activity);
        } else {
            Intent intent = new Intent(activity, Yodo1MasAppOpenContainerActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Resets the flags and destroys every adapter. The list itself, the listener and retryAttempt
     * are kept.
     */
    public void destroy() {
        reset();
        if (!adapters.isEmpty()) {
            for (Yodo1MasAppOpenAdapterBase adapter : adapters) {
                adapter.destroy();
            }
        }
    }

    /**
     * The receiver is unregistered only while a deferred load is pending and an activity is known.
     * adapters, retryAttempt and listener are left as they are.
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
     * Broadcasts are sent only outside the GP area, which is the path where showAdByArea starts
     * the container activity. Nothing is sent when there is no current activity.
     */
    private void sendBroadcastByAction(Yodo1MasBroadcastAdAction action) {
        Application application = Yodo1MasHelper.getInstance().getApplication();
        boolean isAreaGP = Yodo1MasUtils.isAreaGP(application);
        if(isAreaGP) return;

        Activity currentActivity = Yodo1MasHelper.getInstance().getCurrentActivity();
        if (currentActivity == null) return;

        currentActivity.runOnUiThread(() -> {
            Intent intent = new Intent("action_appopenad_callback");
            intent.putExtra("adAction", action);
            LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent);
        });
    }

    /**
     * Starts the adapter at index on the main thread. If the error callback arrived on another
     * thread, it posts through the stored activity.
     */
    private void networkAdapterLoadAd(int index) {
        Yodo1MasAppOpenAdapterBase nextAdapter = adapters.get(index);
        if (null != nextAdapter) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                nextAdapter.loadAppOpenAdvert(activity);
            } else {
                activity.runOnUiThread(() -> nextAdapter.loadAppOpenAdvert(activity));
            }
        }
    }

    /**
     * With no listener nothing happens, and retryAttempt is not incremented. For example, the
     * third delayed failure waits 2^3 = 8 s.
     */
    private void handleLoadFailedCallback(Yodo1MasError error) {
        if (null != listener) {
            if (autoDelayIfLoadFail) {
                retryAttempt ++;
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, retryAttempt)));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAppOpenAdFailedToLoad(Yodo1MasAppOpenAd.this, error);
                    }
                }, delayMillis);
            } else {
                listener.onAppOpenAdFailedToLoad(Yodo1MasAppOpenAd.this, error);
            }
        }
    }
}
