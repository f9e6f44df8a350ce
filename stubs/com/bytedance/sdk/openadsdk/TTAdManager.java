package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the CSJ ad SDK, which is not served: the ad manager TTAdSdk.getAdManager() returns.
 */
public class TTAdManager {

    TTAdManager() {
    }

    /**
     * Fixed text, not the real version.
     */
    public String getSDKVersion() {
        return "stand-in";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
