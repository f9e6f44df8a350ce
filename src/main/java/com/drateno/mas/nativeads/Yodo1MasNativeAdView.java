/*
 * Hosts a native ad inside a LinearLayout. loadAd runs on the main thread. If the SDK is not
 * initialized yet, it registers a local broadcast receiver and runs again when the init action
 * arrives. Once running, it fetches the mediation adapters and hands each native adapter the
 * placement, builder, layout choice and this view as callback. It starts all of their loads. Each
 * successful load notifies the listener and refreshView, which shows the view of a loaded adapter
 * as the single child. hasLoad allows one load per lifetime until destroy resets it, and
 * isAutoLoad marks that the receiver is registered.
 */
package com.drateno.mas.nativeads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Yodo1MasNativeAdView extends LinearLayout implements Yodo1MasNativeAdapterBase.Callback {

    private static final String TAG = Yodo1MasNativeAdView.class.getName();

    /**
     * Native adapters from the latest load; all of them load at once, and refreshView picks one to
     * display.
     */
    private final List<Yodo1MasNativeAdapterBase> adapters = new ArrayList<>();

    /**
     * Set once loadAd gets past the init check; only destroy clears it, so later loadAd calls are
     * refused until then.
     */
    private boolean hasLoad;
    private boolean hasOpen;

    private String adPlacement;
    private String adBackgroundColor;

    /**
     * -1 means no layout resource. setLayoutId and setLayoutView each clear the other's field, so
     * the last call wins, and with neither set the adapters use their default layout.
     */
    private int layoutId = -1;
    private Class<? extends View> layoutView;

    /**
     * Counts failed attempts to get adapters; it resets to zero once adapters are found.
     */
    private int retryAttempt;

    private Yodo1MasNativeAdListener listener;
    private Yodo1MasNativeAdapterBase currentAdapter;
    private Yodo1MasNativeAdViewBuilder builder;

    public Yodo1MasNativeAdView(Context context) {
        super(context);
    }

    public Yodo1MasNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Yodo1MasNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutId(int layoutId, Yodo1MasNativeAdViewBuilder builder) {
        this.builder = builder;
        this.layoutId = layoutId;
        this.layoutView = null;
    }

    public void setLayoutView(Class<? extends View> layoutView, Yodo1MasNativeAdViewBuilder builder) {
        this.builder = builder;
        this.layoutView = layoutView;
        this.layoutId = -1;
    }

    /**
     * The loop keeps the last loaded adapter in list order, not the first: with adapters A, B, C
     * where A and C are loaded, C is displayed.
     */
    private void refreshView() {
        Yodo1MasNativeAdapterBase adapter = null;
        if (!adapters.isEmpty()) {
            for (Yodo1MasNativeAdapterBase mAdapter : adapters) {
                if (mAdapter.isNativeAdLoaded()) {
                    adapter = mAdapter;
                }
            }
        }

        if (adapter != null) {
            // The view is swapped only when a different adapter wins, which keeps a single ad
            // child in the layout.
            if (adapter != currentAdapter) {
                if (getChildCount() > 0) {
                    removeView(currentAdapter.getNativeAdView());
                }
                currentAdapter = adapter;
                addView(adapter.getNativeAdView(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        // Re-applies the stored color so a newly attached ad view picks it up.
        setAdBackgroundColor(adBackgroundColor);
    }

    public void setAdListener(Yodo1MasNativeAdListener listener) {
        this.listener = listener;
    }

    public void setAdPlacement(String adPlacement) {
        this.adPlacement = adPlacement;
    }

    /**
     * The color is stored even when no ad view exists yet, and refreshView applies it later; null
     * means transparent.
     */
    public void setAdBackgroundColor(String adBackgroundColor) {
        this.adBackgroundColor = adBackgroundColor;
        if (currentAdapter != null && currentAdapter.getNativeAdView() != null) {
            if (adBackgroundColor != null) {
                // Color.parseColor throws for a string it cannot parse, such as an empty one.
                currentAdapter.getNativeAdView().setBackgroundColor(Color.parseColor(adBackgroundColor));
            } else {
                currentAdapter.getNativeAdView().setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * True if any adapter is loaded, not only the one on screen.
     */
    public boolean isLoaded() {
        if (!adapters.isEmpty()) {
            for (Yodo1MasNativeAdapterBase adapter : adapters) {
                if (adapter.isNativeAdLoaded()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only while broadcastReceiver is registered for a deferred load.
     */
    private boolean isAutoLoad = false;
    public void loadAd() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Yodo1MasLog.e(TAG, "Yodo1MasNativeAdView: loadAd must be called on the main UI thread.");
            return;
        }

        if (hasLoad) {
            Yodo1MasLog.e(TAG, "Yodo1MasNativeAdView: You have called the loadAd method, no need to call it again");
            return;
        }

        Context context = getContext();

        // Defer loading until the SDK reports that it is initialized
        if (!Yodo1MasHelper.getInstance().isInit()) {
            // With a null context nothing is registered, and loadAd must be called again later.
            if (context != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("action_sdk_initialized");
                LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
                isAutoLoad = true;
            }
            return;
        }
        // Reached from the receiver after init; unregisters it so the deferred load runs once.
        if (isAutoLoad && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        }
        isAutoLoad = false;

        // Set before the adapter check, so an attempt that finds no adapters or no Activity still
        // blocks loadAd until destroy.
        hasLoad = true;

        List<Yodo1MasAdapterBase> adapterList = Yodo1MasHelper.getInstance().getAdaptersForNative();
        if (adapterList == null || adapterList.size() == 0) {
            Yodo1MasError error = new Yodo1MasError(-600001, "ad adapters is null");
            if (retryAttempt < 10 && listener != null) {
                retryAttempt++;
                // Exponential backoff, capped at 2^5 seconds
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, retryAttempt)));
                // Only the listener is notified after the delay; no reload happens. Attempts 1 to
                // 5 wait 2, 4, 8, 16 and 32 seconds, and attempts 6 to 10 wait 32. After the
                // tenth, or with no listener, nothing is posted.
                postDelayed(() -> listener.onNativeAdFailedToLoad(Yodo1MasNativeAdView.this, error), delayMillis);
            }
            return;
        }
        retryAttempt = 0;

        Activity activity = null;
        // Unwraps ContextWrapper layers until an Activity turns up, e.g. a theme wrapper around an
        // Activity, because the adapters need an Activity to load.
        while (context instanceof ContextWrapper){
            if (context instanceof Activity){
                activity = (Activity)context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (activity == null) return;

        // Old adapters are dropped from the list here without destroyNative; destroy is the call
        // that releases them.
        adapters.clear();
        for (Yodo1MasAdapterBase advertBase : adapterList) {
            Yodo1MasNativeAdapterBase nativeAdapterBase = advertBase.getNativeAdapter();
            // Networks without native support give null and are skipped.
            if (nativeAdapterBase == null) continue;
            nativeAdapterBase.adSize = advertBase.nativeAdSize;
            adapters.add(nativeAdapterBase);
            nativeAdapterBase.nativePlacement = adPlacement;
            nativeAdapterBase.builder = builder;
            nativeAdapterBase.setCallback(this);
            // A layout resource takes precedence over a layout class when both could apply.
            if (layoutId != -1) {
                nativeAdapterBase.loadNativeAd(activity, layoutId);
            } else if (layoutView != null) {
                nativeAdapterBase.loadNativeAd(activity, layoutView);
            } else {
                nativeAdapterBase.loadNativeAd(activity);
            }
        }
    }

    /**
     * Resets the flags so loadAd() can run again, drops a pending init receiver, and detaches this
     * view from its parent. The adapters list itself is kept until the next load clears it.
     */
    public void destroy() {
        if (!adapters.isEmpty()) {
            for (Yodo1MasNativeAdapterBase adapter : adapters) {
                adapter.destroyNative();
            }
        }

        if (isAutoLoad && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        }
        isAutoLoad = false;
        hasLoad = false;
        hasOpen = false;

        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onNativeAdLoad(Yodo1MasNativeAdapterBase adapter, View adView) {
        // The listener is told before refreshView attaches the view, and each adapter that loads
        // fires it again.
        if (listener != null) {
            listener.onNativeAdLoaded(this);
        }
        refreshView();
    }

    @Override
    public void onNativeAdLoadFail(Yodo1MasNativeAdapterBase adapter, Yodo1MasError error) {
        if (listener != null) {
            // Only load failures coded -600202 reach the listener, once per failing adapter; other
            // codes are dropped.
            if (error.getCode() == -600202) {
                listener.onNativeAdFailedToLoad(this, error);
            }
        }
    }

    @Override
    public void onNativeAdClicked(Yodo1MasNativeAdapterBase adapter, View adView) {
    }

    /**
     * Fires on the local "action_sdk_initialized" broadcast and retries a load that loadAd
     * deferred.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored unless a deferred load is still pending.
            if (isAutoLoad) {
                loadAd();
            }
        }
    };
}
