package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the Tencent ad SDK, which is not served: the call that starts it with the app id.
 */
public final class GDTAdSdk {
    private static String appId;

    private GDTAdSdk() {
    }

    /**
     * Only stores the id, unlike the real init.
     */
    public static void init(Context context, String id) {
        appId = id;
    }
}
