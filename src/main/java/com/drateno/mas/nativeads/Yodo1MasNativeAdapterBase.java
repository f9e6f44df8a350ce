/*
 * Base class for network-specific native ad adapters. Its load and view methods do nothing here,
 * and subclasses override them and report results through callbackLoad, callbackError and
 * callbackClick. Those callbacks update nativeState, notify the registered Callback (the hosting
 * view) and send request or impression analytics. The view fills the public fields and sets the
 * callback before it calls a load method. getAdUniId rotates through the configured unit ids.
 */
package com.drateno.mas.nativeads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Yodo1MasNativeAdapterBase {

    protected final String TAG = String.format("[%s]", getClass().getSimpleName());


    /**
     * Null until the first result; callbackLoad sets LOADED and destroyNative sets NONE, and
     * isNativeAdLoaded reads it.
     */
    protected Yodo1MasAdapterBase.AdvertState nativeState;

    public String advertCode;
    public String nativePlacement;
    public String mediationVersion;
    public String sdkVersion;
    public String adSize;
    public String adSource;

    public Yodo1MasNativeAdViewBuilder builder;

    private final List<Yodo1MasAdapterBase.AdId> unitIds;
    /**
     * Position in unitIds, moved only by getAdUniId(true).
     */
    private int currentUnitIdIndex = 0;

    private Callback callback;

    public Yodo1MasNativeAdapterBase(List<Yodo1MasAdapterBase.AdId> unitIds) {
        this.unitIds = unitIds;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * These three load overloads are no-ops here; a subclass overrides the ones it supports.
     */
    public void loadNativeAd(Activity activity) {
    }

    public void loadNativeAd(Activity activity, int layoutId) {
    }

    public void loadNativeAd(Activity activity, Class<? extends View> layoutView) {
    }

    /**
     * Default is null, but callbackLoad reads the view's parent, so any subclass that calls
     * callbackLoad must return a non-null view.
     */
    public View getNativeAdView() {
        return null;
    }

    public boolean isNativeAdLoaded() {
        return nativeState == Yodo1MasAdapterBase.AdvertState.LOADED;
    }

    /**
     * 销毁广告，释放资源
     */
    public void destroyNative() {
        nativeState = Yodo1MasAdapterBase.AdvertState.NONE;
    }

    /**
     * Builds a view through its public or private (Context) constructor; returns null after
     * printing the exception, e.g. when the class has no such constructor.
     */
    protected View generateView(Class<? extends View> viewClass, Context context) {
        Constructor<?> constructor;
        Object object = null;
        try {
            constructor = viewClass.getDeclaredConstructor(Context.class);
            object = constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (View) object;
    }

    public void loadNextNativeAd() {
    }

    /**
     * With ids [a, b, c] and index 2, autoSwitch true wraps the index to 0 and returns a; false
     * returns the current id unchanged. A null or empty list returns null.
     */
    public String getAdUniId(boolean autoSwitch) {
        if (unitIds == null || unitIds.size() == 0) {
            return null;
        }
        // Cycle to the next unit id, wrapping around at the end
        if (autoSwitch) {
            if (currentUnitIdIndex < unitIds.size() - 1) {
                currentUnitIdIndex += 1;
            } else {
                currentUnitIdIndex = 0;
            }
        }
        return unitIds.get(currentUnitIdIndex).adId;
    }

    protected void callbackLoad() {
        // State is set before the callback so isNativeAdLoaded is already true when the view's
        // refreshView runs.
        nativeState = Yodo1MasAdapterBase.AdvertState.LOADED;
        if (callback != null) {
            callback.onNativeAdLoad(this, getNativeAdView());
        }
        // A successful request is tracked on every load, whether or not the view is on screen.
        Yodo1MasDataAnalytics.trackAdRequestSuccessful(advertCode, sdkVersion, Yodo1Mas.AdType.Native, adSource);

        // Impression is tracked only once the view is attached
        if (getNativeAdView().getParent() == null) return;

        Map<String,Object> params = new HashMap<>();

        params.put("adResult", Yodo1MasDataAnalytics.AdResult.SUCCESS.name);
        params.put("adSource", adSource);

        Yodo1MasDataAnalytics.trackAdImpression(advertCode, sdkVersion, Yodo1Mas.AdType.Native, nativePlacement, params);
    }

    protected void callbackError(Yodo1MasError error, String networkErrorCode, String networkErrorMessage) {
        if (callback != null) {
            callback.onNativeAdLoadFail(this, error);
        }
        // Cleared after the callback runs, so the callback still sees the old source.
        adSource = "";

        // Load failures are tracked as failed requests; any other code is recorded as a failed
        // impression carrying the non-empty network code and message.
        if (error.getCode() == -600202) {
            Yodo1MasDataAnalytics.trackAdRequestFail(advertCode, sdkVersion, Yodo1Mas.AdType.Native, networkErrorCode, networkErrorMessage);
            return;
        }

        Map<String,Object> params = new HashMap<>();

        params.put("adResult", Yodo1MasDataAnalytics.AdResult.FAIL.name);
        if (!TextUtils.isEmpty(networkErrorCode)) {
            params.put("adErrorCode", networkErrorCode);
        }
        if (!TextUtils.isEmpty(networkErrorMessage)) {
            params.put("adErrorMessage", networkErrorMessage);
        }

        Yodo1MasDataAnalytics.trackAdImpression(advertCode, sdkVersion, Yodo1Mas.AdType.Native, nativePlacement, params);
    }

    protected void callbackClick() {
        if (callback != null) {
            callback.onNativeAdClicked(this, getNativeAdView());
        }
    }

    /**
     * Implemented by the hosting native ad view; calls arrive from callbackLoad, callbackError and
     * callbackClick.
     */
    public interface Callback {
        void onNativeAdLoad(Yodo1MasNativeAdapterBase nativeAdapterBase, View adView);

        void onNativeAdLoadFail(Yodo1MasNativeAdapterBase nativeAdapterBase, Yodo1MasError error);

        void onNativeAdClicked(Yodo1MasNativeAdapterBase nativeAdapterBase, View adView);
    }


}
