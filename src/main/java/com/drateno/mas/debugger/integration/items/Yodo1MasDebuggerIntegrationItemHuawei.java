/*
 * Integration item for Huawei, probed through HwAds. It has no AppLovin adapter, so that status is
 * None, and adds only ACCESS_WIFI_STATE.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemHuawei extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemHuawei(Context context) {
        super(context, "Huawei", "com.huawei.hms.ads.HwAds", "huawei.Yodo1MasHuaweiAdapter", null, Manifest.permission.ACCESS_WIFI_STATE);
    }
}
