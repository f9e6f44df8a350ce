/*
 * Connects the TTAdSdk network to the mediation base. initSDK checks the configured appId,
 * initializes and starts the SDK once, creates the TTAdNative loader that Yodo1MasCsjBannerAdapter
 * fetches through getTTAdNative, applies the personalization setting and reports success. Only the
 * reward, interstitial and banner formats name adapter classes; the other three return null, so
 * the base factories yield null for them.
 */
package com.drateno.mas.mediation.csj;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.appopenad.Yodo1MasAppOpenAdapterBase;
import com.drateno.mas.banner.Yodo1MasBannerAdapterBase;
import com.drateno.mas.error.Yodo1MasError;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.interstitial.Yodo1MasInterstitialAdapterBase;
import com.drateno.mas.mediation.Yodo1MasAdapterBase;
import com.drateno.mas.nativeads.Yodo1MasNativeAdapterBase;
import com.drateno.mas.reward.Yodo1MasRewardAdapterBase;
import com.drateno.mas.rewardedinterstitial.Yodo1MasRewardedInterstitialAdapterBase;
import com.drateno.mas.utils.Yodo1MasUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Yodo1MasCsjAdapter extends Yodo1MasAdapterBase {
    /**
     * Created in initSDK from the activity passed there. It is null until then, which makes banner
     * loads stop early.
     */
    private TTAdNative mTTAdNative;

    /**
     * Maps the helper's personalized-ads state to a string, true to "0" and false to "1", and
     * pushes it to the SDK through updateAdConfig. It runs on init and on each updatePrivacy.
     */
    private static void setCsjPrivacy() {
        boolean state = Yodo1MasHelper.getInstance().getPersonalizedState();
        String personalType = "0";
        if (!state) {
            personalType = "1";
        }
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                .data(getData(personalType))
                .build());
    }

    /**
     * Builds a one-element JSON array, e.g. for "1": [{"name":"personal_ads_type","value":"1"}].
     * Returns null if the JSON calls throw.
     */
    private static String getData(String personalType) {
        try {
            JSONArray arr = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("name", "personal_ads_type");
            obj.put("value", personalType);
            arr.put(obj);
            return arr.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * appId comes from Config and the app name from the context; the other settings are fixed.
     */
    private static TTAdConfig buildConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(Yodo1MasUtils.getAppName(context))
                .titleBarTheme(1)    //落地页主题
                .debug(false)    //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4)  //允许直接下载的网络状态
                .supportMultiProcess(false)//是否支持多进程
                .build();
    }

    @Override
    public String getSDKVersion() {
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    public TTAdNative getTTAdNative() {
        return mTTAdNative;
    }

    @Override
    public void initSDK(Activity activity, Config initConfig, InitCallback callback) {
        // Runs first so that applicationContext is set before isInitSDK is checked below.
        super.initSDK(activity, initConfig, callback);
        // A repeated call after success reports success again without reinitializing the SDK.
        if (isInitSDK()) {
            if (callback != null) {
                callback.onAdapterInitSuccessful(getAdvertCode());
            }
            return;
        }
        // On an empty appId, init stays false, so a later call with a valid config can still
        // initialize.
        if (TextUtils.isEmpty(initConfig.appId)) {
            if (callback != null) {
                Yodo1MasError error = new Yodo1MasError(-600001, "config.appId is null");
                callback.onAdapterInitFailed(getAdvertCode(), error);
            }
            return;
        }
        // Set before the SDK calls, so a repeated call takes the early-success branch.
        init = true;
        TTAdSdk.init(applicationContext, buildConfig(applicationContext, initConfig.appId));
        // The start result is only logged; success is reported to the callback below whatever
        // start later reports.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Yodo1MasLog.d(TAG, "method: success");
            }

            @Override
            public void fail(int code, String message) {
                Yodo1MasLog.d(TAG, "method: fail, i: " + code + ", s: " + message);
            }
        });
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Applied after init so the SDK receives the current personalization choice.
        updatePrivacy();
        if (callback != null) {
            callback.onAdapterInitSuccessful(getAdvertCode());
        }
    }

    @Override
    public void updatePrivacy() {
        super.updatePrivacy();
        setCsjPrivacy();
    }

    @Override
    protected Class<? extends Yodo1MasRewardAdapterBase> rewardAdapterClass() {
        return Yodo1MasCsjRewardAdapter.class;
    }

    @Override
    protected Class<? extends Yodo1MasInterstitialAdapterBase> interstitialAdapterClass() {
        return Yodo1MasCsjInterstitialAdapter.class;
    }

    @Override
    public Class<? extends Yodo1MasBannerAdapterBase> bannerAdapterClass() {
        return Yodo1MasCsjBannerAdapter.class;
    }

    @Override
    protected Class<? extends Yodo1MasRewardedInterstitialAdapterBase> rewardedInterstitialAdapterClass() {
        return null;
    }

    @Override
    protected Class<? extends Yodo1MasAppOpenAdapterBase> appOpenAdapterClass() {
        return null;
    }

    @Override
    public Class<? extends Yodo1MasNativeAdapterBase> nativeAdapterClass() {
        return null;
    }

    @Override
    public String getAdvertCode() {
        return "csj";
    }

    @Override
    public String getMediationVersion() {
        return "4.11.1-alpha.1-SNAPSHOT";
    }


    @Override
    public void onActivityDestroy(Activity activity) {
        super.onActivityDestroy(activity);
    }

}
