package com.qq.e.comm.managers.status;

/**
 * Stand-in for the Tencent ad SDK, which is not served: the SDK version the Tencent adapter
 * reports.
 */
public final class SDKStatus {

    /**
     * Read by reflection (Yodo1MasUtils.getNetworkSDKVersion) for the debugger's integration status.
     */
    public static final String SDK_VERSION_NAME = "stand-in";

    private SDKStatus() {
    }

    /**
     * Fixed text, not the real version.
     */
    public static String getIntegrationSDKVersion() {
        return "stand-in";
    }
}
