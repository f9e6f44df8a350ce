/*
 * Serves as the shared base for banner network adapters. It keeps a sorted list of ad ids, cycles
 * through them and compares each id's price with the price of the banner already showing. A load
 * starts with loadBannerAdvert(config, callbacks), which stores the config and callbacks and then
 * calls the activity overload that subclasses override. Ad events go to AdvertCallback, while the
 * end of a load, success or failure, goes to AdvertAdapterCallback with the outcome in
 * advertAdapterState. The base loading, loaded-check and view methods only log or return false or
 * null, so a concrete adapter must supply them.
 */
package com.drateno.mas.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.error.Yodo1MasNetworkError;
import com.drateno.mas.event.Yodo1MasAdEvent;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.model.Yodo1MasBannerConfig;
import com.drateno.mas.helper.model.Yodo1MasNetworkPlacement;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Yodo1MasBannerAdapterBase {
    private static final long DELAYED_TIME = 0;

    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = String.format("[%s]", this.getClass().getSimpleName());

    public Yodo1MasAdapterBase relateAdapter;
    public String sdkVersion;
    public String adSource;
    public String mediationVersion;
    public String advertCode;

    protected final List<Yodo1MasAdapterBase.AdId> bannerAdIds = new ArrayList<>();
    protected Yodo1MasBannerConfig bannerConfig;
    /**
     * Minus one means no price recorded; isPriceValuable sets it and destroy resets it.
     */
    public double curRequestPrice = -1;
    protected Yodo1MasAdapterBase.AdvertState bannerState = Yodo1MasAdapterBase.AdvertState.NONE;
    protected AdvertAdapterState advertAdapterState = AdvertAdapterState.NONE;

    protected AdvertCallback bannerCallback;
    protected AdvertAdapterCallback advertAdapterCallback;

    /**
     * Minus one means no id chosen yet; nextBanner turns it into zero, and isLastPlacement is
     * false while it holds.
     */
    private int currentBannerAdIdIndex = -1;

    /**
     * The ids are copied and sorted by AdId's own ordering, so index zero, used for the RTB check
     * and getBestPrice, is the first id in that order; a null list gives an empty adapter.
     */
    public Yodo1MasBannerAdapterBase(List<Yodo1MasAdapterBase.AdId> bannerAdIds) {
        if (bannerAdIds != null) {
            this.bannerAdIds.addAll(bannerAdIds);
        }
        Collections.sort(this.bannerAdIds);
    }

    /**
     * True only when the first sorted id is a network placement with price type bidding and a
     * price of exactly zero.
     */
    public boolean isRtbPlacement() {
        if (bannerAdIds.size() > 0) {
            Yodo1MasAdapterBase.AdId adId = bannerAdIds.get(0);
            if (adId != null && adId.object instanceof Yodo1MasNetworkPlacement) {
                Yodo1MasNetworkPlacement network = (Yodo1MasNetworkPlacement) adId.object;
                return TextUtils.equals("bidding", network.price_type) && network.price == 0;
            }
        }
        return false;
    }

    public boolean isBannerAdvertLoaded() {
        Yodo1MasLog.d(TAG, "call method: isBannerAdvertLoaded");
        return false;
    }

    public void loadBannerAdvert(Activity activity) {
        Yodo1MasLog.d(TAG, "call method: loadBannerAdvert");
    }

    /**
     * Prefers the related adapter's activity and falls back to the helper's; if neither has one,
     * the load is silently skipped.
     */
    protected void loadBannerAdvert() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            loadBannerAdvert(currentActivity);
        }
    }

    protected Activity getCurrentActivity() {
        Activity currentActivity = relateAdapter != null ? relateAdapter.getCurrentActivity() : null;
        return currentActivity == null ? Yodo1MasHelper.getInstance().getCurrentActivity() : currentActivity;
    }

    /**
     * Each call replaces the stored config and both callbacks, so results of this load go to the
     * latest callers.
     */
    public void loadBannerAdvert(Yodo1MasBannerConfig config, AdvertCallback advertCallback, AdvertAdapterCallback advertAdapterCallback) {
        this.bannerConfig = config;
        this.bannerCallback = advertCallback;
        this.advertAdapterCallback = advertAdapterCallback;
        loadBannerAdvert();
    }

    /**
     * Even with a zero delay the load is posted to the main looper, so it runs on the main thread
     * after the current message rather than inline.
     */
    protected void loadBannerAdvertDelayed() {
        Yodo1MasLog.d(TAG, "call method: loadBannerAdvertDelayed");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::loadBannerAdvert, DELAYED_TIME);
    }

    /**
     * Destroy resets the index to zero, not minus one, so the next nextBanner moves to the second
     * id; with three ids, destroy then nextBanner gives index one.
     */
    public void dismissBannerAdvert(boolean destroy) {
        if (destroy) {
            currentBannerAdIdIndex = 0;
            curRequestPrice = -1;
        }
    }

    /**
     * From minus one it starts at zero, otherwise it steps on and wraps to zero past the end; with
     * three ids the sequence is 0, 1, 2, 0, and an empty list keeps it at zero.
     */
    protected void nextBanner() {
        if (currentBannerAdIdIndex < 0) {
            currentBannerAdIdIndex = 0;
        } else {
            currentBannerAdIdIndex++;
        }
        if (currentBannerAdIdIndex >= bannerAdIds.size()) {
            currentBannerAdIdIndex = 0;
        }
    }

    /**
     * An out-of-range index is clamped to zero before reading, and an empty list gives null.
     */
    public Yodo1MasAdapterBase.AdId getBannerAdId() {
        if (currentBannerAdIdIndex >= bannerAdIds.size() || currentBannerAdIdIndex < 0) {
            currentBannerAdIdIndex = 0;
        }
        return bannerAdIds.size() > currentBannerAdIdIndex ? bannerAdIds.get(currentBannerAdIdIndex) : null;
    }

    public double getBestPrice() {
        if (bannerAdIds.size() > 0) {
            return getPlacementPrice(bannerAdIds.get(0));
        }
        return 0;
    }

    /**
     * A null id, or one whose object is not a network placement, is priced at zero.
     */
    private double getPlacementPrice(Yodo1MasAdapterBase.AdId adId) {
        if (adId != null
                && adId.object != null
                && adId.object instanceof Yodo1MasNetworkPlacement) {
            Yodo1MasNetworkPlacement network = (Yodo1MasNetworkPlacement) adId.object;
            return network.price;
        }
        return 0;
    }

    /**
     * An id is worth requesting only if its price is strictly above the config's current show
     * price: 2.5 against 1.0 passes and records 2.5 in curRequestPrice, while 1.0 against 1.0
     * fails and leaves it untouched. Without a config the answer is false.
     */
    protected boolean isPriceValuable(Yodo1MasAdapterBase.AdId adId) {
        double appPrice = getPlacementPrice(adId);
        boolean result = bannerConfig != null && appPrice > bannerConfig.getCurrentShowPrice();
        if (result) {
            curRequestPrice = appPrice;
        }
        return result;
    }

    /**
     * The id must not be null, since its adId field is read directly.
     */
    protected void logAdIdInfo(Yodo1MasAdapterBase.AdId adId) {
        double appPrice = getPlacementPrice(adId);
        Yodo1MasLog.d(TAG, "method: logAdIdInfo(): " + "cur banner placement"
                + " adId:" + adId.adId + " + price: " + appPrice
        );
    }

    /**
     * Marks the load as failed and tells the adapter callback, which ends this adapter's attempt.
     */
    protected void handlePricyNotAbaliable() {
        Yodo1MasLog.d(TAG, "method: handlePricyNotAbaliable() : " + "cur banner placement"
                + " pricy is not avaliable"
        );
        advertAdapterState = AdvertAdapterState.FAILED;
        callbackAdapterState();
    }

    /**
     * With three ids this is true only at index two, and never while no id has been chosen.
     */
    protected boolean isLastPlacement() {
        return currentBannerAdIdIndex != -1 && currentBannerAdIdIndex == bannerAdIds.size() - 1;
    }

    public AdvertAdapterState getAdvertAdapterState() {
        return this.advertAdapterState;
    }

    public boolean isMax() {
        return false;
    }

    public boolean isSupportMultipleInstance() {
        return false;
    }

    /**
     * 广告回调
     */
    private void callback(Yodo1MasAdEvent event, Yodo1MasNetworkError networkError) {
        // Only banner-type events reach the callback, and nothing is sent if no callback is set.
        Yodo1MasLog.d(TAG, "call method: isCanShow, event: " + event.getCode() + ", type: " + event.getType());
        if (event.getType() == Yodo1Mas.AdType.Banner
                && bannerCallback != null) {
            bannerCallback.onAdvertEvent(this, event, networkError);
        }
    }

    /**
     * Both details are null, so the event carries no network error.
     */
    protected void callback(Yodo1MasError error) {
        callbackDisplayError(error, null, null);
    }

    /**
     * The int code becomes a string, so 3 becomes "3"; that string is never empty, so this path
     * always attaches a network error.
     */
    protected void callbackDisplayError(Yodo1MasError error, int errorCode, String errorMessage) {
        callbackDisplayError(error, errorCode + "", errorMessage);
    }

    protected void callbackDisplayError(Yodo1MasError error, String errorCode, String errorMessage) {
        Yodo1MasNetworkError networkError = null;
        // A network error is attached only if the code or the message is non-empty.
        if (!TextUtils.isEmpty(errorCode) || !TextUtils.isEmpty(errorMessage)) {
            networkError = new Yodo1MasNetworkError(errorCode, errorMessage);
        }
        callback(new Yodo1MasAdEvent(1005, Yodo1Mas.AdType.Banner, error), networkError);
    }

    protected void callback(int eventErrorCode, String message) {
        callback(new Yodo1MasAdEvent(eventErrorCode, Yodo1Mas.AdType.Banner, message), null);
    }

    /**
     * Sends the stored config along with this adapter, so the listener can read advertAdapterState
     * and the price fields.
     */
    protected void callbackAdapterState() {
        if (this.advertAdapterCallback != null) {
            this.advertAdapterCallback.onLoadFinished(bannerConfig, this);
        }
    }

    public void setAdvertAdapterCallback(AdvertAdapterCallback advertAdapterCallback) {
        this.advertAdapterCallback = advertAdapterCallback;
    }

    public void trackAdRequestSuccessed() {
        Yodo1MasDataAnalytics.trackAdRequestSuccessful(advertCode, sdkVersion, Yodo1Mas.AdType.Banner, adSource);
    }

    public void trackAdRequestFailed(int errorCode, String errorMsg) {
        trackAdRequestFailed(errorCode + "", errorMsg);
    }

    public void trackAdRequestFailed(String errorCode, String errorMsg) {
        Yodo1MasDataAnalytics.trackAdRequestFail(advertCode, sdkVersion, Yodo1Mas.AdType.Banner, errorCode, errorMsg);
    }

    public View getBannerView() {
        return null;
    }

    /**
     * Abstract with empty methods, so listeners override only what they need.
     */
    public abstract static class AdvertAdapterCallback {
        /**
         * Called when the adapter has finished loading, whether it succeeded or failed.
         */
        public void onLoadFinished(Yodo1MasBannerConfig bannerConfig, Yodo1MasBannerAdapterBase bannerAdapter) {

        }
    }

    public abstract static class AdvertCallback {
        public void onAdvertEvent(Yodo1MasBannerAdapterBase bannerAdapter, Yodo1MasAdEvent event, Yodo1MasNetworkError networkError) {

        }

    }

    public enum AdvertAdapterState {
        /**
         * None       - None state, default for init default
         * Loading    - The current is loading state
         * Loaded     - Current load completed, has been cached, to be displayed
         * Failed     - failed to load or display fail
         */
        NONE,
        LOADING,
        LOADED,
        FAILED
    }
}
