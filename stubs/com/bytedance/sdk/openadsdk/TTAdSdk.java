package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the CSJ ad SDK, which is not served: only the members the CSJ adapters call. It
 * keeps the config it is given and reports start success on the main thread.
 */
public final class TTAdSdk {
    /**
     * Read by reflection (Yodo1MasUtils.getNetworkSDKVersion) for the debugger's integration status.
     */
    public static final String SDK_VERSION_NAME = "stand-in";
    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static TTAdConfig config;

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /**
     * Always posts success; the real start can report failure through callback.fail.
     */
    public static void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(callback::success);
    }

    public static void updateAdConfig(TTAdConfig adConfig) {
        if (config != null) {
            config.data = adConfig.data;
        }
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
