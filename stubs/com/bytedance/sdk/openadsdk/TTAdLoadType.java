package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the CSJ ad SDK, which is not served: the load type the interstitial adapter sets.
 */
public enum TTAdLoadType {
    PRELOAD
}
