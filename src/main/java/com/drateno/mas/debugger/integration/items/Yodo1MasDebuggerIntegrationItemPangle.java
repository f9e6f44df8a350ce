/*
 * Supplies one network's debugger integration entry: SDK class, relative adapter name, a fully
 * qualified second adapter name, and the Wi-Fi state permission.
 */
package com.drateno.mas.debugger.integration.items;

import android.Manifest;
import android.content.Context;

public class Yodo1MasDebuggerIntegrationItemPangle extends Yodo1MasDebuggerIntegrationItem {
    public Yodo1MasDebuggerIntegrationItemPangle(Context context) {
        super(context, "Pangle", "com.bytedance.sdk.openadsdk.api.init.PAGSdk", "pangle.Yodo1MasPangleAdapter", "com.applovin.mediation.adapters.ByteDanceMediationAdapter", Manifest.permission.ACCESS_WIFI_STATE);
    }
}
