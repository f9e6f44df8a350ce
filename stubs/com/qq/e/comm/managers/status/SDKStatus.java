package com.qq.e.comm.managers.status;

/**
 * Stand-in for the Tencent ad SDK, which is not served: the SDK version the Tencent adapter
 * reports.
 */
public final class SDKStatus {

    private SDKStatus() {
    }

    public static String getIntegrationSDKVersion() {
        return "stand-in";
    }
}
