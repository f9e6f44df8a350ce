/*
 * Runs the SDK start-up as a chain of callbacks: the config request answers on an OkHttp thread,
 * the result is posted to the main handler, and from there settings, the age step, the consent
 * check and adapter creation follow in that order until the last adapter answer calls
 * initFinished. Shared state lives in the single instance: the adapters map keyed by network name
 * in config order, the per-format ad time settings, the init flag and the current activity. Config
 * results and adapter answers are funnelled through the main-thread handler, while gaid is filled
 * by its own background thread.
 */
package com.drateno.mas.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.banner.Yodo1MasBannerHelper;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.model.Yodo1MasAdBuildConfig;
import com.drateno.mas.helper.model.Yodo1MasAdTimesSetting;
import com.drateno.mas.helper.model.Yodo1MasInitData;
import com.drateno.mas.helper.model.Yodo1MasNetworkPlacement;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.ump.Yodo1MasUMPHelper;
import com.drateno.mas.utils.Yodo1MasSettingConfigUtil;
import com.drateno.mas.utils.Yodo1MasTrackCustomSDKUtil;
import com.drateno.mas.utils.Yodo1MasUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's core. init fetches the app key's config from the SDK's server (the kept one when the
 * server can't be reached), asks the age when the build config enables the dialog, runs the
 * consent check, creates and starts one adapter per network the config names, and then tells
 * every ad format that the SDK is ready. It also follows the app's resumed activity
 * and hands each activity lifecycle call to the adapters.
 */
public class Yodo1MasHelper {
    private static final String TAG = "[Yodo1MasHelper]";
    /**
     * The manifest meta-data that sets the SDK server's address.
     */
    public static final String KEY_SERVER_URL = "DRATENO_MAS_SERVER_URL";
    /**
     * Used when the app's manifest sets no server address.
     */
    private static final String DEFAULT_SERVER_URL = "https://sdk.vendor.example";
    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app get it, and only after
     * the init flag is set.
     */
    public static final String ACTION_SDK_INITIALIZED = "action_sdk_initialized";
    /**
     * Preferences file holding the kept configs and the user's confirmed age.
     */
    private static final String SP_NAME = "drateno_mas_helper";
    /**
     * Prefix with the app key appended, so each key keeps its own config; key abc is stored under
     * DRATENO_MAS_CONFIG_abc.
     */
    private static final String KEY_CONFIG = "DRATENO_MAS_CONFIG_";
    /**
     * Read with default 0, which askAge treats as no kept age.
     */
    private static final String KEY_USER_AGE = "DRATENO_MAS_USER_AGE";
    /**
     * Users under this age are age-restricted under COPPA.
     */
    private static final int COPPA_AGE = 13;

    /**
     * Created when the class loads; the private constructor makes this the only instance.
     */
    private static final Yodo1MasHelper helper = new Yodo1MasHelper();

    /**
     * Posts to the main thread; config results and adapter answers are moved here so the pending
     * count and everything after it run on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by network name; LinkedHashMap keeps config order for getAdapters and the lifecycle
     * calls, and a repeated name replaces the adapter but keeps the first position.
     */
    private final Map<String, Yodo1MasAdapterBase> adapters = new LinkedHashMap<>();
    /**
     * Keyed by the format's getName(); rebuilt from each config by applySettings.
     */
    private final Map<String, Yodo1MasAdTimesSetting> adTimesSettings = new LinkedHashMap<>();

    private Application application;
    private Activity currentActivity;
    private String appKey;
    private Yodo1MasAdBuildConfig adBuildConfig;
    /**
     * Set only in initFinished, so after a failed init it stays false and init may run again.
     */
    private boolean init;
    private boolean fullScreenAdShowing;
    private boolean testMode;
    private boolean testDevice;
    /**
     * Volatile because readGaid's thread writes it while other threads read it; empty until a read
     * succeeds.
     */
    private volatile String gaid = "";

    public interface ConfigCallback {
        /**
         * @param json the config, or null when the server did not give one
         */
        void onConfig(String json);
    }

    private Yodo1MasHelper() {
    }

    public static Yodo1MasHelper getInstance() {
        return helper;
    }

    public void init(Activity activity, String appKey, Yodo1Mas.InitListener listener) {
        // A call after a finished init only reports success to its listener and fetches nothing.
        if (init) {
            if (listener != null) listener.onMasInitSuccessful();
            return;
        }
        // Registers the lifecycle callbacks on the first call only; after a failed init
        // application is already set, so a retry does not register them twice.
        if (application == null) {
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // Must be set before readGaid and requestConfig, which both read application.
        this.application = activity.getApplication();
        this.currentActivity = activity;
        this.appKey = appKey;
        readGaid();

        requestConfig(appKey, json -> {
            if (json != null) {
                // A fresh config replaces the kept one for this app key; whether it changed is not
                // needed here.
                keepConfig(appKey, json);
            } else {
                // No server config: fall back to the copy kept by an earlier start, or null when
                // there is none.
                json = getSharedPreferences(application).getString(KEY_CONFIG + appKey, null);
                Yodo1MasLog.d(TAG, "the server gave no config, kept config: " + (json != null));
            }
            // json is reassigned above, so the lambda needs this effectively final copy.
            String config = json;
            // Leaves the OkHttp thread; every later step starts on the main thread.
            handler.post(() -> {
                if (config == null) {
                    initFailed(listener, new Yodo1MasError(-600001, "No config for the app key, the server can't be reached or does not know it"));
                } else {
                    initAdapters(activity, config, listener);
                }
            });
        });
    }

    /**
     * Asks the SDK's server for the app key's config; the callback runs on an OkHttp thread.
     */
    public void requestConfig(String appKey, ConfigCallback callback) {
        JSONObject params = new JSONObject();
        // A JSONException is only printed; the request still goes out with the fields put before
        // it.
        try {
            params.put("app_key", appKey);
            params.put("sdk_version", getSdkVersion());
            params.put("package_name", getPackageName(application));
            params.put("os", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        // Posts to the address from getServerUrl with /v1/init appended.
        Request request = new Request.Builder().url(getServerUrl(application) + "/v1/init").post(body).build();
        // A new client per request; enqueue runs the call asynchronously and returns at once.
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Yodo1MasLog.d(TAG, "requestConfig error: " + e.getMessage());
                callback.onConfig(null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // A non-2xx status or a missing body also gives null; string() reads the whole
                // body before the response is closed.
                String json = response.isSuccessful() && responseBody != null ? responseBody.string() : null;
                // close releases the connection; the status code is still read from the Response
                // afterwards.
                response.close();
                Yodo1MasLog.d(TAG, "requestConfig code: " + response.code());
                callback.onConfig(json);
            }
        });
    }

    /**
     * The SDK server's address: the app's manifest setting, else the default.
     */
    public static String getServerUrl(Context context) {
        return Yodo1MasUtils.getMetaData(context, KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    /**
     * Keeps the config for a start when the server can't be reached; returns whether it changed.
     */
    public boolean keepConfig(String appKey, String json) {
        SharedPreferences preferences = getSharedPreferences(application);
        // json must not be null, and both callers check that first. The kept string is compared
        // exactly, so any change counts: with nothing kept yet, changed is true and the config is
        // stored; apply writes asynchronously.
        boolean changed = !json.equals(preferences.getString(KEY_CONFIG + appKey, null));
        if (changed) {
            preferences.edit().putString(KEY_CONFIG + appKey, json).apply();
        }
        return changed;
    }

    private void initAdapters(Activity activity, String json, Yodo1Mas.InitListener listener) {
        Yodo1MasInitData initData = Yodo1MasUtils.formatInitDataFromJson(application, json, false, false, null);
        // A config the parser can't read ends init with the same -600001 code as a missing config.
        if (initData == null) {
            initFailed(listener, new Yodo1MasError(-600001, "The config can't be read"));
            return;
        }
        // Settings go first so the config's log and debugger flags already hold during the age,
        // consent and adapter steps.
        applySettings(initData);
        // The consent callback's error and popup flag are not read, so adapters are created
        // whatever the check reports; a new random UUID string goes in on each call.
        askAge(activity, () -> Yodo1MasUMPHelper.getInstance().checkUMPGDPRPrivacy(activity,
                (error, showPop) -> createAdapters(activity, initData, listener), UUID.randomUUID().toString()));
    }

    /**
     * With the dialog enabled, the age the user confirms is kept and sets COPPA; a kept age shows
     * no dialog and sets COPPA at once.
     */
    private void askAge(Activity activity, Runnable next) {
        // getAdBuildConfig never returns null, creating a default config when none was set.
        Yodo1MasAdBuildConfig config = getAdBuildConfig();
        if (!config.isEnableUserPrivacyDialog()) {
            next.run();
            return;
        }
        SharedPreferences preferences = getSharedPreferences(application);
        // 0 means no age has been kept.
        int keptAge = preferences.getInt(KEY_USER_AGE, 0);
        Yodo1MasPrivacyDialogHelper.Yodo1MasPrivacyCallback ageKnown = age -> {
            // Example: age 12 is below 13, so the COPPA restriction is set true; age 13 sets it
            // false.
            Yodo1MasPrivacy.getInstance().setCOPPAAgeRestricted(age < COPPA_AGE);
            next.run();
        };
        Yodo1MasPrivacyDialogHelper.getInstance().showPrivacyDialog(activity, keptAge, config.getUserAgreementUrl(),
                config.getPrivacyPolicyUrl(), config.getUserPrivacyConfig(), age -> {
                    // The confirmed age is stored before continuing, so the next start has a kept
                    // age.
                    preferences.edit().putInt(KEY_USER_AGE, age).apply();
                    ageKnown.onResult(age);
                });
        // With a kept age, COPPA is set and the chain continues right after the dialog call,
        // without waiting for the dialog's callback.
        if (keptAge > 0) {
            ageKnown.onResult(keptAge);
        }
    }

    private void createAdapters(Activity activity, Yodo1MasInitData initData, Yodo1Mas.InitListener listener) {
        // Only adapters whose class is bundled and loadable are added, both here and to the shared
        // map, before any init starts, so lifecycle calls already reach them during init.
        Map<Yodo1MasAdapterBase, Yodo1MasInitData.Network> created = new LinkedHashMap<>();
        if (initData.networks != null) {
            for (Yodo1MasInitData.Network network : initData.networks) {
                Yodo1MasAdapterBase adapter = createAdapter(network);
                if (adapter != null) {
                    adapters.put(network.name, adapter);
                    created.put(adapter, network);
                }
            }
        }

        // A one-element array lets the anonymous callback decrement it, as captured locals must be
        // effectively final. Example: three networks with two bundled give 2; the second answer
        // brings it to 0 and finishes init.
        int[] pending = {created.size()};
        // No usable network: init still finishes, just with no adapters.
        if (pending[0] == 0) {
            initFinished(listener);
            return;
        }
        Yodo1MasAdapterBase.InitCallback callback = new Yodo1MasAdapterBase.InitCallback() {
            @Override
            public void onAdapterInitSuccessful(String advertCode) {
                Yodo1MasLog.d(TAG, "adapter init successful: " + advertCode);
                answered();
            }

            @Override
            public void onAdapterInitFailed(String advertCode, Yodo1MasError error) {
                Yodo1MasLog.d(TAG, "adapter init failed: " + advertCode + ", " + error.getMessage());
                answered();
            }

            // Success and failure count alike, so one failing network does not block init; the
            // decrement is posted to the main thread whatever thread the adapter answers on, and
            // each adapter is expected to answer exactly once.
            private void answered() {
                handler.post(() -> {
                    if (--pending[0] == 0) initFinished(listener);
                });
            }
        };
        for (Map.Entry<Yodo1MasAdapterBase, Yodo1MasInitData.Network> entry : created.entrySet()) {
            Yodo1MasInitData.Network network = entry.getValue();
            // Each adapter gets its network's name, app id, app key and amazon value from the
            // config.
            entry.getKey().initSDK(activity, new Yodo1MasAdapterBase.Config(network.name, network.app_id, network.app_key, network.amazon), callback);
        }
    }

    private void applySettings(Yodo1MasInitData initData) {
        // The server's flags are written through the setting util, and debug logging is switched
        // on or off at once.
        Yodo1MasSettingConfigUtil.setDebugLogEnableOnServer(application, initData.debug_log);
        Yodo1MasLog.enableDebugLog(initData.debug_log);
        Yodo1MasSettingConfigUtil.setDebuggerEnableOnServer(application, initData.debugger);
        // ump is written only when present, so a config without it leaves the earlier value in
        // place.
        if (initData.ump != null) {
            Yodo1MasSettingConfigUtil.setUmpEnableOnServer(application, initData.ump);
        }
        Yodo1MasSettingConfigUtil.setTDConfigBlackListOnServer(application, initData.td_blacklist);
        testMode = initData.test_mode;
        testDevice = initData.test_device;
        // Cleared first so a format dropped from the config loses its old setting.
        adTimesSettings.clear();
        if (initData.ad_times != null) {
            adTimesSettings.putAll(initData.ad_times);
        }
    }

    /**
     * The network's adapter class, skipped when it is not bundled, with its placements per format.
     */
    private Yodo1MasAdapterBase createAdapter(Yodo1MasInitData.Network network) {
        // A network whose adapter class is not bundled is skipped, and createAdapters leaves it
        // out of the map.
        if (!Yodo1MasUtils.isNetworkExist(network.adapter)) {
            Yodo1MasLog.d(TAG, "network " + network.name + " is not bundled: " + network.adapter);
            return null;
        }
        Yodo1MasAdapterBase adapter;
        try {
            // The config's relative name is resolved under com.drateno.mas.mediation, so
            // kidoz.Yodo1MasKidozAdapter becomes
            // com.drateno.mas.mediation.kidoz.Yodo1MasKidozAdapter; a reflection failure skips the
            // network.
            adapter = (Yodo1MasAdapterBase) Class.forName("com.drateno.mas.mediation." + network.adapter).newInstance();
        } catch (ReflectiveOperationException e) {
            Yodo1MasLog.d(TAG, "createAdapter error: " + e.getMessage());
            return null;
        }
        adapter.mediationName = network.name;
        adapter.nativeAdSize = network.native_ad_size;
        // Placements are looked up by each format's getName() key; a format absent from the map
        // gets no ids, and each placement adds one AdId built from its unit_id.
        for (Yodo1Mas.AdType adType : Yodo1Mas.AdType.values()) {
            List<Yodo1MasNetworkPlacement> placements = network.placements != null ? network.placements.get(adType.getName()) : null;
            if (placements == null) continue;
            for (Yodo1MasNetworkPlacement placement : placements) {
                adIdsOf(adapter, adType).add(new Yodo1MasAdapterBase.AdId(network.name, network.app_id, network.app_key, placement.unit_id, placement, null));
            }
        }
        return adapter;
    }

    /**
     * Maps a format to the adapter's id list; the default branch covers AppOpen and any format not
     * listed above.
     */
    private static List<Yodo1MasAdapterBase.AdId> adIdsOf(Yodo1MasAdapterBase adapter, Yodo1Mas.AdType adType) {
        switch (adType) {
            case Reward:
                return adapter.rewardAdIds;
            case Interstitial:
                return adapter.interstitialAdIds;
            case RewardedInterstitial:
                return adapter.rewardedInterstitialAdIds;
            case Banner:
                return adapter.bannerAdIds;
            case Native:
                return adapter.nativeAdIds;
            default:
                return adapter.appOpenAdIds;
        }
    }

    /**
     * Every adapter has answered: the formats waiting for init load now, banners asked for before
     * init among them.
     */
    private void initFinished(Yodo1Mas.InitListener listener) {
        // Set before the broadcast and the listener, so code reacting to either already sees
        // isInit() true.
        init = true;
        Yodo1MasLog.d(TAG, "init finished, adapters: " + adapters.keySet());
        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(ACTION_SDK_INITIALIZED));
        // A banner asked for before init sets this flag; clearing it before the check makes the
        // pending load run only once.
        if (Yodo1MasBannerHelper.getInstance().isKeepCheckingV2()) {
            Yodo1MasBannerHelper.getInstance().setKeepCheckingV2(false);
            Yodo1MasBannerHelper.getInstance().checkingLoadBannerAd();
        }
        if (listener != null) listener.onMasInitSuccessful();
        // Runs after the listener has been told.
        Yodo1MasTrackCustomSDKUtil.trackCustomSDKNetworks(application);
    }

    private void initFailed(Yodo1Mas.InitListener listener, Yodo1MasError error) {
        // init stays false, so a later init call starts over.
        Yodo1MasLog.e(TAG, "init failed: " + error.getMessage());
        if (listener != null) listener.onMasInitFailed(error);
    }

    /**
     * The Google advertising id, read off the main thread; it stays empty without Play services.
     */
    private void readGaid() {
        // application is copied into a local before the thread starts.
        Context context = application;
        new Thread(() -> {
            try {
                String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                // A null id keeps the previous value, and any exception is only logged.
                if (id != null) gaid = id;
            } catch (Exception e) {
                Yodo1MasLog.d(TAG, "readGaid error: " + e.getMessage());
            }
        }).start();
    }

    public boolean isInit() {
        return init;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSdkVersion() {
        return Yodo1MasUtils.getSdkVersion();
    }

    public String getGaid() {
        return gaid;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isTestDevice() {
        return testDevice;
    }

    public void setAdBuildConfig(Yodo1MasAdBuildConfig adBuildConfig) {
        this.adBuildConfig = adBuildConfig;
    }

    public Yodo1MasAdBuildConfig getAdBuildConfig() {
        // Created lazily, so callers never get null.
        if (adBuildConfig == null) {
            adBuildConfig = new Yodo1MasAdBuildConfig();
        }
        return adBuildConfig;
    }

    public Yodo1MasAdTimesSetting getAdTimesSetting(Yodo1Mas.AdType adType) {
        // Null when the config had no setting for the format.
        return adTimesSettings.get(adType.getName());
    }

    public boolean isCOPPAAgeRestricted() {
        return Yodo1MasPrivacy.getInstance().getCOPPAAgeRestricted();
    }

    /**
     * False when COPPA applies, GDPR consent is refused or CCPA do-not-sell is set.
     */
    public boolean getPersonalizedState() {
        Yodo1MasPrivacy privacy = Yodo1MasPrivacy.getInstance();
        // Example: not restricted, consent given and no do-not-sell give true; any one of the
        // three turns it false.
        return !privacy.getCOPPAAgeRestricted() && privacy.getGDPRUserConsent() && !privacy.getCCPADoNotSell();
    }

    public void updateFullScreenAdState(Activity activity, boolean showing) {
        // Only the flag is stored; the activity is not used.
        fullScreenAdShowing = showing;
    }

    public boolean isFullScreenAdShowing() {
        return fullScreenAdShowing;
    }

    /**
     * A null application means the one init was given.
     */
    public SharedPreferences getSharedPreferences(Application application) {
        // With null passed before init, both are null and this throws, so such callers need init
        // to have run.
        return (application != null ? application : this.application).getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getPackageName(Context context) {
        return Yodo1MasUtils.getPackageName(context);
    }

    public Yodo1MasAdapterBase getAdapter(String networkName) {
        // A null name returns null without a lookup.
        return networkName != null ? adapters.get(networkName) : null;
    }

    public List<Yodo1MasAdapterBase> getAdaptersForReward() {
        return getAdapters(Yodo1Mas.AdType.Reward);
    }

    public List<Yodo1MasAdapterBase> getAdaptersForInterstitial() {
        return getAdapters(Yodo1Mas.AdType.Interstitial);
    }

    public List<Yodo1MasAdapterBase> getAdaptersForRewardedInterstitial() {
        return getAdapters(Yodo1Mas.AdType.RewardedInterstitial);
    }

    public List<Yodo1MasAdapterBase> getAdaptersForBanner() {
        return getAdapters(Yodo1Mas.AdType.Banner);
    }

    public List<Yodo1MasAdapterBase> getAdaptersForNative() {
        return getAdapters(Yodo1Mas.AdType.Native);
    }

    public List<Yodo1MasAdapterBase> getAdaptersForAppOpenAd() {
        return getAdapters(Yodo1Mas.AdType.AppOpen);
    }

    /**
     * The initialised adapters with ids for the format, in config order.
     */
    private List<Yodo1MasAdapterBase> getAdapters(Yodo1Mas.AdType adType) {
        // A new list on each call; adapters whose isInitSDK() is false are left out.
        List<Yodo1MasAdapterBase> list = new ArrayList<>();
        for (Yodo1MasAdapterBase adapter : adapters.values()) {
            if (adapter.isInitSDK() && !adIdsOf(adapter, adType).isEmpty()) {
                list.add(adapter);
            }
        }
        return list;
    }

    /**
     * Registered once for the whole app; each event goes to every adapter in the map in config
     * order, including those whose init failed, and before createAdapters the map is empty so
     * events reach no adapter.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            for (Yodo1MasAdapterBase adapter : adapters.values()) adapter.onActivityCreate(activity, savedInstanceState);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            for (Yodo1MasAdapterBase adapter : adapters.values()) adapter.onActivityStart(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Tracks the last resumed activity for getCurrentActivity.
            currentActivity = activity;
            for (Yodo1MasAdapterBase adapter : adapters.values()) adapter.onActivityResume(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            for (Yodo1MasAdapterBase adapter : adapters.values()) adapter.onActivityPause(activity);
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            for (Yodo1MasAdapterBase adapter : adapters.values()) adapter.onActivityStop(activity);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            for (Yodo1MasAdapterBase adapter : adapters.values()) adapter.onActivityDestroy(activity);
            // Cleared only when the destroyed activity is the current one, so a newer resumed
            // activity stays.
            if (currentActivity == activity) currentActivity = null;
        }
    };
}
