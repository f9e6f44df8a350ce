/*
 * Loads and renders one express banner for the TTAdSdk network through the TTAdNative owned by the
 * related Yodo1MasCsjAdapter. loadBannerAdvert checks init, price and duplicates, then requests an
 * ad. onNativeExpressAdLoad keeps the first ad, marks it LOADED, reports code 1003 and renders it;
 * onRenderSuccess publishes the view, and onAdShow resets the state and reports code 1001. A load
 * or render failure moves on to the next placement with a delayed reload, or reports an error on
 * the last one. bannerState and currentBannerId together keep one request in flight.
 */
package com.drateno.mas.mediation.csj;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.util.List;

public class Yodo1MasCsjBannerAdapter extends Yodo1MasBannerAdapterBase {

    private String currentBannerId;
    private View bannerView;
    private TTNativeExpressAd nativeExpressAd;

    public Yodo1MasCsjBannerAdapter(List<Yodo1MasAdapterBase.AdId> bannerAdIds) {
        super(bannerAdIds);
    }

    @Override
    public boolean isSupportMultipleInstance() {
        return false;
    }

    /**
     * The base result is ignored; loaded means a rendered view exists and bannerState is LOADED.
     * Because onAdShow sets NONE, a shown banner no longer counts as loaded.
     */
    @Override
    public boolean isBannerAdvertLoaded() {
        super.isBannerAdvertLoaded();
        return bannerView != null && bannerState == Yodo1MasAdapterBase.AdvertState.LOADED;
    }

    @Override
    public void loadBannerAdvert(Activity activity) {
        super.loadBannerAdvert(activity);
        // relateAdapter is set by Yodo1MasAdapterBase.getBannerAdapter; without an initialized
        // parent, nothing is requested.
        if (relateAdapter == null || !relateAdapter.isInitSDK()) {
            return;
        }
        Yodo1MasAdapterBase.AdId bannerAdId = getBannerAdId();
        // A placement with an attached object whose price isPriceValuable rejects goes to
        // handlePricyNotAbaliable instead of loading.
        if (bannerAdId != null && bannerAdId.object != null && !isPriceValuable(bannerAdId)) {
            handlePricyNotAbaliable();
            return;
        }

        // With no entry or an empty ad id, the call returns with no state changed.
        if (bannerAdId == null || TextUtils.isEmpty(bannerAdId.adId)) {
            return;
        }
        // The same id is not requested twice while its request is pending. currentBannerId is
        // recorded before the LOADING and TTAdNative checks below; it is cleared once the request
        // ends (error or shown), on a destroy, and when no TTAdNative is found.
        if (bannerAdId.adId.equals(currentBannerId)) {
            return;
        }

        currentBannerId = bannerAdId.adId;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(bannerAdId.adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 50) //期望模板广告view的size,单位dp
                .build();
        if (bannerState == Yodo1MasAdapterBase.AdvertState.LOADING) {
            return;
        }
        Yodo1MasLog.d(TAG, "method: loadBannerAdvert, loading banner ad...");
        TTAdNative ttAdNative = getTTAdNative();
        if (ttAdNative == null) {
            currentBannerId = null;
            return;
        }
        // Both states are set before the request, so a second call during it returns at the
        // LOADING check.
        bannerState = Yodo1MasAdapterBase.AdvertState.LOADING;
        advertAdapterState = AdvertAdapterState.LOADING;
        ttAdNative.loadBannerExpressAd(adSlot, nativeExpressAdListener);
        logAdIdInfo(bannerAdId);
    }

    /**
     * One listener instance serves every request, and onRenderFail also invokes it, so render
     * failures share this error path.
     */
    private final TTAdNative.NativeExpressAdListener nativeExpressAdListener = new TTAdNative.NativeExpressAdListener() {

        @Override
        public void onError(int code, String message) {
            Yodo1MasLog.d(TAG, "method: onError, banner: i: " + code + " s: " + message);
            // Resetting the state and the id first lets the delayed reload request the next
            // placement.
            bannerState = Yodo1MasAdapterBase.AdvertState.NONE;
            currentBannerId = null;
            // When placements remain, the next one is tried. Only the last failure is reported,
            // with -600202.
            if (isLastPlacement()) {
                Yodo1MasError error = new Yodo1MasError(-600202, TAG + ":{method: onError, banner: i: " + code + " s: " + message + "}");
                callback(error);
                advertAdapterState = AdvertAdapterState.FAILED;
                callbackAdapterState();
            } else {
                nextBanner();
                loadBannerAdvertDelayed();
            }
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            // A null or empty batch returns without changing state, leaving bannerState LOADING
            // and currentBannerId set.
            if (list == null || list.size() == 0) {
                return;
            }
            // Only the first ad of the batch is used. The previous ad is released first.
            if (nativeExpressAd != null) {
                nativeExpressAd.destroy();
            }
            nativeExpressAd = list.get(0);
            if (nativeExpressAd == null) {
                return;
            }
            Yodo1MasLog.d(TAG, "method: onNativeExpressAdLoad");
            bannerState = Yodo1MasAdapterBase.AdvertState.LOADED;
            // The load is reported before rendering. getBannerView keeps its previous value, null
            // at first, until onRenderSuccess.
            callback(1003, TAG + ":{method: onNativeExpressAdLoad}");
            advertAdapterState = AdvertAdapterState.LOADED;
            nativeExpressAd.setSlideIntervalTime(30 * 1000);
            // The listener is bound before render so that the render callbacks reach it.
            bindAdListener(nativeExpressAd);
            nativeExpressAd.render();
        }
    };

    /**
     * Returns null when the parent is unset or not a Yodo1MasCsjAdapter, or when that adapter has
     * not run initSDK, where its loader is created.
     */
    private TTAdNative getTTAdNative() {
        if (relateAdapter != null && relateAdapter instanceof Yodo1MasCsjAdapter) {
            return ((Yodo1MasCsjAdapter) relateAdapter).getTTAdNative();
        }
        return null;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    /**
     * With destroy true, the ad is released and the id cleared, and the states return to NONE only
     * if a view had been rendered. With false, only the base dismissal runs.
     */
    @Override
    public void dismissBannerAdvert(boolean destroy) {
        super.dismissBannerAdvert(destroy);
        if (destroy) {
            currentBannerId = null;
            if (nativeExpressAd != null) {
                nativeExpressAd.destroy();
                nativeExpressAd = null;
            }
        }
        if (bannerView != null && destroy) {
            bannerView = null;
            bannerState = Yodo1MasAdapterBase.AdvertState.NONE;
            advertAdapterState = AdvertAdapterState.NONE;
        }
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Yodo1MasLog.d(TAG, "method: onAdClicked, type: " + type);
            }

            @Override
            public void onAdShow(View view, int type) {
                Yodo1MasLog.d(TAG, "method: onAdShow");
                // After display, the state returns to NONE and the id is cleared, so the next load
                // may request the same id again.
                bannerState = Yodo1MasAdapterBase.AdvertState.NONE;
                currentBannerId = null;
                callback(1001, TAG + ":{method: onAdShow}");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Yodo1MasLog.d(TAG, "method: onRenderFail, banner: msg: " + msg + ", code: " + code);
                // A banner that cannot render fails as a load error does: the next placement, or
                // the error on the last one.
                nativeExpressAdListener.onError(code, msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Yodo1MasLog.d(TAG, "method: onRenderSuccess, banner: width: " + width + ", height: " + height);
                // The view is published only once rendering succeeds; callbackAdapterState then
                // reports the LOADED state set at load time.
                bannerView = view;
                callbackAdapterState();
            }
        });
        ad.setDislikeCallback(getCurrentActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                Yodo1MasLog.d(TAG, "method: onShow");
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                Yodo1MasLog.d(TAG, "method: onSelected: position: " + position + ", value: " + value);
                // With destroy false, the view and the states are kept.
                dismissBannerAdvert(false);
            }

            @Override
            public void onCancel() {
                Yodo1MasLog.d(TAG, "method: onCancel");
            }
        });
    }
}
