/*
 * Abstract base for one ad-network adapter: it keeps the network's init flag, the current
 * activity, the config and callback passed to initSDK, and one queue of AdId entries per ad
 * format. Subclasses name a concrete adapter class for each format. The getXAdapter factories
 * build those classes by reflection, either around a single AdId or around a whole queue, and
 * stamp each one with the network code and version strings. The base initSDK only records its
 * arguments; a subclass sets init, and isInitSDK needs both. The lifecycle hooks only log, except
 * onActivityResume, which updates the current activity.
 */
package com.drateno.mas.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.model.Yodo1MasInitMediationAdapterInfo;
import com.drateno.mas.helper.model.Yodo1MasNetworkPlacement;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;

import java.util.ArrayList;
import java.util.List;

public abstract class Yodo1MasAdapterBase implements Yodo1MasAdapterLifecycle {

    /**
     * One ad unit of a network, with optional credentials and an attached object that compareTo
     * reads as a Yodo1MasNetworkPlacement to get its price.
     */
    public static class AdId implements Comparable<AdId> {

        public String networkName;
        public String adId;

        public String appKey;
        public String appId;
        public String businessId;

        public Object object;

        public AdId(String networkName, String appId, String appKey, String adId, Object object, String businessId) {
            this.networkName = networkName;
            this.adId = adId;
            this.object = object;

            this.appKey = appKey;
            this.appId = appId;
            this.businessId = businessId;
        }

        /**
         * This short form leaves appId, appKey and businessId null.
         */
        public AdId(String networkName, String adId, Object object) {
            this.networkName = networkName;
            this.adId = adId;
            this.object = object;
        }

        @Override
        public int compareTo(AdId o) {
            if (o == null) {
                return -1;
            }

            if (!TextUtils.isEmpty(o.networkName) && o.networkName.equals("APPLOVIN")) {
                return 1;
            }

            if (object != null && o.object != null) {
                return Double.compare(((Yodo1MasNetworkPlacement) o.object).price, ((Yodo1MasNetworkPlacement) object).price);
            } else {
                if (object == null && o.object != null) {
                    return -1;
                } else if (object != null) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    public enum AdvertState {
        NONE,
        LOADING,
        LOADED
    }

    public enum AdvertStatus {
        NONE,
        LOADING,
        LOADED,
        OPENED,
        ERROR
    }

    private static final long DELAYED_TIME = 30000L;
    public static final String KEY_ARGUMENT_BANNER_ALIGN = "arg_banner_align";
    public static final String KEY_ARGUMENT_BANNER_OFFSET = "arg_banner_offset";

    /**
     * Built from the runtime subclass, e.g. "[Yodo1MasCsjAdapter]", so every log line names the
     * concrete adapter.
     */
    protected final String TAG = "[" + getClass().getSimpleName() + "]";
    protected Activity currentActivity;
    protected Context applicationContext;
    protected Config initConfig;
    protected InitCallback initCallback;
    protected boolean init = false;

    public String nativeAdSize;

    public String mediationName;

    /**
     * 视频广告队列
     */
    public final List<AdId> rewardAdIds = new ArrayList<>();

    /**
     * 插屏广告队列
     */
    public final List<AdId> interstitialAdIds = new ArrayList<>();

    /**
     * 横幅广告队列
     */
    public final List<AdId> bannerAdIds = new ArrayList<>();

    /**
     * 自渲染广告队列
     */
    public final List<AdId> nativeAdIds = new ArrayList<>();

    /**
     * 激励插屏广告队列
     */
    public final List<AdId> rewardedInterstitialAdIds = new ArrayList<>();

    /**
     * 开屏广告队列
     */
    public final List<AdId> appOpenAdIds = new ArrayList<>();

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Records the activity, its application context, the config and the callback, but never sets
     * init, so isInitSDK stays false until a subclass sets it. activity must be non-null, since
     * getApplicationContext is called on it. Subclasses call this first so that applicationContext
     * is ready for isInitSDK.
     */
    public void initSDK(Activity activity, Config initConfig, InitCallback callback) {
        currentActivity = activity;
        applicationContext = activity.getApplicationContext();
        this.initConfig = initConfig;
        this.initCallback = callback;
        Yodo1MasLog.d(TAG, "call method: initSDK");
    }

    /**
     * True only after initSDK has stored a context and a subclass has set init. resetAds turns it
     * false again while the context remains.
     */
    public boolean isInitSDK() {
        return applicationContext != null && init;
    }

    public void updatePrivacy() {
        Yodo1MasLog.d(TAG, "call method: updatePrivacy");
    }

    /**
     * Checks for a destroyed activity as well as null, because currentActivity is replaced only by
     * initSDK and onActivityResume.
     */
    public boolean hasActivity() {
        return currentActivity != null && !currentActivity.isDestroyed();
    }

    /**
     * Derives the name from the simple class name: "Yodo1Mas" and "Adapter" are removed wherever
     * they appear, then any "Max". So Yodo1MasCsjAdapter gives "Csj", and a class named
     * Yodo1MasFooMaxAdapter would give "Foo".
     */
    public String getNetworkName() {
        String className = getClass().getSimpleName();
        className = className.replace("Yodo1Mas", "");
        className = className.replace("Adapter", "");
        if (className.contains("Max")) {
            return className.replace("Max", "");
        } else {
            return className;
        }
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        Yodo1MasLog.d(TAG, "call method: onActivityCreate");
    }

    @Override
    public void onActivityStart(Activity activity) {
        Yodo1MasLog.d(TAG, "call method: onActivityStart");
    }

    @Override
    public void onActivityResume(Activity activity) {
        // Keeps currentActivity on the foreground activity; hasActivity and getCurrentActivity
        // read this value.
        currentActivity = activity;
        Yodo1MasLog.d(TAG, "call method: onActivityResume");
    }

    @Override
    public void onActivityPause(Activity activity) {
        Yodo1MasLog.d(TAG, "call method: onActivityPause");
    }

    @Override
    public void onActivityStop(Activity activity) {
        Yodo1MasLog.d(TAG, "call method: onActivityStop");
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        Yodo1MasLog.d(TAG, "call method: onActivityDestroy");
    }

    public void destory(Context context) {
        Yodo1MasLog.d(TAG, "call method: destory");
    }

    /**
     * Reflection needs a public constructor taking one AdId on the class from rewardAdapterClass.
     * A null class, or any exception in lookup or construction (only printed), yields null, so
     * callers must handle null. The new adapter is stamped with this network's code and both
     * version strings.
     */
    public Yodo1MasRewardAdapterBase getRewardAdapter(AdId adId) {
        Class<? extends Yodo1MasRewardAdapterBase> adapterClass = rewardAdapterClass();
        if (adapterClass != null) {
            try {
                Yodo1MasRewardAdapterBase adapterBase = adapterClass.getConstructor(AdId.class).newInstance(adId);
                adapterBase.advertCode = getAdvertCode();
                adapterBase.sdkVersion = getSDKVersion();
                adapterBase.mediationVersion = getMediationVersion();
                return adapterBase;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern as getRewardAdapter, for the interstitial class and its AdId constructor.
     */
    public Yodo1MasInterstitialAdapterBase getInterstitialAdapter(AdId adId) {
        Class<? extends Yodo1MasInterstitialAdapterBase> adapterClass = interstitialAdapterClass();
        if (adapterClass != null) {
            try {
                Yodo1MasInterstitialAdapterBase adapterBase = adapterClass.getConstructor(AdId.class).newInstance(adId);
                adapterBase.advertCode = getAdvertCode();
                adapterBase.sdkVersion = getSDKVersion();
                adapterBase.mediationVersion = getMediationVersion();
                return adapterBase;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Unlike the per-AdId factories, this passes the nativeAdIds list reference to a constructor
     * taking a List, so the adapter receives the whole queue rather than one entry.
     */
    public Yodo1MasNativeAdapterBase getNativeAdapter() {
        Class<? extends Yodo1MasNativeAdapterBase> adapterClass = nativeAdapterClass();
        if (adapterClass != null) {
            try {
                Yodo1MasNativeAdapterBase adapterBase = adapterClass.getConstructor(List.class).newInstance(nativeAdIds);
                adapterBase.advertCode = getAdvertCode();
                adapterBase.sdkVersion = getSDKVersion();
                adapterBase.mediationVersion = getMediationVersion();
                return adapterBase;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Also List-based, on bannerAdIds. It is the only factory that sets relateAdapter, which the
     * banner adapter reads to check isInitSDK and to get this network's loader.
     */
    public Yodo1MasBannerAdapterBase getBannerAdapter() {
        Class<? extends Yodo1MasBannerAdapterBase> adapterClass = bannerAdapterClass();
        if (adapterClass != null) {
            try {
                Yodo1MasBannerAdapterBase adapterBase = adapterClass.getConstructor(List.class).newInstance(bannerAdIds);
                adapterBase.relateAdapter = this;
                adapterBase.advertCode = getAdvertCode();
                adapterBase.sdkVersion = getSDKVersion();
                adapterBase.mediationVersion = getMediationVersion();
                return adapterBase;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * List-based, on rewardedInterstitialAdIds; it returns null when the subclass names no class.
     */
    public Yodo1MasRewardedInterstitialAdapterBase getRewardedInterstitialAdapter() {
        Class<? extends Yodo1MasRewardedInterstitialAdapterBase> adapterClass = rewardedInterstitialAdapterClass();
        if (adapterClass != null) {
            try {
                Yodo1MasRewardedInterstitialAdapterBase adapterBase = adapterClass.getConstructor(List.class).newInstance(rewardedInterstitialAdIds);
                adapterBase.advertCode = getAdvertCode();
                adapterBase.sdkVersion = getSDKVersion();
                adapterBase.mediationVersion = getMediationVersion();
                return adapterBase;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Per-AdId like getRewardAdapter, for the app-open class.
     */
    public Yodo1MasAppOpenAdapterBase getAppOpenAdapter(AdId adId) {
        Class<? extends Yodo1MasAppOpenAdapterBase> adapterClass = appOpenAdapterClass();
        if (adapterClass != null) {
            try {
                Yodo1MasAppOpenAdapterBase adapterBase = adapterClass.getConstructor(AdId.class).newInstance(adId);
                adapterBase.advertCode = getAdvertCode();
                adapterBase.sdkVersion = getSDKVersion();
                adapterBase.mediationVersion = getMediationVersion();
                return adapterBase;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Subclasses return null for formats they do not support, which makes the matching factory
     * return null.
     */
    protected abstract Class<? extends Yodo1MasRewardAdapterBase> rewardAdapterClass();

    protected abstract Class<? extends Yodo1MasInterstitialAdapterBase> interstitialAdapterClass();

    public abstract Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass();

    public abstract Class<? extends Yodo1MasNativeAdapterBase> nativeAdapterClass();

    protected abstract Class<? extends Yodo1MasRewardedInterstitialAdapterBase> rewardedInterstitialAdapterClass();

    protected abstract Class<? extends Yodo1MasAppOpenAdapterBase> appOpenAdapterClass();

    /**
     * Only clears init. The queues, context and activity are kept, so a subclass that checks
     * isInitSDK runs its setup again on the next initSDK.
     */
    public void resetAds() {
        init = false;
    }

    /**
     * Short network code, passed to InitCallback and stamped on every adapter the factories
     * create.
     */
    public abstract String getAdvertCode();

    public abstract String getSDKVersion();

    public abstract String getMediationVersion();

    /**
     * 适配器初始化回调
     */
    public interface InitCallback {
        /**
         * 适配器初始化成功
         *
         * @param advertCode advert simple name
         */
        void onAdapterInitSuccessful(String advertCode);

        /**
         * 适配器初始化失败
         *
         * @param advertCode advert simple name
         * @param error      error code
         */
        void onAdapterInitFailed(String advertCode, Yodo1MasError error);
    }

    /**
     * Per-network init settings; subclasses read appId and appKey as the network credentials
     * during initSDK.
     */
    public static class Config {
        public String name;
        /**
         * 渠道广告ID
         */
        public String appId;
        /**
         * 渠道广告Key
         */
        public String appKey;

        public Yodo1MasInitMediationAdapterInfo amazon;

        public Config(String name, String appId, String appKey, Yodo1MasInitMediationAdapterInfo amazon) {
            this.name = name;
            this.appId = appId;
            this.appKey = appKey;
            this.amazon = amazon;
        }
    }
}
